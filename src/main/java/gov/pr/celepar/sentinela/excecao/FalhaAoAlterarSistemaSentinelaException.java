/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoAlterarSistemaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 6535295482111819422L;

	public FalhaAoAlterarSistemaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoAlterarSistemaSentinelaException");
	}
}
