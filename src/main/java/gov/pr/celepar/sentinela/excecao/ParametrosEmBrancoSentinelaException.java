/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class ParametrosEmBrancoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -1735850501496266611L;

	public ParametrosEmBrancoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ParametrosEmBrancoSentinelaException");
	}
}
