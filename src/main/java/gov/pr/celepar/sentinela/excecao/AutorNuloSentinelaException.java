/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class AutorNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 5834852514547546901L;

	public AutorNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.AutorNuloSentinelaException");
	}
}
