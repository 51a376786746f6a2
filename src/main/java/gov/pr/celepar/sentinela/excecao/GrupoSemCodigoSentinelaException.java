/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoSemCodigoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -926131112359342796L;

	public GrupoSemCodigoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoSemCodigoSentinelaException");
	}
}
