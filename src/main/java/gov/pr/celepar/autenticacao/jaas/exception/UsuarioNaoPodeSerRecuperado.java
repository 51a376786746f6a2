package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de usuário não ser encontrado.
 *
 */
public class UsuarioNaoPodeSerRecuperado extends AutenticacaoException {
	/**
	 * Carries no message parameters, so getParametros returns null.
	 */
	private static final long serialVersionUID = -4670983257503722530L;
}
