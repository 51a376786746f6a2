/*
 * Checks the SentinelaDados lookups by code, run on the base data plus dados-seg.sql. The
 * singleton from getInstance is cast to SentinelaDados for each test. The lookups cover names,
 * e-mails, phones, group names, users by code or login, and whether a user is blocked in a system.
 */
package gov.pr.celepar.sentinela.comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.pr.celepar.sentinela.BancoTeste;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Dados de usuários e grupos por código, pelo SentinelaDados sobre o PSQLSegurancaDAO.
 */
public class SentinelaDadosTest {

	private SentinelaDados dados;

	@Before
	public void setUp() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		BancoTeste.executar("dados-seg.sql");
		// The cast requires getInstance to return a SentinelaDados; otherwise setUp throws
		// ClassCastException.
		dados = (SentinelaDados) SentinelaDados.getInstance();
	}

	@Test
	public void nomesEmailsTelefonesEGruposPorCodigo() {
		assertEquals("Maria da Silva", dados.getNomeUsuario(2));
		// The array form keeps positions: the unknown code 99 gives null at index 1.
		assertArrayEquals(new String[] {"Administrador", null, "Maria da Silva"}, dados.getNomesUsuarios(new long[] {1, 99, 2}));
		Map<Long, String> nomes = dados.getNomesUsuarios(Arrays.asList(1L, 99L));
		assertEquals("Administrador", nomes.get(1L));
		// The map form keeps key 99 with a null value instead of leaving it out.
		assertTrue(nomes.containsKey(99L) && nomes.get(99L) == null);

		assertEquals("maria@localhost", dados.getEmailUsuario(2));
		assertArrayEquals(new String[] {"jose@localhost"}, dados.getEmailsUsuarios(new long[] {3}));
		assertEquals("admin@localhost", dados.getEmailsUsuarios(Arrays.asList(1L)).get(1L));

		assertEquals("4133331111", dados.getTelefoneUsuario(2));
		assertArrayEquals(new String[] {"4133332222"}, dados.getTelefonesUsuarios(new long[] {3}));
		assertEquals("4133330000", dados.getTelefonesUsuarios(Arrays.asList(1L)).get(1L));

		assertEquals("Usuarios", dados.getNomeGrupo(2));
		// The result follows the input order {3, 1}, not the order of the codes.
		assertArrayEquals(new String[] {"Auditores", "Administradores"}, dados.getNomesGrupos(new long[] {3, 1}));
		assertEquals("Usuarios", dados.getNomesGrupos(Arrays.asList(2L)).get(2L));
	}

	@Test
	public void usuarioPorCodigoELoginEBloqueioNoSistema() {
		assertEquals("maria", dados.getUsuarioByCodigo(2L).getLogin());
		assertNull(dados.getUsuarioByCodigo(99L));
		SentinelaParam maria = dados.getUsuarioByLogin("maria");
		assertEquals(2L, maria.getCodigo());
		// Index 2 of the aux values holds the CPF.
		assertEquals("52998224725", maria.getParamAux()[2]);
		assertNull(dados.getUsuarioByLogin("ninguem"));
		// jose está bloqueado no sistema 2, não no 1; maria em nenhum
		assertTrue(dados.isBloqueadoSistema(2L, 3L));
		assertFalse(dados.isBloqueadoSistema(1L, 3L));
		assertFalse(dados.isBloqueadoSistema(2L, 2L));
	}
}
