package gov.pr.celepar.autenticacao.jaas.callback;

import javax.security.auth.callback.Callback;

/**
 * Classe utilizada para atualização de senha. É utilizada internamente pelo prodasim.
 */
public class NewPasswordCallback implements Callback {

	/**
	 * Kept as Object; the handler sets it and the login module reads it back without conversion.
	 */
	private Object novaSenha;

	public void setNovaSenha(Object novaSenha) {
		this.novaSenha = novaSenha;
	}

	/**
	 * 
	 * @return Nova Senha
	 */
	public Object getNovaSenha() {
		return this.novaSenha;
	}
}
