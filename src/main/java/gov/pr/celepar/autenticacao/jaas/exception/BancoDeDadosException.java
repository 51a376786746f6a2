package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de bancos de dados.
 * 
 *
 */
public class BancoDeDadosException extends AutenticacaoException {
	/**
	 * Carries no message parameters, so getParametros returns null.
	 */
	private static final long serialVersionUID = 2050877697990039945L;
}
