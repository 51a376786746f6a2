/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoAlterarUsuarioSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -4552026532875766584L;

	public FalhaAoAlterarUsuarioSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoAlterarUsuarioSentinelaException");
	}
}
