/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class CodigoNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -5315809440482389741L;

	public CodigoNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.CodigoNuloSentinelaException");
	}
}
