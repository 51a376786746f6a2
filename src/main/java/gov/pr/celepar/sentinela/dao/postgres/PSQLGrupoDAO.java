/*
 * Implements GrupoDAO over PostgreSQL using plain JDBC. Each public method gets its own connection
 * from DAOFactory. Writes that must be paired with a log record run on a single connection with
 * autocommit off, and encerrarTransacao commits or rolls them back. The plain list, search and
 * count methods load the whole grupo table through listar() and then filter and slice it in memory
 * with filtrar, pesquisar and paginar, so counts and pages come from the same filter. Statements
 * are built by preparar, which binds values by position, and are run by executar or consultar,
 * which log the SQL through JDBCLogger. Work on user links, group hierarchies and deletion is
 * passed on to UsuarioDAO, SistemaDAO, PSQLUsuarioDAO and PSQLAdministracaoDAO.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.factory.DAOFactoryLog;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO dos grupos. Onde outro DAO já faz o trabalho (vínculos de usuários, hierarquia de grupos,
 * grupos de um sistema, exclusão), este delega a ele.
 */
public class PSQLGrupoDAO implements GrupoDAO {

	/**
	 * Used only by consultar, to log a failed read before rethrowing it.
	 */
	private static final Log logger = LogFactory.getLog(PSQLGrupoDAO.class);

	/**
	 * Every log.gravar call here receives transacao(conn), so the log write is handed the same
	 * open connection as the change it records.
	 */
	private LogDAO log = DAOFactoryLog.getDAOFactory().getLogDAO(PSQLGrupoDAO.class);

	/**
	 * The factory is asked on every call instead of the DAO being kept in a field.
	 */
	private UsuarioDAO getUsuarioDAO() {
		return DAOFactory.getDAOFactory().getUsuarioDAO();
	}

