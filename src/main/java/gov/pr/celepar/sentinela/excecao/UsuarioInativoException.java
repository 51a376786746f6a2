/*
 * Checked SentinelaException subclass whose constructor passes one fixed message key to the base
 * class for lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class UsuarioInativoException extends SentinelaException {
	
	private static final long serialVersionUID = 4416600362759233126L;
   
	public UsuarioInativoException() {
		super("gov.pr.celepar.sentinela.excecao.UsuarioInativoException");
	}
}
