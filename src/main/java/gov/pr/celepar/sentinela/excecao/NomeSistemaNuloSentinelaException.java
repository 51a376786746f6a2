/*
 * Checked SentinelaException subclass; its no-argument constructor hands a fixed message key to
 * the base class for lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class NomeSistemaNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -4653094888748356371L;

	public NomeSistemaNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.NomeSistemaNuloSentinelaException");
	}
}
