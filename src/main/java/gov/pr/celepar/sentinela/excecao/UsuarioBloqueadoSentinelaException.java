/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class UsuarioBloqueadoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 543482247078073788L;
	
	public UsuarioBloqueadoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoSentinelaException");
	}
}
