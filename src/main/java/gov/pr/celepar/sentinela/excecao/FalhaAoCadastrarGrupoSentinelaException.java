/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoCadastrarGrupoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 7490657443289782345L;

	public FalhaAoCadastrarGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarGrupoSentinelaException");
	}
}
