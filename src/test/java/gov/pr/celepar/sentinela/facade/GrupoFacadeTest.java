/*
 * Exercises the group facade on a test database that is reloaded before every test and topped up
 * with the group script, with user 1 as the author and system 2 as the system each action goes
 * through. Each test drives the facade and then checks the effects through facade reads, the group
 * DAO or raw queries on the log tables. The helpers flatten results into text: group codes into a
 * sorted set, and a one-column query into a bracketed comma list, so assertions compare plain
 * strings.
 */
package gov.pr.celepar.sentinela.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.GrupoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.LimiteDeUsuariosDoGrupoExcedidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioJaVinculadoAGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoVinculadoAGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * GrupoFacade sobre PSQLGrupoDAO. Dados: dados-exemplo.sql e dados-grupo.sql (hierarquia 1 > 4 > 5 > 6).
 */
public class GrupoFacadeTest {

	/**
	 * Rebuilt in every setup, so a test may change its authorized groups, as the functions test
	 * does, without affecting the others.
	 */
	private UsuarioAutenticado admin;
	/**
	 * Only the code is set; every facade call here receives it as the system through which the
	 * action is done and logged.
	 */
	private final Sistema sistema = new Sistema(2L);

	@Before
	public void preparar() throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		// Runs after the reload, so the group rows are added on top of the base data in every
		// test.
		BancoTeste.executar("dados-grupo.sql");
		admin = autor(1L);
	}

	@Test
	public void incluiAlteraVinculaDesvinculaEExcluiGrupo() throws Exception {
		Grupo grupo = new Grupo();
		grupo.setNome("Financeiro");
		grupo.setDescricao("Contas");
		grupo.setGrupoManutencao(new Grupo(1L));
		// A limit of one user, so the second binding below must be refused; that shows the limit
		// given at insert time was stored.
		grupo.setMaxUsuarios(1);
		// incluir fills the code into this same object, which is read back on the next line.
		GrupoFacade.incluir(grupo, admin, sistema);
		Long codigo = grupo.getCodigo();

		Grupo alterado = GrupoFacade.obter(codigo);
		assertEquals(Integer.valueOf(1), alterado.getMaxUsuarios());
		alterado.setNome("Financas");
		GrupoFacade.alterar(alterado, admin, sistema);
		assertEquals("Financas", GrupoFacade.obter(codigo).getNome());

		Usuario maria = new Usuario(2L);
		// User 2 takes the only slot the limit allows.
		GrupoFacade.vincular(maria, alterado, admin, sistema);
		assertTrue(DAOFactory.getDAOFactory().getGrupoDAO().getUsuariosVinculados(codigo).contains(maria));
		// o limite gravado na inclusão vale na vinculação seguinte
		try {
			GrupoFacade.vincular(new Usuario(3L), alterado, admin, sistema);
			fail();
		} catch (LimiteDeUsuariosDoGrupoExcedidoSentinelaException e) {
		}
		GrupoFacade.desvincular(maria, alterado, admin, sistema);
		assertFalse(DAOFactory.getDAOFactory().getGrupoDAO().getUsuariosVinculados(codigo).contains(maria));

		// After deletion, obter returns null rather than throwing.
		GrupoFacade.excluir(alterado, admin, sistema);
		assertNull(GrupoFacade.obter(codigo));
		// One log row per bind and unbind of user 2, ordered by codlog: true for the bind, then
		// false for the unbind; the refused bind of user 3 is not in this filter.
		assertEquals("[t, f]", coluna("select acesso from log_usuario_grupo where codusuario=2 and autor=1 and codsistemaautor=2 and codgrupo="
				+ codigo + " order by codlog"));
		// Three rows for this author and system: the first with the name given at insert, the next
		// two with the new name.
		assertEquals("[Financeiro, Financas, Financas]", coluna("select nomegrupo from log_alteracao_grupo where codautor=1 and codsistema=2 and codgrupo="
				+ codigo + " order by codalteracao"));
	}

	@Test
	public void vinculacaoConfereLimiteVinculoGrupoENome() throws Exception {
		// The fixture data for group 4 makes the limit check fail for user 2.
		falhaAoVincular(LimiteDeUsuariosDoGrupoExcedidoSentinelaException.class, 2L, 4L);
		// Maria está no grupo 3, que só está no sistema 1: o vínculo vale também pelo sistema 2
		falhaAoVincular(UsuarioJaVinculadoAGrupoSentinelaException.class, 2L, 3L);
		// A group code absent from the database yields the not-existing exception rather than a
		// limit or binding error.
		falhaAoVincular(GrupoNaoExistenteSentinelaException.class, 2L, 99L);
		try {
			// User 1 is not bound to group 2, so unbinding is refused.
			GrupoFacade.desvincular(new Usuario(1L), new Grupo(2L), admin, sistema);
			fail();
		} catch (UsuarioNaoVinculadoAGrupoSentinelaException e) {
		}
		// sem autor, o log fica sem autor e com o sistema
		GrupoFacade.vincular(new Usuario(3L), new Grupo(3L), sistema);
		// The overload without an author still logs system 2; filtering on acesso picks the bind
		// row, whose author is null.
		assertEquals("[null]", coluna("select autor from log_usuario_grupo where codusuario=3 and codgrupo=3 and acesso and codsistemaautor=2"));

		Grupo repetido = GrupoFacade.obter(3L);
		// This name clashes with another group's, so alterar refuses it; clearing the code then
		// sends the same object through incluir, which hits the same duplicate check.
		repetido.setNome("Usuarios");
		try {
			GrupoFacade.alterar(repetido, admin, sistema);
			fail();
		} catch (GrupoExistenteSentinelaException e) {
		}
		repetido.setCodigo(null);
		try {
			GrupoFacade.incluir(repetido, admin, sistema);
			fail();
		} catch (GrupoExistenteSentinelaException e) {
		}
	}

	@Test
	public void gruposMantidosDescemPelaHierarquiaDeManutencao() throws Exception {
		Grupo todos = new Grupo();
		// With both flags null the list is not narrowed by them, so only the maintenance hierarchy
		// limits it.
		todos.setInformacoesPrivilegiadas(null);
		todos.setAdministrador(null);
		// The admin author sees all six groups of the fixture.
		assertEquals("[1, 2, 3, 4, 5, 6]", codigos(GrupoFacade.listar(todos, admin)));
		// o grupo 4 não mantém a si mesmo nem o grupo inativo 7
		assertEquals("[5, 6]", codigos(GrupoFacade.listar(todos, autor(4L))));
		Grupo administradores = new Grupo();
		administradores.setAdministrador(true);
		administradores.setInformacoesPrivilegiadas(null);
		// Setting administrador to true narrows the same admin listing to groups 1 and 4.
		assertEquals("[1, 4]", codigos(GrupoFacade.listar(administradores, admin)));
		try {
			// Group 2 is outside the hierarchy author 4 maintains, so deletion is refused.
			GrupoFacade.excluir(new Grupo(2L), autor(4L), sistema);
			fail();
		} catch (UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException e) {
		}
		// dos grupos do sistema 2 (1, 2, 4 e 5), só os da hierarquia de Carlos
		assertEquals("[4, 5]", codigos(SistemaFacade.listarGruposVinculados(2L, 4L, new Long[] {4L})));
		// o grupo 5 mantido pelo 4 não passa a um grupo de manutenção que o 4 não mantém
		Grupo atendimento = GrupoFacade.obter(5L);
		// Author 4 maintains group 5 but not group 2, so moving 5 under 2 is refused.
		atendimento.setGrupoManutencao(new Grupo(2L));
		try {
			GrupoFacade.alterar(atendimento, autor(4L), sistema);
			fail();
		} catch (UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException e) {
		}
		// com o grupo 4 bloqueado no sistema 2, Carlos não exclui por ele o grupo 5
		BancoTeste.sql("update gruposistema set indicativobloqueiogruposistema = true where codgrupo = 4 and codsistema = 2");
		try {
			GrupoFacade.excluir(new Grupo(5L), autor(4L), sistema);
			fail();
		} catch (UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException e) {
		}
	}

	@Test
	public void funcoesEVinculosDoGrupoNoSistema() throws Exception {
		assertTrue(GrupoFacade.hasVinculo(new Grupo(2L), sistema));
		assertFalse(GrupoFacade.hasVinculo(new Grupo(3L), sistema));

		admin.setGruposAutorizados(Arrays.asList(new Grupo(1L)));
		// A TreeMap keyed by function code gives toString a stable order.
		TreeMap<Long, String> operacoes = new TreeMap<Long, String>();
		for (FuncaoGrupoSistema funcao : GrupoFacade.getFuncoes(new Grupo(1L), sistema, admin)) {
			operacoes.put(funcao.getCodFuncao(), funcao.getOperacoes());
		}
		// Each function of group 1 in system 2 maps to its operation letters; 'C' is the type
		// removed just below.
		assertEquals("{1=IC, 2=IC, 4=C, 5=C, 20=C}", operacoes.toString());

		Operacao consultar = new Operacao();
		consultar.setCodSistema(2L);
		consultar.setTipo('C');
		// Removing the 'C' operation of system 2 strips that letter from every group's string
		// there while the rows remain: 1:1 goes from IC to I, 1:4 from C to empty.
		DAOFactory.getDAOFactory().getSistemaDAO().excluirOperacao(consultar);
		assertEquals("[1:1=I, 1:2=I, 1:4=, 1:5=, 1:20=, 2:1=, 2:2=]", coluna("select codgrupo || ':' || codfuncao || '=' || operacoesgrupo "
				+ "from funcaogruposistema where codsistema=2 order by codgrupo, codfuncao"));
	}

	/**
	 * Compares the exact class, so a subclass of the expected exception fails; fail() raises an
	 * AssertionError, which is not an Exception and so escapes the catch.
	 */
	private void falhaAoVincular(Class<?> esperada, long usuario, long grupo) {
		try {
			GrupoFacade.vincular(new Usuario(usuario), new Grupo(grupo), admin, sistema);
			fail();
		} catch (Exception e) {
			assertEquals(esperada, e.getClass());
		}
	}

	/**
	 * Only the user code is set; every other field of the author keeps its default.
	 */
	private static UsuarioAutenticado autor(long codigo) {
		UsuarioAutenticado autor = new UsuarioAutenticado();
		autor.setCodUsuario(codigo);
		return autor;
	}

	/**
	 * A TreeSet makes the result independent of the facade's order and drops repeated codes.
	 */
	private static String codigos(Collection<Grupo> grupos) {
		TreeSet<Long> codigos = new TreeSet<Long>();
		for (Grupo grupo : grupos) {
			codigos.add(grupo.getCodigo());
		}
		return codigos.toString();
	}

	/**
	 * Joins the first column of every row, with SQL null written as "null": rows t and f give "[t,
	 * f]", no rows give "[]". The connection is closed in finally even when the query fails.
	 */
	private static String coluna(String sql) throws Exception {
		Connection conn = BancoTeste.getDataSource().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			StringBuilder valores = new StringBuilder();
			while (rs.next()) {
				valores.append(valores.length() == 0 ? "" : ", ").append(rs.getString(1));
			}
			return "[" + valores + "]";
		} finally {
			conn.close();
		}
	}
}
