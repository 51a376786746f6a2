/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class LoginExistenteSentinelaException extends SentinelaException {
	private static final long serialVersionUID = 4987065351319139383L;

	public LoginExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.LoginExistenteSentinelaException");
	}
}
