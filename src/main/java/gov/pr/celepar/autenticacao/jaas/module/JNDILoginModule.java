/*
 * Checks a user's credentials against an LDAP directory through JNDI, within the JAAS lifecycle.
 * initialize turns the module options into a JNDI environment and binds with the configured
 * service account; login gets a name and password from the callback handler, searches for exactly
 * one entry with that uid and a cpf attribute, then binds again as that entry. commit reads the
 * entry through the user's context, attaches principals to the subject and records them for
 * logout, while abort and clear close both contexts. login reuses the env table as userEnv,
 * replacing its service account values.
 */
package gov.pr.celepar.autenticacao.jaas.module;

import gov.pr.celepar.autenticacao.jaas.exception.JNDIException;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalCpf;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalEmail;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalLogin;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalNome;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgao;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgaoExpedidor;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalRg;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalSenha;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalTelefone;

import java.io.IOException;
import java.security.Principal;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Módulo de login JAAS para autenticação com o servidor LDAP via JNDI.
 * 
 * 
 */
public class JNDILoginModule implements LoginModule {
	
	/** Hashtable com propriedades para contexto inicial (conf) */
	private Hashtable<String, String> env = null;
	/** Hashtable com proprieddes para contexto inicial (usuário) */
	private Hashtable<String, String> userEnv = null;
	
	/** Objeto para porta de logging. */
	private static final Log logger = LogFactory.getLog(JNDILoginModule.class);

	/** Manipulador de chamadas do servidor de autenticação*/
	private CallbackHandler callbackHandler;
	/** Assunto autenticado. */
	private Subject subject;
	/** Contexto do servidor de diretórios com o usuário de configuração. */
	private DirContext loginGeral = null;
	/** Contexto do servidor de diretórios com o usuário autenticado. */
	private DirContext loginUsuario = null;
	
	/**
	 * Indica se a autenticação foi realizada.
	 */
	private boolean authenticated;
	
	/**
	 * Objetos de principais assuntos que foram criados por esse módulo
	 * na autenticação.
	 */
	private Set<Principal> principalsAdded;

	/**
	 * Aborta a autenticação.
	 */
	public boolean abort() {
		if (logger.isInfoEnabled()) {
			logger.info("Abortando autenticação");
		}
		// Always returns true; dropping the subject and the flag means commit's guard sees no
		// authentication, and closing the contexts is left to clear.
		subject = null;
		authenticated = false;
		clear();
		return true;
	}

	/**
	 * Limpa os dados de usuário.
	 */
	public void clear() {
		if (logger.isInfoEnabled()) {
			logger.info("Limpando dados");
		}
		// One try covers both closes, so an exception closing loginGeral skips loginUsuario;
		// errors are only logged and the fields keep their references.
		try {
			if (loginGeral != null) {
				loginGeral.close();
			}
			if (loginUsuario != null) {
				loginUsuario.close();
			}
		} catch (Exception e) {
			logger.error("Erro ao limpar dados do  módulo de login", e);
		}		
	}

