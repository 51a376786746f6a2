/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class UsuarioComSimilaridadeSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 1960326040251334440L;
	
	public UsuarioComSimilaridadeSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.UsuarioComSimilaridadeSentinelaException");
	}
}
