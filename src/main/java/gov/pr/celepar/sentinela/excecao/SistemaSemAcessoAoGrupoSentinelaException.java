/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaSemAcessoAoGrupoSentinelaException extends
		SentinelaException {
	
	private static final long serialVersionUID = 1404045253461756438L;
	
	public SistemaSemAcessoAoGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaSemAcessoAoGrupoSentinelaException");
	}

}
