/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class CpfInvalidoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -3454387479025448542L;

	public CpfInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.CpfInvalidoSentinelaException");
	}
}
