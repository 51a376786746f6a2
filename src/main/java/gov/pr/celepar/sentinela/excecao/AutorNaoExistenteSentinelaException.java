/*
 * SentinelaException subtype; its single no-argument constructor hands the superclass the string
 * of its own fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class AutorNaoExistenteSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 64259348058966565L;

	public AutorNaoExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.AutorNaoExistenteSentinelaException");
	}

}
