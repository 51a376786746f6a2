package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de ultrapassagem do período de validade da senha.
 * 
 *
 */
public class VigenciaDeSenhaUltrapassadaException extends AutenticacaoException {
	/**
	 * Carries no message parameters, so getParametros returns null.
	 */
	private static final long serialVersionUID = -7101529015456129206L;
}
