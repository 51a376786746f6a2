package gov.pr.celepar.autenticacao.jaas.callback;

import javax.security.auth.callback.Callback;

/**
 * Callback que entrega ao módulo de login o código de segurança da sessão, misturado pelo
 * formulário de login ao resumo da senha.
 */
public class SecurityCodeCallback implements Callback {

	/**
	 * Null until setSecurityCode is called; this class keeps the value as given, without any
	 * check.
	 */
	private String securityCode;

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getSecurityCode() {
		return this.securityCode;
	}
}