	/**
	 * The link and its log row are written by gravarFuncao with acesso true; desvincularFuncao
	 * takes the same path with false.
	 */
	@Override
	public void vincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, String observacao, Long codigoUsuario) throws Exception {
		// A tabela não tem coluna para a observação; o vínculo e o log são gravados juntos.
		gravarFuncao("insert into funcaogruposistema (codsistema, codgrupo, codfuncao) values (?, ?, ?)", true, codigoSistema, codigoGrupo,
				codigoFuncao, codigoUsuario);
	}

	@Override
	public void desvincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, Long codigoUsuario) throws Exception {
		gravarFuncao("delete from funcaogruposistema where codsistema=? and codgrupo=? and codfuncao=?", false, codigoSistema, codigoGrupo,
				codigoFuncao, codigoUsuario);
	}

	/**
	 * The sql must bind exactly sistema, grupo and funcao, in that order. The log row records the
	 * current time, the acesso flag and the author. ok becomes true only after both statements
	 * succeed, so an exception from either one leaves it false and the finally block rolls both
	 * back. A delete that matches no row still writes its log row.
	 */
	private void gravarFuncao(String sql, boolean acesso, Long codigoSistema, Long codigoGrupo, Long codigoFuncao, Long codigoUsuario)
			throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			executar(conn, sql, codigoSistema, codigoGrupo, codigoFuncao);
			executar(conn, "insert into log_grupo_funcao (codsistema, codgrupo, codfuncao, datahora, acesso, autor) values (?, ?, ?, ?, ?, ?)",
					codigoSistema, codigoGrupo, codigoFuncao, new Timestamp(new Date().getTime()), acesso, codigoUsuario);
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	@Override
	public Collection<Grupo> listarPaginado(Integer pagina) throws Exception {
		// The whole table, ordered by name, is loaded and then cut to the requested page.
		return paginar(listar(), pagina);
	}

	@Override
	public void alterarFuncaoGrupoSistema(FuncaoGrupoSistema funcaoGrupoSistema) throws Exception {
		// No transaction is opened and no log is written; an update that matches no link changes
		// zero rows without any error.
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			executar(conn, "update funcaogruposistema set operacoesgrupo=? where codsistema=? and codgrupo=? and codfuncao=?",
					funcaoGrupoSistema.getOperacoes(), funcaoGrupoSistema.getCodSistema(), funcaoGrupoSistema.getCodGrupo(),
					funcaoGrupoSistema.getCodFuncao());
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Os chamadores (GrupoFacade.getFuncoes, ConsultasFacade) passam o sistema primeiro, ao
	 * contrário dos nomes da interface.
	 */
	@Override
	public Collection<FuncaoGrupoSistema> listarFuncoesGrupoSistema(Long codigoSistema, Long codigoGrupo) throws Exception {
		// codsistema and codgrupo on each result come from the arguments rather than from columns;
		// rows are ordered by function code, and the collection is empty when there are none.
		Collection<FuncaoGrupoSistema> funcoes = new ArrayList<FuncaoGrupoSistema>();
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = preparar(conn, "select codfuncao, operacoesgrupo from funcaogruposistema where codsistema=? and codgrupo=? order by codfuncao",
					codigoSistema, codigoGrupo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				FuncaoGrupoSistema funcao = new FuncaoGrupoSistema();
				funcao.setCodFuncao(rs.getLong("codfuncao"));
				funcao.setCodGrupo(codigoGrupo);
				funcao.setCodSistema(codigoSistema);
				funcao.setOperacoes(rs.getString("operacoesgrupo"));
				funcoes.add(funcao);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return funcoes;
	}

	@Override
	public Collection<Grupo> pesquisarPaginado(Integer pagina, String nome, String descricao, boolean ativo) throws Exception {
		// The count method below applies the same in-memory filter to the same full list, so the
		// total agrees with the pages.
		return paginar(pesquisar(listar(), nome, descricao, ativo), pagina);
	}

	@Override
	public Long contarPesquisar(String nome, String descricao, boolean ativo) throws Exception {
		return Long.valueOf(pesquisar(listar(), nome, descricao, ativo).size());
	}

	@Override
	public Collection<Grupo> pesquisarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, String nome, String descricao,
			Long[] codigosGruposMatriculas, boolean ativo) throws Exception {
		return paginar(pesquisar(autorizados(codigoUsuarioAutenticado, codigosGruposMatriculas), nome, descricao, ativo), pagina);
	}

	@Override
	public Long contarPesquisarAutorizados(Long codigoUsuarioAutenticado, String nome, String descricao, Long[] codigosGruposMatriculas,
			boolean ativo) throws Exception {
		return Long.valueOf(pesquisar(autorizados(codigoUsuarioAutenticado, codigosGruposMatriculas), nome, descricao, ativo).size());
	}

	@Override
	public Collection<Grupo> listarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, Long[] codigosGruposMatriculas)
			throws Exception {
		return paginar(autorizados(codigoUsuarioAutenticado, codigosGruposMatriculas), pagina);
	}

	@Override
	public Long contarAutorizados(Long codigoUsuarioAutenticado, Long[] codigosGruposMatriculas) throws Exception {
		return Long.valueOf(autorizados(codigoUsuarioAutenticado, codigosGruposMatriculas).size());
	}

	/**
	 * Grupos do perfil: os grupos informados e os que eles mantêm, ativos.
	 */
	private Collection<Grupo> autorizados(Long codigoUsuario, Long[] grupos) throws Exception {
		// With no profile groups there is nothing to expand, so the hierarchy query is skipped.
		if (grupos == null || grupos.length == 0) {
			return new ArrayList<Grupo>();
		}
		return getUsuarioDAO().getHierarquiaGruposUsuario(codigoUsuario, grupos, false);
	}

	@Override
	public Collection<Grupo> listarByUsuario(Long codigoUsuario) throws Exception {
		return getUsuarioDAO().getGruposVinculados(codigoUsuario);
	}

	@Override
	public Long[] listarArrayCodGrupoByUsuario(Long codigoUsuario) throws Exception {
		// An empty list yields an empty array, which listar(Sistema, ...) and
		// getHierarquiaGruposUsuarioComPesquisa test for an early return.
		return getUsuarioDAO().getCodGruposVinculados(codigoUsuario).toArray(new Long[0]);
	}

	/**
	 * Copia os vínculos do grupo de origem com sistemas e funções; os que o destino já tem ficam
	 * como estão.
	 */
	@Override
	@Deprecated
	public void copiarGrupo(Grupo grupoOrigem, Grupo grupoDestino, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			// Each insert ... select copies every source row with the destination group code. "on
			// conflict do nothing" skips rows that collide with an existing unique key, which is
			// how the destination's current links are kept. Both copies run in one transaction, so
			// a failure leaves neither.
			executar(conn, "insert into gruposistema (codsistema, codgrupo, indicativobloqueiogruposistema) select codsistema, ?, "
					+ "indicativobloqueiogruposistema from gruposistema where codgrupo=? on conflict do nothing", grupoDestino.getCodigo(),
					grupoOrigem.getCodigo());
			executar(conn, "insert into funcaogruposistema (codsistema, codgrupo, codfuncao, operacoesgrupo) select codsistema, ?, codfuncao, "
					+ "operacoesgrupo from funcaogruposistema where codgrupo=? on conflict do nothing", grupoDestino.getCodigo(),
					grupoOrigem.getCodigo());
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	/**
	 * Grava todas as colunas do grupo (inclusive maxusuarios, que só este DAO grava) e o log de
	 * alteração na mesma transação; o código gerado volta no próprio grupo.
	 */
	@Override
	public void incluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			// The insert uses "returning codgrupo", so it runs through executeQuery.
			// getGrupoManutencao() must be non-null, because its code is read while binding.
			sql = preparar(conn, "insert into grupo (nomegrupo, descrgrupo, codgrupomanutencao, infoprivilegiadas, grupomodelo, grupoadm, ativo, "
					+ "maxusuarios) values (?, ?, ?, ?, ?, ?, ?, ?) returning codgrupo", grupo.getNome(), grupo.getDescricao(),
					grupo.getGrupoManutencao().getCodigo(), grupo.hasInformacoesPrivilegiadas(), grupo.isModelo(), grupo.isAdministrador(),
					grupo.isAtivo(), grupo.getMaxUsuarios());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			rs.next();
			// The generated code is set on the object before the log call, so the log sees the new
			// group with its code.
			grupo.setCodigo(rs.getLong("codgrupo"));
			// The log write shares the insert's connection, and a failure here rolls back the
			// insert as well.
			log.gravar(grupo, usuarioAutenticado, sistema, transacao(conn));
			ok = true;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (sql != null) {
				sql.close();
			}
			encerrarTransacao(conn, ok);
		}
	}

	@Override
	public void alterar(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			// Every column is overwritten by codgrupo; if no row has that code, zero rows change
			// and the log is still written. getGrupoManutencao() must be non-null.
			executar(conn, "update grupo set nomegrupo=?, descrgrupo=?, codgrupomanutencao=?, infoprivilegiadas=?, grupomodelo=?, grupoadm=?, "
					+ "ativo=?, maxusuarios=? where codgrupo=?", grupo.getNome(), grupo.getDescricao(), grupo.getGrupoManutencao().getCodigo(),
					grupo.hasInformacoesPrivilegiadas(), grupo.isModelo(), grupo.isAdministrador(), grupo.isAtivo(), grupo.getMaxUsuarios(),
					grupo.getCodigo());
			log.gravar(grupo, usuarioAutenticado, sistema, transacao(conn));
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	@Override
	@Deprecated
	public Grupo consultar(Long codigoGrupo) throws Exception {
		return obter(codigoGrupo);
	}

	/**
	 * Apaga os vínculos e o grupo como PSQLAdministracaoDAO.excluirGrupo e grava o log de
	 * alteração na mesma transação.
	 */
	@Override
	public void excluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			// The deletion runs on this transaction's connection, so a failure while deleting or
			// logging undoes all of it.
			new PSQLAdministracaoDAO().excluirGrupo(conn, grupo);
			log.gravar(grupo, usuarioAutenticado, sistema, transacao(conn));
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	@Override
	@Deprecated
	public void vincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception {
		// Each user gets a separate transaction through vincular, with no author; if a later user
		// fails, the earlier links stay committed.
		for (Long codigoUsuario : codigosUsuarios) {
			vincular(new Usuario(codigoUsuario), new Grupo(codigoGrupo), null, new Sistema(codigoSistema));
		}
	}

	@Override
	@Deprecated
	public void desvincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception {
		for (Long codigoUsuario : codigosUsuarios) {
			desvincular(new Usuario(codigoUsuario), new Grupo(codigoGrupo), null, new Sistema(codigoSistema));
		}
	}

	/**
	 * Usuários ativos do grupo (UsuarioDAO.listar(Grupo)); vazio, nunca nulo.
	 */
	@Override
	public Collection<Usuario> getUsuariosVinculados(Long codigoGrupo) throws Exception {
		return getUsuarioDAO().listar(new Grupo(codigoGrupo));
	}

	@Override
	public void desvinculaTodosUsuarios(Long codigoGrupo) throws Exception {
		// One delete statement, with no transaction of its own and no log rows for the removed
		// users.
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			executar(conn, "delete from usuariogrupo where codgrupo=?", codigoGrupo);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	@Override
	public void alterarVinculoUsuariosGrupo(Long[] codigosUsuarios, Long codigoSistema, Long codigoGrupo) throws Exception {
		// Replaces the group's whole membership in a single transaction: the delete, then one
		// insert and one log row (acesso true, no author) for each user. If any insert fails, for
		// example because the same code appears twice in the array, the delete is undone too.
		// Example: members {1, 2} with the array {2, 3} end as {2, 3}, with two log rows and none
		// for the removal of 1.
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			executar(conn, "delete from usuariogrupo where codgrupo=?", codigoGrupo);
			for (Long codigoUsuario : codigosUsuarios) {
				Usuario usuario = new Usuario(codigoUsuario);
				Grupo grupo = new Grupo(codigoGrupo);
				executar(conn, "insert into usuariogrupo (codusuario, codgrupo) values (?, ?)", usuario.getCodUsuario(), grupo.getCodigo());
				log.gravar(grupo, usuario, true, (UsuarioAutenticado) null, new Sistema(codigoSistema), transacao(conn));
			}
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	/**
	 * Grupos com ao menos um dos termos do nome, sem distinguir maiúsculas.
	 */
	@Override
	public Collection<Grupo> listarPorNome(String nome) throws Exception {
		// The "where false" base lets every term be added with "or". Example: "ana maria" gives
		// two like clauses, with "%ana%" and "%maria%". A blank name gives no terms and so an
		// empty result. nome must not be null, because split then returns null and the loop
		// throws.
		StringBuilder sql = new StringBuilder("select * from grupo where false");
		List<String> termos = new ArrayList<String>();
		for (String termo : StringUtils.split(nome)) {
			sql.append(" or upper(nomegrupo) like upper(?)");
			termos.add("%" + termo + "%");
		}
		return consultar(sql.append(" order by nomegrupo").toString(), termos.toArray());
	}

	@Override
	@Deprecated
	public Collection<Grupo> listarTodosGruposDoUsuario(Usuario usuario) throws Exception {
		return listar(usuario);
	}

	/**
	 * Vincula sem conferir limite nem vínculo existente (GrupoFacade confere antes). O log leva o
	 * sistema e o IP do autor; o autor pode ser nulo (GrupoFacade.vincular sem autor).
	 */
	@Override
	public void vincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		gravarVinculo("insert into usuariogrupo (codusuario, codgrupo) values (?, ?)", usuario, grupo, true, usuarioAutenticado, sistema);
	}

	@Override
	public void desvincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		gravarVinculo("delete from usuariogrupo where codusuario=? and codgrupo=?", usuario, grupo, false, usuarioAutenticado, sistema);
	}

	/**
	 * The sql must bind the user code first and the group code second, the order both callers use.
	 */
	private void gravarVinculo(String sql, Usuario usuario, Grupo grupo, boolean acesso, UsuarioAutenticado autor, Sistema sistema)
			throws Exception {
		Connection conn = abrirTransacao();
		boolean ok = false;
		try {
			executar(conn, sql, usuario.getCodUsuario(), grupo.getCodigo());
			log.gravar(grupo, usuario, acesso, autor, sistema, transacao(conn));
			ok = true;
		} finally {
			encerrarTransacao(conn, ok);
		}
	}

	@Override
	@Deprecated
	public Collection<Grupo> getHierarquiaGruposUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo) throws Exception {
		// Same as the search variant, with no extra search parameters.
		return getHierarquiaGruposUsuarioComPesquisa(usuario, usuarioAutenticado, ativo, null);
	}

	/**
	 * Os grupos do usuário e os que eles mantêm (UsuarioDAO.getHierarquiaGruposUsuarioComPesquisa);
	 * ativo=true deixa de fora os grupos modelo.
	 */
	@Override
	@Deprecated
	public Collection<Grupo> getHierarquiaGruposUsuarioComPesquisa(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo,
			HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosPesquisa) throws Exception {
		// The user's directly linked groups are the roots of the hierarchy; a user with no links
		// gets an empty list without a query.
		Long[] grupos = listarArrayCodGrupoByUsuario(usuario.getCodigo());
		if (grupos.length == 0) {
			return new ArrayList<Grupo>();
		}
		return getUsuarioDAO().getHierarquiaGruposUsuarioComPesquisa(usuario.getCodigo(), grupos, ativo, parametrosPesquisa);
	}

	/**
	 * Grupos que conferem com o exemplo (ver confere); GrupoFacade.validarParaAlteracao busca
	 * assim pelo nome.
	 */
	@Override
	public Collection<Grupo> listar(Grupo grupo) throws Exception {
		// Loads every group and keeps the ones confere accepts.
		return filtrar(listar(), grupo);
	}

	/**
	 * Grupos do sistema (ativos) que estão na hierarquia dos grupos do usuário autenticado
	 * (SistemaDAO.getGruposVinculados).
	 */
	@Override
	public Collection<Grupo> listar(Sistema sistema, UsuarioAutenticado usuarioAutenticado) throws Exception {
		// The authenticated user's own linked groups bound the result; with none, SistemaDAO is
		// not asked.
		Long[] grupos = listarArrayCodGrupoByUsuario(usuarioAutenticado.getCodUsuario());
		if (grupos.length == 0) {
			return new ArrayList<Grupo>();
		}
		return DAOFactory.getDAOFactory().getSistemaDAO().getGruposVinculados(sistema.getCodSistema(), usuarioAutenticado.getCodUsuario(), grupos);
	}

	/**
	 * Grupos ativos do usuário (UsuarioDAO.getGruposVinculados).
	 */
	@Override
	public Collection<Grupo> listar(Usuario usuario) throws Exception {
		// Same result as listarByUsuario, keyed by usuario.getCodigo().
		return listarByUsuario(usuario.getCodigo());
	}

	@Override
	public Collection<Grupo> listar(Grupo filtroGrupo, Usuario usuarioPesquisa) throws Exception {
		return filtrar(listar(usuarioPesquisa), filtroGrupo);
	}

	/**
	 * Nulo quando o código não existe (GrupoFacade trata assim o grupo inexistente).
	 */
	@Override
	public Grupo obter(Long criterio) throws Exception {
		// If several rows match, the first one is returned.
		List<Grupo> grupos = consultar("select * from grupo where codgrupo=?", criterio);
		return grupos.isEmpty() ? null : grupos.get(0);
	}

	/**
	 * Grupos mantidos pelo grupo, descendo pela hierarquia de manutenção
	 * (PSQLUsuarioDAO.buscaRecursivaGrupos); um grupo raiz, que mantém a si mesmo, entra no
	 * resultado, mas não se desce nele de novo. Ficam os que conferem com o exemplo grupoOrigem.
	 */
	@Override
	public Collection<Grupo> listarMantidos(Grupo grupoFilho, Grupo grupoOrigem) throws Exception {
		// One connection serves both the query for direct children and the recursion. Only active
		// groups are read, ordered by name, and each direct child is added before the groups
		// buscaRecursivaGrupos returns for it.
		List<Grupo> mantidos = new ArrayList<Grupo>();
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			PSQLUsuarioDAO usuarioDao = new PSQLUsuarioDAO();
			for (Grupo filho : consultar(conn, "select * from grupo where ativo=? and codgrupomanutencao=? order by nomegrupo", true,
					grupoFilho.getCodigo())) {
				mantidos.add(filho);
				if (!filho.equals(grupoFilho)) {
					mantidos.addAll(usuarioDao.buscaRecursivaGrupos(conn, null, filho.getCodigo(), false));
				}
			}
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		// The example filter is applied only after the whole tree is collected, so descendants of
		// a child that does not match can still be returned.
		return filtrar(mantidos, grupoOrigem);
	}

	/**
	 * Os grupos dados que estão vinculados ao sistema (SistemaDAO.listarGruposVinculados).
	 */
	@Override
	public Collection<Grupo> listarGruposVinculadosAoSistema(Collection<Grupo> grupos, Sistema sistema) throws Exception {
		// A copy is filtered, so the caller's collection is left unchanged and the given order is
		// kept; membership follows Grupo.equals through retainAll.
		Collection<Grupo> vinculados = new ArrayList<Grupo>(grupos);
		vinculados.retainAll(DAOFactory.getDAOFactory().getSistemaDAO().listarGruposVinculados(sistema.getCodSistema()));
		return vinculados;
	}

	@Override
	public Grupo obterPorNomeExato(String nome) throws Exception {
		// If several rows match, the first one is returned; no match returns null.
		List<Grupo> grupos = consultar("select * from grupo where nomegrupo=?", nome);
		return grupos.isEmpty() ? null : grupos.get(0);
	}

	@Override
	public Collection<Grupo> listar() throws Exception {
		return consultar("select * from grupo order by nomegrupo");
	}

	/**
	 * Tira a operação de funcaogruposistema.operacoesgrupo, como PSQLFuncaoDAO.excluirOperacao
	 * faz em funcaosistema, na conexão (e transação) do chamador, sem fechá-la.
	 */
	public void excluirOperacao(Operacao o, Connection conn) throws Exception {
		// The like clause limits the update to rows that contain the type, and replace removes
		// every occurrence of it. Example: with type "A", "IAE" becomes "IE" and "ABA" becomes
		// "B".
		String tipo = String.valueOf(o.getTipo());
		executar(conn, "update funcaogruposistema set operacoesgrupo=replace(operacoesgrupo, ?, '') where codsistema=? and operacoesgrupo like ?",
				tipo, o.getCodSistema(), "%" + tipo + "%");
	}

	/**
	 * Confere o grupo com o exemplo: cada campo não nulo do exemplo deve bater (o nome como
	 * prefixo e a descrição como trecho, sem distinguir maiúsculas). Grupo modelo não é filtro.
	 */
	private boolean confere(Grupo grupo, Grupo exemplo) {
		// A null field in the example matches anything. Example: nome "adm" matches
		// "Administradores" but not "Grupo ADM". A group with a null name throws when a name
		// filter is set, while a null description simply fails to match.
		return (exemplo.getCodigo() == null || exemplo.getCodigo().equals(grupo.getCodigo()))
				&& (exemplo.getNome() == null || StringUtils.upperCase(grupo.getNome()).startsWith(exemplo.getNome().toUpperCase()))
				&& (exemplo.getDescricao() == null || StringUtils.containsIgnoreCase(grupo.getDescricao(), exemplo.getDescricao()))
				&& (exemplo.isAtivo() == null || exemplo.isAtivo().equals(grupo.isAtivo()))
				&& (exemplo.hasInformacoesPrivilegiadas() == null || exemplo.hasInformacoesPrivilegiadas().equals(grupo.hasInformacoesPrivilegiadas()))
				&& (exemplo.isAdministrador() == null || exemplo.isAdministrador().equals(grupo.isAdministrador()));
	}

	private List<Grupo> filtrar(Collection<Grupo> grupos, Grupo exemplo) {
		List<Grupo> filtrados = new ArrayList<Grupo>();
		for (Grupo grupo : grupos) {
			if (confere(grupo, exemplo)) {
				filtrados.add(grupo);
			}
		}
		return filtrados;
	}

	private List<Grupo> pesquisar(Collection<Grupo> grupos, String nome, String descricao, boolean ativo) {
		// Blank filters become null through trimToNull and so become wildcards; ativo is always
		// compared. The privileged and admin flags are explicitly set to null so that they never
		// filter here.
		Grupo exemplo = new Grupo();
		exemplo.setNome(StringUtils.trimToNull(nome));
		exemplo.setDescricao(StringUtils.trimToNull(descricao));
		exemplo.setAtivo(ativo);
		exemplo.setInformacoesPrivilegiadas(null);
		exemplo.setAdministrador(null);
		return filtrar(grupos, exemplo);
	}

	/**
	 * Página de Constants.QUANTIDADE_REGISTROS_GRID grupos, a primeira sendo a 1.
	 */
	private Collection<Grupo> paginar(Collection<Grupo> grupos, Integer pagina) {
		// pagina is 1-based and must be non-null. With a page size of 10 and 25 groups, page 3
		// gives start 20 and end 25, so 5 groups; page 4 gives start min(30, 25) = 25 and an empty
		// page. Page 0 gives a negative start, which subList rejects. The result is copied, so it
		// does not depend on the backing list.
		List<Grupo> lista = new ArrayList<Grupo>(grupos);
		int quantidade = Constants.QUANTIDADE_REGISTROS_GRID;
		int inicio = Math.min((pagina - 1) * quantidade, lista.size());
		return new ArrayList<Grupo>(lista.subList(inicio, Math.min(inicio + quantidade, lista.size())));
	}

	/**
	 * Opens a connection for this single read and closes it once the rows are built.
	 */
	private List<Grupo> consultar(String sql, Object... valores) throws Exception {
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			return consultar(conn, sql, valores);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Grupos lidos de uma consulta às colunas de grupo, na conexão do chamador. O grupo de
	 * manutenção vem só com o código.
	 */
	private List<Grupo> consultar(Connection conn, String sql, Object... valores) throws Exception {
		List<Grupo> grupos = new ArrayList<Grupo>();
		PreparedStatement ps = preparar(conn, sql, valores);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			while (rs.next()) {
				// getObject keeps a SQL NULL as null for codgrupomanutencao and maxusuarios, while
				// getBoolean turns NULL into false, which follows the JDBC contract.
				Grupo grupo = new Grupo(rs.getLong("codgrupo"), rs.getString("nomegrupo"));
				grupo.setDescricao(rs.getString("descrgrupo"));
				grupo.setGrupoManutencao(new Grupo((Long) rs.getObject("codgrupomanutencao")));
				grupo.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
				grupo.setGrupoModelo(rs.getBoolean("grupomodelo"));
				grupo.setAdministrador(rs.getBoolean("grupoadm"));
				grupo.setAtivo(rs.getBoolean("ativo"));
				grupo.setMaxUsuarios((Integer) rs.getObject("maxusuarios"));
				grupos.add(grupo);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			ps.close();
		}
		return grupos;
	}

	/**
	 * Values are bound in order from index 1, and setObject leaves the choice of SQL type to the
	 * driver, so the arguments must match the placeholders in both count and order.
	 */
	private PreparedStatement preparar(Connection conn, String sql, Object... valores) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) {
			ps.setObject(i + 1, valores[i]);
		}
		return ps;
	}

	/**
	 * Executa o comando na conexão do chamador, sem fechá-la.
	 */
	private int executar(Connection conn, String sql, Object... valores) throws SQLException {
		// Returns the number of affected rows, which the callers shown ignore; the statement is
		// closed even when execution fails.
		PreparedStatement ps = preparar(conn, sql, valores);
		try {
			int linhas = ps.executeUpdate();
			JDBCLogger.logSQL(ps);
			return linhas;
		} finally {
			ps.close();
		}
	}

	/**
	 * The connection is handed to LogDAO under the key "conexao".
	 */
	private Map<String, Object> transacao(Connection conn) {
		Map<String, Object> transacao = new HashMap<String, Object>();
		transacao.put("conexao", conn);
		return transacao;
	}

	/**
	 * With autocommit off, everything on this connection stays pending until encerrarTransacao.
	 * Every caller pairs this call with encerrarTransacao in a finally block.
	 */
	private Connection abrirTransacao() throws Exception {
		Connection conn = DAOFactory.getDAOFactory().getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Confirma se tudo correu bem, senão desfaz; fecha a conexão nos dois casos.
	 */
	private void encerrarTransacao(Connection conn, boolean ok) throws SQLException {
		// Because this runs in the caller's finally block, an exception from commit or rollback
		// replaces any exception from the caller's try block; the connection is closed either way.
		try {
			if (ok) {
				conn.commit();
			} else {
				conn.rollback();
			}
		} finally {
			conn.close();
		}
	}
}
