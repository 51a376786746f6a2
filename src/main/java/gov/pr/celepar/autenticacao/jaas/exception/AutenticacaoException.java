package gov.pr.celepar.autenticacao.jaas.exception;

import javax.security.auth.login.LoginException;

/**
 * Exceção padrão de autenticação.
 * 
 *
 */
public class AutenticacaoException extends LoginException {
	private static final long serialVersionUID = 3985219925427031150L;
	/**
	 * Parâmetros para a mensagem de erro no arquivo de mensagens.
	 */
	protected String[] parametros = null;
	/**
	 * Parâmetros para a mensagem de erro no arquivo de mensagens.
	 * @return array com os parâmetros.
	 */
	public String[] getParametros() {
		// Null unless a subclass constructor fills it; callers formatting the message must handle
		// a null array.
		return parametros;
	}	
}
