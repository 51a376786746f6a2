/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoGrupoSemHorasSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -5464365890311339852L;

	public RestricaoGrupoSemHorasSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoGrupoSemHorasSentinelaException");
	}
}
