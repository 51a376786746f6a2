/*
 * Marker AutenticacaoException subtype with no parameters and no extra behaviour.
 */
package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Erro de autenticação.
 *
 */
public class LimiteErrosAutenticacaoUltrapassadoException extends AutenticacaoException {
	private static final long serialVersionUID = -977900728242084041L;
}
