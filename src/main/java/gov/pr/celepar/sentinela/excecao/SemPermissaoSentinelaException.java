/*
 * Checked SentinelaException subclass; its no-argument constructor passes a fixed message key,
 * resolved into message text on construction.
 */
package gov.pr.celepar.sentinela.excecao;


public class SemPermissaoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4987065351319139383L;
	
	public SemPermissaoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException");
		
	}

}
