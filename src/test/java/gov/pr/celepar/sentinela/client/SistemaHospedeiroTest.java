/*
 * Checks what SistemaHospedeiro loads for system 2 when it is resolved from a mocked request to
 * /exemplo/protegida.jsp. Before each test, setUp reloads the test database, adds dados-seg.sql,
 * puts an empty module list in place of a null one, and clears the singleton. Because of this,
 * each getInstance(request) reads the freshly loaded rows and not a system cached by an earlier
 * test. The test then reads the system's code, acronym, exceptions, groups, function tree, public
 * functions and icon bar. It also checks the time restrictions for the system, the group and the
 * function, and the IP restrictions.
 */
package gov.pr.celepar.sentinela.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

/**
 * O sistema hospedeiro resolvido pela URL da requisição e carregado pelo PSQLSegurancaDAO.
 */
public class SistemaHospedeiroTest {

	@Before
	public void setUp() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		// dados-seg.sql runs after the reload, so its rows are added on top of the base example
		// data.
		BancoTeste.executar("dados-seg.sql");
		// Sem sentinela.xml lido, a lista de módulos fica nula; vazia, vale o módulo padrão.
		Field modulos = SentinelaConfig.class.getDeclaredField("configuracoesAutenticacao");
		modulos.setAccessible(true);
		if (modulos.get(SentinelaConfig.getInstance()) == null) {
			modulos.set(SentinelaConfig.getInstance(), new ArrayList<AppConfigurationEntry>());
		}
		// Without this reset, the system cached by an earlier test class or method would be
		// returned and the assertions would check stale data.
		Field instancia = SistemaHospedeiro.class.getDeclaredField("_instance");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	@Test
	public void carregaSistemaDaUrlComFuncoesExcecoesERestricoes() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/exemplo/protegida.jsp"));
		when(request.getServletPath()).thenReturn("/protegida.jsp");
		when(request.getContextPath()).thenReturn("/exemplo");
		// Only the request URL, servlet path and context path are stubbed, and that is all the
		// resolution needs here.
		SistemaHospedeiro h = SistemaHospedeiro.getInstance(request);

		assertEquals(Long.valueOf(2), h.getSistema().getCodSistema());
		assertEquals("TST", h.getSistema().getSigla());
		assertTrue(h.isAuditoriaAtivada());
		assertTrue(h.getExcecoes().contains("/excecao.jsp"));
		assertEquals(2, h.getGruposSistema().size());
		assertEquals(6, h.getArvoreFuncoesSistema().size());
		// a função com parâmetro identificador traz os seus parâmetros
		Collection<Funcao> relatorio = null;
		// Keeps the last map entry whose key ends with /relatorio.jsp; if none matches, relatorio
		// stays null and the next line fails with a NullPointerException instead of an assertion.
		for (Map.Entry<String, Collection<Funcao>> e : h.getFuncoesSistema().entrySet()) {
			relatorio = e.getKey().endsWith("/relatorio.jsp") ? e.getValue() : relatorio;
		}
		assertEquals("acao", relatorio.iterator().next().getParametros().iterator().next().getNome());
		Collection<Funcao> publicas = h.getFuncoesPublicas().get("/publica.jsp");
		assertEquals(Long.valueOf(3), publicas.iterator().next().getCodFuncao());
		assertEquals(1, h.getTodasFuncoesPublicas().size());
		assertEquals(Long.valueOf(2), h.getBarraIconesSistema().iterator().next().getFuncao().getCodFuncao());
		assertNotNull(h.getParametrosSistema());

		// só as restrições vigentes no sistema 2, cada uma com suas faixas
		assertEquals(1, h.getRestricoesHorarioSistema().size());
		// One iterator walks the ranges in the order loaded: the first call checks the start of
		// the first range (480), and the second call checks the end of the second range (1080).
		Iterator<RestricaoHora> faixas = h.getRestricoesHorarioSistema().iterator().next().getHoras().iterator();
		assertEquals(Integer.valueOf(480), faixas.next().getHoraInicio());
		assertEquals(Integer.valueOf(1080), faixas.next().getHoraFim());
		assertEquals(1, h.getRestricoesHorarioGrupo().size());
		RestricaoHorarioGrupo rg = h.getRestricoesHorarioGrupo().iterator().next();
		assertEquals(2, rg.getCodGrupo());
		assertTrue(rg.getHoras().iterator().next().getSabado());
		assertEquals(2, h.getRestricoesHorarioFuncao().size());
		// Only the first of the two function restrictions is checked, and its call string keeps
		// the query part "?acao=listar".
		RestricaoHorarioFuncao rf = h.getRestricoesHorarioFuncao().iterator().next();
		assertEquals("relatorio.jsp?acao=listar", rf.getChamadaFuncao());
		assertEquals(Integer.valueOf(660), rf.getHoras().iterator().next().getHoraFim());

		assertEquals(1, h.getRestricoesIPSistema().size());
		RestricaoIPSistema ips = h.getRestricoesIPSistema().iterator().next();
		assertEquals("10.0.0.0/8", ips.getEnderecoIP());
		// The group IP restriction lists its groups; the first one is group 2.
		RestricaoIPGrupoSistema ipg = h.getRestricoesIPGrupo().iterator().next();
		assertEquals("172.16.0.0/12", ipg.getEnderecoIP());
		assertEquals(Long.valueOf(2), ipg.getGrupos().get(0).getCodigo());
	}
}
