/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class UsuarioJaVinculadoAGrupoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -1812784123157906365L;
	
	public UsuarioJaVinculadoAGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.UsuarioJaVinculadoAGrupoSentinelaException");
	}

}
