/*
 * Persists systems in the sistema table and reads and writes their links to groups, users,
 * operations, exceptions and server addresses, using JDBC against PostgreSQL. Each public method
 * takes its own connection from DAOFactory, binds parameters into prepared statements, logs them
 * through JDBCLogger, and closes what it opened in a finally block. Writes that touch several
 * tables switch off auto-commit and commit once at the end. The package-private consultar(Long,
 * Connection) builds a full Sistema, with its responsible user and address list, on the caller's
 * connection, and the paged and search methods call it once per row. Group-tree questions are
 * handed to PSQLUsuarioDAO and PSQLGrupoDAO, and the block and unblock methods share one
 * update-then-check-then-insert sequence.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.ExcecaoJaCadastradaSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoAlterarSistemaSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarSistemaSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaComCodigoDuplicadoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.pojo.Excecao;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.GrupoSistema;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Sistema.EnderecoServidor;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe responsável pela persistência de sistemas no BD.
 */
public class

PSQLSistemaDAO implements SistemaDAO {

	/**
	 * Class-wide logger; most catch blocks log the exception here and then rethrow it unchanged,
	 * so callers still receive the original exception type.
	 */
	private static final Log logger = LogFactory.getLog(PSQLSistemaDAO.class);

	/**
	 * Protected constructor: code outside this package and its subclasses cannot create this DAO
	 * directly.
	 */
	protected PSQLSistemaDAO() {
		super();
	}

	/**
	 * Consulta sistema
	 *
	 * @param codigo
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	Sistema consultar(Long codigo, Connection conn) throws Exception {
		// Runs on the caller's connection and leaves it open; only the statement and result set
		// are closed here. It returns null when no row has this code, and in that case the address
		// query is skipped.
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			sql = conn.prepareStatement("select nomeSistema,descrSistema,siglaSistema,indicativoAcessoPublico," +
					"indicativoauditoria,indicativotimoneiro,responsavel,textoresponsavel,ativo from sistema where codSistema=?");
			sql.setLong(1, codigo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			Sistema sistema = null;

			// Only the first row is read, so any further rows with the same code would be ignored.
			if (rs.next()) {
				sistema = new Sistema();
				sistema.setCodSistema(codigo);
				sistema.setNome(rs.getString("nomeSistema"));
				sistema.setDescricao(rs.getString("descrSistema"));
				sistema.setSigla(rs.getString("siglaSistema"));
				sistema.setAcessoPublico(rs.getBoolean("indicativoAcessoPublico"));
				sistema.setAuditoria(rs.getBoolean("indicativoauditoria"));
				sistema.setTimoneiro(rs.getBoolean("indicativotimoneiro"));
				sistema.setAtivo(rs.getBoolean("ativo"));
				// getLong gives 0 for a SQL NULL, so the user lookup runs only for positive codes
				// and the responsible is left unset otherwise.
				long codRes = rs.getLong("responsavel");
				if (codRes > 0) {
					// The user lookup reuses the same connection instead of opening another one.
					PSQLUsuarioDAO usuarioB = new PSQLUsuarioDAO();
					Usuario u = usuarioB.obter(codRes, conn);
					sistema.setResponsavel(u);
				}
				sistema.setTextoResponsavel(rs.getString("textoresponsavel"));
			}

			// Obtem a lista de endereços do Sistema
			if (sistema != null) {

				// Addresses come from a second query keyed by the same system code.
				sql = conn.prepareStatement("select codservidor,urlservidor from enderecoservidor where codsistema=?");
				sql.setLong(1, codigo);
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);

				// c stays null when the system has no addresses, so callers get null from
				// getEnderecos rather than an empty collection.
				Collection<EnderecoServidor> c = null;
				if (rs.next()) {
					c = new ArrayList<EnderecoServidor>();
					do {
						// EnderecoServidor is an inner class of Sistema, so each instance is
						// created through the owning sistema object.
						EnderecoServidor url = sistema.new EnderecoServidor();
						url.setCodServidor(rs.getInt("codservidor"));
						url.setUrlServidor(rs.getString("urlservidor"));
						c.add(url);
					} while (rs.next());
				}
				sistema.setEnderecos(c);
			}

			return sistema;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
		}
	}


	@Override
	public void bloquearGrupo(GrupoSistema gs) throws Exception {
		// Marks the group's link to the system as blocked. The conditional update only changes a
		// row that is currently unblocked, so a count of 0 means either the row is already blocked
		// or it does not exist, and the follow-up select tells the two apart. Example: with no
		// link for system 5 and group 9, res is 0, the select finds nothing, and the row (true, 5,
		// 9) is inserted.
		PreparedStatement sql = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("update GrupoSistema set indicativoBloqueioGrupoSistema=? "
					+ "where codSistema=? and codGrupo=? and indicativoBloqueioGrupoSistema=?");
			// Parameter 1 is the new value and parameter 4 the required old value, which turns the
			// update into a no-op on rows that are already blocked.
			sql.setBoolean(1, true);
			sql.setLong(2, gs.getCodSistema());
			sql.setLong(3, gs.getCodGrupo());
			sql.setBoolean(4, false);

			int res = sql.executeUpdate();
			logger.debug("Resultado da query: " + res);
			JDBCLogger.logSQL(sql);

			if (res == 0) {
				//Se executou uma query mas não atualizou nenhum registro (quando a validação de update falhar)
				sql = conn.prepareStatement("select '1' from GrupoSistema where codSistema=? and codGrupo=?");
				sql.setLong(1, gs.getCodSistema());
				sql.setLong(2, gs.getCodGrupo());

				ResultSet rs = sql.executeQuery();

				if (!rs.next()) {
					//Se essa query falhar porque realmente não existe o registro, ele deve ser criado como bloqueado
					//Se falhou mas o registro realmente existe, é porque ele já está bloqueado. Nesse caso, não é necessário fazer nada.
					sql = conn.prepareStatement("insert into GrupoSistema (indicativoBloqueioGrupoSistema, codSistema, codGrupo) values (?,?,?)");
					sql.setBoolean(1, true);
					sql.setLong(2, gs.getCodSistema());
					sql.setLong(3, gs.getCodGrupo());

					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void desbloquearGrupo(GrupoSistema gs) throws Exception {
		// Mirror of bloquearGrupo with the flags swapped. The update sets false where the flag is
		// true, and a missing link is inserted unblocked, so a call that completes leaves the link
		// present and unblocked.
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("update GrupoSistema set indicativoBloqueioGrupoSistema=? "
					+ "where codSistema=? and codGrupo=? and indicativoBloqueioGrupoSistema=?");

			// New value false, and the update only matches rows whose flag is currently true.
			sql.setBoolean(1, false);
			sql.setLong(2, gs.getCodSistema());
			sql.setLong(3, gs.getCodGrupo());
			sql.setBoolean(4, true);
			int res = sql.executeUpdate();
			logger.debug("Resultado da query: " + res);
			JDBCLogger.logSQL(sql);

			if (res == 0) {
				//Se executou a query mas nenhum registro foi alterado (o registro não existe ou já está desbloqueado)
				sql = conn.prepareStatement("select '1' from GrupoSistema where codSistema=? and codGrupo=?");
				sql.setLong(1, gs.getCodSistema());
				sql.setLong(2, gs.getCodGrupo());

				ResultSet rs = sql.executeQuery();
				if (!rs.next()) {
					//Se o registro não existe, ele deve ser criado como desbloqueado.
					//Se existe, é porque já está desbloqueado. Nesse caso, não é necessário fazer nada.
					sql = conn.prepareStatement("insert into GrupoSistema (indicativoBloqueioGrupoSistema, codSistema, codGrupo) values (?,?,?)");
					sql.setBoolean(1, false);
					sql.setLong(2, gs.getCodSistema());
					sql.setLong(3, gs.getCodGrupo());

					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}

	}


	@Override
	public void desbloquearUsuario(Long codUsuario, Long codSistema) throws Exception {
		logger.debug("Desbloqueio de usuário");
		// Same three-step sequence as the group methods, applied to UsuarioSistema. Note that the
		// signature takes codUsuario first, while every statement binds codSistema first.
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn
					.prepareStatement("update UsuarioSistema set indicativoBloqueioUsuarioSistema=? "
							+ "where codSistema=? and codUsuario=? and indicativoBloqueioUsuarioSistema=?");
			sql.setBoolean(1, false);
			sql.setLong(2, codSistema);
			sql.setLong(3, codUsuario);
			sql.setBoolean(4, true);

			int res = sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			logger.debug("Resultado da query: " + res);

			// A count of 0 covers both an already unblocked row and a missing row; only the
			// missing case leads to the insert.
			if (res == 0) {
				//Se a query não atualizou nenhum registro, verifica se o registro realmente existe
				sql = conn.prepareStatement("select '1' from UsuarioSistema where codSistema=? and codUsuario=?");
				sql.setLong(1, codSistema);
				sql.setLong(2, codUsuario);

				ResultSet rs = sql.executeQuery();

				if (!rs.next()) {
					//Se a query não encontrar o registro é porque ele precisa ser inserido como desbloqueado.
					//Se ele existir, mas já estiver desbloqueado, não é necessário fazer nada.
					sql = conn.prepareStatement("insert into UsuarioSistema(indicativoBloqueioUsuarioSistema, codsistema, codusuario) values(?,?,?)");
					sql.setBoolean(1, false);
					sql.setLong(2, codSistema);
					sql.setLong(3, codUsuario);

					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void bloquearUsuario(Long codUsuario, Long codSistema) throws Exception {
		// Blocks the user in the system with the same update, check and insert steps. A user with
		// no UsuarioSistema row gets one created already blocked.
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("update UsuarioSistema set indicativoBloqueioUsuarioSistema=? "
					+ "where codSistema=? and codUsuario=? and indicativoBloqueioUsuarioSistema=?");
			sql.setBoolean(1, true);
			sql.setLong(2, codSistema);
			sql.setLong(3, codUsuario);
			sql.setBoolean(4, false);

			int res = sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			logger.debug("Resultado da query: " + res);

			// Zero rows updated means the row is either already blocked or absent; the select
			// below decides whether an insert is needed.
			if (res == 0) {

				sql = conn.prepareStatement("select '1' from UsuarioSistema where codSistema=? and codUsuario=?");
				sql.setLong(1, codSistema);
				sql.setLong(2, codUsuario);

				ResultSet rs = sql.executeQuery();

				if (!rs.next()) {

					sql = conn.prepareStatement("insert into UsuarioSistema(indicativoBloqueioUsuarioSistema,codsistema,codusuario) values(?,?,?)");
					sql.setBoolean(1, true);
					sql.setLong(2, codSistema);
					sql.setLong(3, codUsuario);

					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public Collection<Operacao> getOperacoesSistemas(Long codSistema) throws Exception {
		// Operations of the system, sorted by name. An empty collection comes back when the system
		// has none.
		Collection<Operacao> c = new ArrayList<Operacao>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select TipoOperacao, nomeOperacao from operacaoSistema where codSistema=? order by nomeoperacao");
			sql.setLong(1, codSistema);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Operacao o = new Operacao();
				o.setNome(rs.getString("nomeOperacao"));
				// Only the first character of TipoOperacao is kept as the operation type, matching
				// how incluirOperacao and excluirOperacao write it with Character.toString.
				o.setTipo(rs.getString("TipoOperacao").charAt(0));
				o.setCodSistema(codSistema);

				c.add(o);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Usuario> getUsuariosBloqueados(Long codSistema) throws Exception {
		// Joins usuariosistema with usuario and returns active users whose link to this system has
		// the block flag set. Only code, name and CPF are filled in, sorted by name.
		Collection<Usuario> c = new ArrayList<Usuario>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select s.codUsuario,s.nomeUsuario,s.cpfUsuario from usuariosistema us,usuario s "
					+ "where us.codSistema=? and us.codUsuario=s.codUsuario and us.indicativoBloqueioUsuarioSistema=? and s.indicativoUsuarioAtivo=? "
					+ "order by s.nomeUsuario");
			sql.setLong(1, codSistema);
			// Parameter 2 selects blocked links and parameter 3 keeps only active users.
			sql.setBoolean(2, true);
			sql.setBoolean(3, true);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Usuario user = new Usuario();
				user.setCodUsuario(rs.getLong("codUsuario"));
				user.setNome(rs.getString("nomeUsuario"));
				user.setCpf(rs.getString("cpfUsuario"));
				c.add(user);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Usuario> getUsuariosAutorizados(Long codSistema) throws Exception {
		// Users reach the system through group membership, along the chain usuario, usuariogrupo,
		// grupo, gruposistema, sistema. distinct turns a user in several of the system's groups
		// into one row. Only the user's active flag filters; neither the group-system nor the
		// user-system block flag is checked.
		Collection<Usuario> c = new ArrayList<Usuario>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder();
			// Tables here are qualified with the sentinela schema, unlike the other queries in
			// this class, which use unqualified names.
			query.append("select distinct u.codusuario, u.nomeusuario, u.loginusuario, ")
					.append("u.emailusuario, u.datacadastrousuario, u.indicativousuarioativo, u.indicativobloqueio ")
					.append("from sentinela.usuario u, sentinela.usuariogrupo ug, sentinela.grupo g, ")
					.append("sentinela.gruposistema gs, sentinela.sistema s ")
					.append("where u.codusuario = ug.codusuario and ug.codgrupo = g.codgrupo and ")
					.append("g.codgrupo = gs.codgrupo and gs.codsistema = s.codsistema and ")
					.append("s.codsistema = ? and u.indicativousuarioativo = ? order by nomeusuario ");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);
			sql.setBoolean(2, true);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Usuario user = new Usuario();
				user.setCodUsuario(rs.getLong("codusuario"));
				user.setNome(rs.getString("nomeusuario"));
				user.setLogin(rs.getString("loginusuario"));
				user.setEmail(rs.getString("emailusuario"));
				// The registration date is read as a Timestamp, so the time of day is kept.
				user.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
				user.setAtivo(rs.getBoolean("indicativousuarioativo"));
				user.setBloqueado(rs.getBoolean("indicativobloqueio"));

				c.add(user);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Usuario> getUsuariosNaoBloqueados(Long codSistema) throws Exception {
		Collection<Usuario> c = new ArrayList<Usuario>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// The active and block flags are compared with the literal '1' rather than with bound
			// booleans. codSistema fills two placeholders: one for the exclusion subquery and one
			// for the group subquery.
			sql = conn.prepareStatement("select distinct u.codusuario, u.nomeusuario, u.cpfusuario from usuario u, usuariogrupo ug "
					+ "where u.codusuario=ug.codusuario and u.indicativousuarioativo='1' and u.codusuario not in "
					+ "(select codusuario from usuariosistema where codsistema = ? and indicativobloqueiousuariosistema = '1') "
					+ "and ug.codgrupo in (select codgrupo from gruposistema where codsistema =?) order by u.nomeusuario");
			//Seleciona todos os usuários que não estão bloqueados para o sistema, que são ativos e que participam
			//de pelo menos um grupo do sistema
			sql.setLong(1, codSistema);
			// Second placeholder, in the subquery that restricts users to groups linked to this
			// system.
			sql.setLong(2, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Usuario user = new Usuario();
				user.setCodUsuario(rs.getLong("codUsuario"));
				user.setNome(rs.getString("nomeUsuario"));
				user.setCpf(rs.getString("cpfUsuario"));
				c.add(user);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Grupo> getGruposBloqueados(Long codSistema) throws Exception {
		// Groups linked to the system where the link is flagged blocked and the group itself is
		// active, sorted by name.
		Collection<Grupo> c = new ArrayList<Grupo>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select gs.codgrupo,gs.codsistema,g.nomegrupo,g.descrgrupo from gruposistema gs,grupo g "
					+ "where gs.codSistema=? and gs.codGrupo=g.codGrupo and gs.indicativoBloqueioGrupoSistema=? and g.ativo=? "
					+ "order by g.nomegrupo");
			sql.setLong(1, codSistema);
			sql.setBoolean(2, true);
			sql.setBoolean(3, true);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				// codsistema is selected but not read, and each Grupo gets only code, name and
				// description.
				Grupo grupo = new Grupo(rs.getLong("codgrupo"), rs.getString("nomegrupo"));
				grupo.setDescricao(rs.getString("descrgrupo"));
				c.add(grupo);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Grupo> getGruposNaoBloqueados(Long codSistema) throws Exception {
		// Same SQL as getGruposBloqueados with parameter 2 set to false, giving active groups
		// whose link is not blocked. A group with no gruposistema row appears in neither list.
		Collection<Grupo> c = new ArrayList<Grupo>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select gs.codgrupo,gs.codsistema,g.nomegrupo,g.descrgrupo from gruposistema gs,grupo g "
					+ "where gs.codSistema=? and gs.codGrupo=g.codGrupo and gs.indicativoBloqueioGrupoSistema=? and g.ativo=? "
					+ "order by g.nomegrupo");

			sql.setLong(1, codSistema);
			sql.setBoolean(2, false);
			sql.setBoolean(3, true);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Grupo grupo = new Grupo(rs.getLong("codgrupo"), rs.getString("nomegrupo"));
				grupo.setDescricao(rs.getString("descrgrupo"));
				c.add(grupo);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Grupo> getGruposVinculados(Long codSistema, Long codUsuario, Long[] grupos) throws Exception {

		// Intersects the system's active groups with the user's group hierarchy. It loads every
		// active group linked to the system, asks PSQLUsuarioDAO for the groups of the user and
		// their descendants starting from grupos, subtracts to find system groups outside that
		// tree, and removes those from the system list. Example: system groups {A,B,C} and user
		// tree {B,C,D} give a removal set of {A} and the result {B,C}.
		Collection<Grupo> colGruposSistema = new ArrayList<Grupo>();
		Collection<Grupo> colGruposUsuario = new ArrayList<Grupo>();
		Collection<Grupo> colGruposRemover = new ArrayList<Grupo>();

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			PSQLUsuarioDAO usuarioDao = new PSQLUsuarioDAO();
			PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

			//Lista de grupos ativos que estao dentro do sistema
			sql = conn.prepareStatement(" select gs.codgrupo "
					+ "from gruposistema gs inner join grupo g on gs.codGrupo=g.codGrupo "
					+ "where gs.codSistema=? and g.ativo=? order by g.nomegrupo");

			sql.setLong(1, codSistema);
			sql.setBoolean(2, true);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				// Each code becomes a full Grupo through a separate PSQLGrupoDAO lookup, one call
				// per row.
				colGruposSistema.add(grupoDao.obter(rs.getLong("codgrupo")));
			}

			// Mantem a lista de todos os grupos do usuario ou dos filhos dele
			colGruposUsuario = usuarioDao.getHierarquiaGruposUsuario(codUsuario, grupos, true);

			logger.info("Grupos Sistema = " + colGruposSistema.size() + "\nGrupos " +
					"Usuario = " + colGruposUsuario.size());

			// Remove da lista de todos os grupos do sistema os grupos do usuario ou dos filhos desses.
			// Resultado: Mantem a lista de todos os grupos do sistema que nao sao do usuario nem dos filhos desses
			if (colGruposUsuario != null && colGruposSistema != null) {
				// CollectionUtils.subtract returns a new collection and leaves both inputs
				// unchanged. Matching uses Grupo.equals, as does removeAll below.
				colGruposRemover = (Collection<Grupo>) CollectionUtils.subtract(colGruposSistema, colGruposUsuario);
			}

			// Remove da lista de todos os grupos que estao no sistema os grupos que nao sao do usuario nem dos
			// filhos desses.
			// Resultado: Mantem a lista de grupos do usuario ou dos filhos desses, que estao no sistema.
			colGruposSistema.removeAll(colGruposRemover);

			logger.info("Grupos Remover = " + colGruposRemover.size() + "\nGrupos " +
					"Sistema Final= " + colGruposSistema.size());

		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}

		return colGruposSistema;
	}


	@Override
	public Collection<Grupo> getGruposNaoVinculadosSemModelo(Long codSistema, Long codUsuario) throws Exception {
		// Delegates with semModelo true, so groups flagged grupomodelo are left out.
		return getGruposNaoVinculados(codSistema, codUsuario, true);
	}


	@Override
	public Collection<Grupo> getGruposNaoVinculados(Long codSistema, Long codUsuario) throws Exception {
		// Delegates with semModelo false, so model groups are kept.
		return getGruposNaoVinculados(codSistema, codUsuario, false);
	}


	/**
	 * Método auxiliar para a getGruposNaoVinculados de modo que um parâmetro, semModelo, possa regular se os grupos modelo devem ser excluídos da consulta.
	 */
	private Collection<Grupo> getGruposNaoVinculados(Long codSistema, Long codUsuario, boolean semModelo) throws Exception {
		// Finds active groups that the user belongs to and that are not yet linked to the system,
		// optionally without model groups. Their codes then go to
		// PSQLUsuarioDAO.getGruposNaoVinculadosManutencaoSemModelo for expansion. An empty
		// collection is returned when the first query finds no group.
		Collection<Grupo> c = new ArrayList<Grupo>();
		Collection<Grupo> colArvore = new ArrayList<Grupo>();
		PSQLUsuarioDAO usuarioDao = new PSQLUsuarioDAO();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder query = new StringBuilder("select codgrupo,nomegrupo,descrgrupo from grupo " +
					"where ativo=? and ");
			// This extra predicate moves every later placeholder up by one, which is why the
			// bindings below have two branches.
			if (semModelo) {
				query.append("grupomodelo=? and ");
			}
			query.append("codGrupo not in(select codGrupo from gruposistema where codsistema=? ) " +
											"and codGrupo in(select g.codGrupo from usuariogrupo ug, grupo g where g.codGrupo=ug.codGrupo and codUsuario=?) " +
											"order by nomegrupo");

			// A scroll-insensitive cursor is requested so it can jump to the last row to size the
			// array and then back to the first.
			sql = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			sql.setBoolean(1, true);
			if (semModelo) {
				sql.setBoolean(2, false);
				sql.setLong(3, codSistema);
				sql.setLong(4, codUsuario);
			} else {
				sql.setLong(2, codSistema);
				sql.setLong(3, codUsuario);
			}

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// After last(), getRow gives the row count. On an empty result there is no current
			// row, so getRow returns 0 and the array is empty.
			rs.last();

			Long[] grupos = new Long[rs.getRow()];

			int i = 0;
			// first() reads row 1 and the loop goes on from row 2. Example: three rows fill
			// grupos[0] to grupos[2] and leave i at 3.
			if (rs.first()) {
				grupos[i++] = rs.getLong("codgrupo");
			}

			while (rs.next()) {
				grupos[i++] = rs.getLong("codgrupo");
			}

			// i is nonzero only when at least one row was read, so the delegate is called only
			// with a non-empty array.
			if (i != 0) {
				colArvore = usuarioDao.getGruposNaoVinculadosManutencaoSemModelo(codUsuario, codUsuario, grupos);
				c.addAll(colArvore);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Grupo> getGruposNaoVinculados(Long codUsuario, Long[] grupos, Collection<Grupo> colGruposVinculados, HashMap<Dominios.ParamConsultaEnum, Collection<String>> paramPesquisa)
			throws Exception {

		// Fetches the user's group hierarchy filtered by paramPesquisa, then removes the already
		// linked groups given by the caller. The collection from the user DAO is modified in place
		// and returned, and removal depends on Grupo.equals.
		PSQLUsuarioDAO usuarioDao = new PSQLUsuarioDAO();
		Collection<Grupo> col = usuarioDao.getHierarquiaGruposUsuarioComPesquisa(codUsuario, grupos, true, paramPesquisa);
		col.removeAll(colGruposVinculados);

		return col;
	}


	/**
	 * Método usado para desvincular um grupo de um sistema.
	 *
	 * @param grupoSistema
	 * @return
	 * @throws Exception
	 * @deprecated Talvez seja necessário revisar esse método em relação aos Logs da tabela log_grupo_sistema.
	 */
	@Override
	@Deprecated
	public Boolean desvincularGrupo(GrupoSistema grupoSistema, Long codAutor) throws Exception {
		// Removes the link in one transaction. The group's function grants in the system are
		// deleted first, then the gruposistema row, and then an audit row with acesso false is
		// written. Deleting funcaogruposistema before gruposistema stops grants from outliving the
		// link, and a failure in any step triggers the rollback.
		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from funcaogruposistema where codsistema=? and codgrupo=?");
			ps.setLong(1, grupoSistema.getCodSistema());
			ps.setLong(2, grupoSistema.getCodGrupo());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			ps = conn.prepareStatement("delete from gruposistema where codsistema=? and codgrupo=?");
			ps.setLong(1, grupoSistema.getCodSistema());
			ps.setLong(2, grupoSistema.getCodGrupo());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			ps = conn.prepareStatement("insert into log_grupo_sistema(codgrupo,codsistema,datahora,acesso,autor) values(?,?,?,?,?)");
			ps.setLong(1, grupoSistema.getCodGrupo());
			ps.setLong(2, grupoSistema.getCodSistema());
			// The audit timestamp comes from the application's clock, not the database's.
			ps.setTimestamp(3, new Timestamp((new Date()).getTime()));
			ps.setBoolean(4, false);
			ps.setLong(5, codAutor);
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}

		// True is returned on every completed call; failures reach the caller only as exceptions.
		return true;
	}


	/**
	 * Método usado para vincular um grupo a um sistema.
	 *
	 * @param grupoSistema
	 * @return
	 * @throws Exception
	 * @deprecated Talvez seja necessário revisar esse método em relação aos Logs da tabela log_grupo_sistema.
	 */
	@Override
	@Deprecated
	public Boolean vincularGrupo(GrupoSistema grupoSistema, Long codAutor) throws Exception {
		// Inserts an unblocked gruposistema row and an audit row with acesso true, and commits
		// both together. A zero insert count throws FalhaAoCadastrarGrupoSentinelaException before
		// the audit row is written.
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement("insert into gruposistema(codsistema,codgrupo,indicativobloqueiogruposistema) values(?,?,?)");
			ps.setLong(1, grupoSistema.getCodSistema());
			ps.setLong(2, grupoSistema.getCodGrupo());
			ps.setBoolean(3, false);

			int result = ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			if (result == 0) throw new FalhaAoCadastrarGrupoSentinelaException();

			ps = conn.prepareStatement("insert into log_grupo_sistema(codgrupo,codsistema,datahora,acesso,autor) values(?,?,?,?,?)");
			ps.setLong(1, grupoSistema.getCodGrupo());
			ps.setLong(2, grupoSistema.getCodSistema());
			ps.setTimestamp(3, new Timestamp((new Date()).getTime()));
			ps.setBoolean(4, true);
			ps.setLong(5, codAutor);
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			conn.commit();
		} finally {
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}

		return true;
	}


	@Override
	synchronized
	public void incluir(Sistema sistema) throws Exception {
		// Synchronized on this instance, so two incluir calls on the same DAO cannot interleave
		// their insert and lookup. The insert is committed on its own. A select on the same values
		// then recovers the generated codsistema into the argument, taking the first match; if
		// nothing matches, the code is left unchanged.
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			conn.setAutoCommit(false);
			sql = conn.prepareStatement("insert into sistema(siglaSistema,nomeSistema,descrSistema,indicativoacessopublico,responsavel,textoresponsavel,indicativotimoneiro) values(?,?,?,?,?,?,?)");
			sql.setString(1, sistema.getSigla());
			sql.setString(2, sistema.getNome());
			sql.setString(3, sistema.getDescricao());
			sql.setBoolean(4, sistema.getAcessoPublico());
			Usuario u = sistema.getResponsavel();
			// A responsible user that is missing or has a non-positive code is stored as SQL NULL.
			if (u != null && u.getCodUsuario() > 0) {
				sql.setLong(5, u.getCodUsuario());
			} else {
				sql.setNull(5, java.sql.Types.INTEGER);
			}
			sql.setString(6, sistema.getTextoResponsavel());
			sql.setBoolean(7, sistema.getTimoneiro());

			int result = sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			if (result == 0) throw new FalhaAoCadastrarSistemaSentinelaException();

			// The commit happens before the lookup, so a failure in the select cannot undo the
			// inserted row.
			conn.commit();

			sql.close();
			// IS NOT DISTINCT FROM treats NULL as equal to NULL, so a system without a description
			// or responsible is still found; a plain = would never match NULL.
			sql = conn.prepareStatement("select codsistema from sistema where siglasistema=? and nomeSistema=? "
					+ "and descrSistema is not distinct from ? and indicativoacessopublico=? and responsavel is not distinct from ? ");

			sql.setString(1, sistema.getSigla());
			sql.setString(2, sistema.getNome());
			sql.setString(3, sistema.getDescricao());
			sql.setBoolean(4, sistema.getAcessoPublico());
			if (u != null && u.getCodUsuario() > 0) {
				sql.setLong(5, u.getCodUsuario());
			} else {
				sql.setNull(5, java.sql.Types.INTEGER);
			}

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			if (rs.next()) {
				sistema.setCodSistema(rs.getLong("codsistema"));
			}

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void alterar(Sistema alterado) throws Exception {
		// Overwrites acronym, name, description, public-access flag, responsible, responsible text
		// and timoneiro flag of the row with this code, in one transaction. The auditoria and
		// ativo columns are left as they are. Zero rows updated throws
		// FalhaAoAlterarSistemaSentinelaException, and the catch rolls back.
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			sql = conn
					.prepareStatement("update sistema set\tsiglaSistema=?,nomeSistema=?,descrSistema=?,indicativoacessopublico=?,responsavel=?,textoresponsavel=?,indicativotimoneiro=? where codSistema=?");
			sql.setString(1, alterado.getSigla());
			sql.setString(2, alterado.getNome());
			sql.setString(3, alterado.getDescricao());
			sql.setBoolean(4, alterado.getAcessoPublico());
			Usuario u = alterado.getResponsavel();
			if (u != null && u.getCodUsuario() > 0) {
				sql.setLong(5, u.getCodUsuario());
			} else {
				sql.setNull(5, java.sql.Types.INTEGER);
			}

			sql.setString(6, alterado.getTextoResponsavel());
			sql.setBoolean(7, alterado.getTimoneiro());
			sql.setLong(8, alterado.getCodSistema());

			// Logged before execution, so the statement reaches the log even when the update
			// fails.
			JDBCLogger.logSQL(sql);
			if (sql.executeUpdate() == 0) throw new FalhaAoAlterarSistemaSentinelaException();

			conn.commit();

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	@Deprecated
	public Sistema consultar(Long codigo) throws Exception {
		// Opens a connection, delegates to consultar(Long, Connection) and closes it afterwards.
		// It returns null for an unknown code and does not filter on the ativo flag.
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			return consultar(codigo, conn);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
	}

	@Override
	public Sistema obter(Long codSistema) throws Exception {
		// Looks the system up through listar with a probe that carries the code. More than one
		// match throws SistemaComCodigoDuplicadoSentinelaException and no match returns null.
		if (codSistema == null)
			throw new SistemaNuloSentinelaException();

		Collection<Sistema> sistemas = listar(new Sistema(codSistema));
		if (sistemas.size() > 1)
			throw new SistemaComCodigoDuplicadoSentinelaException();

		if (sistemas.size() == 1) {
			// The loop returns on its first pass, yielding the single element.
			for (Iterator<Sistema> iterator = sistemas.iterator(); iterator.hasNext(); ) {
				Sistema sis = iterator.next();
				return sis;
			}
		}

		return null;
	}


	@Override
	public Sistema obterPorNomeExato(String nome) throws Exception {
		// Exact match on nomesistema among active systems. When names repeat only the first row is
		// used, and null comes back when nothing matches.
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		Sistema sistema = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select * from sistema where nomesistema = ? and ativo = ?");
			sql.setString(1, nome);
			sql.setBoolean(2, Boolean.TRUE);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			if (rs.next()) {
				sistema = new Sistema();
				sistema.setCodSistema(rs.getLong("codsistema"));
				sistema.setSigla(rs.getString("siglasistema"));
				sistema.setNome(rs.getString("nomesistema"));
				sistema.setDescricao(rs.getString("descrsistema"));
				// auditoria is set here from tipoauditoria and overwritten below from
				// indicativoauditoria, so callers see the later value.
				sistema.setAuditoria(rs.getBoolean("tipoauditoria"));

				// The responsible user comes from the factory's user DAO in a separate call; a
				// NULL responsavel is read as 0 and passed on as 0.
				Usuario user = DAOFactory.getDAOFactory().getUsuarioDAO().obter(rs.getLong("responsavel"));
				sistema.setResponsavel(user);
				sistema.setTextoResponsavel(rs.getString("textoresponsavel"));
				sistema.setAcessoPublico(rs.getBoolean("indicativoacessopublico"));
				sistema.setAuditoria(rs.getBoolean("indicativoauditoria"));
				sistema.setTimoneiro(rs.getBoolean("indicativotimoneiro"));
				sistema.setAtivo(rs.getBoolean("ativo"));
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return sistema;
	}


	@Override
	public Boolean excluir(Sistema sistema) throws Exception {
		// Soft delete: the row stays and ativo becomes false. Listings that filter on ativo=true
		// stop returning the system, while consultar and existeSistema still find it by code. True
		// is returned even when no row matched.
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			sql = conn.prepareStatement("update sistema set ativo=? where codSistema=?");
			sql.setBoolean(1, false);
			sql.setLong(2, sistema.getCodSistema());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return true;
	}


	public Collection<Sistema> listar(Sistema sistema) throws Exception {
		// Query by example. Each probe field is bound twice, once for the 'is null' test and once
		// for the comparison, so an absent field turns its condition off and a set field requires
		// equality. A null probe is replaced by a new Sistema. Example: a probe with only sigla
		// set binds parameters 3 and 4 to it and NULL to the other eighteen, giving every system
		// with that acronym.
		Collection<Sistema> resultado = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		if (sistema == null)
			sistema = new Sistema();

		StringBuilder listarSistemas = new StringBuilder();
		listarSistemas.append("select codsistema, siglasistema, nomesistema, descrsistema, ")
				.append("responsavel, textoresponsavel, indicativoacessopublico, indicativoauditoria, ")
				.append("indicativotimoneiro, ativo from sistema where")
				.append("((? is null) or (codsistema = ?)) ")
				.append("and ((? is null) or (siglasistema= ?)) ")
				.append("and ((? is null) or (nomesistema = ?)) ")
				.append("and ((? is null) or (descrsistema = ?)) ")
				.append("and ((? is null) or (responsavel = ?)) ")
				.append("and ((? is null) or (textoresponsavel = ?)) ")
				.append("and ((? is null) or (indicativoacessopublico = ?)) ")
				.append("and ((? is null) or (indicativoauditoria = ?)) ")
				.append("and ((? is null) or (indicativotimoneiro = ?)) ")
				.append("and ((? is null) or (ativo = ?));");


		try {

			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(listarSistemas.toString());

			if (sistema.getCodSistema() == null) {
				sql.setNull(1, java.sql.Types.INTEGER);
				sql.setNull(2, java.sql.Types.INTEGER);
			} else {
				sql.setLong(1, sistema.getCodSistema());
				sql.setLong(2, sistema.getCodSistema());
			}
			// StringUtils.isEmpty counts both null and "" as absent, so an empty string never
			// filters.
			if (StringUtils.isEmpty(sistema.getSigla())) {
				sql.setNull(3, java.sql.Types.VARCHAR);
				sql.setNull(4, java.sql.Types.VARCHAR);
			} else {
				sql.setString(3, sistema.getSigla());
				sql.setString(4, sistema.getSigla());
			}
			if (StringUtils.isEmpty(sistema.getNome())) {
				sql.setNull(5, java.sql.Types.VARCHAR);
				sql.setNull(6, java.sql.Types.VARCHAR);
			} else {
				sql.setString(5, sistema.getNome());
				sql.setString(6, sistema.getNome());
			}
			if (StringUtils.isEmpty(sistema.getDescricao())) {
				sql.setNull(7, java.sql.Types.VARCHAR);
				sql.setNull(8, java.sql.Types.VARCHAR);
			} else {
				sql.setString(7, sistema.getDescricao());
				sql.setString(8, sistema.getDescricao());
			}
			// The responsible filter is off when either the user or its code is null.
			if (sistema.getResponsavel() == null || sistema.getResponsavel().getCodUsuario() == null) {
				sql.setNull(9, java.sql.Types.INTEGER);
				sql.setNull(10, java.sql.Types.INTEGER);
			} else {
				sql.setLong(9, sistema.getResponsavel().getCodUsuario());
				sql.setLong(10, sistema.getResponsavel().getCodUsuario());
			}
			if (StringUtils.isEmpty(sistema.getTextoResponsavel())) {
				sql.setNull(11, java.sql.Types.VARCHAR);
				sql.setNull(12, java.sql.Types.VARCHAR);
			} else {
				sql.setString(11, sistema.getTextoResponsavel());
				sql.setString(12, sistema.getTextoResponsavel());
			}
			// The Boolean filters tell null (ignored) apart from false (requires false).
			if (sistema.getAcessoPublico() == null) {
				sql.setNull(13, java.sql.Types.BOOLEAN);
				sql.setNull(14, java.sql.Types.BOOLEAN);
			} else {
				sql.setBoolean(13, sistema.getAcessoPublico());
				sql.setBoolean(14, sistema.getAcessoPublico());
			}
			if (sistema.getAuditoria() == null) {
				sql.setNull(15, java.sql.Types.BOOLEAN);
				sql.setNull(16, java.sql.Types.BOOLEAN);
			} else {
				sql.setBoolean(15, sistema.getAuditoria());
				sql.setBoolean(16, sistema.getAuditoria());
			}
			if (sistema.getTimoneiro() == null) {
				sql.setNull(17, java.sql.Types.BOOLEAN);
				sql.setNull(18, java.sql.Types.BOOLEAN);
			} else {
				sql.setBoolean(17, sistema.getTimoneiro());
				sql.setBoolean(18, sistema.getTimoneiro());
			}
			if (sistema.getAtivo() == null) {
				sql.setNull(19, java.sql.Types.BOOLEAN);
				sql.setNull(20, java.sql.Types.BOOLEAN);
			} else {
				sql.setBoolean(19, sistema.getAtivo());
				sql.setBoolean(20, sistema.getAtivo());
			}


			JDBCLogger.logSQL(sql);
			rs = sql.executeQuery();

			while (rs.next()) {
				Sistema s = new Sistema();
				s.setCodSistema(rs.getLong("codsistema"));
				s.setSigla(rs.getString("siglasistema"));
				s.setNome(rs.getString("nomesistema"));
				s.setDescricao(rs.getString("descrsistema"));
				// One extra user lookup per row; a NULL responsavel arrives as 0.
				Usuario u = DAOFactory.getDAOFactory().getUsuarioDAO().obter(rs.getLong("responsavel"));
				s.setResponsavel(u);
				s.setTextoResponsavel(rs.getString("textoresponsavel"));
				s.setAcessoPublico(rs.getBoolean("indicativoacessopublico"));
				s.setAuditoria(rs.getBoolean("indicativoauditoria"));
				s.setTimoneiro(rs.getBoolean("indicativotimoneiro"));
				s.setAtivo(rs.getBoolean("ativo"));

				resultado.add(s);
			}
		} catch (Exception e) {
			// This method reports errors with printStackTrace instead of the class logger, then
			// rethrows.
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}

		return resultado;
	}


	@Override
	public Collection<Sistema> listarByGrupos(Long grupos[], Boolean includeSentinela) throws Exception {
		// Active systems linked to any of the given groups, with only code, name and acronym. A
		// null or empty array returns an empty list without touching the database. When
		// includeSentinela is false, the host system whose code comes from the SistemaHospedeiro
		// parameters is left out.
		Collection<Sistema> c = new ArrayList<Sistema>();

		if (grupos == null || grupos.length == 0)
			return c;

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			// The group codes go into the IN list as text rather than as bound parameters, so the
			// statement keeps only one or two placeholders.
			StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);

			StringBuilder query = new StringBuilder("select distinct ");
			query.append("s.codSistema, s.nomeSistema, s.siglaSistema ")
					.append("from sistema s,gruposistema gs ")
					.append("where s.codSistema = gs.codSistema ")
					.append("and s.ativo = ? and gs.codGrupo in (")
					.append(strGrupos.toString())
					.append(")");
			// includeSentinela is unboxed here, so it must not be null.
			if(!includeSentinela){
				query.append("and s.codsistema <> ? ");
			}
			query.append("order by s.nomeSistema");

			sql = conn.prepareStatement(query.toString());

			sql.setBoolean(1, true);
			if(!includeSentinela){
				// Parameter 2 exists only when the exclusion clause was appended, which keeps the
				// indexes aligned with the SQL.
				sql.setLong(2, SistemaHospedeiro.getInstance().getParametrosSistema().getCodSistemaSentinela());
			}

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Sistema sistema = new Sistema(rs.getLong("codsistema"), rs.getString("nomeSistema"));
				sistema.setSigla(rs.getString("siglaSistema"));

				c.add(sistema);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Sistema> listar() throws Exception {
		// All active systems sorted by name, each with only code, name and acronym.
		Collection<Sistema> c = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			sql = conn
					.prepareStatement("select codSistema,nomeSistema,siglaSistema from sistema where ativo=? order by nomeSistema");

			sql.setBoolean(1, true);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Sistema sistema = new Sistema(rs.getLong("codsistema"), rs.getString("nomeSistema"));
				sistema.setSigla(rs.getString("siglaSistema"));
				c.add(sistema);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Excecao> getExcecoes(Long codSistema) throws Exception {
		// Exceptions of the system sorted by name. The name and description columns go into
		// setNomeFuncao and setDescFuncao, the same mapping the other exception methods use when
		// writing.
		Collection<Excecao> c = new ArrayList<Excecao>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			sql = conn.prepareStatement("select codexcecao,nomeexcecao,descexcecao from excecao where codsistema=? order by nomeexcecao");
			sql.setLong(1, codSistema);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				Excecao e = new Excecao();

				e.setCodExcecao(rs.getLong("codexcecao"));
				e.setCodSistema(codSistema);
				e.setNomeFuncao(rs.getString("nomeexcecao"));
				e.setDescFuncao(rs.getString("descexcecao"));

				c.add(e);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public void excluirExcecao(Excecao ex) throws Exception {
		// Deletes by both exception code and system code, so an exception with the same code in
		// another system is left alone. No error is raised when nothing matches.
		PreparedStatement sql = null;
		Connection conn = null;
		try {

			conn = DAOFactory.getDAOFactory().getConnection();

			sql = conn.prepareStatement("delete from excecao where codexcecao=? and codSistema=?");
			sql.setLong(1, ex.getCodExcecao());
			sql.setLong(2, ex.getCodSistema());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void alterarExcecao(Excecao ex) throws Exception {
		// Updates name and description of the exception matched by exception and system code. A
		// missing row changes nothing, and unlike incluirExcecao no duplicate-name check is made.
		PreparedStatement sql = null;
		Connection conn = null;
		try {

			conn = DAOFactory.getDAOFactory().getConnection();

			sql = conn.prepareStatement("update excecao set nomeexcecao=?,descexcecao=? where codexcecao=? and codSistema=?");
			sql.setString(1, ex.getNomeFuncao());
			sql.setString(2, ex.getDescFuncao());
			sql.setLong(3, ex.getCodExcecao());
			sql.setLong(4, ex.getCodSistema());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void incluirExcecao(Excecao ex) throws Exception {
		// Looks for an exception with the same name in the system and throws
		// ExcecaoJaCadastradaSentinelaException if one exists; otherwise it inserts and leaves
		// codexcecao to the database.
		PreparedStatement sqlCon = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			sqlCon = conn.prepareStatement("select codexcecao from excecao where codSistema=? and nomeexcecao=?");
			sqlCon.setLong(1, ex.getCodSistema());
			sqlCon.setString(2, ex.getNomeFuncao());

			rs = sqlCon.executeQuery();

			JDBCLogger.logSQL(sqlCon);


			if (rs.next())
				throw new ExcecaoJaCadastradaSentinelaException();

			// The check statement is closed here because the finally block closes only sql, rs and
			// conn.
			sqlCon.close();

			sql = conn.prepareStatement("insert into excecao (codsistema,nomeexcecao,descexcecao) values(?,?,?)");
			sql.setLong(1, ex.getCodSistema());
			sql.setString(2, ex.getNomeFuncao());
			sql.setString(3, ex.getDescFuncao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void excluirOperacao(Operacao o) throws Exception {
		// Deletes the operation type from operacaoSistema, then lets PSQLFuncaoDAO and
		// PSQLGrupoDAO remove their references on the same connection. Auto-commit is off, so all
		// three deletes take effect together at the commit. Rows match on system and type only,
		// not on the operation name.
		PreparedStatement sql = null;
		Connection conn = null;
		try {

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			sql = conn.prepareStatement("delete from operacaoSistema where codsistema=? and tipoOperacao=? ");
			sql.setLong(1, o.getCodSistema());
			sql.setString(2, Character.toString(o.getTipo()));
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			FuncaoDAO bf = new PSQLFuncaoDAO();

			bf.excluirOperacao(o, conn);

			PSQLGrupoDAO bg = new PSQLGrupoDAO();

			bg.excluirOperacao(o, conn);
			conn.commit();
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void incluirOperacao(Operacao o) throws Exception {
		// The type char is stored as a one-character string, the reverse of the charAt(0) read in
		// getOperacoesSistemas.
		PreparedStatement sql = null;
		Connection conn = null;
		try {

			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("insert into operacaoSistema(codsistema,tipoOperacao,nomeOperacao) values(?,?,?)");

			sql.setLong(1, o.getCodSistema());
			sql.setString(2, Character.toString(o.getTipo()));
			sql.setString(3, o.getNome());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public Collection<Sistema> listarPaginado(Integer numPagina, String nome, String descricao) throws Exception {

		// Page size comes from Constants.QUANTIDADE_REGISTROS_GRID and page numbers start at 1.
		// Example: with a page size of 10, page 3 gives limit 10 offset 20.
		int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;

		Collection<Sistema> c = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			// Only the codes on the page are selected; each one is then expanded by consultar on
			// this same open connection.
			StringBuilder sb = new StringBuilder("select codsistema from sistema where ativo=? ");
			if (StringUtils.isNotEmpty(nome)) {
				sb.append(" and upper(nomesistema) like upper(?) ");
			}
			if (StringUtils.isNotEmpty(descricao)) {
				sb.append(" and upper(descrsistema) like upper(?) ");
			}
			// limit and offset are appended as literals. numPagina is unboxed, so it must not be
			// null, and page 0 would give an offset of minus one page.
			sb.append(" order by nomesistema")
					.append(" limit ").append(numFetch)
					.append(" offset ").append((numPagina - 1) * numFetch);

			sql = conn.prepareStatement(sb.toString());

			sql.setBoolean(1, true);

			// i starts at 2, after the ativo flag, and each optional filter takes the next index
			// in the order it was appended.
			int i = 2;
			if (StringUtils.isNotEmpty(nome)) {
				// The % on both sides gives a contains-match, and upper on both sides makes it
				// ignore case.
				sql.setString(i++, "%" + nome + "%");
			}
			if (StringUtils.isNotEmpty(descricao)) {
				sql.setString(i++, "%" + descricao + "%");
			}
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				c.add(consultar(rs.getLong("codsistema"), conn));
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Sistema> listarByGruposResponsavel(Integer numPagina, Long[] grupos, Long codUsuario, String nome,
														 String descricao) throws Exception {

		// Systems visible to a user: active ones linked to any of the given groups, or with the
		// user as responsible, excluding the host system, paged like listarPaginado. A null or
		// empty grupos array returns an empty list, even when the user is responsible for some
		// system.
		Collection<Sistema> c = new ArrayList<Sistema>();

		if (grupos == null || grupos.length == 0)
			return c;

		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);

		// A system matched only through responsavel pairs with every gruposistema row in the cross
		// join; distinct collapses those pairs into one.
		StringBuilder query = new StringBuilder("select distinct s.codsistema, s.nomesistema from sistema s, gruposistema gs ");
		query.append("where ( (gs.codsistema=s.codsistema and  gs.codgrupo in (").append(strGrupos.toString())
				.append(")) or s.responsavel = ?) and s.ativo = ? and s.codsistema<>? ");
		if (StringUtils.isNotEmpty(nome)) {
			query.append(" and upper(s.nomesistema) like upper(?) ");
		}
		if (StringUtils.isNotEmpty(descricao)) {
			query.append(" and upper(s.descrsistema) like upper(?) ");
		}
		query.append(" order by s.nomesistema");

		int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;
		query.append(" limit ").append(numFetch).append(" offset ").append((numPagina - 1) * numFetch);

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());

			// Bindings follow the SQL order: user, active flag, host system code, then the
			// optional filters from index 4.
			sql.setLong(1, codUsuario);
			sql.setBoolean(2, true);
			sql.setLong(3, SistemaHospedeiro.getInstance().getParametrosSistema().getCodSistemaSentinela());

			int i = 4;
			if (StringUtils.isNotEmpty(nome)) {
				sql.setString(i++, "%" + nome + "%");
			}
			if (StringUtils.isNotEmpty(descricao)) {
				sql.setString(i++, "%" + descricao + "%");
			}
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			// The check drops a system equal to the one just added, and distinct on code and name
			// already keeps the rows unique.
			long lastSistema = -1;
			while (rs.next()) {
				// Calls the public consultar, which opens its own connection for each row while
				// this one stays open.
				Sistema s = consultar(rs.getLong("codsistema"));
				if (s.getCodSistema() != lastSistema) {
					c.add(s);
					lastSistema = s.getCodSistema();
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Long contar(String nome, String descricao) throws Exception {
		// Counts active systems with the same name and description filters as listarPaginado,
		// giving the total behind its pages.
		long res = 0;
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder sb = new StringBuilder("select count(*) from sistema where ativo=?");
			if (StringUtils.isNotEmpty(nome)) {
				sb.append(" and upper(nomesistema) like upper(?) ");
			}
			if (StringUtils.isNotEmpty(descricao)) {
				sb.append(" and upper(descrsistema) like upper(?) ");
			}
			sql = conn.prepareStatement(sb.toString());

			// Here i starts at 1 and is pre-incremented, so the filters land on 2 and 3, the same
			// positions listarPaginado reaches by post-incrementing from 2.
			int i = 1;
			sql.setBoolean(i, true);
			if (StringUtils.isNotEmpty(nome)) {
				sql.setString(++i, "%" + nome + "%");
			}
			if (StringUtils.isNotEmpty(descricao)) {
				sql.setString(++i, "%" + descricao + "%");
			}
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			// count(*) always returns one row, so the result of next() is not checked.
			rs.next();
			res = rs.getLong(1);

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return res;
	}


	@Override
	public Long contarByGruposResponsavel(Long[] grupos, Long codUsuario) throws Exception {
		// Total for listarByGruposResponsavel: it counts distinct system codes under the same
		// group, responsible, active and host-exclusion conditions, without the name or
		// description filters. A null or empty grupos array gives 0.
		if (grupos == null || grupos.length == 0)
			return 0L;

		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);

		long res = 0;
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder("select count(distinct s.codsistema) from sistema s, gruposistema gs ");
			query.append("where ( (gs.codsistema=s.codsistema and  gs.codgrupo in (").append(strGrupos.toString())
					.append(")) or s.responsavel = ?) ").append("and s.ativo = ? and s.codsistema <> ? ");
			sql = conn.prepareStatement(query.toString());

			sql.setLong(1, codUsuario);
			sql.setBoolean(2, true);
			sql.setLong(3, SistemaHospedeiro.getInstance().getParametrosSistema().getCodSistemaSentinela());

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			rs.next();
			res = rs.getLong(1);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return res;
	}


	@Override
	@Deprecated
	public Collection<Sistema> listarByUsuario(Long codUsuario) throws Exception {

		// Active systems reached through the user's direct group memberships. There is no
		// distinct, so a system linked to two of the user's groups appears twice, and no block
		// flag is consulted.
		Collection<Sistema> c = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn
					.prepareStatement("select s.codSistema,s.nomeSistema,s.siglaSistema "
							+ "from sistema s, gruposistema us ,usuariogrupo ug where s.codsistema=us.codsistema and us.codgrupo=ug.codgrupo "
							+ "and ug.codusuario=? and s.ativo=? order by s.nomeSistema");

			sql.setLong(1, codUsuario);
			sql.setBoolean(2, true);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Sistema sistema = new Sistema(rs.getLong("codsistema"), rs.getString("nomeSistema"));
				sistema.setSigla(rs.getString("siglaSistema"));
				c.add(sistema);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public void incluirURL(Sistema s, EnderecoServidor url) throws Exception {
		// A null system or address returns silently. Only the URL is inserted; codservidor is not
		// bound, so it comes from the table, and the EnderecoServidor passed in does not get the
		// new code.
		logger.debug("adicionarUrl PSQL");
		if ((s == null) || (url == null)) return;

		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			sql = conn.prepareStatement("insert into enderecoservidor(codsistema,urlservidor)values(?, ?)");
			sql.setLong(1, s.getCodSistema());
			sql.setString(2, url.getUrlServidor());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			logger.error("", e);
			throw e;
		} finally {
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public void excluirURL(Sistema s, EnderecoServidor url) throws Exception {
		// Deletes by system code and server code; the URL text plays no part, so the
		// EnderecoServidor must carry the codServidor read by consultar.
		logger.debug("removerUrl PSQL");
		if ((s == null) || (url == null)) return;

		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("delete from enderecoservidor where codsistema=? and codservidor=?");
			sql.setLong(1, s.getCodSistema());
			sql.setInt(2, url.getCodServidor());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
	}


	@Override
	public Collection<Sistema> buscar(Sistema parametro) throws Exception {
		// Contains-search over name, description and acronym that ANDs only the filled fields.
		// With none filled there is no where clause, and every system, active or not, is returned.
		// Each code found is expanded with consultar on this connection.
		Collection<Sistema> c = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder query = new StringBuilder("select codsistema from sistema ");
			int param = 0;
			StringBuilder sb = new StringBuilder();
			if (StringUtils.isNotEmpty(parametro.getNome())) {
				// ilike already ignores case, so the upper calls around it do not change the
				// result.
				sb.append(" upper(nomesistema) ilike upper(?)");
				param++;
			}
			if (StringUtils.isNotEmpty(parametro.getDescricao())) {
				// param counts the conditions so far; 'and' is added only from the second one on.
				if (param > 0) sb.append(" and ");
				sb.append(" upper(descrsistema) ilike upper(?) ");
				param++;
			}
			if (StringUtils.isNotEmpty(parametro.getSigla())) {
				if (param > 0) sb.append(" and ");
				sb.append(" upper(siglasistema) ilike upper(?)");
				param++;
			}
			if (param > 0) {
				query.append(" where ").append(sb);
			}
			sql = conn.prepareStatement(query.toString());
			int i = 1;
			if (param > 0) {
				if (StringUtils.isNotEmpty(parametro.getNome())) {
					// Values are trimmed before being wrapped, while the emptiness test uses the
					// untrimmed text. A name of only spaces therefore becomes '%%' and matches
					// every non-null name.
					sql.setString(i++, "%" + StringUtils.trim(parametro.getNome()) + "%");
				}
				if (StringUtils.isNotEmpty(parametro.getDescricao())) {
					sql.setString(i++, "%" + StringUtils.trim(parametro.getDescricao()) + "%");
				}
				if (StringUtils.isNotEmpty(parametro.getSigla())) {
					// Last possible index, so there is no increment.
					sql.setString(i, "%" + StringUtils.trim(parametro.getSigla()) + "%");
				}
			}
			JDBCLogger.logSQL(sql);
			rs = sql.executeQuery();
			while (rs.next()) {
				c.add(consultar(rs.getLong("codsistema"), conn));
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}


	@Override
	public Collection<Sistema> buscarPorSigla(String sigla) throws Exception {
		// Probe with only sigla set, so buscar applies a single contains-match on the acronym. A
		// partial acronym also matches longer ones: 'AB' finds 'XABY'.
		Sistema sistema = new Sistema();
		sistema.setSigla(sigla);
		return buscar(sistema);
	}


	/**
	 * Retorna true se o sistema existir, false caso contrário.
	 *
	 * @param codSistema
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean existeSistema(Long codSistema) throws Exception {
		// Checks only that the row exists, whatever its ativo flag, so a soft-deleted system still
		// counts as existing.
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		boolean ret = false;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select '1' from sistema where codsistema=?");
			sql.setLong(1, codSistema);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			ret = rs.next();
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return ret;
	}


	@Override
	public void desvincular(Grupo grupo, Sistema sistema, Usuario autor, Sistema sistemaAutor) throws Exception {
		// Same three transactional steps as desvincularGrupo, taking the codes from
		// grupo.getCodigo() and sistema.getCodSistema() and the author from autor.getCodUsuario().
		// The audit row records acesso false.
		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from funcaogruposistema where codsistema=? and codgrupo=?");
			ps.setLong(1, sistema.getCodSistema());
			ps.setLong(2, grupo.getCodigo());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			ps = conn.prepareStatement("delete from gruposistema where codsistema=? and codgrupo=?");
			ps.setLong(1, sistema.getCodSistema());
			ps.setLong(2, grupo.getCodigo());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);
			ps = conn.prepareStatement("insert into log_grupo_sistema(codgrupo,codsistema,datahora,acesso,autor) values(?,?,?,?,?)");
			ps.setLong(1, grupo.getCodigo());
			ps.setLong(2, sistema.getCodSistema());
			ps.setTimestamp(3, new Timestamp((new Date()).getTime()));
			ps.setBoolean(4, false);
			ps.setLong(5, autor.getCodUsuario());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}

	}


	@Override
	public void vincular(Grupo grupo, Sistema sistema, Usuario autor, Sistema sistemaAutor) throws Exception {
		// Same as vincularGrupo, keyed by grupo.getCodigo() and sistema.getCodSistema(), with the
		// audit author taken from autor.
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement("insert into gruposistema(codsistema,codgrupo,indicativobloqueiogruposistema) values(?,?,?)");
			ps.setLong(1, sistema.getCodSistema());
			ps.setLong(2, grupo.getCodigo());
			ps.setBoolean(3, false);

			int result = ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			if (result == 0) throw new FalhaAoCadastrarGrupoSentinelaException();

			ps = conn.prepareStatement("insert into log_grupo_sistema(codgrupo,codsistema,datahora,acesso,autor) values(?,?,?,?,?)");
			ps.setLong(1, grupo.getCodigo());
			ps.setLong(2, sistema.getCodSistema());
			ps.setTimestamp(3, new Timestamp((new Date()).getTime()));
			ps.setBoolean(4, true);
			ps.setLong(5, autor.getCodUsuario());
			ps.executeUpdate();
			JDBCLogger.logSQL(ps);

			conn.commit();

		} finally {
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}

	}


	@Override
	public Collection<Sistema> listar(Collection<Grupo> grupos)
			throws Exception {

		// Systems linked to any of the given groups. Unlike listarByGrupos, no ativo condition
		// applies, so inactive systems are included. A null or empty collection returns an empty
		// list.
		Collection<Sistema> c = new ArrayList<Sistema>();

		if (grupos == null || grupos.size() == 0){
			return c;
		}

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder strGrupos = new StringBuilder();
			// The counter puts a comma after every code except the last; groups 4, 7 and 9 give
			// '4,7,9'.
			int i = 0;
			for (Grupo grupo: grupos) {
				strGrupos.append(grupo.getCodigo());
				i++;
				if (i < grupos.size()){
					strGrupos.append(',');
				}
			}

			StringBuilder query = new StringBuilder("select distinct ");
			query.append("s.codSistema, s.nomeSistema, s.siglaSistema ").append(
					"from sistema s,gruposistema gs ").append(
							"where s.codSistema = gs.codSistema ").append(
									"and gs.codGrupo in (").append(
											strGrupos.toString()).append(")");
			query.append("order by s.nomeSistema");

			sql = conn.prepareStatement(query.toString());

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				Sistema sistema = new Sistema(rs.getLong("codsistema"), rs
						.getString("nomeSistema"));
				sistema.setSigla(rs.getString("siglaSistema"));

				c.add(sistema);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null)
				sql.close();
			if (conn != null) conn.close();
		}
		return c;
	}




	@Override
	public Collection<Sistema> listar(Grupo grupo, UsuarioAutenticado autor)
			throws Exception {
		// Não implementado; retorna sempre null
		return null;
	}


	@Override
	public Collection<Grupo> listarGruposVinculados(long codigoSistema) throws Exception {
		// Every group linked to the system, whatever the group's active flag or the link's block
		// flag, with the group's columns mapped onto Grupo.
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		ArrayList<Grupo> grupos = new ArrayList<Grupo>();

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder();
			query.append("select * from gruposistema gs join grupo g ")
					.append(" on (g.codgrupo = gs.codgrupo) ")
					.append(" where codsistema = ? order by nomegrupo");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codigoSistema);
			rs = sql.executeQuery();
			while(rs.next()){
				Grupo grupo = new Grupo();
				grupo.setCodigo(rs.getLong("codgrupo"));
				grupo.setNome(rs.getString("nomegrupo"));
				grupo.setDescricao(rs.getString("descrgrupo"));
				// setGrupoManutencao receives a Grupo holding only the code; a NULL
				// codgrupomanutencao becomes code 0.
				grupo.setGrupoManutencao(new Grupo(rs.getLong("codgrupomanutencao")));
				grupo.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
				grupo.setGrupoModelo(rs.getBoolean("grupomodelo"));
				grupo.setAtivo(rs.getBoolean("ativo"));
				grupo.setAdministrador(rs.getBoolean("grupoadm"));
				// A NULL maxusuarios is read by getInt as 0.
				grupo.setMaxUsuarios(rs.getInt("maxusuarios"));

				grupos.add(grupo);
			}

		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}

		return grupos;
	}
}
