/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name
 * into its fully qualified class name for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class EnderecoIpInvalidoSentinelaException extends SentinelaException {
	
    private static final long serialVersionUID = 6330760503104635044L;
    
    public EnderecoIpInvalidoSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao." +
		        "EnderecoIpInvalidoSentinelaException");
	}
}
