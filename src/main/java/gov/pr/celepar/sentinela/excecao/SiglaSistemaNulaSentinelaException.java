/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class SiglaSistemaNulaSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 8000894951850019229L;

	public SiglaSistemaNulaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SiglaSistemaNulaSentinelaException");
	}
	

}
