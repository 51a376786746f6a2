/*
 * Tests FiltroHorario and FiltroFuncao against the host-system singleton, loaded from the test
 * database plus the dados-msgfilt.sql script. Requests are Mockito mocks built by requisicao, and
 * logins are built by logar as the real login would build them. Time windows are placed relative
 * to the current minute, so the expected result does not depend on the time of day the test runs.
 * Each test changes the database and reloads the singleton, and the After method restores both so
 * inserted restrictions do not leak.
 */
package gov.pr.celepar.sentinela.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.filtro.FiltroHorario;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.facade.AutorizacaoFacade;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * FiltroHorario e FiltroFuncao sobre o sistema hospedeiro de http://localhost:8080/exemplo e um
 * client.Login carregado como no login.
 */
public class FiltrosHorarioFuncaoTest {

	@Before
	public void carregar() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		// Adds the rows these filter tests rely on, such as the blocked function and the variants
		// of /relatorio.jsp.
		BancoTeste.executar("dados-msgfilt.sql");
		// SentinelaConfig is a singleton, so the configuration is loaded once per JVM.
		if (SentinelaConfig.getInstance().getConfiguracoesAutenticacao() == null) {
			ServletContext contexto = mock(ServletContext.class);
			// An Answer opens a new stream on every call; a single stream from thenReturn would
			// already be consumed on the second read.
			when(contexto.getResourceAsStream(anyString())).thenAnswer(new Answer<InputStream>() {
				public InputStream answer(InvocationOnMock invocation) throws Throwable {
					return new FileInputStream("example/WEB-INF/sentinela.xml");
				}
			});
			SentinelaConfig.getInstance().loadValues(contexto);
		}
		// The first call passes a request so the singleton can be set up from it; every later call
		// in this class uses the no-argument form.
		SistemaHospedeiro.getInstance(requisicao("/home.jsp")).reloadInformacoesSistema();
	}

	@After
	public void restaurar() throws Exception {
		BancoTeste.recarregar();
		// The singleton outlives the test, so it must reread the restored database or it keeps
		// this test's restrictions in memory.
		SistemaHospedeiro.getInstance().reloadInformacoesSistema();
	}

	@Test
	public void horarioRecusaForaDaFaixaDoSistemaEPermiteDentro() throws Exception {
		Calendar agora = Calendar.getInstance();
		int minuto = agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE);
		// Puts a window wholly ahead of now. For example, at minute 600 the window is 660–720, and
		// 600 is outside it. Near midnight, at 1400 it becomes 20–80, which still excludes 1400.
		restricaoSistema((minuto + 60) % 1440, (minuto + 120) % 1440);
		HttpServletRequest request = requisicao("/protegida.jsp");
		Login login = logar("admin");
		assertFalse(new FiltroHorario().verificaFiltro(request, login));
		assertTrue(login.getMessages().contains(Mensagem.getInstance().getMessage(Mensagem.MSG_ERRO_RESTRICAO_HORARIO_SISTEMA)));

		// Puts a window from an hour before now to an hour after. At minute 600 it is 540–660. At
		// minute 30 it is 1410–90, where start > end, so the filter treats it as crossing midnight
		// and 30 falls inside.
		restricaoSistema((minuto + 1380) % 1440, (minuto + 60) % 1440);
		// A fresh Login, so the message from the first refusal does not break the empty-messages
		// check below.
		login = logar("admin");
		assertTrue(new FiltroHorario().verificaFiltro(request, login));
		assertTrue(login.getMessages().isEmpty());
	}

	@Test
	public void horarioDaFuncaoValeSoParaAVarianteRestrita() throws Exception {
		Calendar agora = Calendar.getInstance();
		int minuto = agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE);
		// Restriction 21 has tipo 3 and is tied to function 4 in the next insert. Its window lies
		// ahead of now on every kind of day, so function 4 is always outside it.
		BancoTeste.sql("insert into restricaohorario (codrestricao, codsistema, datainicio, datafim, ativo, tipo)"
				+ " values (21, 2, now() - interval '1 day', null, true, 3)");
		BancoTeste.sql("insert into restricaofuncao (codrestricao, codfuncao, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer)"
				+ " values (21, 4, ?, ?, true, true, true, true)", (minuto + 60) % 1440, (minuto + 120) % 1440);
		// Makes /relatorio-pdf.jsp an auxiliary path of function 4, so it inherits that function's
		// time restriction.
		BancoTeste.sql("insert into funcaosistemaauxiliar (codfuncao, codsistema, nomefuncao, descfuncao) values (4, 2, '/relatorio-pdf.jsp', 'PDF')");
		// The filters read restrictions and paths from the singleton, so it must reload after the
		// inserts.
		SistemaHospedeiro.getInstance().reloadInformacoesSistema();
		Login login = logar("admin");
		// With acao=listar the parameters pick function 4, the restricted variant, as the last
		// test confirms by its code.
		assertFalse(new FiltroHorario().verificaFiltro(requisicao("/relatorio.jsp", "acao", "listar"), login));
		assertTrue(login.getMessages().contains(Mensagem.getInstance().getMessage(Mensagem.MSG_ERRO_RESTRICAO_HORARIO_FUNCAO)));
		// With acao=excluir the parameters pick function 6, which has no time restriction, so the
		// request passes.
		assertTrue(new FiltroHorario().verificaFiltro(requisicao("/relatorio.jsp", "acao", "excluir"), logar("admin")));
		// o caminho auxiliar da função restrita segue o horário dela
		assertFalse(new FiltroHorario().verificaFiltro(requisicao("/relatorio-pdf.jsp"), logar("admin")));
	}

	@Test
	public void funcaoBloqueadaOuForaDosDireitosERecusada() throws Exception {
		Login admin = logar("admin");
		assertFalse(new FiltroFuncao().verificaFiltro(requisicao("/bloqueada.jsp"), admin));
		assertTrue(admin.getMessages().contains(Mensagem.getInstance().getMessage(Mensagem.MSG_FUNCAO_BLOQUEADA)));

		Login maria = logar("maria");
		assertFalse(new FiltroFuncao().verificaFiltro(requisicao("/relatorio.jsp", "acao", "listar"), maria));
		assertTrue(maria.getMessages().contains(Mensagem.getInstance().getMessage(Mensagem.MSG_USUARIO_SEM_ACESSO_FUNCAO)));
		// A refusal leaves the last function unset.
		assertNull(maria.getLastFuncao());
	}

	@Test
	public void funcaoEscolhidaPelosParametrosViraUltimaFuncaoComAsOperacoesDoGrupo() throws Exception {
		Login admin = logar("admin");
		assertTrue(new FiltroFuncao().verificaFiltro(requisicao("/relatorio.jsp", "acao", "listar"), admin));
		// The function chosen is the full one from the system tree, and its operations are those
		// the user's groups grant to code 4.
		assertEquals(Long.valueOf(4L), admin.getLastFuncao().getCodFuncao());
		assertEquals("C", admin.getLastFuncao().getOperacoesGrupo());

		// The same Login is reused; a successful check replaces the last function and its
		// operations.
		assertTrue(new FiltroFuncao().verificaFiltro(requisicao("/relatorio.jsp", "acao", "excluir"), admin));
		assertEquals(Long.valueOf(6L), admin.getLastFuncao().getCodFuncao());
		assertEquals("IE", admin.getLastFuncao().getOperacoesGrupo());
	}

	/** Substitui as restrições de horário do sistema 2 por uma faixa de todos os dias. */
	private static void restricaoSistema(int inicio, int fim) throws Exception {
		// Deletes every system restriction first, so the single inserted window is the only one
		// that applies.
		BancoTeste.sql("delete from restricaosistema; delete from restricaohorario;"
				+ " insert into restricaohorario (codrestricao, codsistema, datainicio, datafim, ativo, tipo)"
				+ " values (1, 2, now() - interval '1 day', null, true, 1);"
				+ " insert into restricaosistema (codrestricao, horainicio, horafim, diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer)"
				+ " values (1, ?, ?, true, true, true, true)", inicio, fim);
		SistemaHospedeiro.getInstance().reloadInformacoesSistema();
	}

	/** Usuário carregado como no login, num client.Login já logado. */
	private static Login logar(String chave) throws Exception {
		UsuarioAutenticado usuario = new UsuarioAutenticado();
		// Copies the stored user for this login into a new authenticated user object.
		usuario.copiar(DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarioByLogin(chave));
		AutorizacaoFacade.carregarDefinicoesUsuarioSistema(usuario, SistemaHospedeiro.getInstance().getSistema());
		// Direitos dos grupos (todos selecionados), como o login os carrega.
		long[] grupos = new long[usuario.getGruposAutorizados().size()];
		int i = 0;
		for (Grupo grupo : usuario.getGruposAutorizados()) {
			// Collects the codes of every authorized group, so the rights below count all groups
			// as selected.
			grupos[i++] = grupo.getCodigo();
		}
		SegurancaDAO dao = DAOFactory.getDAOFactory().getSegurancaDAO();
		// Function ids and per-function operations are loaded for system 2, the system the filters
		// check against.
		usuario.setIdFuncoesAutorizadas(dao.getIdFuncoesAutorizadasByGrupo(2L, grupos));
		usuario.setFuncoesOperacoesAutorizadas(dao.getFuncoesOperacoesAutorizadasByGrupo(2L, grupos));
		Login login = new Login();
		login.setUsuario(usuario);
		// Marked as logged in, so the filters see an active session.
		login.setLogado(true);
		return login;
	}

	/** Requisição de http://localhost:8080/exemplo{path} com os parâmetros nome, valor, ... */
	private static HttpServletRequest requisicao(String path, String... parametros) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getServletPath()).thenReturn(path);
		when(request.getContextPath()).thenReturn("/exemplo");
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/exemplo" + path));
		List<String> nomes = new ArrayList<String>();
		// Arguments come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the missing value.
		for (int i = 0; i < parametros.length; i += 2) {
			nomes.add(parametros[i]);
			when(request.getParameter(parametros[i])).thenReturn(parametros[i + 1]);
			when(request.getParameterValues(parametros[i])).thenReturn(new String[] {parametros[i + 1]});
		}
		// thenReturn gives back the same Enumeration on every call, so only the first read of
		// parameter names sees them. Each filter call therefore gets its own request.
		when(request.getParameterNames()).thenReturn(Collections.enumeration(nomes));
		return request;
	}
}
