/*
 * Drives the security filter end to end against the reloaded test database, with the request,
 * session, response and chain as Mockito mocks. Each call to requisitar builds a fresh request
 * whose Simulada answer holds its own parameters and attributes. Every request returns the one
 * shared session mock, so the Login and the security code persist across the requests of one test.
 * Forwards are seen only through destino, set when the filter asks the request for a dispatcher,
 * while passing requests are seen through verify on chain. preparar must finish, with its opening
 * request to the login page, before entrar can read the session's security code.
 */
package gov.pr.celepar.sentinela.facade;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SegurancaFilter;
import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.filtro.FiltroIP;
import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;
import gov.pr.celepar.sentinela.client.filtro.FiltroUsuario;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Tarefas da ClientFacade pelo SegurancaFilter, com requisição e sessão simuladas e o banco de
 * teste (sistema TST em http://localhost:8080/exemplo).
 */
public class ClientFacadeTest {

	/**
	 * JUnit 4 creates a new instance for each test method, so the filter, the session and its
	 * attribute map start empty in every test.
	 */
	private SegurancaFilter filtro = new SegurancaFilter();
	/**
	 * The session answers through its own Simulada, so setAttribute and getAttribute work on a map
	 * that lives as long as this test instance.
	 */
	private HttpSession sessao = mock(HttpSession.class, new Simulada());
	/**
	 * forward on this mock does nothing, so a forwarded request ends here and only destino shows
	 * where it went.
	 */
	private RequestDispatcher dispatcher = mock(RequestDispatcher.class);
	/**
	 * Verified in the tests: a call to doFilter on the chain means the filter let the request
	 * through instead of forwarding it.
	 */
	private FilterChain chain = mock(FilterChain.class);
	private HttpServletResponse resposta = mock(HttpServletResponse.class);
	/**
	 * Reset to null by requisitar before each request, so it holds only the forward target of the
	 * latest request, or null if there was none.
	 */
	private String destino;
	/**
	 * Kept as a field because restaurar calls init again with the same stubbed context.
	 */
	private FilterConfig config = mock(FilterConfig.class);

	@Before
	public void preparar() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		final ServletContext contexto = mock(ServletContext.class);
		// thenAnswer opens a new stream on every call; a single stream from thenReturn would
		// already be read when restaurar calls init a second time.
		when(contexto.getResourceAsStream("/WEB-INF/sentinela.xml")).thenAnswer(new Answer<InputStream>() {
			public InputStream answer(InvocationOnMock i) {
				return getClass().getResourceAsStream("/sentinela-client.xml");
			}
		});
		when(config.getServletContext()).thenReturn(contexto);
		// init reads the XML first, so the setters below must come after it or the file's values
		// would override them.
		filtro.init(config);
		// SentinelaConfig e SistemaHospedeiro são únicos na JVM: valores fixados aqui.
		SentinelaConfig sc = SentinelaConfig.getInstance();
		sc.setPageLogin("/login.jsp");
		sc.setPageAfterLogin("/inicio.jsp");
		sc.setPageError("/erro.jsp");
		sc.setEnableEncript(true);
		sc.setRedirect(false);
		sc.setEnableSelectProfile(false);
		sc.setEnableSelectOperation(false);
		sc.setTimeRefreshSession(120000);
		// The login filters are only FiltroIP and the post-login filters only FiltroUsuario;
		// trocaDeSenhaVencidaPelaTelaDeLogin swaps the post-login list for FiltroFuncao.
		sc.setLoginFilters(new ArrayList<FiltroSeguranca>(Collections.singletonList(new FiltroIP())));
		sc.setPosLoginFilters(new ArrayList<FiltroSeguranca>(Collections.singletonList(new FiltroUsuario())));
		// The singleton can still hold system data loaded before the database was reloaded, so it
		// is refreshed when it already exists.
		if (SistemaHospedeiro.getInstance() != null) {
			SistemaHospedeiro.getInstance().reloadInformacoesSistema();
		}
		// This first request to the login page lets the filter fill the empty session before any
		// test step runs.
		requisitar("/login.jsp");
	}

	/**
	 * Devolve a configuração lida do sentinela.xml aos testes seguintes.
	 */
	@After
	public void restaurar() throws Exception {
		// Calling init again restores the values from sentinela.xml over the setters used in
		// preparar and in the tests.
		filtro.init(config);
		SentinelaConfig.getInstance().setTimeRefreshSession(120000);
	}

	@Test
	public void loginRecusadoEAceitoELogoff() throws Exception {
		// A refused login forwards back to the login page, and the message attribute ends with
		// "<br>".
		HttpServletRequest req = entrar("maria", "errada");
		assertEquals("/login.jsp", destino);
		assertFalse(login().isLogado());
		assertEquals(texto("gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));

		// jose tem a senha certa, mas a chave bloqueada
		req = entrar("jose", "segredo1");
		assertEquals("/login.jsp", destino);
		assertFalse(login().isLogado());
		assertNull(login().getUsuario());
		assertEquals(texto("gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoSentinelaException") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));

		// A successful login forwards to the after-login page set in preparar.
		entrar("maria", "segredo1");
		assertEquals("/inicio.jsp", destino);
		UsuarioAutenticado maria = login().getUsuario();
		assertTrue(login().isLogado());
		assertEquals(Long.valueOf(2), maria.getCodUsuario());
		// grupo 2 no sistema 2: funções 1 (Cadastros) e 2 (Protegida), ícone da 2
		assertTrue(maria.getIdFuncoesAutorizadas().contains(2L));
		assertFalse(maria.getIdFuncoesAutorizadas().contains(4L));
		assertEquals("Cadastros > Protegida", maria.getFuncoesMenu().getPathFuncao(2));
		assertEquals(1, maria.getIcones().size());
		// The login records the last access time of user 2 in system 2.
		assertEquals(1, contar("select count(*) from usuariosistema where codusuario = 2 and codsistema = 2 and datahoraultacesso is not null"));

		// logoff: o mesmo Login, limpo, continua na sessão com o mesmo código de segurança
		Login login = login();
		// A logoff is asked for through the SENTINELA parameter on any page.
		requisitar("/inicio.jsp", "SENTINELA", "SENTINELA_REQUEST_LOGOFF");
		assertEquals("/login.jsp", destino);
		// The Login object stays in the session; only its state is cleared, so the next entrar
		// still works.
		assertSame(login, login());
		assertFalse(login.isLogado());
		entrar("maria", "segredo1");
		assertTrue(login().isLogado());
	}

	@Test
	public void selecaoDePerfilEOperacao() throws Exception {
		// With both selections enabled, a correct login goes back to the login page with the
		// select-profile request in its query string.
		SentinelaConfig.getInstance().setEnableSelectProfile(true);
		SentinelaConfig.getInstance().setEnableSelectOperation(true);
		entrar("admin", "admin123");
		assertEquals("/login.jsp?SENTINELA=SENTINELA_REQUEST_SELECT_PROFILE", destino);
		// While no profile is chosen, a protected page is sent to the same screen; this expected
		// target contains "?&".
		requisitar("/protegida.jsp");
		assertEquals("/login.jsp?&SENTINELA=SENTINELA_REQUEST_SELECT_PROFILE", destino);

		// Group 99 is not offered to admin, so no group counts as selected and the profile stays
		// unselected.
		HttpServletRequest req = requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_SELECT_PROFILE", "GRUPO_SELECIONADO", "99");
		assertEquals("/login.jsp", destino);
		assertEquals(texto("gov.pr.celepar.sentinela.excecao.NenhumGrupoSelecionado") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));
		assertFalse(login().isSelectedProfile());

		// Group 1 and operation "C" in one request finish the selection and reach the after-login
		// page.
		requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_SELECT_PROFILE", "GRUPO_SELECIONADO", "1", "OPERACAO_SELECIONADA", "C");
		assertEquals("/inicio.jsp", destino);
		assertEquals(Long.valueOf(1), login().getUsuario().getGruposSelecionados().iterator().next().getCodigo());
		assertEquals("Consultar", login().getUsuario().getOperacoesSelecionadas().iterator().next().getNome());

		// novo login: perfil e operação voltam a ser pedidos; a operação pela tela própria
		requisitar("/inicio.jsp", "SENTINELA", "SENTINELA_REQUEST_LOGOFF");
		entrar("admin", "admin123");
		// Without OPERACAO_SELECIONADA the error is added to the Login's message list rather than
		// to the request attribute, and operation "I" is then chosen through its own request.
		requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_SELECT_PROFILE", "GRUPO_SELECIONADO", "1");
		assertEquals(texto("gov.pr.celepar.sentinela.excecao.NenhumaOperacaoSelecionada"), login().getMessages().iterator().next());
		requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_SELECT_OPERATION", "OPERACAO_SELECIONADA", "I");
		assertEquals("/inicio.jsp", destino);
		assertTrue(login().isSelectedOperation());
	}

	@Test
	public void trocaDeSenhaVencidaPelaTelaDeLogin() throws Exception {
		// Moves maria's last password change 100 days back, which this test expects to make her
		// password count as expired.
		sql("update usuario set datatrocasenha = now() - interval '100 days' where codusuario = 2");
		HttpServletRequest req = entrar("maria", "segredo1");
		assertEquals("/login.jsp", destino);
		assertEquals("STATUS_EXPIRED_PASSWORD", req.getAttribute("SENTINELA_STATUS"));
		assertFalse(login().isLogado());

		// Different new password and confirmation.
		req = trocar("segredo1", "Xk7wpq2Lw", "Xk7wpq2Lx");
		assertEquals(Mensagem.getInstance().getMessage(Mensagem.MSG_SENHAS_NOVAS_DIFERENTES) + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));
		req = trocar("errada", "Xk7wpq2Lw", "Xk7wpq2Lw");
		assertEquals(texto("gov.pr.celepar.autenticacao.jaas.exception.UsuarioOuSenhaIncorretosException") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));
		// A new password shorter than 8 characters fails, and the expired-password status is not
		// set again on that request.
		req = trocar("segredo1", "curta", "curta");
		assertEquals(Mensagem.getInstance().getMessage("gov.pr.celepar.autenticacao.jaas.exception.SenhaMenorTamanhoMinimoException", new String[] {"8"}) + "<br>",
				req.getAttribute("SENTINELA_MENSAGEM"));
		assertNull(req.getAttribute("SENTINELA_STATUS"));

		// After a successful change the status is set and the request stays on the login page, so
		// a new login with the new password follows.
		req = trocar("segredo1", "Xk7wpq2Lw", "Xk7wpq2Lw");
		assertEquals("SENTINELA_STATUS_CHANGE_PASSWORD_OK", req.getAttribute("SENTINELA_STATUS"));
		assertEquals("/login.jsp", destino);
		entrar("maria", "Xk7wpq2Lw");
		assertTrue(login().isLogado());

		// logado, pela tag changePassword na página pós-login
		req = requisitar("/inicio.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD", "SENHA_ATUAL", "Xk7wpq2Lw", "NEW_SENHA", "", "NEW_SENHA_CONF", "");
		assertEquals("/inicio.jsp", destino);
		assertEquals(Mensagem.getInstance().getMessage(Mensagem.MSG_VALORES_VAZIOS_TROCA_SENHA), req.getAttribute("SENTINELA_MENSAGEM"));
		assertTrue(login().isLogado());
		// noutra página, só se os filtros pós-login a liberam
		SentinelaConfig.getInstance().setPosLoginFilters(new ArrayList<FiltroSeguranca>(Collections.singletonList(new FiltroFuncao())));
		requisitar("/protegida.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD");
		assertEquals("/protegida.jsp", destino);
		requisitar("/relatorio.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD");
		assertEquals("/erro.jsp", destino);

		// Password recovery for maria with this CPF is refused, and no status attribute is set.
		req = requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOST_PASSWORD", "CHAVE", "maria", "CPF", "11144477735");
		assertEquals(texto("gov.pr.celepar.autenticacao.jaas.exception.UsuarioNaoPodeSerRecuperado") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));
		assertNull(req.getAttribute("SENTINELA_STATUS"));
	}

	@Test
	public void restricoesDeIPDoGrupo() throws Exception {
		// o grupo 2 de maria só entra de 10.0.0.0/8: recusado de 127.0.0.1
		sql("insert into restricaoip (codrestricaoip, mascarasubrede, ativa) values (?, ?::cidr, true)", 91L, "10.0.0.0/8");
		sql("insert into restricaoipgrupo (codrestricaoip, codsistema, codgrupo) values (?, 2, 2)", 91L);
		// The restriction rows are read only when the host system data is reloaded, so each insert
		// is followed by a reload.
		SistemaHospedeiro.getInstance().reloadInformacoesSistema();
		HttpServletRequest req = entrar("maria", "segredo1");
		assertFalse(login().isLogado());
		assertEquals(texto("MSG_ERRO_RESTRICAO_IP_GRUPO") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));
		// uma segunda restrição que aceita 127.0.0.0/8 basta
		sql("insert into restricaoip (codrestricaoip, mascarasubrede, ativa) values (?, ?::cidr, true)", 92L, "127.0.0.0/8");
		sql("insert into restricaoipgrupo (codrestricaoip, codsistema, codgrupo) values (?, 2, 2)", 92L);
		SistemaHospedeiro.getInstance().reloadInformacoesSistema();
		entrar("maria", "segredo1");
		assertTrue(login().isLogado());
		// uma regra sem "/n" é um só endereço
		assertTrue(new FiltroIP().autorizaIP("127.0.0.1", "127.0.0.1"));
		assertFalse(new FiltroIP().autorizaIP("127.0.0.2", "127.0.0.1"));
	}

	@Test
	public void recargaDosDireitosELogDeAcesso() throws Exception {
		// After login a protected page reaches the chain once, which the verify checks.
		entrar("maria", "segredo1");
		requisitar("/protegida.jsp");
		verify(chain).doFilter(any(HttpServletRequest.class), eq(resposta));
		// bloqueada no banco: só a recarga dos direitos faz o FiltroUsuario ver
		sql("update usuario set indicativobloqueio = true where codusuario = 2");
		// A refresh interval of 0 makes the next request reload the user's rights, which is the
		// only way the new block reaches FiltroUsuario.
		SentinelaConfig.getInstance().setTimeRefreshSession(0);
		requisitar("/protegida.jsp");
		assertEquals("/erro.jsp", destino);
		// The refused request leaves exactly one audit log row for user 2 in system 2 that is not
		// marked completed.
		assertEquals(1, contar("select count(*) from logauditoria where codusuario = 2 and codsistema = 2 and not completado"));
	}

	@Test
	public void funcoesPublicasExcecoesEImagens() throws Exception {
		// Public and exception pages pass without a login, so the chain is called for both, which
		// times(2) counts.
		requisitar("/publica.jsp");
		requisitar("/excecao.jsp");
		verify(chain, times(2)).doFilter(any(HttpServletRequest.class), eq(resposta));
		// A protected page with no login forwards to the login page with the expired-session
		// message.
		HttpServletRequest req = requisitar("/protegida.jsp");
		assertEquals("/login.jsp", destino);
		assertEquals(Mensagem.getInstance().getMessage("MSG_SESSAO_EXPIRADA") + "<br>", req.getAttribute("SENTINELA_MENSAGEM"));

		final ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Bytes written by the filter are collected in saida so the served content can be checked.
		when(resposta.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				saida.write(b);
			}
			public boolean isReady() {
				return true;
			}
			public void setWriteListener(WriteListener l) {
			}
		});
		// A PNG resource is streamed with content type image/png; 0x89 is the first byte of the
		// PNG signature.
		requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_IMAGE", "IMAGEM", "/gov/pr/celepar/autenticacao/jaas/module/JDBCLoginModule.png");
		verify(resposta).setContentType("image/png");
		assertEquals(0x89, saida.toByteArray()[0] & 0xff);
		// A resource that is not an image is answered with 404 and is never sent as text/plain.
		requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_IMAGE", "IMAGEM", "/gov/pr/celepar/sentinela/mensagem/Messages.properties");
		verify(resposta).sendError(HttpServletResponse.SC_NOT_FOUND);
		verify(resposta, never()).setContentType("text/plain");
	}

	private HttpServletRequest entrar(String chave, String senha) throws Exception {
		// The code comes from the session, so entrar only works after a request has put it there;
		// for maria with segredo1 the value sent is criptografar(codigo +
		// criptografar("mariasegredo1")).
		String codigo = (String) sessao.getAttribute("SENTINELA_SECURITY_CODE");
		return requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_LOGIN", "CHAVE", chave,
				"CHAVE_ENCRIPT", Criptografia.criptografar(codigo + Criptografia.criptografar(chave + senha)));
	}

	/**
	 * Always for user maria, through the change-password request of the login page, with the
	 * current password, the new one and its confirmation.
	 */
	private HttpServletRequest trocar(String atual, String nova, String confirmacao) throws Exception {
		return requisitar("/login.jsp", "SENTINELA", "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN", "CHAVE", "maria",
				"SENHA_ATUAL", atual, "NEW_SENHA", nova, "NEW_SENHA_CONF", confirmacao);
	}

	/**
	 * Passa pelo filtro uma requisição ao caminho, com os pares nome/valor de parâmetros.
	 */
	private HttpServletRequest requisitar(String caminho, String... parametros) throws Exception {
		Simulada simulada = new Simulada();
		simulada.caminho = caminho;
		// Parameters come in name/value pairs; an odd count makes parametros[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parametros.length; i += 2) {
			simulada.parametros.put(parametros[i], parametros[i + 1]);
		}
		// Each request gets a new Simulada, so request attributes such as SENTINELA_MENSAGEM never
		// carry over between requests, unlike the session's.
		HttpServletRequest req = mock(HttpServletRequest.class, simulada);
		destino = null;
		filtro.doFilter(req, resposta, chain);
		return req;
	}

	/**
	 * Returns null until the filter has stored a Login in the session.
	 */
	private Login login() {
		return (Login) sessao.getAttribute("SENTINELA_LOGIN");
	}

	private static String texto(String chave) {
		return Mensagem.getInstance().getMessage(chave);
	}

	private static int contar(String consulta) throws Exception {
		// sql returns the count as text, so a query that returns no row or non-numeric text makes
		// parseInt fail.
		return Integer.parseInt(sql(consulta));
	}


	/**
	 * Requisição ou sessão simulada: atributos e parâmetros em mapas; o forward guarda o destino.
	 */
	private class Simulada implements Answer<Object> {
		/**
		 * For the session these attributes last the whole test; for a request they last one filter
		 * pass.
		 */
		Map<String, Object> atributos = new HashMap<String, Object>();
		Map<String, String> parametros = new HashMap<String, String>();
		String caminho;

		/**
		 * Dispatches on the method name alone, so every overload of a listed method gets the same
		 * answer.
		 */
		public Object answer(InvocationOnMock i) throws Throwable {
			String m = i.getMethod().getName();
			Object[] a = i.getArguments();
			if (m.equals("setAttribute")) {
				atributos.put((String) a[0], a[1]);
			} else if (m.equals("removeAttribute")) {
				atributos.remove(a[0]);
			} else if (m.equals("getAttribute")) {
				return atributos.get(a[0]);
			} else if (m.equals("getParameter")) {
				return parametros.get(a[0]);
			} else if (m.equals("getParameterValues")) {
				// Each parameter has only one value, so the array has one element, or is null when
				// the name is absent.
				return parametros.containsKey(a[0]) ? new String[] {parametros.get(a[0])} : null;
			} else if (m.equals("getParameterNames")) {
				return Collections.enumeration(parametros.keySet());
			} else if (m.equals("getServletPath")) {
				return caminho;
			} else if (m.equals("getRequestURL")) {
				return new StringBuffer("http://localhost:8080/exemplo" + caminho);
			} else if (m.equals("getContextPath")) {
				return "/exemplo";
			} else if (m.equals("getServerName")) {
				return "localhost";
			} else if (m.equals("getServerPort")) {
				return 8080;
			} else if (m.equals("getScheme")) {
				return "http";
			} else if (m.equals("getRemoteAddr")) {
				return "127.0.0.1";
			} else if (m.equals("getSession")) {
				// Every overload of getSession returns the shared session, whatever its create
				// argument.
				return sessao;
			} else if (m.equals("getRequestDispatcher")) {
				destino = (String) a[0];
				return dispatcher;
			} else {
				// Any other method gets Mockito's default value, such as null, 0 or false.
				return RETURNS_DEFAULTS.answer(i);
			}
			// setAttribute and removeAttribute fall through to here and return null.
			return null;
		}
	}
}
