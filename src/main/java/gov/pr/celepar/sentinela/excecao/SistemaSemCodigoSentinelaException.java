/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaSemCodigoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -3492830145547578133L;

	public SistemaSemCodigoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaSemCodigoSentinelaException");
	}
}
