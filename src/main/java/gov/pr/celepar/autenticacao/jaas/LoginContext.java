/*
 * Authenticates a Subject by running the JAAS login modules that the given Configuration lists
 * under nome, instead of the JVM-wide configuration. login() loads the entries through
 * getEntradas, creates fresh modules that share one state map through inicializarModulos, and
 * calls login on each one while honouring its control flag. It then calls commit on every module,
 * or abort on every module through abortar. trocarSenha and solicitarNovaSenha build new module
 * instances the same way and call a public no-argument method of that name on each module by
 * reflection. The Subject and the CallbackHandler are given to every module created, so principals
 * that modules add end up in the Subject that getSubject returns.
 */
package gov.pr.celepar.autenticacao.jaas;

import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contexto de login JAAS do Sentinela. Executa os módulos da configuração recebida (e não da
 * configuração global da JVM), aplicando as flags REQUIRED, REQUISITE, SUFFICIENT e OPTIONAL, e
 * oferece também a troca e a solicitação de nova senha dos módulos que as implementam.
 */
public class LoginContext {

	private static final Log logger = LogFactory.getLog(LoginContext.class);

	private String nome;
	private Subject subject;
	private CallbackHandler callbackHandler;
	private Configuration configuracao;

	public LoginContext(String nome, Subject subject, CallbackHandler callbackHandler, Configuration configuracao) {
		this.nome = nome;
		// A null subject is replaced by an empty one, so modules always receive a Subject they can
		// add principals to.
		this.subject = subject == null ? new Subject() : subject;
		this.callbackHandler = callbackHandler;
		this.configuracao = configuracao;
	}

	public Subject getSubject() {
		return subject;
	}

	/**
	 * Realiza a autenticação em duas fases: login em cada módulo e depois commit (ou abort, se a
	 * autenticação falhou).
	 */
	public void login() throws LoginException {
		AppConfigurationEntry[] entradas = getEntradas();
		LoginModule[] modulos = inicializarModulos(entradas);

		// Three outcomes are tracked: the first failure of a REQUIRED module, the first failure of
		// any module, and whether at least one module returned true.
		LoginException primeiroErroObrigatorio = null;
		LoginException primeiroErro = null;
		boolean sucesso = false;

		for (int i = 0; i < modulos.length; i++) {
			LoginModuleControlFlag flag = entradas[i].getControlFlag();
			try {
				if (modulos[i].login()) {
					sucesso = true;
					// SUFFICIENT ends the loop only if no REQUIRED module has failed yet; after a
					// REQUIRED failure the loop continues and the check after the loop still
					// rejects the login.
					if (flag == LoginModuleControlFlag.SUFFICIENT && primeiroErroObrigatorio == null) {
						break;
					}
				}
			} catch (LoginException e) {
				logger.info("Falha no módulo " + entradas[i].getLoginModuleName() + ": " + e.getMessage());
				// A REQUISITE failure aborts every module at once and throws the earlier REQUIRED
				// error if there is one, otherwise its own error.
				if (flag == LoginModuleControlFlag.REQUISITE) {
					abortar(modulos);
					throw primeiroErroObrigatorio != null ? primeiroErroObrigatorio : e;
				}
				if (flag == LoginModuleControlFlag.REQUIRED && primeiroErroObrigatorio == null) {
					primeiroErroObrigatorio = e;
				}
				if (primeiroErro == null) {
					primeiroErro = e;
				}
			}
		}

		// The login fails when a REQUIRED module failed or when no module returned true. Example:
		// an OPTIONAL module throws and every other module returns false, so the OPTIONAL error is
		// thrown. If every module returns false and none throws, the generic "all modules ignored"
		// exception is thrown.
		if (primeiroErroObrigatorio != null || !sucesso) {
			abortar(modulos);
			if (primeiroErroObrigatorio != null) {
				throw primeiroErroObrigatorio;
			}
			if (primeiroErro != null) {
				throw primeiroErro;
			}
			throw new LoginException("Login Failure: all modules ignored");
		}

		// Commit runs on every module, including ones whose login failed; the first commit error
		// aborts all modules, even those that already committed.
		try {
			for (int i = 0; i < modulos.length; i++) {
				modulos[i].commit();
			}
		} catch (LoginException e) {
			abortar(modulos);
			throw e;
		}
	}

