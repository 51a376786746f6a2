/*
 * Tests the authentication facade against the example database, which is reloaded before every
 * test, with the host system identified from a mocked login-page request. The helpers turn
 * refusals into values: falha returns the class of the LoginException and trocar returns the
 * exception itself. The tests cover plain and digest login, lockout after wrong passwords, expired
 * passwords, the password-change rules, and a new password that is generated, stored and mailed to
 * a local SMTP server.
 */
package gov.pr.celepar.sentinela.client;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import gov.pr.celepar.autenticacao.jaas.exception.LimiteErrosAutenticacaoUltrapassadoException;
import gov.pr.celepar.autenticacao.jaas.exception.PrefixoSenhaNaoPermitidoException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaMenorTamanhoMinimoException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaNaoInformadaException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaSimilarASenhaAntigaException;
import gov.pr.celepar.autenticacao.jaas.exception.SenhaSimilarAoUsuarioException;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioNaoPodeSerRecuperado;
import gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException;
import gov.pr.celepar.autenticacao.jaas.exception.VigenciaDeSenhaUltrapassadaException;
import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.facade.AutenticacaoFacade;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.mail.internet.MimeMessage;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Login, bloqueio, vigência, troca e recuperação de senha pela AutenticacaoFacade, com o
 * JDBCLoginModule que o SistemaHospedeiro configura quando o sentinela.xml não traz módulos.
 */
public class AutenticacaoFacadeTest {

	@Before
	public void carregar() throws Exception {
		// Publishes the JNDI DataSource before anything looks it up. recarregar then wipes every
		// table and loads the example rows, so counters such as maria's wrong-password count start
		// from the same value in every test.
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		sql("update sentinelaparametros set mailserver = '127.0.0.1', mensagemtrocasenha = 'Sua nova senha: %1'");
		if (SentinelaConfig.getInstance().getConfiguracoesAutenticacao() == null) {
			ServletContext contexto = mock(ServletContext.class);
			// thenAnswer builds a new stream on every call, so a second read of sentinela.xml does
			// not get a stream that was already consumed.
			when(contexto.getResourceAsStream("/WEB-INF/sentinela.xml")).thenAnswer(new Answer<InputStream>() {
				public InputStream answer(InvocationOnMock invocacao) {
					return new ByteArrayInputStream("<sentinela><atributos/></sentinela>".getBytes());
				}
			});
			SentinelaConfig.getInstance().loadValues(contexto);
		}
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/exemplo/login.jsp"));
		when(request.getServletPath()).thenReturn("/login.jsp");
		when(request.getContextPath()).thenReturn("/exemplo");
		SistemaHospedeiro.getInstance(request).reloadInformacoesSistema();
	}

	/**
	 * Valid only after carregar has set up the SistemaHospedeiro instance.
	 */
	private static Sistema sistema() {
		return SistemaHospedeiro.getInstance().getSistema();
	}

	private static Login login(String chave, String senha) {
		Login login = new Login();
		login.setChave(chave);
		login.setChaveEncript(senha);
		return login;
	}

	private static UsuarioAutenticado autenticar(String chave, String senha, String codigo, String novaSenha) throws LoginException {
		return AutenticacaoFacade.autenticarUsuario(login(chave, senha), codigo, novaSenha);
	}

	/** Classe da exceção com que o login é recusado, ou null se passou. */
	private static Class<?> falha(String chave, String senha, String codigo, String novaSenha) {
		// Only LoginException is caught; any other exception propagates and fails the test.
		try {
			autenticar(chave, senha, codigo, novaSenha);
			return null;
		} catch (LoginException e) {
			return e.getClass();
		}
	}

	/** Troca a senha de maria; devolve a exceção, ou null se a troca foi informada como feita. */
	private static LoginException trocar(String senhaAtual, String novaSenha) {
		try {
			// A false return from trocarSenha fails the test here, so a null result means the
			// change was reported as done.
			assertTrue(AutenticacaoFacade.trocarSenha(login("maria", senhaAtual), sistema(), novaSenha, null));
			return null;
		} catch (LoginException e) {
			return e;
		}
	}



	@Test
	public void loginComSenhaOuComResumoDoFormulario() throws Exception {
		UsuarioAutenticado usuario = autenticar("maria", "segredo1", null, null);
		assertEquals("maria", usuario.getLogin());
		assertEquals("52998224725", usuario.getCpf());
		assertEquals("Maria da Silva", usuario.getNome());
		assertEquals("maria@localhost", usuario.getEmail());
		assertEquals("4133331111", usuario.getTelefone());
		assertEquals("2000000", usuario.getIdentidade());
		assertEquals("SSP", usuario.getOrgaoExpedidor());

		// com criptografia o formulário envia md5(código + md5(login + senha))
		String codigo = new Criptografia().generateSecurityCode();
		// The inner digest is the 32-digit hex MD5 of login plus password. Prefixing the session
		// code and hashing again gives what the form sends, and passing the same code lets the
		// facade repeat that calculation.
		String chaveEncript = Criptografia.criptografar(codigo + Criptografia.criptografar("maria" + "segredo1"));
		assertEquals("52998224725", autenticar("maria", chaveEncript, codigo, null).getCpf());

		// A wrong password, an empty password and an unknown login all raise the same exception
		// class.
		assertEquals(UsuarioOuSenhaIncorretosException.class, falha("maria", "errada", null, null));
		assertEquals(UsuarioOuSenhaIncorretosException.class, falha("maria", "", null, null));
		assertEquals(UsuarioOuSenhaIncorretosException.class, falha("ninguem", "segredo1", null, null));
	}

