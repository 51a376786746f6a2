package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de inexistência de módulos de autenticação registrados.
 * 
 *
 */
public class NenhumModuloEncontradoException extends Exception {
	/**
	 * Extends Exception, not LoginException, so it is checked separately from login failures.
	 */
	private static final long serialVersionUID = -603717668829649941L;
}
