/*
 * Checked SentinelaException subclass; its no-argument constructor supplies one fixed message key,
 * which the base class turns into the exception's message.
 */
package gov.pr.celepar.sentinela.excecao;

public class ProibidaInclusaoMensagemEmOutrosGruposSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -6559878613642841850L;

	public ProibidaInclusaoMensagemEmOutrosGruposSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosGruposSentinelaException");
	}
}
