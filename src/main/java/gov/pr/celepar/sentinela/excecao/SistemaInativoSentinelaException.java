/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaInativoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -2096423831548201317L;
	
   
	public SistemaInativoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaInativoSentinelaException");
	}    
}
