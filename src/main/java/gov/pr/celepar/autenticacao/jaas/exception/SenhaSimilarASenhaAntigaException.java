package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de senha semelhante a senha anterior.
 * 
 *
 */
public class SenhaSimilarASenhaAntigaException extends AutenticacaoException {
	/**
	 * Carries no message parameters, so getParametros returns null.
	 */
	private static final long serialVersionUID = 4339511821708210775L;
}
