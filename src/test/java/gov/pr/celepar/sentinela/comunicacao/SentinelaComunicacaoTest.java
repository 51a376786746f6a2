/*
 * Checks what SentinelaComunicacao reports for a request to /protegida.jsp made as admin, as
 * maria, or with no login. The requests come from SessaoAdmTeste. Before each test, setUp reloads
 * the base data with no extra files and clears the host system. Each test asks for a new instance
 * through sentinela(login). With that instance it checks user data, groups, the menu and the
 * public menu, the privileged queries, the current function's operations and the parameters of the
 * user's functions. The helpers turn SentinelaParam arrays into sorted string lists, so the
 * assertions do not depend on the order the results come in.
 */
package gov.pr.celepar.sentinela.comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.pr.celepar.sentinela.client.SessaoAdmTeste;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SentinelaComunicacaoTest {

	@Before
	public void setUp() throws Exception {
		// Called with no data files, so only the reloaded base data is present.
		SessaoAdmTeste.iniciar();
	}

	private static SentinelaInterface sentinela(String login) throws Exception {
		// Each call builds a new mocked request, so the login and current function come from this
		// call only.
		return SentinelaComunicacao.getInstance(SessaoAdmTeste.requisicao(login, "/protegida.jsp"));
	}

	/** Códigos e, após "=", o primeiro valor auxiliar de cada item, em ordem de código. */
	private static List<String> itens(SentinelaParam[] sp) {
		// Reads getParamAux()[0], so an item with an empty aux array throws; the sort is by
		// string, so "10=x" comes before "2=y".
		List<String> r = new ArrayList<String>();
		for (SentinelaParam p : sp) {
			r.add(p.getCodigo() + "=" + p.getParamAux()[0]);
		}
		Collections.sort(r);
		return r;
	}

	private static List<String> nomes(SentinelaParam[] sp) {
		List<String> r = new ArrayList<String>();
		for (SentinelaParam p : sp) {
			r.add(p.getNome());
		}
		Collections.sort(r);
		return r;
	}

	@Test
	public void dadosEGruposDoUsuarioLogado() throws Exception {
		SentinelaInterface admin = sentinela("admin");
		assertEquals(1L, admin.getCodUsuario());
		assertEquals("Administrador", admin.getNome());
		assertEquals("admin", admin.getLogin());
		assertEquals("11144477735", admin.getCpf());
		assertEquals("admin@localhost", admin.getEmail());
		assertEquals("1000000", admin.getRg());
		assertEquals(Long.valueOf(2L), admin.getSistema().getCodSistema());
		assertTrue(admin.isRoot());
		assertArrayEquals(new Long[] {1L}, admin.getIdGrupos());
		// Admin has exactly one group, code 1, and its first aux value is the text shown.
		assertEquals("[1=Acesso permitido!]", itens(admin.getGrupos()).toString());

		// maria está nos grupos 2 (sistema 2) e 3 (só no Sentinela)
		SentinelaInterface maria = sentinela("maria");
		assertEquals("Maria da Silva", maria.getNome());
		assertFalse(maria.isRoot());
		assertArrayEquals(new Long[] {2L}, maria.getIdGrupos());

		// With no Login in the session, the code is -1 and the name is null.
		SentinelaInterface anonimo = sentinela(null);
		assertNull(anonimo.getNome());
		assertEquals(-1L, anonimo.getCodUsuario());
	}

	@Test
	public void menuEMenuPublico() throws Exception {
		SentinelaParam[] menu = sentinela("admin").getMenu();
		List<String> itens = itens(menu);
		// Concatenating a null aux value gives the text "null", so item 1 has no first aux value.
		assertTrue(itens.toString(), itens.contains("1=null"));
		assertTrue(itens.toString(), itens.contains("2=http://localhost:8080/exemplo/protegida.jsp"));
		assertTrue(itens.toString(), itens.contains("4=http://localhost:8080/exemplo/relatorio.jsp?acao=listar"));

		// The public menu is built without a login and holds only function 3.
		assertEquals("[3=http://localhost:8080/exemplo/publica.jsp]", itens(sentinela(null).getMenuPublico()).toString());
	}

	@Test
	public void consultasComInformacoesPrivilegiadas() throws Exception {
		SentinelaInterface admin = sentinela("admin");
		assertEquals("[Administrador, José Bloqueado, Maria da Silva, Paulo Vencido]", nomes(admin.getGeralUsuarios()).toString());
		assertEquals("[Administradores, Usuarios]", nomes(admin.getGeralGrupos()).toString());
		assertEquals("Maria da Silva", admin.getUsuarioByCPF("52998224725").getNome());
		assertEquals("Maria da Silva", admin.getUsuarioById(2L).getNome());
		assertEquals("[José Bloqueado, Maria da Silva, Paulo Vencido]", nomes(admin.getUsuariosGrupoSistema(2L)).toString());
		assertEquals("[Usuarios]", nomes(admin.getGruposByUsuario(2L)).toString());
		assertEquals("[Administrador, José Bloqueado, Maria da Silva, Paulo Vencido]", nomes(admin.getUsuariosSistema()).toString());

		SentinelaInterface maria = sentinela("maria");
		// Without privileged information, these queries return null, not empty arrays.
		assertNull(maria.getGeralUsuarios());
		assertNull(maria.getGeralGrupos());
		assertNull(maria.getUsuarioByCPF("11144477735"));
		assertNull(maria.getUsuariosGrupoSistema(2L));
		assertNull(maria.getGruposByUsuario(1L));
		assertNull(maria.getUsuariosSistema());
	}

	@Test
	public void operacoesDaFuncaoAtual() throws Exception {
		SentinelaInterface admin = sentinela("admin");
		// The operations belong to the function of the requested path: admin gets "IC", maria gets
		// "C", and anonymous gets "".
		assertEquals("IC", admin.getOperacoes());
		assertEquals("Protegida", admin.getFuncaoAtual().getNome());
		assertEquals("C", sentinela("maria").getOperacoes());
		assertEquals("", sentinela(null).getOperacoes());
	}

	@Test
	public void funcoesDoUsuarioComParametros() throws Exception {
		String parametros = null;
		for (SentinelaParam p : sentinela("admin").listarFuncoesUsuarioAutenticado()) {
			// If no item has code 4, parametros stays null and the assertion fails; the parameters
			// use ";" as the separator at both ends.
			if (p.getCodigo() == 4L) {
				parametros = p.getParamAux()[4];
			}
		}
		assertEquals(";acao;listar;", parametros);
	}
}
