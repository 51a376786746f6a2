/*
 * Tests JAAS logins run through the project's LoginContext with two login modules: one against an
 * in-memory LDAP directory started once for the class, and one against the test database, which is
 * reloaded before each test. The login helper puts the given entries, in order, under the single
 * application name "TST" and returns the Subject. Tests then read principals and private
 * credentials from it, or use recusado to check the exact LoginException class. Tests change
 * database rows with sql to force a different stored password, an expired password date or a
 * failed-attempt count, and to show how the four control flags combine across the two modules.
 */
package gov.pr.celepar.autenticacao.jaas;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.pr.celepar.autenticacao.jaas.callback.CallbackHandler;
import gov.pr.celepar.autenticacao.jaas.configuracao.Configuracao;
import gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;
import gov.pr.celepar.autenticacao.jaas.exception.VigenciaDeSenhaUltrapassadaException;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalCpf;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalEmail;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalLogin;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalNome;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgao;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalOrgaoExpedidor;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalRg;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalSenha;
import gov.pr.celepar.autenticacao.jaas.principal.PrincipalTelefone;
import gov.pr.celepar.sentinela.BancoTeste;

import java.net.InetAddress;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * LoginContext sobre os dois módulos do projeto: JNDILoginModule contra um LDAP em memória e
 * JDBCLoginModule contra o banco de teste.
 */
public class LoginContextTest {

	/**
	 * The modules are given by class name, as an AppConfigurationEntry expects; RAIZ is both the
	 * directory base and the contextoRoot option.
	 */
	private static final String JDBC = "gov.pr.celepar.autenticacao.jaas.module.JDBCLoginModule";
	private static final String JNDI = "gov.pr.celepar.autenticacao.jaas.module.JNDILoginModule";
	private static final String RAIZ = "dc=exemplo,dc=br";

