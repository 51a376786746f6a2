/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoCadastrarUsuarioSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 200684157732823120L;

	public FalhaAoCadastrarUsuarioSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarUsuarioSentinelaException");
	}
}
