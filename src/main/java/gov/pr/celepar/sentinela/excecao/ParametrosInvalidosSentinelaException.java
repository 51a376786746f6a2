/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class ParametrosInvalidosSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 3472113127756318666L;

	public ParametrosInvalidosSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ParametrosInvalidosSentinelaException");
	}
}
