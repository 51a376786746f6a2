/*
 * Parameterless AutenticacaoException subtype; getParametros returns null because nothing sets the
 * array.
 */
package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de senhas nulas.
 * 
 *
 */
public class SenhaNaoInformadaException extends AutenticacaoException {

	private static final long serialVersionUID = -7035255425365712011L;
}
