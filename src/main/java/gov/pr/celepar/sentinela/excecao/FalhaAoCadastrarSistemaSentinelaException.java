/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoCadastrarSistemaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 2274762838866559493L;

	public FalhaAoCadastrarSistemaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarSistemaSentinelaException");
	}
}
