/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoManutencaoNuloSentinelaException extends SentinelaException {

	 private static final long serialVersionUID = -7101853544047642963L;

	  public GrupoManutencaoNuloSentinelaException() {
	    super("gov.pr.celepar.sentinela.excecao.GrupoManutencaoNuloSentinelaException");
	  }
}
