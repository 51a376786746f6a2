/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoSemFuncaoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -533328131974399740L;

	public RestricaoSemFuncaoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoSemFuncaoSentinelaException");
	}
}
