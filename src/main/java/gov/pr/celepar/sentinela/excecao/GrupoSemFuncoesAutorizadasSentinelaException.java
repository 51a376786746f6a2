/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoSemFuncoesAutorizadasSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 6552665374238153979L;

	public GrupoSemFuncoesAutorizadasSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.GrupoSemFuncoesAutorizadasSentinelaException");
	}

}
