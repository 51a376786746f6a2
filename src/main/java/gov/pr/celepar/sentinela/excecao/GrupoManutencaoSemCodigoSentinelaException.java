/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoManutencaoSemCodigoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 8520774670365079112L;

	public GrupoManutencaoSemCodigoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoManutencaoSemCodigoSentinelaException");
	}
}
