/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoCadastrarIconeSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 8100327828009936228L;

	public FalhaAoCadastrarIconeSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarIconeSentinelaException");
	}
}
