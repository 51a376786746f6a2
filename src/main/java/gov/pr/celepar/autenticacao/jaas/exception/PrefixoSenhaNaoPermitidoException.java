package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de senhas com prefixos não permitidos.
 * 
 *
 */
public class PrefixoSenhaNaoPermitidoException extends AutenticacaoException {
	/**
	 * Carries no message parameters, so getParametros returns null.
	 */
	private static final long serialVersionUID = 7061218742306759723L;
}