	/**
	 * Troca a senha do usuário em cada módulo que implementa trocarSenha().
	 */
	public void trocarSenha() throws LoginException {
		invocar("trocarSenha");
	}

	/**
	 * Gera e grava uma nova senha para o usuário em cada módulo que implementa solicitarNovaSenha().
	 */
	public void solicitarNovaSenha() throws LoginException {
		invocar("solicitarNovaSenha");
	}

	/**
	 * Modules are initialized but never logged in, so each target method must get what it needs
	 * through the CallbackHandler. getMethod finds public methods only; modules that lack the
	 * method are skipped.
	 */
	private void invocar(String nomeMetodo) throws LoginException {
		LoginModule[] modulos = inicializarModulos(getEntradas());
		boolean sucesso = false;
		for (LoginModule modulo : modulos) {
			Method metodo;
			try {
				metodo = modulo.getClass().getMethod(nomeMetodo);
			} catch (NoSuchMethodException e) {
				logger.info("Módulo " + modulo.getClass().getName() + " não implementa " + nomeMetodo);
				continue;
			}
			try {
				// The |= keeps success once set, and every module that has the method is still
				// called. A void method or a false or null result does not count as success.
				sucesso |= Boolean.TRUE.equals(metodo.invoke(modulo));
			} catch (InvocationTargetException e) {
				// A LoginException or RuntimeException from the target is rethrown unchanged; any
				// other cause, including an Error, is wrapped by erro. An exception ends the loop,
				// so later modules are not called.
				if (e.getCause() instanceof LoginException) {
					throw (LoginException) e.getCause();
				}
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw erro(e.getCause());
			} catch (IllegalAccessException e) {
				throw erro(e);
			}
		}
		// um módulo que devolve false (ex.: senha atual errada) não realizou a operação
		if (!sucesso) {
			throw new UsuarioOuSenhaIncorretosException();
		}
	}

	private AppConfigurationEntry[] getEntradas() throws LoginException {
		// A null configuration, or no entries for nome, fails the call before any module is
		// created.
		AppConfigurationEntry[] entradas = configuracao == null ? null : configuracao.getAppConfigurationEntry(nome);
		if (entradas == null || entradas.length == 0) {
			throw new LoginException("Nenhum módulo de login configurado para " + nome);
		}
		return entradas;
	}

	private LoginModule[] inicializarModulos(AppConfigurationEntry[] entradas) throws LoginException {
		LoginModule[] modulos = new LoginModule[entradas.length];
		// One map per call is shared by all modules of that run, so modules can pass data to later
		// modules.
		Map<String, Object> estadoCompartilhado = new HashMap<String, Object>();
		for (int i = 0; i < entradas.length; i++) {
			try {
				// The class is loaded through this class's own class loader; any failure to load,
				// cast or instantiate it is wrapped by erro.
				modulos[i] = (LoginModule) Class.forName(entradas[i].getLoginModuleName(), true, getClass().getClassLoader()).newInstance();
			} catch (Exception e) {
				throw erro(e);
			}
			modulos[i].initialize(subject, callbackHandler, estadoCompartilhado, entradas[i].getOptions());
		}
		return modulos;
	}

	/**
	 * Abort errors are only logged, so every module gets its abort call and the caller's original
	 * exception is the one that propagates.
	 */
	private void abortar(LoginModule[] modulos) {
		for (LoginModule modulo : modulos) {
			try {
				modulo.abort();
			} catch (LoginException e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * The message is the cause's toString, or "null" for a null cause; the cause is kept for stack
	 * traces.
	 */
	private static LoginException erro(Throwable causa) {
		LoginException e = new LoginException(String.valueOf(causa));
		e.initCause(causa);
		return e;
	}
}
