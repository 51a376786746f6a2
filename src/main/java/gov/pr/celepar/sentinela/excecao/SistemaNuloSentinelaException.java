/*
 * Checked SentinelaException subclass; its no-argument constructor passes a fixed message key,
 * resolved into message text on construction.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaNuloSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4987065351319139383L;
	
	public SistemaNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException");
		
	}

}
