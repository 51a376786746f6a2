/*
 * Thrown by login when directory access or its callbacks fail.
 */
package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de JNDI.
 * 
 *
 */
public class JNDIException extends AutenticacaoException {
	private static final long serialVersionUID = -5075172720273964984L;
}
