/*
 * Reads and writes messages stored in PostgreSQL: the mensagem table plus its link tables
 * mensagemsistema (message to system) and mensagemgrupo (message to group). Most public methods
 * open their own connection from DAOFactory, run one or more statements, log and rethrow any
 * exception, and close what they opened in a finally block. Writes touch the main row and both
 * link tables in a fixed order. Reads either load each id through consultar(Long, Connection) on
 * the caller's connection, or map one joined row of mensagem, grupo and usuario columns into
 * Mensagem, Grupo and Usuario objects. Group filters are text from SentinelaUtil.arrayToString
 * placed inside an IN clause, and paging uses limit/offset with pages numbered from 1.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.MensagemDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.NenhumaMensagemSelecionadaSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLMensagemDAO implements MensagemDAO {

	/**
	 * Shared by every method: each catch block logs the exception here at error level before
	 * rethrowing it, and some queries are logged at debug level.
	 */
	private static final Log logger = LogFactory.getLog(PSQLMensagemDAO.class);

	/**
	 * The protected constructor limits creation to this package and to subclasses; the class holds
	 * no state of its own, so one instance can serve any number of calls.
	 */
	protected PSQLMensagemDAO() {

	}

	/**
	 * Counts every row of mensagem, with no group filter.
	 */
	@Deprecated
	public Long contar() throws Exception {
		long res = 0;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select count(*) from mensagem");
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// Stays 0 if the result set has no row.
			res = 0;
			if(rs.next()) {
				// Column 1 is the single count(*) column of the query.
				res = rs.getLong(1);//TODO usar nome da coluna
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return res;
	}

	/**
	 * Counts rows of mensagemgrupo, not distinct messages, so a message linked to two of the given
	 * groups adds 2 to the total. A null or empty array returns -1 without touching the database,
	 * which keeps that case apart from a real count of 0.
	 */
	@Override
	public Long contarByGrupos(Long[] grupos) throws Exception {
		if(grupos == null || grupos.length == 0) {
			return -1L;
		}
		// The returned text goes between the parentheses of the IN clause built below.
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos,
		    ',', Boolean.TRUE);
		long res = 0;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// TODO: ordenar por grupo
			StringBuilder s = new StringBuilder(
			    "select count(*) from mensagemgrupo mg where mg.codgrupo in (");
			s.append(strGrupos.toString()).append(")");
			sql = conn.prepareStatement(s.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// A count(*) without GROUP BY always yields exactly one row, so next() is not tested
			// here.
			rs.next();
			res = rs.getLong(1);//TODO pegar pelo nome da coluna
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return res;
	}

	/**
	 * Pages over all messages by ascending id, with the page size fixed at
	 * Constants.QUANTIDADE_REGISTROS_GRID. Only ids are selected; each one is then fully loaded
	 * through consultar, so a page of n rows runs n further lookups.
	 */
	@Override
	public Collection<Mensagem> listarPaginado(Integer numPagina)
	    throws Exception {
		int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;
		Collection<Mensagem> c = new ArrayList<Mensagem>();
		StringBuilder sb = new StringBuilder(
		    "select idmensagem from mensagem order by idMensagem");
		sb.append(" limit ").append(numFetch);
		// Pages start at 1: with a page size of 10, page 1 skips 0 rows and page 3 skips 20. A
		// null numPagina throws on unboxing here, before any connection is opened.
		sb.append(" offset ").append((numPagina - 1) * numFetch);
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			logger.debug(sb.toString());
			sql = conn.prepareStatement(sb.toString());

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while(rs.next()) {
				// consultar runs on this same connection while rs is still open, and it does not
				// close the connection, so this loop can keep reading; the finally block below
				// closes the connection once.
				c.add(this.consultar(rs.getLong("idmensagem"), conn));
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return c;
	}

	/**
	 * Returns the ids linked to any of the given groups, newest id first, each loaded in full
	 * through consultar. The query reads mensagemgrupo with no DISTINCT, so a message linked to
	 * several listed groups appears, and is loaded, once per link.
	 */
	@Override
	public Collection<Mensagem> listarPaginadoByGrupos(Integer numPagina,
	    Integer qtdePorPagina, Long[] grupos) throws Exception {
		Collection<Mensagem> c = new ArrayList<Mensagem>();
		// Caso seja chamada sem o código dos grupos retorna coleção vazia
		if(grupos == null || grupos.length == 0) {
			return c;
		}
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos,
		    ',', Boolean.TRUE);

		StringBuilder s = new StringBuilder("select idmensagem");
		s.append(" from mensagemgrupo where codgrupo in (");
		s.append(strGrupos.toString()).append(
		    ") order by idmensagem desc");

		// Obedece ao tamanho maximo de requisições do tipo
		if(qtdePorPagina > Constants.QUANTIDADE_REGISTROS_GRID) {
			qtdePorPagina = Constants.QUANTIDADE_REGISTROS_GRID;
		}
		s.append(" limit ").append(qtdePorPagina);
		// The offset uses the capped size, so pages line up with the rows actually returned:
		// asking for 50 per page with a cap of 20 gives page 2 an offset of 20, not 50.
		s.append(" offset ").append(
		    (numPagina - 1) * qtdePorPagina);

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(s.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while(rs.next()) {
				c.add(this.consultar(rs.getLong("idmensagem"), conn));
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return c;
	}

	/**
	 * Inserts the message, then one mensagemsistema row per system and one mensagemgrupo row per
	 * group, all on one connection. A new message is always stored active, with datacadastro set
	 * to the current time. Returns the new id, or null when msg is null or the main insert affects
	 * no row.
	 */
	@Override
	public Long incluir(Mensagem msg) throws Exception {
		if(msg == null) {
			return null;
		}
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select MAX(idMensagem) as max from mensagem ");
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			long max = -1;
			if(!rs.next()) {
				max = 1;
			} else {
				// On an empty table MAX returns one row holding NULL, and getInt maps NULL to 0,
				// so the first message gets id 1.
				max = rs.getInt("max") + 1;
			}
			// The id is stored on the object before the insert because both link loops below and
			// the final return read it back through getCodigo.
			msg.setCodigo(max);
			// The select statement is closed before sql is reassigned, since the finally block
			// only closes whichever statement sql holds at the end.
			if(sql != null) {
				sql.close();
			}
			//@formatter:off
			sql = conn.prepareStatement("insert into mensagem(idmensagem,codusuario,nome,mensagem,datainicio,datafim,codgrupomanutencao,ativo,datacadastro)"+
																	"values(?,?,?,?,?,?,?,?,?)");
			//@formatter:on
			sql.setLong(1, max);

			Grupo grp = msg.getGrupoManutencao();
			Usuario user = msg.getUsuarioCadastro();
			// Without a registering user, codusuario is written as NULL.
			if(user == null) {
				sql.setNull(2, Types.INTEGER);
			} else {
				sql.setLong(2, user.getCodUsuario());
			}

			sql.setString(3, msg.getNome());
			sql.setString(4, msg.getMensagem());
			Date di = msg.getDataInicial();
			// Dates are stored as timestamps, keeping the time of day, and a missing date becomes
			// NULL.
			if(di == null) {
				sql.setNull(5, Types.TIMESTAMP);
			} else {
				sql.setTimestamp(5, new java.sql.Timestamp(
				    msg.getDataInicial().getTime()));
			}
			Date df = msg.getDataFinal();
			if(df == null) {
				sql.setNull(6, Types.TIMESTAMP);
			} else {
				sql.setTimestamp(6, new java.sql.Timestamp(
				    msg.getDataFinal().getTime()));
			}
			if(grp == null) {
				sql.setNull(7, Types.INTEGER);
			} else {
				sql.setLong(7, grp.getCodigo());
			}
			// ativo is forced to true here; the value already on msg is not read.
			sql.setBoolean(8, true);
			// The registration time comes from the application's clock, not from the database
			// server.
			sql.setTimestamp(9, new java.sql.Timestamp(new Date()
			    .getTime()));
			JDBCLogger.logSQL(sql);
			// If the main insert affected no row, the method returns null before writing any link
			// rows; the finally block still closes the statement and connection.
			if(sql.executeUpdate() < 1) {
				return null;
			}

			if(sql != null) {
				sql.close();
			}
			// One prepared statement is reused for every system; clearParameters drops the
			// previous row's values before the new ones are bound. A null collection inserts no
			// links.
			sql = conn.prepareStatement("insert into mensagemsistema(idmensagem,codsistema)values(?,?)");
			if(msg.getSistemas() != null) {
				for (Sistema sis : msg.getSistemas()) {
					sql.clearParameters();
					sql.setLong(1, msg.getCodigo());
					sql.setLong(2, sis.getCodSistema());
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}

			if(sql != null) {
				sql.close();
			}
			// Same pattern for groups: one row per Grupo, keyed by the id assigned above.
			sql = conn.prepareStatement("insert into mensagemgrupo(idmensagem,codgrupo)values(?,?)");
			if(msg.getGrupos() != null) {
				for (Grupo grupos : msg.getGrupos()) {
					sql.clearParameters();
					sql.setLong(1, msg.getCodigo());
					sql.setLong(2, grupos.getCodigo());
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}

		// The id assigned from MAX + 1 earlier in this method.
		return msg.getCodigo();
	}

	/**
	 * Overwrites every column of the row with the given id, then replaces all its link rows with
	 * the object's current systems and groups. Returns false for null input or when no row has
	 * that id, in which case the link tables are left as they were.
	 */
	@Override
	public boolean alterar(Mensagem alterada) throws Exception {
		if(alterada == null) {
			return false;
		}
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			// getCodigo is concatenated into text here, so a null code only throws later, at
			// setLong.
			logger.debug("alterando msg: " + alterada.getCodigo());
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("update mensagem set codusuario=?,nome=?,mensagem=?,datainicio=?,"+
																	"datafim=?,codgrupomanutencao=?,ativo=?,datacadastro=? where idmensagem=?");

			Grupo grp = alterada.getGrupoManutencao();
			Usuario user = alterada.getUsuarioCadastro();
			if(user == null) {
				sql.setNull(1, Types.INTEGER);
			} else {
				sql.setLong(1, user.getCodUsuario());
			}

			sql.setString(2, alterada.getNome());
			sql.setString(3, alterada.getMensagem());
			if(alterada.getDataInicial() == null) {
				sql.setNull(4, Types.TIMESTAMP);
			} else {
				sql.setTimestamp(4, new java.sql.Timestamp(alterada
				    .getDataInicial().getTime()));
			}
			if(alterada.getDataFinal() == null) {
				sql.setNull(5, Types.TIMESTAMP);
			} else {
				sql.setTimestamp(5, new java.sql.Timestamp(alterada
				    .getDataFinal().getTime()));
			}
			if(grp == null) {
				sql.setNull(6, Types.INTEGER);
			} else {
				sql.setLong(6, grp.getCodigo());
			}
			// ativo comes from the object, unlike incluir, which always stores true; a null
			// isAtivo throws on unboxing.
			sql.setBoolean(7, alterada.isAtivo());
			// datacadastro is rewritten with the current time on every update, so it ends up
			// holding the time of the last change.
			sql.setTimestamp(8, new java.sql.Timestamp(new Date()
			    .getTime()));

			// The WHERE parameter; a null code throws on unboxing before the update runs.
			sql.setLong(9, alterada.getCodigo());
			JDBCLogger.logSQL(sql);
			if(sql.executeUpdate() < 1) {
				return false;
			}

			if(sql != null) {
				sql.close();
			}
			// Deleting every existing link first and then inserting the collections leaves the
			// link tables exactly matching the object; a null collection leaves that link table
			// with no rows for this message.
			sql = conn.prepareStatement("delete from mensagemsistema where idmensagem=?");
			sql.setLong(1, alterada.getCodigo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			if(sql != null) {
				sql.close();
			}

			sql = conn.prepareStatement("delete from mensagemgrupo where idmensagem=?");
			sql.setLong(1, alterada.getCodigo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			if(sql != null) {
				sql.close();
			}

			// Unlike the group loop below, these inserts are not passed to JDBCLogger.
			sql = conn.prepareStatement("insert into mensagemsistema(idmensagem,codsistema)values(?,?)");
			if(alterada.getSistemas() != null) {
				for (Sistema sis : alterada.getSistemas()) {
					sql.clearParameters();
					sql.setLong(1, alterada.getCodigo());
					sql.setLong(2, sis.getCodSistema());
					sql.executeUpdate();
				}
			}

			sql = conn.prepareStatement(
			    "insert into mensagemgrupo(idmensagem,codgrupo)values(?,?)");
			if(alterada.getGrupos() != null) {
				for (Grupo grupo : alterada.getGrupos()) {
					sql.clearParameters();
					sql.setLong(1, alterada.getCodigo());
					sql.setLong(2, grupo.getCodigo());
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return true;
	}

	/**
	 * Returns null for a null id, an empty list when the message has no systems, and otherwise one
	 * Sistema per link row, each fully loaded through SistemaDAO.consultar.
	 */
	@Override
	public Collection<Sistema> getSistemasByMensagem(Long codMsg)
	    throws Exception {
		if(codMsg == null) {
			return null;
		}
		Collection<Sistema> c = new ArrayList<Sistema>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			SistemaDAO sistemaB = DAOFactory.getDAOFactory()
			    .getSistemaDAO();
			sql = conn.prepareStatement("select codsistema from mensagemsistema where idMensagem = ? ");
			sql.setLong(1, codMsg);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while(rs.next()) {
				c.add(sistemaB.consultar(rs.getLong("codsistema")));
			}
			// Returning inside try still runs the finally block, so the result set, statement and
			// connection are closed first.
			return c;

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Same shape as getSistemasByMensagem, but for groups: each code is loaded in full through
	 * GrupoDAO.obter, and a null id returns null.
	 */
	@Override
	public Collection<Grupo> getGruposByMensagem(Long codMsg) throws Exception {
		if(codMsg == null) {
			return null;
		}
		Collection<Grupo> c = new ArrayList<Grupo>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			GrupoDAO grupoB = DAOFactory.getDAOFactory().getGrupoDAO();
			sql = conn.prepareStatement("select codgrupo from mensagemgrupo where idMensagem = ? ");
			sql.setLong(1, codMsg);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while(rs.next()) {
				c.add(grupoB.obter(rs.getLong("codgrupo")));
			}
			return c;

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Package-level loader that runs on the caller's connection and never closes it, so the caller
	 * owns that connection; listarPaginado and listarPaginadoByGrupos call it while their own
	 * result set is still open. It loads the main row, then the maintenance group and the
	 * registering user through their DAOs, then systems and groups as bare objects that carry only
	 * their codes.
	 */
	Mensagem consultar(Long codigo, Connection conn) throws Exception {
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			//@formatter:off
			sql = conn.prepareStatement("select idmensagem,nome,mensagem,datainicio,datafim,datacadastro,ativo,codusuario,codgrupomanutencao from mensagem where "+
					"idMensagem = ? ");
			//@formatter:on
			sql.setLong(1, codigo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			Mensagem mensagem = new Mensagem();
			// When no row matches, the main fields of the new Mensagem stay unset, and the two
			// link queries below still run with its code.
			if(rs.next()) {
				mensagem.setCodigo(rs.getInt("idmensagem"));
				mensagem.setNome(rs.getString("nome"));
				mensagem.setMensagem(rs.getString("mensagem"));
				mensagem.setDataInicial(rs.getTimestamp("datainicio"));
				mensagem.setDataFinal(rs.getTimestamp("datafim"));
				mensagem.setDataCadastro(rs.getTimestamp("datacadastro"));
				mensagem.setAtivo(rs.getBoolean("ativo"));

				DAOFactory daoFactory = DAOFactory.getDAOFactory();
				// getLong returns 0 for a NULL codgrupomanutencao, so obter is then called with 0;
				// the same holds for codusuario below.
				Grupo grpMan = daoFactory.getGrupoDAO().obter(
				    rs.getLong("codgrupomanutencao"));
				mensagem.setGrupoManutencao(grpMan);
				Usuario uC = daoFactory.getUsuarioDAO().obter(
				    rs.getLong("codusuario"));
				mensagem.setUsuarioCadastro(uC);
			}
			// Closing the statement also closes the result set it produced, so rs can be
			// reassigned to the next query.
			sql.close();

			// Systems and groups here carry only their codes, unlike obter and
			// getSistemasByMensagem, which load full objects.
			sql = conn.prepareStatement("select codsistema from mensagemsistema where idmensagem=?");
			sql.setLong(1, mensagem.getCodigo());
			rs = sql.executeQuery();
			Collection<Sistema> sistemas = new ArrayList<Sistema>();
			while(rs.next()) {
				Sistema sis = new Sistema();
				sis.setCodSistema(rs.getLong("codsistema"));
				sistemas.add(sis);
			}
			mensagem.setSistemas(sistemas);
			sql.close();

			sql = conn.prepareStatement("select codgrupo from mensagemgrupo where idmensagem=?");
			sql.setLong(1, mensagem.getCodigo());
			rs = sql.executeQuery();
			Collection<Grupo> grupos = new ArrayList<Grupo>();
			while(rs.next()) {
				Grupo gr = new Grupo();
				gr.setCodigo(rs.getLong("codgrupo"));
				grupos.add(gr);
			}
			mensagem.setGrupos(grupos);
			return mensagem;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
		}
	}

	/**
	 * Opens a connection, delegates to the two-argument consultar, and closes that connection in
	 * finally once the Mensagem has been built.
	 */
	@Override
	public Mensagem consultar(Long codigo) throws Exception {
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			return consultar(codigo, conn);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * A null message throws NenhumaMensagemSelecionadaSentinelaException instead of returning
	 * false. The link rows are deleted before the main row, so nothing is left referring to an id
	 * that no longer exists.
	 */
	@Override
	public boolean excluir(Mensagem msg) throws Exception {
		if(msg == null) {
			throw new NenhumaMensagemSelecionadaSentinelaException();
		}
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			logger.debug("deletando msg: " + msg.getCodigo());
			sql = conn.prepareStatement("delete from mensagemsistema where idmensagem=?");
			sql.setLong(1, msg.getCodigo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			if(sql != null) {
				sql.close();
			}

			sql = conn.prepareStatement("delete from mensagemgrupo where idmensagem=?");
			sql.setLong(1, msg.getCodigo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			if(sql != null) {
				sql.close();
			}

			// The main row goes last, after both link tables are cleared for this id.
			sql = conn.prepareStatement("delete from mensagem where idMensagem = ? ");
			sql.setLong(1, msg.getCodigo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}

		// True whenever no exception occurred, even if no row had this id.
		return true;
	}

	/**
	 * Query by example: each criterion is the pair "(? is null) or (column = ?)" bound with the
	 * same value twice, so a null or empty field on the example turns its filter off, and the
	 * filters that remain are ANDed. Groups and systems are not loaded. The example must not be
	 * null, since its getters are called directly.
	 */
	@Override
	public Collection<Mensagem> pesquisar(Mensagem mensagem) throws Exception {
		Collection<Mensagem> resultado = new ArrayList<Mensagem>();

		StringBuilder query = new StringBuilder();
		PreparedStatement sql = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			// FIXME: implementar a pesquisa com grupos e sistemas
			query.append("select idmensagem,nome,mensagem,datainicio,datafim,")
					.append(" datacadastro,ativo,codusuario,codgrupomanutencao")
					.append(" from mensagem where ")
					.append(" ((? is null) or (idmensagem = ?)) and ")
					.append(" ((? is null) or (to_ascii(nome) ilike to_ascii(?)) ) and ")
					.append(" ((? is null) or (to_ascii(mensagem) ilike to_ascii(?)) ) and ")
					.append(" ((?::timestamptz is null) or (datainicio = ?)) and ")
					.append(" ((?::timestamptz is null) or (datafim = ?)) and ")
					.append(" ((?::timestamptz is null) or (datacadastro = ?)) and ")
					.append(" ((? is null) or (ativo = ?)) and ")
					.append(" ((? is null) or (codusuario = ?)) and ")
					.append(" ((? is null) or (codgrupomanutencao = ?));");
			
			// Parameters come in pairs: the odd one is only tested for null, the even one is
			// compared with the column.
			sql = conn.prepareStatement(query.toString());

			// idMensagem
			if (mensagem.getCodigo() != null) { 
				sql.setLong(1, mensagem.getCodigo());
				sql.setLong(2, mensagem.getCodigo());
			} else {
				sql.setNull(1, Types.INTEGER);
				sql.setNull(2, Types.INTEGER);
			}

			// Nome
			if (StringUtils.isEmpty(mensagem.getNome())) { 
				sql.setNull(3, Types.VARCHAR);
				sql.setNull(4, Types.VARCHAR);
			} else {
				sql.setString(3, mensagem.getNome());
				// Both name parameters match as substrings, with case and accents ignored through
				// ilike and to_ascii: nome "abc" binds '%abc%'. Any % or _ typed in the name
				// itself keeps its wildcard meaning.
				sql.setString(4, '%' + mensagem.getNome() + '%');
			}

			// Texto mensagem
			if (StringUtils.isEmpty(mensagem.getMensagem())) {
				sql.setNull(5, Types.VARCHAR);
				sql.setNull(6, Types.VARCHAR);
			} else {
				sql.setString(5, mensagem.getMensagem());
				sql.setString(6, '%' + mensagem.getMensagem() + '%');
			}

			// DataInicio
			if (mensagem.getDataInicial() != null) {
				// Dates are matched by equality, not by range, so only a stored value equal to the
				// bound one passes.
				sql.setDate(7, new java.sql.Date(mensagem.getDataInicial().getTime()));
				sql.setDate(8, new java.sql.Date(mensagem.getDataInicial().getTime()));

			} else {
				sql.setNull(7, Types.TIMESTAMP);
				sql.setNull(8, Types.TIMESTAMP);
			}

			// DataFim
			if (mensagem.getDataFinal() != null) {
				sql.setDate(9, new java.sql.Date(mensagem.getDataFinal().getTime()));
				sql.setDate(10, new java.sql.Date(mensagem.getDataFinal().getTime()));
			} else {
				sql.setNull(9, Types.TIMESTAMP);
				sql.setNull(10, Types.TIMESTAMP);
			}
			
			// DataCadastro
			if(mensagem.getDataCadastro() != null){
				sql.setDate(11, new java.sql.Date(mensagem.getDataCadastro().getTime()));
				sql.setDate(12, new java.sql.Date(mensagem.getDataCadastro().getTime()));
				
			}else{
				sql.setNull(11, Types.TIMESTAMP);
				sql.setNull(12, Types.TIMESTAMP);
			}

			// isAtivo
			if(mensagem.isAtivo() != null){
				// isAtivo returns a Boolean; null disables the filter, while false selects only
				// inactive messages.
				sql.setBoolean(13, mensagem.isAtivo());
				sql.setBoolean(14, mensagem.isAtivo());
			
			}else{
				sql.setNull(13, Types.BOOLEAN);
				sql.setNull(14, Types.BOOLEAN);	
			}

			// Usuario Cadastro
			if(mensagem.getUsuarioCadastro() != null){
				// A user object without a code disables the filter the same way a missing user
				// does.
				if (mensagem.getUsuarioCadastro().getCodUsuario() != null){
					sql.setLong(15, mensagem.getUsuarioCadastro().getCodUsuario());
					sql.setLong(16, mensagem.getUsuarioCadastro().getCodUsuario());
				} else {
					sql.setNull(15, Types.INTEGER);
					sql.setNull(16, Types.INTEGER);
				}
			} else {
				sql.setNull(15, Types.INTEGER);
				sql.setNull(16, Types.INTEGER);
			}

			// Grupo Manutencao
			if(mensagem.getGrupoManutencao() != null){
				if(mensagem.getGrupoManutencao().getCodigo() != null){
					sql.setLong(17, mensagem.getGrupoManutencao().getCodigo());
					sql.setLong(18, mensagem.getGrupoManutencao().getCodigo());
				} else {
					sql.setNull(17, Types.INTEGER);
					sql.setNull(18, Types.INTEGER);						
				}
			} else {
				sql.setNull(17, Types.INTEGER);
				sql.setNull(18, Types.INTEGER);
			}

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			// Each row becomes a Mensagem whose user and maintenance group hold only their codes.
			while (rs.next()) {

				Mensagem umaMensagem = new Mensagem();

				ArrayList<Grupo> gruposDaMensagem = new ArrayList<Grupo>();
				ArrayList<Sistema> sistemasDaMensagem = new ArrayList<Sistema>();

				// ID
				umaMensagem.setCodigo(rs.getLong("idmensagem"));

				// Nome
				umaMensagem.setNome(rs.getString("nome"));

				// Mensagem
				umaMensagem.setMensagem(rs.getString("mensagem"));

				// DataInicio
				umaMensagem.setDataInicial(rs.getDate("dataInicio"));

				// DataFim
				umaMensagem.setDataFinal(rs.getDate("datafim"));

				// DataCadastro
				umaMensagem.setDataCadastro(rs.getDate("datacadastro"));

				// Ativo
				umaMensagem.setAtivo(rs.getBoolean("ativo"));

				// Usuario Cadastro
				Usuario usuario = new Usuario();
				// getLong maps a NULL codusuario to 0, so the user object is always present here,
				// with code 0 when the column is empty; the same happens to the group below.
				usuario.setCodUsuario(rs.getLong("codusuario"));
				umaMensagem.setUsuarioCadastro(usuario);

				// Grupo Manutencao
				Grupo grupo = new Grupo(rs.getLong("codgrupomanutencao"));
				umaMensagem.setGrupoManutencao(grupo);

				resultado.add(umaMensagem);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (conn != null) {
				conn.close();
			}

		}

		return resultado;
	}

	/**
	 * Returns the messages linked to one system through mensagemsistema, joined with their
	 * maintenance group and registering user. A null system, or one without a code, returns an
	 * empty list without running a query. Because the WHERE clause tests
	 * mensagemsistema.codsistema, only messages that have that link are returned.
	 */
	@Override
	public Collection<Mensagem> listarMensagens(Sistema sistema) throws Exception {
		Collection<Mensagem> mensagens = new ArrayList<Mensagem>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		if(sistema == null) {
			return mensagens;
		}
		if(sistema.getCodSistema() == null) {
			return mensagens;
		}

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			// TODO: na consulta, codgrupomanutencao nao pode ser null
			StringBuilder s = new StringBuilder();
			// SELECT * over several tables can yield repeated column names; JDBC matches labels
			// without regard to case and returns the first matching column, and the columns of
			// mensagem come first.
			s.append("SELECT * FROM mensagem")
					.append(" LEFT JOIN mensagemsistema ON mensagem.idmensagem = mensagemsistema.idmensagem ")
					.append(" LEFT JOIN grupo ON mensagem.codgrupomanutencao = grupo.codgrupo ")
					.append(" LEFT JOIN usuario ON mensagem.codusuario = usuario.codusuario ")
					.append(" where ").append(" mensagemsistema.codsistema = ? ");

			sql = conn.prepareStatement(s.toString());
			sql.setLong(1, sistema.getCodSistema());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				Mensagem msg = new Mensagem();
				msg.setCodigo(rs.getLong("idmensagem"));
				// The group's ativo below reads this same "ativo" label, so it gets the same value
				// as the message.
				msg.setAtivo(rs.getBoolean("ativo"));
				msg.setDataCadastro(rs.getDate("datacadastro"));
				msg.setDataFinal(rs.getDate("datafim"));
				msg.setDataInicial(rs.getDate("datainicio"));
				msg.setMensagem(rs.getString("mensagem"));
				msg.setNome(rs.getString("nome"));
				// When no group row joins, getLong yields 0 and the string columns yield null.
				Grupo grupoManutencao = new Grupo(rs.getLong("codGrupo"),
						rs.getString("NomeGrupo"));
				grupoManutencao.setDescricao(rs.getString("DescrGrupo"));
				grupoManutencao.setGrupoManutencao(new Grupo(rs
						.getLong("CodGrupoManutencao")));
				grupoManutencao.setInformacoesPrivilegiadas(rs
						.getBoolean("infoprivilegiadas"));
				grupoManutencao.setGrupoModelo(rs.getBoolean("grupomodelo"));
				grupoManutencao.setAdministrador(rs.getBoolean("grupoadm"));
				grupoManutencao.setAtivo(rs.getBoolean("ativo"));
				// getObject keeps a NULL maxusuarios as null, where getInt would have given 0.
				grupoManutencao
						.setMaxUsuarios((Integer) rs.getObject("maxusuarios"));
				msg.setGrupoManutencao(grupoManutencao);

				// The user is rebuilt from the joined usuario columns; with no joined user, the
				// numeric fields read as 0 and the text fields as null.
				Usuario usuario = new Usuario();
				usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
				usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
				usuario.setCodUsuario(rs.getLong("codusuario"));
				usuario.setCpf(rs.getString("cpfUsuario"));
				usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
				usuario.setDataHoraUltimaSenhaErrada(rs
						.getTimestamp("datahorasenhaerrada"));
				usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
				usuario.setEmail(rs.getString("emailUsuario"));
				usuario.setIdentidade(rs.getString("identidadeUsuario"));
				usuario.setLogin(rs.getString("loginUsuario"));
				usuario.setNome(rs.getString("nomeUsuario"));
				usuario.setOrgaoExpedidor(rs.getString("orgaoexpedidor"));
				usuario.setSenha(rs.getString("senhausuario"));
				usuario.setTelefone(rs.getString("telefone"));
				usuario.setTentativasSenhaErrada(rs
						.getInt("tentativassenhaerrada"));
				msg.setUsuarioCadastro(usuario);

				mensagens.add(msg);
			}
			return mensagens;
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) rs.close();
			if (sql != null) sql.close();
			if(conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Keeps only the given groups that GrupoDAO reports as linked to the system, then returns the
	 * messages linked through mensagemgrupo to any of them, each row joined with its maintenance
	 * group and registering user. There is no DISTINCT, so a message linked to two of those groups
	 * comes back twice. A null argument returns an empty list.
	 */
	@Override
	public Collection<Mensagem> listarMensagens(Sistema sistema, Collection<Grupo> grupos) throws Exception {
		Collection<Mensagem> mensagens = new ArrayList<Mensagem>();
		if(grupos == null) {
			return mensagens;
		}
		if(sistema == null) {
			return mensagens;
		}
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
			// Only the local parameter is reassigned; the caller's collection reference stays
			// unchanged.
			grupos = grupoDAO.listarGruposVinculadosAoSistema(grupos, sistema);
			
			
			//@formatter:off
			StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',',Boolean.FALSE);
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM mensagem ")
			     .append(" LEFT JOIN mensagemgrupo ON mensagem.idmensagem = mensagemgrupo.idmensagem ")
			     .append(" LEFT JOIN grupo ON mensagem.codgrupomanutencao = grupo.codgrupo ")
			     .append(" LEFT JOIN usuario ON mensagem.codusuario = usuario.codusuario ")
			     .append(" WHERE mensagemgrupo.codgrupo ")
			     .append(" in (").append(strGrupos).append(")");
			
			sql = conn.prepareStatement(query.toString());
			rs = sql.executeQuery();
			
			// TESTE TEMPO DE CONSULTA
			Calendar cal = Calendar.getInstance();
			// The elapsed milliseconds printed below cover only the row-mapping loop, since
			// executeQuery has already returned by this point.
			Long dataInicio = cal.getTimeInMillis();
			
			while (rs.next()) {
					Mensagem msg = new Mensagem();
					msg.setCodigo(rs.getLong("idmensagem"));
					msg.setAtivo(rs.getBoolean("ativo"));
					msg.setDataCadastro(rs.getDate("datacadastro"));
					msg.setDataFinal(rs.getDate("datafim"));
					msg.setDataInicial(rs.getDate("datainicio"));
					msg.setMensagem(rs.getString("mensagem"));
					msg.setNome(rs.getString("nome"));
					// This label resolves to mensagem.codgrupomanutencao, which the join makes
					// equal to grupo.codgrupo whenever a group row matched.
					Grupo grupoManutencao = new Grupo(rs.getLong("codgrupoManutencao"),
							rs.getString("NomeGrupo"));
					grupoManutencao.setDescricao(rs.getString("DescrGrupo"));
					grupoManutencao.setGrupoManutencao(new Grupo(rs.getLong("CodGrupoManutencao")));
					grupoManutencao.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
					grupoManutencao.setGrupoModelo(rs.getBoolean("grupomodelo"));
					grupoManutencao.setAdministrador(rs.getBoolean("grupoadm"));
					grupoManutencao.setAtivo(rs.getBoolean("ativo"));
					grupoManutencao.setMaxUsuarios((Integer) rs.getObject("maxusuarios"));
					msg.setGrupoManutencao(grupoManutencao);

					Usuario usuario = new Usuario();
					usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
					usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
					usuario.setCodUsuario(rs.getLong("codusuario"));
					usuario.setCpf(rs.getString("cpfUsuario"));
					usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
					usuario.setDataHoraUltimaSenhaErrada(rs.getTimestamp("datahorasenhaerrada"));
					usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
					usuario.setEmail(rs.getString("emailUsuario"));
					usuario.setIdentidade(rs.getString("identidadeUsuario"));
					usuario.setLogin(rs.getString("loginUsuario"));
					usuario.setNome(rs.getString("nomeUsuario"));
					usuario.setOrgaoExpedidor(rs.getString("orgaoexpedidor"));
					usuario.setSenha(rs.getString("senhausuario"));
					usuario.setTelefone(rs.getString("telefone"));
					usuario.setTentativasSenhaErrada(rs.getInt("tentativassenhaerrada"));
					msg.setUsuarioCadastro(usuario);

					mensagens.add(msg);
			}
			
			// TESTE TEMPO DE CONSULTA
			cal = Calendar.getInstance();
			Long dataFim = cal.getTimeInMillis();
			System.out.println("Tempo de obter todas as mensagens: " + String.valueOf(dataFim - dataInicio));
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return mensagens;
	}

	/**
	 * Loads one message with its full maintenance group and registering user from the joined row,
	 * then every linked group through GrupoDAO.obter and every linked system through
	 * SistemaDAO.obter. Those two extra queries run on the same connection while rs is still open.
	 * Returns null for a null id or when no row matches.
	 */
	@Override
	public Mensagem obter(Long codMensagem) throws Exception {
		GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;

		if(codMensagem == null) {
			return null;
		}
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM mensagem ")
			     .append(" LEFT JOIN grupo ON mensagem.codgrupomanutencao = grupo.codgrupo ")
			     .append(" LEFT JOIN usuario ON mensagem.codusuario = usuario.codusuario ")
					  .append(" WHERE ").append(" idmensagem = ? ");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codMensagem);

			rs = sql.executeQuery();

			if (rs.next()) {
				Mensagem mensagem = new Mensagem();
				mensagem.setCodigo(rs.getLong("idmensagem"));
				mensagem.setAtivo(rs.getBoolean("ativo"));
				mensagem.setDataCadastro(rs.getDate("datacadastro"));
				mensagem.setDataFinal(rs.getDate("datafim"));
				mensagem.setDataInicial(rs.getDate("datainicio"));
				mensagem.setMensagem(rs.getString("mensagem"));
				mensagem.setNome(rs.getString("nome"));
				Grupo grupoManutencao = new Grupo(rs.getLong("codgrupoManutencao"),
						rs.getString("NomeGrupo"));
				grupoManutencao.setDescricao(rs.getString("DescrGrupo"));
				grupoManutencao.setGrupoManutencao(new Grupo(rs.getLong("CodGrupoManutencao")));
				grupoManutencao.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
				grupoManutencao.setGrupoModelo(rs.getBoolean("grupomodelo"));
				grupoManutencao.setAdministrador(rs.getBoolean("grupoadm"));
				grupoManutencao.setAtivo(rs.getBoolean("ativo"));
				grupoManutencao.setMaxUsuarios((Integer) rs.getObject("maxusuarios"));
				mensagem.setGrupoManutencao(grupoManutencao);

				Usuario usuario = new Usuario();
				usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
				usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
				usuario.setCodUsuario(rs.getLong("codusuario"));
				usuario.setCpf(rs.getString("cpfUsuario"));
				usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
				usuario.setDataHoraUltimaSenhaErrada(rs.getTimestamp("datahorasenhaerrada"));
				usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
				usuario.setEmail(rs.getString("emailUsuario"));
				usuario.setIdentidade(rs.getString("identidadeUsuario"));
				usuario.setLogin(rs.getString("loginUsuario"));
				usuario.setNome(rs.getString("nomeUsuario"));
				usuario.setOrgaoExpedidor(rs.getString("orgaoexpedidor"));
				usuario.setSenha(rs.getString("senhausuario"));
				usuario.setTelefone(rs.getString("telefone"));
				usuario.setTentativasSenhaErrada(rs.getInt("tentativassenhaerrada"));
				mensagem.setUsuarioCadastro(usuario);
				
				ResultSet rs2 = null;
				PreparedStatement sql2 = null;
				StringBuffer query2 = new StringBuffer();
				query2.append( "select codgrupo from mensagemgrupo ").append(
				 " where idmensagem = ?" );
				sql2 = conn.prepareStatement( query2.toString() );
				// The id of the current row, which equals codMensagem because the WHERE clause
				// selects it.
				sql2.setLong( 1, rs.getLong( "idmensagem" ) );
				rs2 = sql2.executeQuery();
				 
				Collection<Grupo> gruposDaMensagem = new ArrayList<Grupo>();
				
				while(rs2.next()) {
					 Grupo umGrupo = grupoDAO.obter(rs2.getLong( "codgrupo" ));
					 gruposDaMensagem.add( umGrupo );
				}
				mensagem.setGrupos( gruposDaMensagem );
				
				StringBuffer query3 = new StringBuffer();
				PreparedStatement sql3 = null;
				ResultSet rs3 = null;
				query3.append("select codsistema from mensagemsistema ").append(" where idmensagem = ?");
				sql3 = conn.prepareStatement(query3.toString());
				sql3.setLong( 1, rs.getLong( "idmensagem" ) );
				rs3 = sql3.executeQuery();
				

				Collection<Sistema> sistemasDaMensagem = new ArrayList<Sistema>();
				 SistemaDAO sistemaDAO = DAOFactory.getDAOFactory().getSistemaDAO();
				 while(rs3.next()) {
					 Sistema sistema = sistemaDAO.obter(rs3.getLong( "codsistema" ));
					 sistemasDaMensagem.add(sistema);
				 }
				 mensagem.setSistemas(sistemasDaMensagem);				
				return mensagem;
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		// Reached only when the query returned no row.
		return null;
	}

	// FIXME: Teoricamente deveria ser feito com este metodo.... e com uma
	// estrutura de Grupos/SubGrupos
	@Override
	public Collection<Mensagem> listarMensagensManutencaoPaginado(Integer numPagina, Integer qtdePorPagina, Collection<Grupo> grupos) throws Exception {
		// Collects the group codes in iteration order and delegates; an empty collection yields an
		// empty array and so an empty result, while a null collection throws at size().
		Long[] codGrupos = new Long[grupos.size()];
		{
			int i = 0;
			for (Grupo grupo : grupos) {
				codGrupos[i++] = grupo.getCodigo();
			}
		}
		return listarMensagensManutencaoPaginado(numPagina, qtdePorPagina, codGrupos);
	}

	/**
	 * Pages over the messages whose maintenance group is in codGrupos, mapping each joined row
	 * like obter does but without loading linked groups or systems. The page size is capped at the
	 * grid size, and a null or empty array returns an empty list without querying.
	 */
	@Override
	public Collection<Mensagem> listarMensagensManutencaoPaginado(Integer numPagina, Integer qtdePorPagina, Long[] codGrupos) throws Exception {
		Collection<Mensagem> resultado = new ArrayList<Mensagem>();
		// Caso seja chamada sem o código dos grupos retorna coleção vazia
		if((codGrupos == null) || (codGrupos.length == 0)) {
			return resultado;
		}
		
		// Obedece ao tamanho maximo de requisições do tipo
		if(qtdePorPagina > Constants.QUANTIDADE_REGISTROS_GRID) {
			qtdePorPagina = Constants.QUANTIDADE_REGISTROS_GRID;
		}
		
		PreparedStatement sql = null;
		ResultSet rs = null;
		StringBuilder strGrupos = null;
		Connection conn = null;
		
		strGrupos = SentinelaUtil.arrayToString(codGrupos,
		    ',', true);
		
		//@formatter:off
		StringBuffer query = new StringBuffer();
		// Pages start at 1: with 20 per page, page 3 gives offset 40.
		query.append("SELECT * FROM mensagem ")
		     .append(" LEFT JOIN grupo ON mensagem.codgrupomanutencao = grupo.codgrupo ")
		     .append(" LEFT JOIN usuario ON mensagem.codusuario = usuario.codusuario ")
		     .append(" WHERE ")
		     .append(" mensagem.codgrupomanutencao in (").append(strGrupos.toString()).append(") ")
		     .append(" limit ").append(qtdePorPagina)
		     .append(" offset ").append((numPagina - 1) * qtdePorPagina);
		//@formatter:on
		
		 try {
				conn = DAOFactory.getDAOFactory().getConnection();
				
				sql = conn.prepareStatement(query.toString());
				rs = sql.executeQuery();
				while (rs.next()) {
						Mensagem msg = new Mensagem();
						msg.setCodigo(rs.getLong("idmensagem"));
						msg.setAtivo(rs.getBoolean("ativo"));
						msg.setDataCadastro(rs.getDate("datacadastro"));
						msg.setDataFinal(rs.getDate("datafim"));
						msg.setDataInicial(rs.getDate("datainicio"));
						msg.setMensagem(rs.getString("mensagem"));
						msg.setNome(rs.getString("nome"));
						// Unlike the other mappers, this one leaves the maintenance group's own
						// grupoManutencao field unset.
						Grupo grupoManutencao = new Grupo(rs.getLong("codgrupoManutencao"),
								rs.getString("NomeGrupo"));
						grupoManutencao.setDescricao(rs.getString("DescrGrupo"));
						grupoManutencao.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
						grupoManutencao.setGrupoModelo(rs.getBoolean("grupomodelo"));
						grupoManutencao.setAdministrador(rs.getBoolean("grupoadm"));
						grupoManutencao.setAtivo(rs.getBoolean("ativo"));
						grupoManutencao.setMaxUsuarios((Integer) rs.getObject("maxusuarios"));
						msg.setGrupoManutencao(grupoManutencao);

						Usuario usuario = new Usuario();
						usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
						usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
						usuario.setCodUsuario(rs.getLong("codusuario"));
						usuario.setCpf(rs.getString("cpfUsuario"));
						usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
						usuario.setDataHoraUltimaSenhaErrada(rs.getTimestamp("datahorasenhaerrada"));
						usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
						usuario.setEmail(rs.getString("emailUsuario"));
						usuario.setIdentidade(rs.getString("identidadeUsuario"));
						usuario.setLogin(rs.getString("loginUsuario"));
						usuario.setNome(rs.getString("nomeUsuario"));
						usuario.setOrgaoExpedidor(rs.getString("orgaoexpedidor"));
						usuario.setSenha(rs.getString("senhausuario"));
						usuario.setTelefone(rs.getString("telefone"));
						usuario.setTentativasSenhaErrada(rs.getInt("tentativassenhaerrada"));
						msg.setUsuarioCadastro(usuario);

						resultado.add(msg);
					}
		 } catch (Exception e) {
				logger.error(e);
				throw e;
			} finally {
				if(rs != null) {
					rs.close();
				}
				if(sql != null) {
					sql.close();
				}
				if(conn != null) {
					conn.close();
				}
			}

		return resultado;
	}

	/**
	 * Counts mensagem rows directly, so each message counts once no matter how many links it has.
	 * A null or empty collection returns -1 without querying.
	 */
	@Override
	public long contarMensagensManutecao(Collection<Grupo> grupos) throws Exception {
		if(grupos == null || grupos.size() == 0) {
			return -1L;
		}
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos,
		    ',', Boolean.TRUE);
		long resultado = 0;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			
			//@formatter:off
			StringBuilder query = new StringBuilder();
			query.append("select count(*) from mensagem m where ")
					 .append(" m.codgrupomanutencao in (").append(strGrupos.toString()).append(")");
			//@formatter:on
			sql = conn.prepareStatement(query.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// A count(*) always yields exactly one row, so next() needs no check.
			rs.next();
			// TODO: pegar pelo nome da coluna
			resultado = rs.getLong(1);
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if(rs != null) {
				rs.close();
			}
			if(sql != null) {
				sql.close();
			}
			if(conn != null) {
				conn.close();
			}
		}
		return resultado;
	}
}
