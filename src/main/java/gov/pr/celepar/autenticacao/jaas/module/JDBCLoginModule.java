/*
 * Authenticates users against a user table reached over JDBC, and also changes or regenerates
 * their passwords. The login framework calls initialize first, which reads per-system limits for
 * failed attempts and password validity. login then gathers credentials through callbacks, matches
 * the encrypted password and runs the attempt and expiry checks; commit resets the failure counter
 * and fills the Subject, while abort counts a failure. State passes between these calls through
 * instance fields: carregarUsuario fills the recovered-user fields, login sets authenticated, and
 * armazenarUsuarioEmSubject records what it added so logout can remove it. Every database step
 * opens its own connection through getConnection and closes it in a finally block.
 */
package gov.pr.celepar.autenticacao.jaas.module;

import gov.pr.celepar.autenticacao.jaas.callback.CpfCallback;
import gov.pr.celepar.autenticacao.jaas.callback.NewPasswordCallback;
import gov.pr.celepar.autenticacao.jaas.callback.SecurityCodeCallback;
import gov.pr.celepar.autenticacao.jaas.exception.BancoDeDadosException;
import gov.pr.celepar.autenticacao.jaas.exception.LimiteErrosAutenticacaoUltrapassadoException;
import gov.pr.celepar.autenticacao.jaas.exception.PrefixoSenhaNaoPermitidoException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaMenorTamanhoMinimoException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaNaoInformadaException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaSimilarASenhaAntigaException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaSimilarAoUsuarioException;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioNaoPodeSerRecuperado;
import gov.pr.celepar.autenticacao.jaas.exception.VigenciaDeSenhaUltrapassadaException;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalCpf;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalEmail;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalLogin;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalNome;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgaoExpedidor;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalRg;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalSenha;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalTelefone;
import gov.pr.celepar.sentinela.util.Criptografia;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.security.Principal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * 	Classes de login baseadas em JDBC que serão utilizadas no JAAS.
 */
public class JDBCLoginModule implements LoginModule {

	private static final Log logger = LogFactory.getLog(JDBCLoginModule.class);

	/**
	 * Minimum length for a new password in validarSenha, and also the exact length of every
	 * password built by gerarNovaSenha.
	 */
	private static final int tamanhoMinimoSenha = 8;
	/**
	 * Matched with startsWith against the uppercased candidate, so a password such as
	 * "senhaforte1" is refused because "SENHAFORTE1" begins with "SENHA". Every entry is
	 * uppercase, which makes the check case-insensitive.
	 */
	private static final String[] prefixos = { "ABC", "CURITIB", "PARAN", "JAN", "FEV", "MAR", "ABR", "MAI", "JUN", "JUL", "AGO", "SET", "OUT", "NOV", "DEZ", "CWB", "OUT", "POSITIV", "SENHA", "SENTIN", "TEST", "123", "SET", "JESUS", "GOVER", "CELEPAR", "ATLETI", "BRASIL" };
	/**
	 * Window length used by compararStrings: two strings count as similar when they share any run
	 * of this many consecutive characters.
	 */
	private static final int tamanhoFragmento = 4;
	
	/**
	 * Supplied by initialize and used by both login and solicitarNovaSenha to ask the caller for
	 * name, password, CPF, security code and new password.
	 */
	private CallbackHandler callbackHandler;

	/**
	 * Receives the principals and the password credential in armazenarUsuarioEmSubject; abort sets
	 * it to null.
	 */
	private Subject subject;

	/**
	 * Plain password the user typed at login, or the generated one in solicitarNovaSenha. It
	 * becomes the private credential and is the "old password" that validarSenha compares against
	 * the new one.
	 */
	private Object senhaUsuario;

	/**
	 * Set by login after the password comparison; commit returns it and only fills the Subject
	 * when it is true, and abort only counts a failure when it is false.
	 */
	private boolean authenticated;

	/**
	 * Exactly the objects armazenarUsuarioEmSubject added, so logout removes these and nothing
	 * else the Subject holds.
	 */
	private Set<Principal> principalsAdded;

