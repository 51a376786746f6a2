/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name
 * into its own fully qualified class name for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class MetodoNaoExistenteSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4987065351319139383L;

	public MetodoNaoExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao." +
		        "MetodoNaoExistenteSentinelaException");
	}
}
