/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoNaoEncontradoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 5569910881017363848L;

	public GrupoNaoEncontradoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoNaoEncontradoSentinelaException");
	}

}
