package gov.pr.celepar.autenticacao.jaas.callback;

import javax.security.auth.callback.Callback;

/**
 * Callback que entrega ao módulo de login o CPF informado na solicitação de nova senha.
 */
public class CpfCallback implements Callback {

	/**
	 * Null until setCpf is called; this class does not check the format.
	 */
	private String cpf;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCpf() {
		return this.cpf;
	}
}
