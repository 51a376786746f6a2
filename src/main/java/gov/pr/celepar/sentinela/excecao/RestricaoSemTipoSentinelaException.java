/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoSemTipoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -4160296950808494806L;

	public RestricaoSemTipoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoSemTipoSentinelaException");
	}
}
