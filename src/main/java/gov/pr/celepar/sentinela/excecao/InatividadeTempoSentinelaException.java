/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name
 * into its fully qualified class name for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class InatividadeTempoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4987065351319139383L;

	public InatividadeTempoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao." +
		        "InatividadeTempoSentinelaException");
	}
}
