/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;


public class SemPermissaoAoMetodoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 4987065351319139383L;
	
	public SemPermissaoAoMetodoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException");
		
	}

}
