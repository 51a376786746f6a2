/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class UsuarioBloqueadoParaSistemaException extends SentinelaException {
	
	private static final long serialVersionUID = -2938222093012538298L;
		
	public UsuarioBloqueadoParaSistemaException() {
		super("gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoParaSistemaException");
	}
}