	@Test
	public void bloqueioAposUltrapassarMaximoDeSenhasErradas() throws Exception {
		// maximosenhaserradas = 3: até 3 erros um login certo ainda entra e zera a contagem
		for (int i = 0; i < 3; i++) {
			falha("maria", "errada", null, null);
		}
		// Three wrong attempts are counted without blocking, and the correct login below resets
		// the count to 0.
		assertEquals("3", sql("select tentativassenhaerrada from usuario where loginusuario = \'maria\'"));
		autenticar("maria", "segredo1", null, null);
		assertEquals("0", sql("select tentativassenhaerrada from usuario where loginusuario = \'maria\'"));

		for (int i = 0; i < 4; i++) {
			falha("maria", "errada", null, null);
		}
		// Four more errors pass the limit of 3, so even the right password is refused and the
		// stored block flag reads t.
		assertEquals(LimiteErrosAutenticacaoUltrapassadoException.class, falha("maria", "segredo1", null, null));
		assertEquals("t", sql("select indicativobloqueio from usuario where loginusuario = \'maria\'"));
	}

	@Test
	public void senhaVencidaSoEntraComNovaSenha() throws Exception {
		// Moves the last password change 91 days back, so the stored password counts as expired.
		sql("update usuario set datatrocasenha = now() - interval '91 days' where loginusuario = 'maria'");
		assertEquals(VigenciaDeSenhaUltrapassadaException.class, falha("maria", "segredo1", null, null));
		assertEquals("maria", autenticar("maria", "segredo1", null, "novaSenha9").getLogin());
	}

	@Test
	public void trocaDeSenhaAplicaAsRegrasEGravaANovaSenha() throws Exception {
		// e-mail sem pedaços do login nem do nome, para cada regra recusar sozinha
		sql("update usuario set emailusuario = 'contato@exemplo.br' where loginusuario = 'maria'");
		assertEquals(SenhaNaoInformadaException.class, trocar("segredo1", "").getClass());
		assertEquals(SenhaMenorTamanhoMinimoException.class, trocar("segredo1", "curta1").getClass());
		assertEquals(PrefixoSenhaNaoPermitidoException.class, trocar("segredo1", "senhaboa99").getClass());
		// Each candidate embeds a piece of one user field (CPF, RG, e-mail, login, name), and the
		// exception's first parameter names that field.
		String[][] similares = { { "xx52998xx", "CPF" }, { "xx2000xxx", "RG" }, { "zzexemplozz", "E-mail" }, { "zzmariazz", "Login" }, { "zzSilvazz", "Nome" } };
		for (String[] similar : similares) {
			assertEquals(similar[1], ((SenhaSimilarAoUsuarioException) trocar("segredo1", similar[0])).getParametros()[0]);
		}
		assertEquals(SenhaSimilarASenhaAntigaException.class, trocar("segredo1", "zzsegredozz").getClass());
		// A wrong current password is refused with the login exception, even when the new password
		// would pass.
		assertEquals(UsuarioOuSenhaIncorretosException.class, trocar("errada", "bom1novo").getClass());

		assertNull(trocar("segredo1", "bom1novo"));
		// The stored password is the MD5 hex of login plus new password, the same form as the
		// inner digest the login form computes.
		assertEquals(Criptografia.criptografar("maria" + "bom1novo"), sql("select senhausuario from usuario where loginusuario = \'maria\'"));
		assertEquals("maria", autenticar("maria", "bom1novo", null, null).getLogin());
	}

	@Test
	public void novaSenhaGravadaEEnviadaPorEmail() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			try {
				// Recovery needs the login and the CPF to belong to the same user, so admin with
				// maria's CPF is refused.
				AutenticacaoFacade.solicitarNovaSenha(login("admin", null), sistema(), "52998224725");
				fail("login de outro CPF");
			} catch (UsuarioNaoPodeSerRecuperado e) {
			}
			Login login = login("maria", null);
			assertTrue(AutenticacaoFacade.solicitarNovaSenha(login, sistema(), "52998224725"));
			// The generated password is read back from the Login passed in, then checked against
			// the stored hash and the mailed body.
			String senha = login.getUsuario().getSenha();
			assertEquals(Criptografia.criptografar("maria" + senha), sql("select senhausuario from usuario where loginusuario = \'maria\'"));

			MimeMessage[] recebidas = smtp.getReceivedMessages();
			assertEquals(1, recebidas.length);
			assertEquals("maria@localhost", recebidas[0].getAllRecipients()[0].toString());
			assertEquals("Sua nova senha: " + senha, GreenMailUtil.getBody(recebidas[0]).trim());
			// a senha enviada entra, mas vencida: tem de ser trocada no primeiro acesso
			assertEquals(VigenciaDeSenhaUltrapassadaException.class, falha("maria", senha, null, null));
		} finally {
			// The server is stopped in finally, so the port is released even when an assertion
			// fails.
			smtp.stop();
		}
	}
}
