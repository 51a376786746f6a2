/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoSemGrupoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 5186741350883231464L;

	public RestricaoSemGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoSemGrupoSentinelaException");
	}
}
