/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class ExcecaoJaCadastradaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 5614381978593212064L;

	public ExcecaoJaCadastradaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ExcecaoJaCadastradaSentinelaException");
	}
}
