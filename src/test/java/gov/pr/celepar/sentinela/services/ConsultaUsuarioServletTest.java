/*
 * Runs the user-lookup servlet with a mocked request and response, capturing what it writes as a
 * string. The first call expects the CSV line for the user in group 2; after every row of
 * metodosistema is deleted, the same call must produce error output.
 */
package gov.pr.celepar.sentinela.services;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import gov.pr.celepar.sentinela.client.SessaoAdmTeste;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

public class ConsultaUsuarioServletTest {

	@Before
	public void setUp() throws Exception {
		SessaoAdmTeste.iniciar("dados-adm.sql");
	}

	/**
	 * The system parameter is always "2"; the response writer wraps a StringWriter that is read
	 * once doGet returns.
	 */
	private static String consultar(String cpf, String codGrupo) throws Exception {
		HttpServletRequest request = SessaoAdmTeste.requisicao(null, "/consultaUsuario");
		when(request.getParameter("cpf")).thenReturn(cpf);
		when(request.getParameter("codGrupo")).thenReturn(codGrupo);
		when(request.getParameter("codSistema")).thenReturn("2");
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter saida = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(saida));
		new ConsultaUsuarioServlet().doGet(request, response);
		return saida.toString();
	}

	@Test
	public void consultaUsuarioDoGrupoPeloDireitoDoSistema() throws Exception {
		assertEquals("52998224725,2000000,maria@localhost", consultar("52998224725", "2"));

		// sem o direito do sistema 2 ao método sistemaGetUsuario
		sql("delete from metodosistema");
		// Only the start of the error output is checked.
		assertTrue(consultar("52998224725", "2").startsWith("Deu pau!"));
	}
}
