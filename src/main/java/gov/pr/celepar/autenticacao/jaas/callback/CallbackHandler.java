/*
 * Supplies stored credentials to JAAS callbacks: a constructor captures the values, and handle()
 * fills each recognized callback with the matching one. Values are kept as Object and cast to
 * String for the name, password and security code, so callers must pass Strings for whichever of
 * these a login module asks for. Callback types the loop does not recognize are passed over
 * without error, and an array holding two callbacks of the same type fills both with the same
 * value.
 */
package gov.pr.celepar.autenticacao.jaas.callback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Classe que representa o gerenciador de callbacks para recuperar os dados de autenticação. Esta classe é utilizada internamente pelo PRodasim.
 * Cada gerenciador deve receber todos os dados necessários para executar uma autenticação.
 */
public class CallbackHandler implements javax.security.auth.callback.CallbackHandler {

	/**
	 * These fields have no setters, so the values a handler hands out are fixed when it is built.
	 */
	private Object username;
	private Object password;
	private Object securityCode;
	private Object novaSenha;
	private String cpf;

	public CallbackHandler(Object username, Object password, Object securityCode) {
		this.username = username;
		this.password = password;
		this.securityCode = securityCode;
		this.novaSenha = null;
		this.cpf = null;
	}

	public CallbackHandler(Object username, Object password, Object securityCode, Object novaSenha) {
		this.username = username;
		this.password = password;
		this.securityCode = securityCode;
		this.novaSenha = novaSenha;
		this.cpf = null;
	}

	/**
	 * This constructor leaves password null, so it only suits login modules that never send a
	 * PasswordCallback; such a callback would make handle() call toCharArray on null and throw
	 * NullPointerException.
	 */
	public CallbackHandler(Object username, String cpf) {
		this.username = username;
		this.cpf = cpf;
		this.password = null;
		this.securityCode = null;
		this.novaSenha = null;
	}

	@Override
	public void handle(Callback[] callbacks) {
		for (int i = 0; i < callbacks.length; i++) {
			Callback callback = callbacks[i];
			if (callback instanceof NameCallback) {
				NameCallback loginCallback = (NameCallback) callback;
				loginCallback.setName((String) username);
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback passwordCallBack = (PasswordCallback) callback;
				// Each call builds a fresh char array from the password String, so clearing it in
				// the callback leaves the stored password unchanged.
				passwordCallBack.setPassword(((String) password).toCharArray());
			} else if (callback instanceof SecurityCodeCallback) {
				SecurityCodeCallback securityCallBack = (SecurityCodeCallback) callback;
				securityCallBack.setSecurityCode((String) securityCode);
			} else if (callback instanceof NewPasswordCallback) {
				NewPasswordCallback newPassCallBack = (NewPasswordCallback) callback;
				// The new password is passed on without a cast, so it may be of any type the
				// receiving module expects.
				newPassCallBack.setNovaSenha(novaSenha);
			} else if (callback instanceof CpfCallback) {
				CpfCallback cpfCallback = (CpfCallback) callback;
				cpfCallback.setCpf(this.cpf);
			}
		}
	}
}