	/**
	 * Shared by every test. The port is only known after startListening, so jndi() must not be
	 * called before iniciarLdap has run.
	 */
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void iniciarLdap() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(RAIZ);
		config.setSchema(null); // cpf, rg e orgaoExpedidor não estão no esquema padrão
		// Besides the user entries, this extra DN can bind, with the password that jndi() passes
		// as its credentials option.
		config.addAdditionalBindCredentials("cn=leitor," + RAIZ, "leitor123");
		// Port 0 lets the system pick a free port; jndi() reads it back with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		// Parents go first: the root, then the organizational unit, then the users below it.
		ldap.add("dn: " + RAIZ, "objectClass: domain", "dc: exemplo");
		ldap.add("dn: ou=Pessoas," + RAIZ, "objectClass: organizationalUnit", "ou: Pessoas");
		// Fully populated entry. A later test expects PrincipalOrgao "Pessoas" for this user, the
		// ou of its DN.
		ldap.add("dn: uid=maria,ou=Pessoas," + RAIZ, "objectClass: inetOrgPerson", "uid: maria", "cn: Maria da Silva", "sn: Silva",
				"mail: maria@exemplo.br", "cpf: 52998224725", "telephoneNumber: 4133331111", "rg: 2000000", "orgaoExpedidor: SSP",
				"userPassword: segredo1");
		// Sparse entry with no telephoneNumber, rg or orgaoExpedidor, used to check how absent
		// optional attributes come out.
		ldap.add("dn: uid=pedro,ou=Pessoas," + RAIZ, "objectClass: inetOrgPerson", "uid: pedro", "cn: Pedro", "sn: Pedro",
				"mail: pedro@exemplo.br", "cpf: 11144477735", "userPassword: pedro123");
		// Starts accepting connections only after all entries exist, so no login sees a partial
		// tree.
		ldap.startListening();
	}

	@AfterClass
	public static void pararLdap() {
		// true also closes any open client connections before stopping.
		ldap.shutDown(true);
	}

	@Before
	public void carregarBanco() throws Exception {
		BancoTeste.getDataSource();
		// Restores the rows that each test changes with sql (password, password date, attempt
		// counter), so no test depends on another.
		BancoTeste.recarregar();
	}

	/**
	 * The database module for system "TST", reaching its data source through the JNDI name
	 * "jdbc/SentinelaClientDS".
	 */
	private static AppConfigurationEntry jdbc(LoginModuleControlFlag flag) {
		Map<String, String> opcoes = new HashMap<String, String>();
		opcoes.put("jndi-name", "jdbc/SentinelaClientDS");
		opcoes.put("sistema", "TST");
		return new AppConfigurationEntry(JDBC, flag, opcoes);
	}

	/** Opções como as daria um modulo-autenticacao do sentinela.xml. */
	private static AppConfigurationEntry jndi(LoginModuleControlFlag flag) {
		Map<String, String> opcoes = new HashMap<String, String>();
		opcoes.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		// Points at the loopback address and the port picked when the in-memory server started.
		opcoes.put("java.naming.provider.url", "ldap://127.0.0.1:" + ldap.getListenPort());
		opcoes.put("java.naming.security.protocol", "");
		opcoes.put("java.naming.security.authentication", "simple");
		opcoes.put("java.naming.security.principal", "cn=leitor");
		opcoes.put("java.naming.security.credentials", "leitor123");
		opcoes.put("contextoRoot", RAIZ);
		return new AppConfigurationEntry(JNDI, flag, opcoes);
	}

	/**
	 * Entry order matters: SUFFICIENT and REQUISITE only cut the chain for modules that come after
	 * them. On refusal the LoginException from lc.login() propagates unchanged.
	 */
	private static Subject login(String login, String senha, AppConfigurationEntry... entradas) throws LoginException {
		ConfiguracaoXml configuracao = new ConfiguracaoXml();
		for (AppConfigurationEntry entrada : entradas) {
			configuracao.addAppConfigurationEntry("TST", entrada);
		}
		// Each call uses a fresh Subject and a fresh configuration, so principals from an earlier
		// login never carry over.
		LoginContext lc = new LoginContext("TST", new Subject(), new CallbackHandler(login, senha, null), configuracao);
		lc.login();
		return lc.getSubject();
	}

	private static <T extends Principal> T principal(Subject subject, Class<T> classe) {
		// Takes the first principal of that class; if there is none, next() throws
		// NoSuchElementException instead of failing an assertion.
		return subject.getPrincipals(classe).iterator().next();
	}

	private static void recusado(Class<? extends LoginException> esperada, String login, String senha, AppConfigurationEntry... entradas) {
		try {
			login(login, senha, entradas);
			// fail throws an AssertionError, which is not a LoginException, so it escapes the
			// catch and fails the test.
			fail(login + "/" + senha + " não foi recusado");
		} catch (LoginException e) {
			// Compares exact classes, so a subclass of the expected exception does not pass.
			assertEquals(login + "/" + senha, esperada, e.getClass());
		}
	}



	@Test
	public void loginLdapDevolveDadosDoUsuarioERecusaSenhaErrada() throws Exception {
		Subject subject = login("maria", "segredo1", jndi(LoginModuleControlFlag.REQUIRED));
		assertEquals("maria", principal(subject, PrincipalLogin.class).getLogin());
		assertEquals("52998224725", principal(subject, PrincipalCpf.class).getCpf());
		assertEquals("Maria da Silva", principal(subject, PrincipalNome.class).getNome());
		assertEquals("maria@exemplo.br", principal(subject, PrincipalEmail.class).getEmail());
		assertEquals("4133331111", principal(subject, PrincipalTelefone.class).getTelefone());
		assertEquals("2000000", principal(subject, PrincipalRg.class).getRg());
		assertEquals("SSP", principal(subject, PrincipalOrgaoExpedidor.class).getOrgaoExpedidor());
		// a senha fica nas credenciais privadas, não entre os principals públicos
		assertTrue(subject.getPrincipals(PrincipalSenha.class).isEmpty());
		// The password is read back in clear from the private credential set.
		assertEquals("segredo1", subject.getPrivateCredentials(PrincipalSenha.class).iterator().next().getSenha());

		// atributos opcionais ausentes viram principals vazios
		subject = login("pedro", "pedro123", jndi(LoginModuleControlFlag.REQUIRED));
		assertEquals("11144477735", principal(subject, PrincipalCpf.class).getCpf());
		// Absent optional attributes still produce a principal object, but its value is null.
		assertNull(principal(subject, PrincipalTelefone.class).getTelefone());
		assertNull(principal(subject, PrincipalRg.class).getRg());

		recusado(UsuarioOuSenhaIncorretosException.class, "maria", "errada", jndi(LoginModuleControlFlag.REQUIRED));
		// a senha errada no LDAP REQUIRED recusa, mesmo certa no banco OPTIONAL
		sql("update usuario set senhausuario = md5(? || ?) where loginusuario = ?", "maria", "outra", "maria");
		// The stored hash is set to md5 of login followed by password, so the database module
		// would accept "outra". The REQUIRED LDAP refusal still decides the outcome.
		recusado(UsuarioOuSenhaIncorretosException.class, "maria", "outra", jndi(LoginModuleControlFlag.REQUIRED),
				jdbc(LoginModuleControlFlag.OPTIONAL));
		// An empty password is refused with the same exception as a wrong one.
		recusado(UsuarioOuSenhaIncorretosException.class, "maria", "", jndi(LoginModuleControlFlag.REQUIRED));
		// An unknown login gives the same exception as a wrong password.
		recusado(UsuarioOuSenhaIncorretosException.class, "ninguem", "segredo1", jndi(LoginModuleControlFlag.REQUIRED));
	}

	@Test
	public void flagsDeControleSobreOsDoisModulos() throws Exception {
		// maria tem a mesma senha no banco e no LDAP, mas no banco ela está vencida
		sql("update usuario set datatrocasenha = now() - interval '100 days' where loginusuario = 'maria'");

		// REQUIRED que falha prevalece sobre o SUFFICIENT que passa depois dele
		recusado(VigenciaDeSenhaUltrapassadaException.class, "maria", "segredo1", jdbc(LoginModuleControlFlag.REQUIRED),
				jndi(LoginModuleControlFlag.SUFFICIENT));
		// SUFFICIENT que passa encerra antes do REQUIRED que falharia
		Subject subject = login("maria", "segredo1", jndi(LoginModuleControlFlag.SUFFICIENT), jdbc(LoginModuleControlFlag.REQUIRED));
		// The login comes from the SUFFICIENT LDAP module, since the expired database password is
		// never checked.
		assertEquals("maria", principal(subject, PrincipalLogin.class).getLogin());
		// OPTIONAL que falha não impede o OPTIONAL que passa
		subject = login("maria", "segredo1", jdbc(LoginModuleControlFlag.OPTIONAL), jndi(LoginModuleControlFlag.OPTIONAL));
		// Orgao "Pessoas" can only come from the LDAP entry's ou, which shows that the principals
		// of the OPTIONAL module that passed are kept.
		assertEquals("Pessoas", principal(subject, PrincipalOrgao.class).getOrgao());
		// REQUISITE que falha encerra antes do SUFFICIENT que passaria (admin só existe no banco)
		recusado(UsuarioOuSenhaIncorretosException.class, "admin", "admin123", jndi(LoginModuleControlFlag.REQUISITE),
				jdbc(LoginModuleControlFlag.SUFFICIENT));
		// Alone and SUFFICIENT, the database module accepts the login that exists only in the
		// database.
		subject = login("admin", "admin123", jdbc(LoginModuleControlFlag.SUFFICIENT));
		assertEquals("admin", principal(subject, PrincipalLogin.class).getLogin());
		// The database module also keeps the password out of the public principals.
		assertTrue(subject.getPrincipals(PrincipalSenha.class).isEmpty());
		// nenhum módulo passa: vale o erro do LDAP, e o JDBCLoginModule conta a tentativa errada no abort
		recusado(UsuarioOuSenhaIncorretosException.class, "maria", "errada", jdbc(LoginModuleControlFlag.OPTIONAL),
				jndi(LoginModuleControlFlag.OPTIONAL));
		// sql returns text. The count is "1" although the earlier database logins in this test
		// were also refused; those used the right but expired password and do not add to it.
		assertEquals("1", sql("select tentativassenhaerrada from usuario where loginusuario = 'maria'"));
	}

	@Test
	public void configuracaoDesconhecidaCaiNaConfiguracaoXml() throws Exception {
		// With a class name that cannot be loaded, init falls back to ConfiguracaoXml. The
		// JVM-wide Configuration it installs does not affect the other tests, because login()
		// passes its configuration explicitly.
		Configuracao.init("gov.pr.celepar.NaoExiste", null);
		assertEquals(ConfiguracaoXml.class, Configuration.getConfiguration().getClass());
	}
}
