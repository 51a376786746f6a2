/*
 * Extends LoginException directly, so it carries no parameters; login throws it for every
 * credential rejection.
 */
package gov.pr.celepar.autenticacao.jaas.exception;

import javax.security.auth.login.LoginException;

/**
 * Exceção usuário ou senha incorretos.
 * 
 *
 */
public class UsuarioOuSenhaIncorretosException extends LoginException {
	private static final long serialVersionUID = -552730835556554405L;
}
