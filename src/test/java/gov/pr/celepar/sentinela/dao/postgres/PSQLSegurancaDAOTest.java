/*
 * Checks the PSQLSegurancaDAO queries on the base data plus dados-seg.sql, with a fresh DAO from
 * the factory for each test. A group counts only where it is linked to the system. Authorized
 * functions come from the groups, optionally filtered by a type code. Blocking a group or a user
 * is reflected in later reads. Last access and the audit log are written and read back. The
 * codigos helper keeps the order of the results, so several assertions also check the order in
 * which the DAO returns them.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogAcesso;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Regras do PSQLSegurancaDAO sobre as quais o cliente se apoia.
 */
public class PSQLSegurancaDAOTest {

	private SegurancaDAO dao;

	@Before
	public void setUp() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		BancoTeste.executar("dados-seg.sql");
		dao = DAOFactory.getDAOFactory().getSegurancaDAO();
	}


	/**
	 * Anything that is not a Usuario is cast to Grupo, so a collection of other types throws
	 * ClassCastException.
	 */
	private static List<Long> codigos(Collection<?> objetos) {
		List<Long> codigos = new ArrayList<Long>();
		for (Object o : objetos) {
			codigos.add(o instanceof Usuario ? ((Usuario) o).getCodUsuario() : ((Grupo) o).getCodigo());
		}
		return codigos;
	}

	@Test
	public void gruposEUsuariosContamSoPelosGruposDoSistema() throws Exception {
		// maria tem o grupo 3, mas ele só está vinculado ao sistema 1
		assertEquals(Arrays.asList(2L), codigos(dao.getGruposUsuario(2, 2)));
		assertEquals(Arrays.asList(3L), codigos(dao.getGruposUsuario(1, 2)));
		assertFalse(dao.podeAcessarSistema(4, 2));
		assertTrue(dao.podeAcessarSistema(4, 1));
		// With true the result is 1, 3, 2 and 20, with false it is 5, and with null it is all five
		// users (4 + 1).
		assertEquals(Arrays.asList(1L, 3L, 2L, 20L), codigos(dao.getUsuariosBySistema(2, true)));
		assertEquals(Arrays.asList(5L), codigos(dao.getUsuariosBySistema(2, false)));
		assertEquals(5, dao.getUsuariosBySistema(2, null).size());
		assertEquals(Arrays.asList(2L), codigos(dao.getUsuariosBySistemaByNome(2, "silva", true)));
		// Code 4 is left out because user 4 cannot access system 2.
		assertEquals(Arrays.asList(2L), codigos(dao.getUsuariosBySistemaByCodigo(2, new long[] {2, 4}, true)));
		assertEquals(Arrays.asList(3L, 2L, 20L), codigos(dao.getUsuariosByGrupo(2, true)));
		// The result does not keep the order of the input CPFs.
		assertEquals(Arrays.asList(1L, 4L, 3L, 2L), codigos(dao.getUsuariosByCpf(Arrays.asList("86288366757", "11144477735", "39053344705", "52998224725"))));
		assertNull(dao.getSistema("http://localhost:8080/outro"));
		// mantidos pelo grupo 1, que mantém a si mesmo
		assertEquals(Arrays.asList(3L, 2L), codigos(dao.getGruposMantidos(1)));
	}

	@Test
	public void funcoesAutorizadasPelosGrupos() throws Exception {
		assertEquals(Arrays.asList(1L, 2L), dao.getIdFuncoesAutorizadasByGrupo(2, new long[] {2}));
		// Several groups give the union of their functions; an empty array, or a system the groups
		// do not authorize, gives an empty list.
		assertEquals(Arrays.asList(1L, 2L, 4L, 5L, 20L), dao.getIdFuncoesAutorizadasByGrupo(2, new long[] {1, 2}));
		assertTrue(dao.getIdFuncoesAutorizadasByGrupo(2, new long[0]).isEmpty());
		assertTrue(dao.getIdFuncoesAutorizadasByGrupo(1, new long[] {1, 2}).isEmpty());
		// The third argument filters by a type code: "T" keeps both functions of group 2, and "P"
		// keeps none.
		assertEquals(2, dao.getIdFuncoesAutorizadasByGrupo(2, new long[] {2}, "T").size());
		assertTrue(dao.getIdFuncoesAutorizadasByGrupo(2, new long[] {2}, "P").isEmpty());
		// The map is keyed by the function code as a string, with one entry per group: group 1 has
		// "IC" and group 2 has "C".
		Iterator<OperacoesFuncao> operacoes = dao.getFuncoesOperacoesAutorizadasByGrupo(2, new long[] {1, 2}).get("2").iterator();
		assertEquals("IC", operacoes.next().getOperacoes());
		OperacoesFuncao doGrupo2 = operacoes.next();
		assertEquals(Long.valueOf(2), doGrupo2.getCodGrupo());
		assertEquals("C", doGrupo2.getOperacoes());

		// grupo bloqueado no sistema não concede nada, e a marca vem com o grupo
		sql("update gruposistema set indicativobloqueiogruposistema = true where codsistema = 2 and codgrupo = 1");
		// Once group 1 is blocked in system 2 it grants nothing, and getGruposUsuario still
		// returns it, flagged as blocked.
		assertTrue(dao.getIdFuncoesAutorizadasByGrupo(2, new long[] {1}).isEmpty());
		assertTrue(dao.getGruposUsuario(2, 1).iterator().next().isBloqueadoSistema());
		assertFalse(dao.getGruposUsuario(2, 2).iterator().next().isBloqueadoSistema());
	}

	@Test
	public void definicoesBloqueioAcessosELog() throws Exception {
		Sistema sistema = new Sistema(2L);
		UsuarioAutenticado admin = new UsuarioAutenticado(dao.getUsuarioById(1));
		// Loading the definitions for system 2 sets the privileged-information and blocked flags
		// on each UsuarioAutenticado.
		dao.loadDefinicoesUsuarioSistema(admin, sistema);
		assertTrue(admin.isInformacoesPrivilegiadas());
		assertFalse(admin.isBloqueadoSistema());
		UsuarioAutenticado jose = new UsuarioAutenticado(dao.getUsuarioById(3));
		dao.loadDefinicoesUsuarioSistema(jose, sistema);
		assertFalse(jose.isInformacoesPrivilegiadas());
		assertTrue(jose.isBloqueadoSistema());

		// a chave é bloqueada mesmo que o objeto ainda não esteja marcado
		Usuario maria = dao.getUsuarioById(2);
		// The maria object is not flagged beforehand; reading her again by login shows the block
		// was written to the database.
		dao.bloquearUsuario(maria, admin, sistema);
		assertTrue(dao.getUsuarioByLogin("maria").isBloqueado());

		assertNull(dao.getUltimoAcessoSistema(2, 2));
		// A last access recorded in system 2 does not count as a Sentinela access; only the one
		// recorded with system 1 does.
		dao.updateUltimoAcesso(2, 2, "127.0.0.1", 2);
		assertNotNull(dao.getUltimoAcessoSistema(2, 2));
		assertNull(dao.getUltimoAcessoSentinela(2));
		dao.updateUltimoAcesso(1, 2, "127.0.0.1", 2);
		assertNotNull(dao.getUltimoAcessoSentinela(2));

		dao.addLogAuditoria(2, 2, true, "/protegida.jsp");
		// The audit entry added above is the only one returned, and it keeps the called path.
		Collection<LogAcesso> logs = DAOFactory.getDAOFactory().getLogAcessoDAO().listar(2L, 2L, null, null, null, 0);
		assertEquals(1, logs.size());
		assertEquals("/protegida.jsp", logs.iterator().next().getFuncaoChamada());
	}
}