	/**
	 * Registra os objetos de principal para o usuário autenticado.
	 */
	public boolean commit() {
		// Any exception in this block, such as a missing required attribute, is logged and makes
		// commit return false.
		try {
			 /*
			  * Se a autenticação tiver sido bem sucedida, adiciona os objetos
			  * de principal do usuário.
			  */
			if (authenticated) {
				if (logger.isInfoEnabled()) {
					logger.info("Comitando autenticação");
				}
				// Reads the user's own entry by the full DN that login stored in userEnv, through
				// the context bound with the user's password.
				Attributes usuario = loginUsuario.getAttributes(userEnv.get(Context.SECURITY_PRINCIPAL));
				
				if (logger.isInfoEnabled()) {
					logger.info("Usuário encontrado, criando Principals");
				}
				// cpf, uid, cn and mail are required: if the entry lacks one, get returns null,
				// the NullPointerException is caught below and commit returns false. Only the
				// first value of each attribute is used.
				Principal cpf = new PrincipalCpf((String)usuario.get("cpf").get(0));
				Principal login = new PrincipalLogin((String)usuario.get("uid").get(0));
				Principal nome = new PrincipalNome((String)usuario.get("cn").get(0));
				Principal email = new PrincipalEmail((String)usuario.get("mail").get(0));
				// The plain password entered at login is kept among the subject's private credentials.
				Principal senha = new PrincipalSenha(userEnv.get(Context.SECURITY_CREDENTIALS));
				// Optional attributes still yield a principal holding null, so on success the
				// subject receives the same eight principal objects.
				Principal telefone;
				if (usuario.get("telephoneNumber") == null) {
					telefone = new PrincipalTelefone(null);
				} else {
					telefone = new PrincipalTelefone((String)usuario.get("telephoneNumber").get(0));
				}
				Principal rg = null;
				if (usuario.get("rg") == null) {
					rg = new PrincipalRg(null);
				} else {
					rg = new PrincipalRg((String)usuario.get("rg").get(0));
				}
				Principal orgaoExpedidor = null;
				if (usuario.get("orgaoExpedidor") == null) {
					orgaoExpedidor = new PrincipalOrgaoExpedidor(null);
				} else {
					orgaoExpedidor = new PrincipalOrgaoExpedidor((String)usuario.get("orgaoExpedidor").get(0));
				}
				Principal orgao = null;	
				// After login env and userEnv are the same table, so this reads the user's DN, not
				// the service account's. substringBetween takes the text between the first "ou="
				// and the next comma, e.g. "uid=x1,ou=abc,dc=ex" gives "abc"; with no match it
				// returns null.
				String secPrincipal = StringUtils.substringBetween(env.get(Context.SECURITY_PRINCIPAL), "ou=", ",");
				orgao = new PrincipalOrgao(secPrincipal);
				
				subject.getPrincipals().add(cpf);
				subject.getPrincipals().add(login);
				subject.getPrincipals().add(nome);
				subject.getPrincipals().add(email);
				subject.getPrincipals().add(telefone);
				subject.getPrincipals().add(rg);
				subject.getPrincipals().add(orgaoExpedidor);
				subject.getPrincipals().add(orgao);
				subject.getPrivateCredentials().add(senha);
				
				// Records exactly the objects just added, password included, so logout can remove
				// them from both sets; each commit replaces the set.
				this.principalsAdded = new HashSet<Principal>();
				this.principalsAdded.add(cpf);
				this.principalsAdded.add(login);
				this.principalsAdded.add(nome);
				this.principalsAdded.add(email);
				this.principalsAdded.add(telefone);
				this.principalsAdded.add(rg);
				this.principalsAdded.add(orgaoExpedidor);
				this.principalsAdded.add(orgao);
				this.principalsAdded.add(senha);
				// The directory contexts are no longer needed once the principals are read.
				clear();
			}
			else {
				// A failed login still closes the contexts, and commit then returns false through
				// authenticated.
				clear();
			}
        
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
		
		return authenticated;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map<String, ?> sharedState, Map<String, ?> options) {
		if (logger.isDebugEnabled()) {
			logger.debug("Setando parâmetros do contexto do servidor de diretórios");
		}	
		env = new Hashtable<String, String>();

		//Definição das propriedades do contexto inicial
		if (logger.isDebugEnabled()) {
			logger.debug("Initial context factory: " + (String) options.get(Context.INITIAL_CONTEXT_FACTORY));
		}
		// Hashtable rejects null values, so a missing option in these puts throws
		// NullPointerException out of initialize, since only the bind below is inside the try.
		env.put(Context.INITIAL_CONTEXT_FACTORY, (String) options.get(Context.INITIAL_CONTEXT_FACTORY));
		if (logger.isDebugEnabled()) {
			logger.debug("Provider url: " + (String) options.get(Context.PROVIDER_URL));
		}
		env.put(Context.PROVIDER_URL, (String) options.get(Context.PROVIDER_URL));
		
		if (logger.isDebugEnabled()) {
			logger.debug("Security protocol: " + (String) options.get(Context.SECURITY_PROTOCOL));
		}
		env.put(Context.SECURITY_PROTOCOL, (String) options.get(Context.SECURITY_PROTOCOL));
		if (logger.isDebugEnabled()) {
			logger.debug("Security Authentication: " + (String) options.get(Context.SECURITY_AUTHENTICATION));
		}
		env.put(Context.SECURITY_AUTHENTICATION, (String) options.get(Context.SECURITY_AUTHENTICATION));
		if (logger.isDebugEnabled()) {
			// a senha não é registrada no log
			logger.debug("Security Credentials: " + (options.get(Context.SECURITY_CREDENTIALS) != null ? "****" : null));
		}
		env.put(Context.SECURITY_CREDENTIALS, (String) options.get(Context.SECURITY_CREDENTIALS));
		if (logger.isDebugEnabled()) {
			logger.debug("COntexto root do servidor de diretorio: " + (String) options.get("contextoRoot"));
		}
		env.put("contextoRoot", (String) options.get("contextoRoot"));
		if (logger.isDebugEnabled()) {
			logger.debug("COntexto root do servidor de diretorio: " + options.get(Context.SECURITY_PRINCIPAL) + "," + options.get("contextoRoot"));
		}
		// The bind DN is the principal option followed by contextoRoot, e.g. "cn=svc" and "dc=ex"
		// give "cn=svc,dc=ex"; an absent principal option becomes the text "null".
		env.put(Context.SECURITY_PRINCIPAL, options.get(Context.SECURITY_PRINCIPAL) + "," + options.get("contextoRoot"));
		
		if (StringUtils.isNotBlank((String) options.get("javax.net.ssl.trustStore"))) {
			if (logger.isDebugEnabled()) {
				logger.debug("Configurando certificado confiável do arquivo.");
			}
			// Sets a JVM-wide system property, so the trust store applies to every SSL connection
			// in the process, not only this module's.
			System.setProperty("javax.net.ssl.trustStore", (String) options.get("javax.net.ssl.trustStore"));
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Realizando 1o bind em " + env.get(Context.PROVIDER_URL) + ": usuário " + env.get(Context.SECURITY_PRINCIPAL));
			}
			// A failed service bind is only logged, leaving loginGeral null; login then fails on
			// the search and reports JNDIException.
			loginGeral = new InitialDirContext(env);
			if (logger.isDebugEnabled()) {				
				logger.debug("Login de super usuário realizado - acesso ao servidor de diretórios");
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		this.callbackHandler = callbackHandler;
		this.subject = subject;
	}

	/**
	 * Tenta realizar a autenticação do usuário/senha que está sendo passado por
	 * callback.
	 */
	public boolean login() throws LoginException {
		boolean retorno = false;
		try {
			// Both callbacks are filled in one handle call; an UnsupportedCallbackException falls
			// to the last catch, so login returns false.
			NameCallback nameCallback = new NameCallback("Username");
			PasswordCallback passwordCallback = new PasswordCallback("Password", false);
			 
			Callback[] callbacks = new Callback[2];
			callbacks[0] = nameCallback;
			callbacks[1] = passwordCallback;
			callbackHandler.handle(callbacks);
			
			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The uid value is escaped and only entries that also have a cpf attribute match; e.g.
			// the name "a*b" gives (&(uid=a\2ab)(cpf=*)). A null name produces the text uid=null.
			String filter = "(&(uid=" + escaparFiltro(nameCallback.getName()) + ")(cpf=*))";
			
			if (logger.isDebugEnabled()) {
				logger.debug("Buscando usuário por login - servidor de diretórios");
			}

			// The search uses the service account's context over the whole subtree under
			// contextoRoot.
			NamingEnumeration<SearchResult> answer = loginGeral.search(env.get("contextoRoot"), filter, ctls);
			
			// Every result is counted and srs keeps the last one, which is used only when exactly
			// one entry matched.
			int contagem = 0;
			SearchResult srs = null;

			while (answer.hasMore()) {
				srs = answer.next();
				if (logger.isDebugEnabled()) {
					logger.debug("Usuário encontrado: " + srs.getName());
				}
				contagem++;
			}
			switch (contagem) {
			case 0: 
				if (logger.isDebugEnabled()) {
					logger.debug("Nenhum usuário encontrado com o login " + nameCallback.getName());
				}
				throw new UsuarioOuSenhaIncorretosException();
			case 1:
				if (srs != null) {
					// An empty password is refused before binding because an LDAP simple bind with
					// a DN and an empty password is an unauthenticated bind that servers may
					// accept. A null password reaches new String below and ends as JNDIException.
					char[] senhaInformada = passwordCallback.getPassword();
					if (senhaInformada != null && senhaInformada.length == 0) {
						if (logger.isDebugEnabled()) {
							logger.debug("Senha vazia informada para o login " + nameCallback.getName());
						}
						throw new UsuarioOuSenhaIncorretosException();
					}
					this.loginUsuario = null;
					// userEnv is the same Hashtable as env, not a copy, so the service principal
					// and credentials are overwritten here; the already open loginGeral is
					// unaffected.
					userEnv = env;
					// Search result names are relative to the search base, so contextoRoot is
					// appended, e.g. "uid=x1,ou=abc" becomes "uid=x1,ou=abc,dc=ex".
					userEnv.put(Context.SECURITY_PRINCIPAL, srs.getName() + "," + env.get("contextoRoot"));
					userEnv.put(Context.SECURITY_CREDENTIALS, new String(senhaInformada));
					// This second bind verifies the password; authenticated is set only if it
					// succeeds.
					loginUsuario = new InitialDirContext(userEnv);
					
					if (logger.isDebugEnabled()) {
						logger.debug("Login (2º Bind) do usuário realizado, realizando busca do mesmo");
					}
					this.authenticated = true;
					retorno = true;
				}
				break;
			default:
				if (logger.isDebugEnabled()) {
					logger.debug("Mais de um usuário encontrados com o login " + nameCallback.getName());
				}
				throw new UsuarioOuSenhaIncorretosException();
			}
		} catch (AuthenticationException e) {
			// A rejected bind means a wrong password and fails the login.
			retorno = false;
			logger.error("", e);
			throw new UsuarioOuSenhaIncorretosException();
		} catch (NamingException e) {
			// Caught after its subclass AuthenticationException, so only other directory errors
			// become JNDIException.
			logger.error("", e);
			throw new JNDIException();
		} catch (IOException e) {
			logger.error("", e);
			throw new JNDIException();
		} catch (NullPointerException e) {
			// Covers a null loginGeral from a failed service bind and a null password passed to
			// new String.
			logger.error("", e);
			throw new JNDIException();
		} catch (LoginException e) {
			// Passes UsuarioOuSenhaIncorretosException thrown in the try through unchanged instead
			// of wrapping it.
			throw e;
		} catch (Exception e) {
			// Any other exception is logged and login returns false rather than throwing.
			logger.error("", e);
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Escapa os caracteres especiais de um valor usado em filtro LDAP.
	 * @param valor valor a ser escapado
	 * @return valor escapado, ou null se o valor for nulo
	 */
	private static String escaparFiltro(String valor) {
		if (valor == null) {
			return null;
		}
		// Escapes backslash, asterisk, parentheses and NUL as a backslash plus two hex digits and
		// copies every other character unchanged, e.g. "a(b)" becomes "a\28b\29". Each input
		// character is handled once, so the backslashes it adds are never escaped again.
		StringBuilder sb = new StringBuilder();
		for (char c : valor.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Remove os objetos de principal adicionados para esse usuário autenticado.
	 */
	public boolean logout() {
		// Removes the recorded objects from both principals and private credentials; each set
		// ignores elements it does not hold. Without a prior commit nothing is removed, and since
		// the record is not cleared, a repeated logout removes nothing new.
		if (principalsAdded != null && !principalsAdded.isEmpty()) {
			subject.getPrincipals().removeAll(principalsAdded);
			subject.getPrivateCredentials().removeAll(principalsAdded);
		}
		
		return true;
	}
}
