package gov.pr.celepar.autenticacao.jaas.exception;

/**
 * Exceção de senhas com menor tamanho que o mínimo permitido.
 * 
 *
 */
public class SenhaMenorTamanhoMinimoException extends AutenticacaoException {

	/**
	 * Construtor que recebe o tamanho mínimo da senha e coloca no parâmetro.
	 * @param tamanhoMinimo tamanho mínimo da senha
	 */
	public SenhaMenorTamanhoMinimoException(int tamanhoMinimo) {
		// One slot holding the minimum length as text, e.g. 8 becomes "8".
		parametros = new String[1];
		parametros[0] = Integer.toString(tamanhoMinimo);
	}

	private static final long serialVersionUID = -9015354266773362013L;
}
