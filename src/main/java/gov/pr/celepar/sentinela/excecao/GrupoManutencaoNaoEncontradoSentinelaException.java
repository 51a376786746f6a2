/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoManutencaoNaoEncontradoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -8604101759638955014L;

	public GrupoManutencaoNaoEncontradoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoManutencaoNaoEncontradoSentinelaException");
	}
}
