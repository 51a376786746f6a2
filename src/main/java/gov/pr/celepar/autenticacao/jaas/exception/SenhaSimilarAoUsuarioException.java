package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de senhas semelhantes ao login ou nome do usuário.
 * 
 *
 */
public class SenhaSimilarAoUsuarioException extends AutenticacaoException {
	private static final long serialVersionUID = -7265433578514936167L;

	/**
	 * Construtor que recebe uma string como parâmetro para lançar
	 * a exceção.
	 * @param campo string parâmetro da exceção
	 */
	public SenhaSimilarAoUsuarioException(String campo) {
		// Single parameter naming the field the password resembles; it may be null if the caller
		// passes null.
		parametros = new String[1];
		parametros[0] = campo;
	}
}
