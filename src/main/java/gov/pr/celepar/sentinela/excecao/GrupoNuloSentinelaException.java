/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 350182589570945239L;

	public GrupoNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoNuloSentinelaException");
	}

}