	/**
	 * Starts as an empty map, so getConnection finds no jndi-name and takes the DriverManager
	 * branch until initialize replaces it.
	 */
	private Map options = Collections.EMPTY_MAP;

	// Guardadores de dados do usuário recuperado do banco de dados
	private String cpfRecuperado;
	private String nomeRecuperado;
	private String loginRecuperado;
	private String emailRecuperado;
	private String telefoneRecuperado;
	private String rgRecuperado;
	private String orgaoExpedidorRecuperado;
	/**
	 * Stored password value exactly as read from senhausuario. login compares it
	 * case-insensitively with the encrypted input, and in the security-code path appends it to the
	 * code before encrypting.
	 */
	private Object senhaRecuperada;

	/**
	 * Loaded by initialize from the system parameters. A value of zero or less (including the
	 * default when loading fails) turns the failed-attempt check off.
	 */
	private int numeroLimiteTentativas = 0;
	/**
	 * Number of days a password stays valid, loaded by initialize. Zero or less turns the expiry
	 * check off.
	 */
	private int numeroDiasVigenciaSenha = 0;
	/**
	 * Set by login only when the new-password callback is not blank, or by solicitarNovaSenha with
	 * a generated value. trocarSenhaUsuario encrypts and stores it.
	 */
	private Object novaSenha = null;
	
	
	/**
	 * Opens a new connection on each call, so the caller must close it. A non-blank "jndi-name"
	 * option selects a DataSource lookup; otherwise the "driver-class", "connection-url",
	 * "user-name" and "password" options are passed to DriverManager.
	 */
	private Connection getConnection() throws SQLException, NamingException, ClassNotFoundException {
		Connection conn = null;

		logger.info("Criando conexão com o banco de dados");

		if (StringUtils.isNotBlank((String) options.get("jndi-name"))) {
			logger.info("Conexão JDBC - modo Datasource" + "\n" + "Nome JNDI do datasource: " + (String) options.get("jndi-name"));

			Context context = null;
			/* Pegando a data source */
			String j2eeenv = "java:/";

			logger.info("Configurando lookup JNDI");
			context = new InitialContext();

			Hashtable hst = context.getEnvironment();
			Object factoryName = hst.get("java.naming.factory.initial");

			// The lookup prefix depends on the naming factory in the environment. Only org.jnp's
			// NamingContextFactory keeps "java:/"; any other factory gets "java:/comp/env/", so
			// jndi-name "jdbc/x" becomes "java:/comp/env/jdbc/x".
			if (!("org.jnp.interfaces.NamingContextFactory".equals(factoryName))) {
				j2eeenv = "java:/comp/env/";
			}

			logger.info("Buscando datasource...");
			DataSource dataSource = (DataSource) context.lookup(j2eeenv + (String) options.get("jndi-name"));
			conn = dataSource.getConnection();
		} else {
			logger.info("Conexão JDBC - modo DriverManager" + "\n" + "Usuário: " + (String) options.get("user-name"));

			// Loads the driver class by name before asking DriverManager; a wrong name surfaces as
			// ClassNotFoundException, which the callers turn into BancoDeDadosException or a
			// logged error.
			Class.forName((String) options.get("driver-class"));
			conn = DriverManager.getConnection((String) options.get("connection-url"), (String) options.get("user-name"), (String) options.get("password"));
		}
		logger.info("Conexão criada!");
		return conn;
	}

	
	/**
	 * Counts a failed attempt for the user in loginRecuperado, a field that carregarUsuario sets,
	 * whenever the login did not authenticate. Database errors are only logged, and it always
	 * returns true.
	 */
	public boolean abort() {
		logger.info("Abortando rotina de login");
		this.subject = null;

		PreparedStatement pstmt = null;
		Connection conn = null;

		try {
			conn = getConnection();
			if (!authenticated) {
				logger.info("Login mal-sucedido, atualizando tentativas de login mal-sucedidas do usuário");

				// The counter is incremented in the database, so repeated failures accumulate
				// across sessions until commit resets it.
				pstmt = conn.prepareStatement("update usuario set tentativassenhaerrada = tentativassenhaerrada + 1 where loginusuario = ?");
				pstmt.setString(1, loginRecuperado);
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			logger.error("", e);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}

		authenticated = false;

		return true;
	}

	
	/**
	 * Runs after a successful login: it first resets the failure counter by CPF, and only if that
	 * update succeeds does it add the user's principals to the Subject. A database error here
	 * becomes BancoDeDadosException and the Subject stays unchanged.
	 */
	public boolean commit() throws LoginException {

		if (authenticated) {
			logger.info("Zerando o número de autenticações mal-sucedidas do usuário");

			PreparedStatement pstmt = null;
			Connection conn = null;

			try {
				conn = getConnection();

				pstmt = conn.prepareStatement("update usuario set tentativassenhaerrada = 0 where cpfusuario = ?");
				pstmt.setString(1, cpfRecuperado);
				pstmt.executeUpdate();
			} catch (Exception e) {
				logger.error("", e);
				throw new BancoDeDadosException();
			} finally {
				try {
					if (pstmt != null) {
						pstmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
					logger.error("", e);
				}
			}

			logger.info("Usuário encontrado, criando Principals de dados básicos (cpf, login, nome, e-mail, telefone, rg e senha)");
			armazenarUsuarioEmSubject();
		}

		return authenticated;
	}

	
	/**
	 * options must be stored before getConnection runs, because getConnection reads them. Any
	 * failure while reading the parameters is only logged, which leaves both limits at 0 and
	 * therefore disables both checks.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {

		logger.info("Inicializando classe de login JDBC");

		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.options = (Map) options;

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = getConnection();

			// Lendo as configurações de segurança do sistema para esta
			// autenticação
			String siglaSistema = null;

			siglaSistema = (String) options.get("sistema");
			// Parameters are found by system acronym from the "sistema" option through the join
			// with sistema.
			pstmt = conn.prepareStatement("select tempoexpiracaosenha, maximosenhaserradas from sentinelaparametros join sistema on sentinelaparametros.codsistema = sistema.codsistema where siglasistema = ?");
			pstmt.setString(1, siglaSistema);
			rs = pstmt.executeQuery();
			JDBCLogger.logSQL(pstmt);

			// When the configured system has no parameter row, the same statement is rerun with
			// the acronym "SEN" and its row is used instead.
			if (!rs.next()) {
				pstmt.setString(1, "SEN");
				rs = pstmt.executeQuery();
				JDBCLogger.logSQL(pstmt);
				rs.next();
			}

			numeroDiasVigenciaSenha = rs.getInt("tempoexpiracaosenha");
			numeroLimiteTentativas = rs.getInt("maximosenhaserradas");
			rs.close();
		} catch (Exception e) {
			logger.error("", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	
	/**
	 * Asks the handler for all four callbacks at once, finds the CPF by login, loads the full user
	 * record by that CPF, then compares passwords. If they match, it checks failed attempts and,
	 * unless a new password was supplied, password expiry; any failed check is thrown as a
	 * LoginException.
	 */
	public boolean login() throws LoginException {
		logger.info("Realizando login do usuário");

		boolean retorno = false;

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = getConnection();

			pstmt = conn.prepareStatement("select cpfusuario from usuario where loginusuario = ?");

			NameCallback nameCallback = new NameCallback("Username");
			PasswordCallback passwordCallback = new PasswordCallback("Password", false);
			SecurityCodeCallback securityCallback = new SecurityCodeCallback();
			NewPasswordCallback newPasswordCallback = new NewPasswordCallback();

			Callback[] callbacks = new Callback[] { nameCallback, passwordCallback, securityCallback, newPasswordCallback };

			callbackHandler.handle(callbacks);

			pstmt.setString(1, nameCallback.getName());

			logger.info("Buscando usuário: login: " + nameCallback.getName() + " no banco de dados...");
			rs = pstmt.executeQuery();
			JDBCLogger.logSQL(pstmt);

			// An unknown login returns false without throwing, and authenticated keeps its current
			// value.
			if (!rs.next()) {
				return false;
			}
			
			logger.info("Usuário encontrado, recuperando outros dados cpf");
			String cpf = rs.getString("cpfusuario");
			carregarUsuario(cpf);

			logger.info("Criptografando senha...");
			String senhaTratada = null;
			// With a security code, the code plus the stored password value is encrypted and must
			// equal the typed password. Without one, the login name plus the typed password is
			// encrypted and must equal the stored value.
			if (StringUtils.isNotBlank(securityCallback.getSecurityCode())) {
				senhaTratada = Criptografia.criptografar(securityCallback.getSecurityCode() + senhaRecuperada);
			} else {
				senhaTratada = Criptografia.criptografar(nameCallback.getName() + new String(passwordCallback.getPassword()));
			}

			logger.debug("Comparando senha informada com senha armazenada");

			// Both comparisons ignore case, so hex-style hashes that differ only in letter case
			// still match.
			if (StringUtils.isNotBlank(securityCallback.getSecurityCode()) && senhaTratada.equalsIgnoreCase(new String(passwordCallback.getPassword()))) {
				logger.info("Senha confere, autenticação com securitycode!");
				retorno = true;
				authenticated = true;
			} else if (senhaTratada.equalsIgnoreCase((String) senhaRecuperada)) {
				logger.info("Senha confere, autenticação sem securitycode!");
				retorno = true;
				authenticated = true;
			} else {
				logger.info("Senha não confere!");
				authenticated = false;
				return false;
			}

			// Saved only after a successful match, so the credential and the old-password
			// comparison use a password already verified.
			senhaUsuario = new String(passwordCallback.getPassword());

			logger.info("Verificando controles de senha");
			// Runs only after the password matched, so a correct password from a user above the
			// limit still fails and marks the account blocked.
			verificaTentativasErradasAutenticacao();

			// Supplying a new password skips the expiry check, which lets an expired user reach
			// trocarSenha; novaSenha is kept for validarSenha and trocarSenhaUsuario.
			if (StringUtils.isBlank((String) newPasswordCallback.getNovaSenha())) {
				verificarVigenciaSenha();
			} else {
				novaSenha = newPasswordCallback.getNovaSenha();
			}
		} catch (LoginException e) {
			// Algum dos testes falhou
			logger.info("", e);
			throw e;
		} catch (NamingException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (SQLException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (ClassNotFoundException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (Exception e) {
			// Other failures, such as an exception from the callback handler, are logged and make
			// login return false instead of throwing.
			logger.error("", e);
			retorno = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}

		return retorno;
	}


	/**
	 * Removes the recorded objects from both the principal and private-credential sets; removeAll
	 * on each set only removes elements it holds, so calling logout twice is harmless.
	 */
	public boolean logout() {
		if (principalsAdded != null && !principalsAdded.isEmpty()) {
			subject.getPrincipals().removeAll(principalsAdded);
			subject.getPrivateCredentials().removeAll(principalsAdded);
		}
		return true;
	}

	
	/**
	 * Only the counter already stored is read; this method never increments it. abort does that
	 * after a failed login.
	 */
	private void verificaTentativasErradasAutenticacao() throws LoginException {
		logger.info("Verificando quantidade de tentativas de autenticação mal-sucedidas do usuário");

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		if (numeroLimiteTentativas <= 0) {
			logger.info("Limite de erros de autenticação desligado");
			return;
		}

		int erros = 0;
		logger.info("Limite de erros de autenticação: " + numeroLimiteTentativas + "\n" + "Recuperando erros de autenticação já cometidos pelo usuário: ");

		try {
			conn = getConnection();

			pstmt = conn.prepareStatement("select tentativassenhaerrada from usuario where cpfusuario = ?");
			pstmt.setString(1, cpfRecuperado);
			rs = pstmt.executeQuery();
			JDBCLogger.logSQL(pstmt);

			if (rs.next()) {
				erros = rs.getInt("tentativassenhaerrada");
				logger.info("Erros de autenticação já cometidos pelo usuário: " + erros);
			}

			rs.close();

			// Blocking needs strictly more errors than the limit: with a limit of 3, a stored
			// count of 3 passes and 4 sets indicativobloqueio and throws.
			if (erros > numeroLimiteTentativas) {
				pstmt = conn.prepareStatement("update usuario set indicativobloqueio = ? where cpfusuario = ?");
				pstmt.setBoolean(1, true);
				pstmt.setString(2, cpfRecuperado);

				pstmt.executeUpdate();

				throw new LimiteErrosAutenticacaoUltrapassadoException();
			}
		} catch (NamingException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (SQLException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (ClassNotFoundException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (LoginException e) {
			logger.info("", e);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}
	
	
	/**
	 * The expiry date is the last change date plus the configured days. For example, a change 100
	 * days ago with 90 days of validity gives an expiry 10 days in the past, so it throws
	 * VigenciaDeSenhaUltrapassadaException.
	 */
	private void verificarVigenciaSenha() throws LoginException {
		logger.info("Verificando vigência de senha de usuário");

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		if (numeroDiasVigenciaSenha <= 0) {
			logger.info("Verificação de vigência de senha desativada");
			return;
		}

		Date ultimaTrocaDeSenha = null;
		Date cadastroUsuario = null;
		logger.info("Dias de vigência da senha: " + numeroDiasVigenciaSenha + "\n" + "Recuperando última data de troca de senha do usuário: ");

		try {
			conn = getConnection();

			pstmt = conn.prepareStatement("select datatrocasenha, datacadastrousuario from usuario where cpfusuario = ?");
			pstmt.setString(1, cpfRecuperado);
			rs = pstmt.executeQuery();
			JDBCLogger.logSQL(pstmt);

			if (rs.next()) {
				ultimaTrocaDeSenha = rs.getTimestamp("datatrocasenha");
				cadastroUsuario = rs.getTimestamp("datacadastrousuario");
				logger.info("Recuperando última data de troca de senha do usuário: " + ultimaTrocaDeSenha + "\n" + "Recuperando data de cadastro do usuario: " + cadastroUsuario);
			}

			Calendar calUltimo = Calendar.getInstance();
			// A missing change date, or no user row at all, is treated as an expired password.
			if (ultimaTrocaDeSenha == null) {
				throw new VigenciaDeSenhaUltrapassadaException();
			}
			calUltimo.setTime(ultimaTrocaDeSenha);
			calUltimo.add(Calendar.DAY_OF_YEAR, numeroDiasVigenciaSenha);

			Calendar cal = Calendar.getInstance();

			logger.debug("Teste vigência de senha" + "\n" + "Data expiração senha(c/ calc): " + calUltimo.get(Calendar.DAY_OF_MONTH) + "/" + (calUltimo.get(Calendar.MONTH) + 1) + "/" + calUltimo.get(Calendar.YEAR) + "\n" + "tempoVigenciaSenha: " + numeroDiasVigenciaSenha + "\n" + "Hoje: " + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));

			// after compares full timestamps, so the password stays valid until the same time of
			// day on its last day.
			if (cal.after(calUltimo)) {
				throw new VigenciaDeSenhaUltrapassadaException();
			}
		} catch (NamingException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (SQLException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (ClassNotFoundException e) {
			logger.error("", e);
			throw new BancoDeDadosException();
		} catch (LoginException e) {
			logger.info("", e);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}
	

	/**
	 * Encrypts the login plus novaSenha, the same form login builds from the name and password,
	 * and stores it with a change date. Autocommit is disabled so the update only takes effect at
	 * commit, and any failure rolls back and becomes BancoDeDadosException.
	 */
	private void trocarSenhaUsuario(boolean expirada) throws BancoDeDadosException {
		PreparedStatement pstmt = null;
		Connection conn = null;

		try {
			conn = getConnection();

			conn.setAutoCommit(false);

			String senhaTratada = Criptografia.criptografar(loginRecuperado + novaSenha);

			Date dataTroca = new Date();
			if (expirada) {
				Calendar cal = Calendar.getInstance();
				// For a forced-expired password the change date is pushed back beyond the validity
				// window; with 90 days, dias is -390, so verificarVigenciaSenha will reject that
				// password whenever the check is enabled.
				int dias = (numeroDiasVigenciaSenha + 300) * -1;
				cal.add(Calendar.DAY_OF_MONTH, dias);
				dataTroca = cal.getTime();
			}

			pstmt = conn.prepareStatement("update usuario set senhausuario = ?, datatrocasenha = ? where cpfusuario = ?");

			pstmt.setString(1, senhaTratada);
			// Passed as java.sql.Date, the JDBC type for a date value.
			pstmt.setDate(2, new java.sql.Date(dataTroca.getTime()));
			pstmt.setString(3, cpfRecuperado);

			pstmt.executeUpdate();

			logger.info("Troca de senha OK");
			conn.commit();
		} catch (Exception e) {
			logger.error("", e);
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException sqle) {
				logger.error("", sqle);
			}
			throw new BancoDeDadosException();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
				// A failure while closing also raises BancoDeDadosException, even though the
				// update may already be committed.
				throw new BancoDeDadosException();
			}
		}
	}

	
	/**
	 * Needs a successful login in the same callback round that also supplied a new password;
	 * otherwise validarSenha throws SenhaNaoInformadaException. A failed validation stops before
	 * anything is written.
	 */
	public boolean trocarSenha() throws LoginException {
		boolean retorno = false;

		if (login()) {
			validarSenha();

			trocarSenhaUsuario(false);
			retorno = true;
		}

		return retorno;
	}
	

	/**
	 * Resets a password without the old one: the caller gives login and CPF, the user is loaded by
	 * CPF, and the stored login must equal the given name exactly. On a match, a generated
	 * password is stored as already expired and the user is placed in the Subject with that
	 * password as credential.
	 */
	public boolean solicitarNovaSenha() throws LoginException {
		boolean retorno = false;

		CpfCallback cpfCallback = new CpfCallback();
		NameCallback nameCallback = new NameCallback("Name");
		Callback[] callbacks = new Callback[] { nameCallback, cpfCallback };

		try {
			callbackHandler.handle(callbacks);
		} catch (Exception e) {
			logger.error("", e);
			throw new LoginException();
		}

		carregarUsuario(cpfCallback.getCpf());

		// A mismatch throws UsuarioNaoPodeSerRecuperado, so knowing only the CPF or only the login
		// is not enough.
		if (loginRecuperado.equals(nameCallback.getName())) {
			novaSenha = gerarNovaSenha();
			senhaUsuario = novaSenha;
			trocarSenhaUsuario(true);

			armazenarUsuarioEmSubject();

			retorno = true;
		} else {
			throw new UsuarioNaoPodeSerRecuperado();
		}

		return retorno;
	}

	
	/**
	 * Fills every recovered-user field from the row with this CPF. No row throws
	 * UsuarioNaoPodeSerRecuperado; any other error is only logged, and the fields keep their
	 * previous values.
	 */
	private void carregarUsuario(String cpf) throws LoginException {
		logger.info("Buscando usuário pelo cpf");

		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = getConnection();

			pstmt = conn.prepareStatement("select cpfusuario, loginusuario, nomeusuario, emailusuario, telefone, identidadeusuario, orgaoexpedidor, senhausuario from usuario where cpfusuario = ?");
			pstmt.setString(1, cpf);
			rs = pstmt.executeQuery();
			JDBCLogger.logSQL(pstmt);
			
			if(!rs.next()) {
				throw new UsuarioNaoPodeSerRecuperado();
			}

			logger.info("Usuário encontrado");
			cpfRecuperado 			 = rs.getString("cpfusuario");
			loginRecuperado 		 = rs.getString("loginusuario");
			nomeRecuperado 			 = rs.getString("nomeusuario");
			emailRecuperado 		 = rs.getString("emailusuario");
			telefoneRecuperado 		 = rs.getString("telefone");
			rgRecuperado 			 = rs.getString("identidadeusuario");
			orgaoExpedidorRecuperado = rs.getString("orgaoexpedidor");
			senhaRecuperada 		 = rs.getString("senhausuario");
		} catch (LoginException le){
			logger.info("", le);
			throw le;
		} catch (Exception e) {
			logger.error(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}
	

	/**
	 * Checks run in a fixed order and stop at the first failure: blank, shorter than 8, forbidden
	 * prefix, similar to personal data, similar to the old password (senhaUsuario).
	 */
	private void validarSenha() throws SenhaNaoInformadaException, SenhaMenorTamanhoMinimoException, PrefixoSenhaNaoPermitidoException, SenhaSimilarAoUsuarioException, SenhaSimilarASenhaAntigaException {
		logger.info("Validando nova senha do usuário:");
		String senha = (String) novaSenha;

		logger.info("Validando se a senha foi preenchida...");
		if (StringUtils.isBlank(senha)) {
			SenhaNaoInformadaException e = new SenhaNaoInformadaException();
			logger.info("", e);
			throw e;
		}

		logger.info("OK" + "\n" + "Validando se a senha é maior que o tamanho mínimo...");
		if (senha.length() < tamanhoMinimoSenha) {
			SenhaMenorTamanhoMinimoException e = new SenhaMenorTamanhoMinimoException(tamanhoMinimoSenha);
			logger.info("", e);
			throw e;
		}

		logger.info("OK (tamanho da senha: " + senha.length() + ")" + "\n" + "Verificando se a senha não tem prefixos não-permitidos...");
		if (verificarPrefixos(senha)) {
			PrefixoSenhaNaoPermitidoException e = new PrefixoSenhaNaoPermitidoException();
			logger.info("", e);
			throw e;
		}
		
		logger.info("OK" + "\n" + "Verificando se a senha não é similar a dados pessoais do usuário...");
		verificarSimilaridadeAoUsuario(senha);
		
		logger.info("OK" + "\n" + "Verificando se a senha não é similar à senha antiga..");
		if(compararStrings((String)senhaUsuario, senha, tamanhoFragmento)){
			SenhaSimilarASenhaAntigaException e = new SenhaSimilarASenhaAntigaException();
			logger.info("", e);
			throw e;
		}
		
		logger.info("OK");
	}

	
	/**
	 * Returns true when the uppercased value starts with any entry of prefixos; entries are
	 * scanned from last to first, which does not change the result.
	 */
	private boolean verificarPrefixos(String valor) {
		valor = valor.toUpperCase();

		int size = prefixos.length;
		if (size > 0) {
			for (int i = size - 1; i > -1; i--) {
				if (valor.startsWith(prefixos[i]))
					return true;
			}
		}
		return false;
	}
	

	/**
	 * Compares the candidate in turn with CPF, RG, e-mail, login and name, throwing for the first
	 * one that shares a 4-character fragment; null fields are skipped by compararStrings.
	 */
	private void verificarSimilaridadeAoUsuario(String valor) throws SenhaSimilarAoUsuarioException {
		logger.info("Comparando valor com cpf");
		if (compararStrings(cpfRecuperado, valor, tamanhoFragmento)) {
			SenhaSimilarAoUsuarioException e = new SenhaSimilarAoUsuarioException("CPF");
			logger.info("Valor enviado semelhante ao cpf:" + "\n" + "Cpf do usuário: " + cpfRecuperado, e);
			throw e;
		}
		
		logger.info("Comparando valor com rg");
		if(compararStrings(rgRecuperado, valor, tamanhoFragmento)){
			SenhaSimilarAoUsuarioException e = new SenhaSimilarAoUsuarioException("RG");
			logger.info("Valor enviado semelhante ao rg:" + "\n" + "Rg do usuário: " + rgRecuperado, e);
			throw e;
		}
		
		logger.info("Comparando valor com e-mail");
		if (compararStrings(emailRecuperado, valor, tamanhoFragmento)) {
			SenhaSimilarAoUsuarioException e = new SenhaSimilarAoUsuarioException("E-mail");
			logger.info("Valor enviado semelhante ao e-mail:" + "\n" + "E-mail do usuário: " + emailRecuperado, e);
			throw e;
		}
		
		logger.info("Comparando valor com login");
		if (compararStrings(loginRecuperado, valor, tamanhoFragmento)) {
			SenhaSimilarAoUsuarioException e = new SenhaSimilarAoUsuarioException("Login");
			logger.info("Valor enviado semelhante ao login:" + "\n" + "Login do usuário: " + loginRecuperado, e);
			throw e;
		}
		
		logger.info("Comparando valor com nome");
		if (compararStrings(nomeRecuperado, valor, tamanhoFragmento)) {
			SenhaSimilarAoUsuarioException e = new SenhaSimilarAoUsuarioException("Nome");
			logger.info("Valor enviado semelhante ao nome:" + "\n" + "Nome do usuário: " + nomeRecuperado, e);
			throw e;
		}
	}
	

	/**
	 * Slides a window of quantidade characters across texto and reports true as soon as any window
	 * appears in outro. For example, "maria" and "amariax" with 4 match on "mari". The match is
	 * case-sensitive, and a null or too-short string gives false.
	 */
	private boolean compararStrings(String texto, String outro, int quantidade) {
		if (texto == null || outro == null)
			return false;
		if (texto.length() < quantidade || outro.length() < quantidade)
			return false;

		for (int i = 0; i <= texto.length() - quantidade; i++) {
			String fragmento = texto.substring(i, i + quantidade);
			/* Get target index of the fragment */
			if (outro.indexOf(fragmento) >= 0)
				return true;
		}
		return false;
	}
	

	/**
	 * Builds 8 characters, each a digit or an uppercase letter chosen by a coin flip, and retries
	 * until the result passes both the prefix and the personal-data checks. The accepted value is
	 * returned in lowercase.
	 */
	private String gerarNovaSenha() {
		Random r = new SecureRandom();

		StringBuffer stb = new StringBuffer();

		boolean senhaAceita = false;
		while (!senhaAceita) {
			senhaAceita = true;
			stb.setLength(0);

			for (int i = 0; i < tamanhoMinimoSenha; i++) {
				boolean isNumber = r.nextInt(2) != 0 ? true : false;

				if (isNumber) {
					stb.append(r.nextInt(10));
				} else {
					// 65 plus a value from 0 to 24 yields letters 'A' through 'Y'.
					char c = (char) (65 + r.nextInt(25));
					stb.append(c);
				}
			}

			if (verificarPrefixos(stb.toString())) {
				senhaAceita = false;
			}

			try {
				// The similarity check runs on the uppercase candidate, before it is converted to
				// lowercase at return.
				verificarSimilaridadeAoUsuario(stb.toString());
			} catch (Exception e) {
				senhaAceita = false;
			}
		}

		return stb.toString().toLowerCase();
	}
	

	/**
	 * Adds seven principals and the password credential, then records the same objects in a fresh
	 * set so logout can remove exactly these; a later call replaces that set.
	 */
	private void armazenarUsuarioEmSubject() {
		Principal cpf = new PrincipalCpf(cpfRecuperado);
		Principal login = new PrincipalLogin(loginRecuperado);
		Principal nome = new PrincipalNome(nomeRecuperado);
		Principal email = new PrincipalEmail(emailRecuperado);
		Principal telefone = new PrincipalTelefone(telefoneRecuperado);
		Principal rg = new PrincipalRg(rgRecuperado);
		Principal orgaoExpedidor = new PrincipalOrgaoExpedidor(orgaoExpedidorRecuperado);
		Principal senha = new PrincipalSenha(senhaUsuario);

		subject.getPrincipals().add(cpf);
		subject.getPrincipals().add(login);
		subject.getPrincipals().add(nome);
		subject.getPrincipals().add(email);
		subject.getPrincipals().add(telefone);
		subject.getPrincipals().add(rg);
		subject.getPrincipals().add(orgaoExpedidor);
		subject.getPrivateCredentials().add(senha);

		principalsAdded = new HashSet<Principal>();
		principalsAdded.add(cpf);
		principalsAdded.add(login);
		principalsAdded.add(nome);
		principalsAdded.add(email);
		principalsAdded.add(telefone);
		principalsAdded.add(rg);
		principalsAdded.add(orgaoExpedidor);
		principalsAdded.add(senha);
	}
}
