/*
 * Persists and reads time-of-day access restrictions in PostgreSQL through JDBC. Each restriction
 * is a header row in restricaohorario (system code, validity dates, active flag, type) plus detail
 * rows in restricaosistema, restricaogrupo or restricaofuncao that hold hour ranges and weekday
 * flags, with the group and function tables also carrying a group or function code. Writers insert
 * or update the header first and then write the detail rows under its code; readers load the
 * header and attach the detail rows as the restriction's hour list. Every public method takes its
 * own connection from DAOFactory and closes it in a finally block, and the system, group and
 * function variants of the shared private helpers pass the type codes 1, 2 and 3.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.client.pojo.RestricaoSistema;
import gov.pr.celepar.sentinela.dao.RestricaoHorarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.RestricaoGrupoSemHorasSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoSemHorasException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Several mutators are synchronized on the instance, which orders calls only within one DAO object
 * and has no effect on other connections writing the same tables.
 */
public class PSQLRestricaoHorarioDAO implements RestricaoHorarioDAO {
	/**
	 * Errors are logged here and then rethrown; the obter methods log them and return null
	 * instead.
	 */
	private static final Log logger = LogFactory.getLog(PSQLRestricaoHorarioDAO.class);

	/**
	 * Protected, so only code in this package or a subclass can construct it.
	 */
	protected PSQLRestricaoHorarioDAO() {
	}

	/**
	 * Deprecated insertion path that inserts and commits the header, reads its generated code back
	 * by searching for a row with the same field values, and stores that code on r. It then passes
	 * r to the detail writer for its type. Those writers take their own connections, so their
	 * writes are outside the transaction committed here.
	 */
	@Override
	@Deprecated
	public void incluirRestricaoGeral(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// Autocommit is off, so the insert becomes visible only at the commit below.
			conn.setAutoCommit(false);
			StringBuilder query = new StringBuilder("insert into "
					+ "restricaohorario(codsistema,datainicio,datafim,ativo,tipo) " + "values(?,?,?,?,?)");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, r.getSistema().getCodSistema());
			// The start date is dereferenced without a null check, so it is required here. The
			// system and its code above, and the type below, are also required. Unboxing a null
			// throws NullPointerException before anything is written.
			sql.setTimestamp(2, new Timestamp(r.getDataInicio().getTime()));
			if (r.getDataFim() != null) {
				sql.setTimestamp(3, new Timestamp(r.getDataFim().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
			}
			// New rows are always inserted with ativo set to true.
			sql.setBoolean(4, Boolean.TRUE);
			sql.setInt(5, r.getTipo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();
			conn.commit();
			query = new StringBuilder();
			// Each predicate has the form "(? is null) or (col = ?)", so every value is bound
			// twice. A null makes the first test true and drops that filter, while a value makes
			// the second test compare it. Example: with no end date, parameters 5 and 6 are both
			// null and any datafim matches.
			query.append("select codrestricao from restricaohorario" + " where" + "((? is null) or (codsistema = ?))"
					+ " and ((?::timestamptz is null) or (datainicio = ?::timestamptz))"
					+ " and ((?::timestamptz is null) or (datafim = ?::timestamptz))"
					+ " and ((? is null) or (ativo = ?))" + " and ((? is null) or (tipo  = ?))" + ";");
			sql = conn.prepareStatement(query.toString());
			if (r.getSistema() != null) {
				if (r.getSistema().getCodSistema() != null) {
					sql.setLong(1, r.getSistema().getCodSistema());
					sql.setLong(2, r.getSistema().getCodSistema());
				} else {
					sql.setNull(1, java.sql.Types.INTEGER);
					sql.setNull(2, java.sql.Types.INTEGER);
				}
			} else {
				sql.setNull(1, java.sql.Types.INTEGER);
				sql.setNull(2, java.sql.Types.INTEGER);
			}
			if (r.getDataInicio() != null) {
				sql.setTimestamp(3, new Timestamp(r.getDataInicio().getTime()));
				sql.setTimestamp(4, new Timestamp(r.getDataInicio().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
				sql.setNull(4, java.sql.Types.TIMESTAMP);
			}
			if (r.getDataFim() != null) {
				sql.setTimestamp(5, new Timestamp(r.getDataFim().getTime()));
				sql.setTimestamp(6, new Timestamp(r.getDataFim().getTime()));
			} else {
				sql.setNull(5, java.sql.Types.TIMESTAMP);
				sql.setNull(6, java.sql.Types.TIMESTAMP);
			}
			if (r.getAtivo() != null) {
				sql.setBoolean(7, r.getAtivo());
				sql.setBoolean(8, r.getAtivo());
			} else {
				sql.setNull(7, java.sql.Types.BOOLEAN);
				sql.setNull(8, java.sql.Types.BOOLEAN);
			}
			if (r.getTipo() != null) {
				sql.setInt(9, r.getTipo());
				sql.setInt(10, r.getTipo());
			} else {
				sql.setNull(9, java.sql.Types.INTEGER);
				sql.setNull(10, java.sql.Types.INTEGER);
			}

			// When several rows carry the same values, only one of them is read, in no fixed
			// order. An empty result leaves the code on r unchanged.
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			conn.commit();
			if (rs.next()) {
				Long cod = rs.getLong("codrestricao");
				logger.debug("Restricao cadastrada com código = " + cod);
				r.setCodRestricao(cod);
			}

			// Dispatches on the type to write the detail rows under the code just read. A type
			// that matches no case writes no detail rows.
			switch (r.getTipo()) {
			case Restricao.RESTRICAO_HORA_SISTEMA:
				incluirRestricaoSistema(r);
				break;
			case Restricao.RESTRICAO_HORA_GRUPO:
				incluirRestricaoGrupo(r);
				break;
			case Restricao.RESTRICAO_HORA_FUNCAO:
				incluirRestricaoFuncao(r);
				break;
			}

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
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
	}

	/**
	 * Reads only the header row for a code, through the caller's connection, which it leaves open
	 * for the caller to close. Returns null when no row exists. SQL NULLs come back as 0 or false
	 * from getLong, getInt and getBoolean, so a missing codsistema becomes system 0, while the
	 * dates stay null.
	 */
	protected RestricaoHorarioSistema consultarRestricaoGeral(Long codRestricao, Connection conn) throws Exception {
		PreparedStatement sql = null;
		ResultSet rs = null;
		RestricaoHorarioSistema rg = null;
		try {
			sql = conn.prepareStatement(
					"select codsistema,datainicio,datafim,ativo,tipo from restricaohorario where codrestricao=?");
			sql.setLong(1, codRestricao);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			if (rs.next()) {
				rg = new RestricaoHorarioSistema();
				rg.setCodRestricao(codRestricao);
				rg.setSistema(new Sistema(rs.getLong("codsistema")));
				rg.setDataInicio(rs.getTimestamp("datainicio"));
				rg.setDataFim(rs.getTimestamp("datafim"));
				rg.setAtivo(rs.getBoolean("ativo"));
				rg.setTipo(rs.getInt("tipo"));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (sql != null) {
				sql.close();
			}
		}
		return rg;
	}

	/**
	 * Loads a restriction with its system-level hour rows. The header comes from
	 * consultarRestricaoGeral on the same connection. Each restricaosistema row becomes a
	 * RestricaoSistema carrying its own detail code, which excluirRestricaoSistema later reads
	 * back. A null code returns null without touching the database, and a missing header returns
	 * null without running the detail query.
	 */
	@Override
	public RestricaoHorarioSistema consultarRestricaoSistema(Long codRestricao) throws Exception {
		if (codRestricao == null)
			return null;
		RestricaoHorarioSistema rg = null;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			rg = consultarRestricaoGeral(codRestricao, conn);
			if (rg != null) {
				sql = conn.prepareStatement(
						"select" + " codrestricaosistema,horainicio,horafim,diasemana_nor,diasemana_sab,diasemana_dom"
								+ " from restricaosistema where codrestricao=?");
				sql.setLong(1, codRestricao);
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				ArrayList<RestricaoHora> ar = new ArrayList<RestricaoHora>();
				logger.debug("adicionando horas");
				while (rs.next()) {
					logger.debug("Consulta horas: " + rs.getInt("codrestricaosistema"));
					RestricaoHora rh = new RestricaoSistema();
					rh.setCodRestricaoHora(rs.getLong("codrestricaosistema"));
					// A NULL horainicio or horafim is read by getInt as 0, so an open hour comes
					// back as 0 rather than null.
					rh.setHoraInicio(rs.getInt("horainicio"));
					rh.setHoraFim(rs.getInt("horafim"));
					rh.setDiaNormal(rs.getBoolean("diasemana_nor"));
					rh.setSabado(rs.getBoolean("diasemana_sab"));
					rh.setDomingo(rs.getBoolean("diasemana_dom"));
					ar.add(rh);
				}
				rg.setHoras(ar);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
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

		return rg;
	}

	/**
	 * Follows the same pattern as consultarRestricaoSistema for group detail rows. Each row is
	 * built as a RestricaoGrupo with its detail code and a Grupo holding the group's code and
	 * name. The inner join with grupo drops any detail row whose group row does not exist.
	 */
	@Override
	public RestricaoHorarioSistema consultarRestricaoGrupo(Long codRestricao) throws Exception {
		if (codRestricao == null)
			return null;
		RestricaoHorarioSistema rg = null;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			rg = consultarRestricaoGeral(codRestricao, conn);
			if (rg != null) {
				sql = conn.prepareStatement("select rg.codrestricaogrupo,rg.codgrupo,rg.horainicio,rg.horafim,"
						+ "rg.diasemana_nor,rg.diasemana_sab,rg.diasemana_dom,g.nomegrupo " + "from "
						+ "restricaogrupo rg, grupo g " + "where " + "g.codgrupo=rg.codgrupo and " + "codrestricao=?");
				sql.setLong(1, codRestricao);
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				ArrayList<RestricaoHora> ar = new ArrayList<RestricaoHora>();
				logger.debug("adicionando horas (grupo)");
				while (rs.next()) {
					logger.debug("Consulta horas: " + rs.getInt("codrestricaogrupo"));
					RestricaoGrupo rh = new RestricaoGrupo();
					rh.setCodRestricaoHora(rs.getLong("codrestricaogrupo"));
					rh.setGrupo(new Grupo(rs.getLong("codgrupo"), rs.getString("nomegrupo")));
					rh.setHoraInicio(rs.getInt("horainicio"));
					rh.setHoraFim(rs.getInt("horafim"));
					rh.setDiaNormal(rs.getBoolean("diasemana_nor"));
					rh.setSabado(rs.getBoolean("diasemana_sab"));
					rh.setDomingo(rs.getBoolean("diasemana_dom"));
					ar.add(rh);
				}
				rg.setHoras(ar);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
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

		return rg;
	}

	/**
	 * Function counterpart of the group query. Detail rows become RestricaoFuncao objects with a
	 * Funcao holding the code and name from funcaosistema. Detail rows with no matching function
	 * row are left out by the join.
	 */
	@Override
	public RestricaoHorarioSistema consultarRestricaoFuncao(Long codRestricao) throws Exception {
		if (codRestricao == null)
			return null;
		RestricaoHorarioSistema rg = null;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			rg = consultarRestricaoGeral(codRestricao, conn);
			if (rg != null) {
				sql = conn.prepareStatement("select rf.codrestricaofuncao,rf.codfuncao,rf.horainicio,rf.horafim,"
						+ "rf.diasemana_nor,rf.diasemana_sab,rf.diasemana_dom,f.nomefuncao " + "from "
						+ "restricaofuncao rf, funcaosistema f " + "where "
						+ "f.codfuncao=rf.codfuncao and rf.codrestricao=?");
				sql.setLong(1, codRestricao);
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				ArrayList<RestricaoHora> ar = new ArrayList<RestricaoHora>();
				logger.debug("adicionando horas (função)");
				while (rs.next()) {
					logger.debug("Consulta horas: " + rs.getInt("codrestricaofuncao"));
					RestricaoFuncao rh = new RestricaoFuncao();
					rh.setCodRestricaoHora(rs.getLong("codrestricaofuncao"));
					rh.setFuncao(new Funcao(rs.getLong("codfuncao"), rs.getString("nomefuncao")));
					rh.setHoraInicio(rs.getInt("horainicio"));
					rh.setHoraFim(rs.getInt("horafim"));
					rh.setDiaNormal(rs.getBoolean("diasemana_nor"));
					rh.setSabado(rs.getBoolean("diasemana_sab"));
					rh.setDomingo(rs.getBoolean("diasemana_dom"));
					ar.add(rh);
				}
				rg.setHoras(ar);
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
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

		return rg;
	}

	/**
	 * Removes a restriction entirely in one transaction. Detail rows in restricaogrupo,
	 * restricaofuncao and restricaosistema are deleted first, whatever the restriction's type,
	 * then the header row, with a single commit after all four deletes. Any failure rolls all of
	 * them back and is rethrown. An unknown code affects no rows and still returns true.
	 */
	@Override
	public synchronized Boolean excluir(RestricaoHorarioSistema rg) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			// Detail tables are cleared before the header, so at no point inside the transaction
			// does a detail row refer to a removed header.
			sql = conn.prepareStatement("delete from " + "restricaogrupo " + "where " + "codrestricao=?");
			sql.setLong(1, rg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			sql = conn.prepareStatement("delete from " + "restricaofuncao " + "where " + "codrestricao=?");
			sql.setLong(1, rg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			sql = conn.prepareStatement(
					"delete from " + "restricaosistema " + "where " + "codrestricao=?");
			sql.setLong(1, rg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			sql = conn.prepareStatement(
					"delete from " + "restricaohorario " + "where " + "codrestricao=?");
			sql.setLong(1, rg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return true;
	}

	/**
	 * The three public update methods differ only in the type code they pass: 1 here, 2 for groups
	 * and 3 for functions.
	 */
	@Override
	public void alterarRestricaoSistema(RestricaoHorarioSistema rg) throws Exception {
		alterarRestricao(1, rg);
	}

	@Override
	public void alterarRestricaoGrupo(RestricaoHorarioSistema rg) throws Exception {
		alterarRestricao(2, rg);
	}

	@Override
	public void alterarRestricaoFuncao(RestricaoHorarioSistema rg) throws Exception {
		alterarRestricao(3, rg);
	}

	/**
	 * Updates the header's system, dates and active flag in its own transaction and leaves the
	 * hour rows untouched. The WHERE clause needs both the code and the given type, so a
	 * restriction stored under another type matches no row and nothing changes. The system, its
	 * code, the active flag and the restriction code are unboxed and must be non-null.
	 */
	private synchronized void alterarRestricao(int tipo, RestricaoHorarioSistema rg) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			sql = conn.prepareStatement("update " + "restricaohorario " + "set " + "codsistema=?,datainicio=?,"
					+ "datafim=?,ativo=? " + "where " + "tipo=? and codrestricao=?");
			sql.setLong(1, rg.getSistema().getCodSistema());
			if (rg.getDataInicio() != null) {
				sql.setTimestamp(2, new Timestamp(rg.getDataInicio().getTime()));
			} else {
				sql.setNull(2, java.sql.Types.TIMESTAMP);
			}
			if (rg.getDataFim() != null) {
				sql.setTimestamp(3, new Timestamp(rg.getDataFim().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
			}
			sql.setBoolean(4, rg.getAtivo());
			sql.setInt(5, tipo);
			sql.setLong(6, rg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Counts headers of one type, with 1 for systems, 2 for groups and 3 for functions.
	 */
	@Override
	public Long contarRestricoesSistema() throws Exception {
		return contarRestricoesGeral(1);
	}

	@Override
	public Long contarRestricoesGrupo() throws Exception {
		return contarRestricoesGeral(2);
	}

	@Override
	public Long contarRestricoesFuncao() throws Exception {
		return contarRestricoesGeral(3);
	}

	/**
	 * Returns the number of restricaohorario rows with the given type, read as a long; errors are
	 * logged and rethrown.
	 */
	private Long contarRestricoesGeral(int tipo) throws Exception {
		Long count = 0L;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement("select count(*) from restricaohorario where tipo=?");
			sql.setInt(1, tipo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// count(*) without GROUP BY always yields exactly one row, so the result of next() is
			// not checked.
			rs.next();
			count = rs.getLong(1);
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
		return count;
	}

	@Override
	public Long contarRestricoesSistemaByGrupos(Long[] grupos) throws Exception {
		return contarRestricoesByGrupos(1, grupos);
	}

	@Override
	public Long contarRestricoesGrupoByGrupos(Long[] grupos) throws Exception {
		return contarRestricoesByGrupos(2, grupos);
	}

	@Override
	public Long contarRestricoesFuncaoByGrupos(Long[] grupos) throws Exception {
		return contarRestricoesByGrupos(3, grupos);
	}

	/**
	 * Counts restrictions of a type whose system is linked to any of the given groups through
	 * gruposistema. Null or empty input returns -1 without querying, a value distinct from a real
	 * count of 0. The join produces one row per matching restriction and group pair, so a
	 * restriction whose system belongs to two of the listed groups adds 2.
	 */
	private Long contarRestricoesByGrupos(int tipo, Long[] grupos) throws Exception {
		if (grupos == null || grupos.length == 0)
			return -1L;
		// SentinelaUtil joins the group codes with commas, and the result is spliced into the IN
		// list as text. Only the type is a bound parameter.
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);
		Long res = null;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder s = new StringBuilder();
			s.append("select count(*) from " + "restricaohorario rh,gruposistema gs ");
			s.append("where " + "rh.tipo=? and " + "rh.codsistema=gs.codsistema and "
					+ "gs.codgrupo in (");
			s.append(strGrupos.toString()).append(")");
			sql = conn.prepareStatement(s.toString());
			sql.setInt(1, tipo);
			JDBCLogger.logSQL(sql);
			rs = sql.executeQuery();
			rs.next();
			res = rs.getLong(1);
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
		return res;
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesSistema(Integer numPag) throws Exception {
		return listarTodosRestricaoGeral(1, numPag);
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesGrupo(Integer numPag) throws Exception {
		return listarTodosRestricaoGeral(2, numPag);
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesFuncao(Integer numPag) throws Exception {
		return listarTodosRestricaoGeral(3, numPag);
	}

	/**
	 * Returns one page of headers of the given type, ordered by code, without hour rows. The page
	 * size is Constants.QUANTIDADE_REGISTROS_GRID and the offset is (numPag - 1) times that size:
	 * with a size of 10, page 3 skips 20 rows and returns rows 21 to 30. numPag is unboxed, so it
	 * must be non-null, and a page below 1 gives a negative offset, which PostgreSQL rejects.
	 */
	private Collection<RestricaoHorarioSistema> listarTodosRestricaoGeral(int tipo, Integer numPag) throws Exception {
		Collection<RestricaoHorarioSistema> c = new ArrayList<RestricaoHorarioSistema>();
		int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;
		StringBuilder sb = new StringBuilder("select "
				+ "rh.codrestricao,rh.codsistema,rh.datainicio,rh.datafim,rh.ativo " + "from " + "restricaohorario rh "
				+ "where " + "rh.tipo=? order by " + "rh.codrestricao ");
		sb.append(" limit ").append(numFetch).append(" offset ").append((numPag.intValue() - 1) * numFetch);
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(sb.toString());
			sql.setInt(1, tipo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				// List items carry the code, a system holding only its code, the dates and the
				// active flag; tipo is not set on them.
				RestricaoHorarioSistema rg = new RestricaoHorarioSistema();
				rg.setCodRestricao(rs.getLong("codrestricao"));
				rg.setSistema(new Sistema(rs.getLong("codsistema")));
				rg.setDataInicio(rs.getTimestamp("datainicio"));
				rg.setDataFim(rs.getTimestamp("datafim"));
				rg.setAtivo(rs.getBoolean("ativo"));
				c.add(rg);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
		return c;
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesSistemaByGrupos(Integer numPag, Long[] grupos)
			throws Exception {
		return listarRestricoesByGrupos(1, numPag, grupos);
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesGrupoByGrupos(Integer numPag, Long[] grupos)
			throws Exception {
		return listarRestricoesByGrupos(2, numPag, grupos);
	}

	@Override
	public Collection<RestricaoHorarioSistema> listarRestricoesFuncaoByGrupos(Integer numPag, Long[] grupos)
			throws Exception {
		return listarRestricoesByGrupos(3, numPag, grupos);
	}

	/**
	 * Lists headers of a type filtered by group. Null or empty groups return an empty list without
	 * querying.
	 */
	private Collection<RestricaoHorarioSistema> listarRestricoesByGrupos(int tipo, Integer numPag, Long[] grupos)
			throws Exception {
		Collection<RestricaoHorarioSistema> c = new ArrayList<RestricaoHorarioSistema>();
		if (grupos == null || grupos.length == 0)
			return c;
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);

		StringBuilder s = new StringBuilder();
		s.append("select " + "rh.codrestricao,rh.codsistema,rh.datainicio,rh.datafim,rh.ativo " + "from "
				+ "restricaohorario rh,gruposistema gs " + "where "
				+ "rh.tipo=? and rh.codsistema=gs.codsistema and gs.codgrupo in (");
		s.append(strGrupos.toString()).append(") order by rh.codrestricao ");

		int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;
		// Paging applies only to a positive page number; null or 0 returns every matching row. As
		// with the count, a restriction whose system belongs to several listed groups appears once
		// per group, and page boundaries count those repeats.
		if (numPag != null && numPag > 0) {
			s.append(" limit ").append(numFetch).append(" offset ").append((numPag.intValue() - 1) * numFetch);
		}
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(s.toString());
			sql.setInt(1, tipo);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				RestricaoHorarioSistema rg = new RestricaoHorarioSistema();
				rg.setCodRestricao(rs.getLong("codrestricao"));
				rg.setSistema(new Sistema(rs.getLong("codsistema")));
				rg.setDataInicio(rs.getTimestamp("datainicio"));
				rg.setDataFim(rs.getTimestamp("datafim"));
				rg.setAtivo(rs.getBoolean("ativo"));
				c.add(rg);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
		return c;
	}

	/**
	 * Writes the hour rows of a group restriction whose header already exists, so r's code must be
	 * set. Each element of the hour list must be a RestricaoGrupo, since it supplies the group
	 * code, and after each insert the new detail code is read back and stored on that element. A
	 * null list throws RestricaoGrupoSemHorasSentinelaException, and an empty one writes nothing.
	 * No commit or rollback is issued, so the rows follow the autocommit mode of the factory's
	 * connection.
	 */
	@Override
	public synchronized void incluirRestricaoGrupo(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			if (r.getHoras() == null) {
				throw new RestricaoGrupoSemHorasSentinelaException();
			}

			// gravando restrições de horarios
			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoHora rh = (RestricaoHora) i.next();
				RestricaoGrupo rr = (RestricaoGrupo) rh;

				StringBuilder query = new StringBuilder("insert into "
						+ "restricaogrupo(");
				query.append("codrestricao, codgrupo, horainicio, horafim,")
						.append("diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer)")
						.append(" values(?,?,?,?,?,?,?,?)");

				sql = conn.prepareStatement(query.toString());
				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rr.getGrupo().getCodigo());
				if (rh.getHoraInicio() != null) {
					sql.setInt(3, rh.getHoraInicio());
				} else {
					sql.setNull(3, java.sql.Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(4, rh.getHoraFim());
				} else {
					sql.setNull(4, java.sql.Types.INTEGER);
				}
				sql.setBoolean(5, rh.getDiaNormal());
				sql.setBoolean(6, rh.getSabado());
				sql.setBoolean(7, rh.getDomingo());
				// diasemana_fer is always written as false; no value from the input is used for
				// it.
				sql.setBoolean(8, false);
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);

				// The generated code is found by re-selecting a row with the same restriction,
				// group, flags and hours. If the list holds two identical entries, both match, and
				// each gets the code of whichever row the database returns first.
				query = new StringBuilder();
				query.append("select codrestricaogrupo from restricaogrupo ")
						.append("where codrestricao=? and codgrupo=? ")
						.append("and diasemana_nor=? and diasemana_sab=? ")
						.append("and diasemana_dom=? and diasemana_fer=? ");
				// A null hour becomes "is null" rather than "= ?", because a comparison with NULL
				// is never true in SQL and the row just inserted would not be found.
				if (rh.getHoraInicio() != null) {
					query.append("and horainicio=? ");
				} else {
					query.append("and horainicio is null ");
				}
				if (rh.getHoraFim() != null) {
					query.append("and horafim=? ");
				} else {
					query.append("and horafim is null ");
				}

				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rr.getGrupo().getCodigo());
				sql.setBoolean(3, rh.getDiaNormal());
				sql.setBoolean(4, rh.getSabado());
				sql.setBoolean(5, rh.getDomingo());
				sql.setBoolean(6, false);
				// the hour parameters are only present when set
				int param = 7;
				// Example: with both hours set, horainicio binds placeholder 7 and horafim binds
				// 8. With only horafim set, the skipped increment leaves param at 7, which is
				// where the single hour placeholder sits.
				if (rh.getHoraInicio() != null) {
					sql.setInt(param++, rh.getHoraInicio());
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(param, rh.getHoraFim());
				}

				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);

				if (rs.next()) {
					Long cod = rs.getLong("codrestricaogrupo");
					logger.debug("Restricao cadastrada com código = " + cod);
					rr.setCodRestricaoHora(cod);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * Function counterpart of incluirRestricaoGroup that needs r's code to be set. Every element
	 * must be a RestricaoFuncao supplying the function code, and its new detail code is read back
	 * and stored on it. The hour list is not checked for null here, so a null list throws
	 * NullPointerException from iterator().
	 */
	@Override
	public synchronized void incluirRestricaoFuncao(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoFuncao rh = (RestricaoFuncao) i.next();

				StringBuilder query = new StringBuilder("insert into "
						+ "restricaofuncao(");
				query.append("codrestricao, codfuncao, horainicio, horafim,").append("diasemana_nor, diasemana_sab,")
						.append("diasemana_dom, diasemana_fer)").append(" values(?,?,?,?,?,?,?,?)");

				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rh.getFuncao().getCodFuncao());
				if (rh.getHoraInicio() != null) {
					sql.setInt(3, rh.getHoraInicio());
				} else {
					sql.setNull(3, java.sql.Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(4, rh.getHoraFim());
				} else {
					sql.setNull(4, java.sql.Types.INTEGER);
				}
				sql.setBoolean(5, rh.getDiaNormal());
				sql.setBoolean(6, rh.getSabado());
				sql.setBoolean(7, rh.getDomingo());
				sql.setBoolean(8, false);
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);

				query = new StringBuilder("select codrestricaofuncao from restricaofuncao ");
				query.append("where codrestricao=? and codfuncao=? ").append("and diasemana_nor=? and diasemana_sab=? ")
						.append("and diasemana_dom=? and diasemana_fer=? ");
				if (rh.getHoraInicio() != null) {
					query.append("and horainicio=? ");
				} else {
					query.append("and horainicio is null ");
				}
				// A NULL horafim is matched with "is null" for the same reason as horainicio
				// above.
				if (rh.getHoraFim() != null) {
					query.append("and horafim=? ");
				} else {
					query.append("and horafim is null");
				}

				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rh.getFuncao().getCodFuncao());
				sql.setBoolean(3, rh.getDiaNormal());
				sql.setBoolean(4, rh.getSabado());
				sql.setBoolean(5, rh.getDomingo());
				sql.setBoolean(6, false);
				// the hour parameters are only present when set
				int param = 7;
				// Uses the same numbering as the group variant: placeholders 7 and 8 when both
				// hours are set, and only 7 when one is.
				if (rh.getHoraInicio() != null) {
					sql.setInt(param++, rh.getHoraInicio());
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(param, rh.getHoraFim());
				}

				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);

				if (rs.next()) {
					Long cod = rs.getLong("codrestricaofuncao");
					logger.debug("Restricao cadastrada com código = " + cod);
					rh.setCodRestricaoHora(cod);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * System counterpart, whose rows carry no group or function code, so elements only need to be
	 * RestricaoHora. With one fewer key column, the fixed parameters end at 5 and the optional
	 * hours start at 6. A null list throws NullPointerException, and an empty one writes nothing.
	 */
	@Override
	public synchronized void incluirRestricaoSistema(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoHora rh = (RestricaoHora) i.next();

				StringBuilder query = new StringBuilder();
				query.append("insert into restricaosistema(").append("codrestricao, horainicio, horafim,")
						.append("diasemana_nor, diasemana_sab,").append("diasemana_dom, diasemana_fer ")
						.append(") values(?,?,?,?,?,?,?)");

				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, r.getCodRestricao());
				if (rh.getHoraInicio() != null) {
					sql.setInt(2, rh.getHoraInicio());
				} else {
					sql.setNull(2, java.sql.Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(3, rh.getHoraFim());
				} else {
					sql.setNull(3, java.sql.Types.INTEGER);
				}
				sql.setBoolean(4, rh.getDiaNormal());
				sql.setBoolean(5, rh.getSabado());
				sql.setBoolean(6, rh.getDomingo());
				sql.setBoolean(7, false);
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);

				query = new StringBuilder();
				query.append("select codrestricaosistema from restricaosistema ").append("where codrestricao=? ")
						.append("and diasemana_nor=? and diasemana_sab=? ")
						.append("and diasemana_dom=? and diasemana_fer=? ");
				if (rh.getHoraInicio() != null) {
					query.append("and horainicio=? ");
				} else {
					query.append("and horainicio is null ");
				}
				if (rh.getHoraFim() != null) {
					query.append("and horafim=? ");
				} else {
					query.append("and horafim is null ");
				}

				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, r.getCodRestricao());
				sql.setBoolean(2, rh.getDiaNormal());
				sql.setBoolean(3, rh.getSabado());
				sql.setBoolean(4, rh.getDomingo());
				sql.setBoolean(5, false);
				// the hour parameters are only present when set
				int param = 6;
				// With both hours set, horainicio binds 6 and horafim binds 7; with only one hour
				// set, that hour binds 6.
				if (rh.getHoraInicio() != null) {
					sql.setInt(param++, rh.getHoraInicio());
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(param, rh.getHoraFim());
				}

				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);

				if (rs.next()) {
					Long cod = rs.getLong("codrestricaosistema");
					logger.debug("Restricao cadastrada com código = " + cod);
					rh.setCodRestricaoHora(cod);
				}
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * Deletes the listed group hour rows one by one, each matched by the restriction code and its
	 * own detail code, so a detail code belonging to another restriction deletes nothing. Elements
	 * must be RestricaoGrupo objects with their detail code set, as produced by
	 * consultarRestricaoGrupo or incluirRestricaoGrupo. No transaction is opened, so rows follow
	 * the connection's autocommit mode.
	 */
	@Override
	public synchronized void excluirRestricaoGrupo(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoGrupo rh = (RestricaoGrupo) i.next();

				sql = conn.prepareStatement("delete from " + "restricaogrupo " + "where "
						+ "codrestricao=? and codrestricaogrupo=?");

				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rh.getCodRestricaoHora());
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);
				sql.close();
			}

		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Function counterpart, whose elements must be RestricaoFuncao objects with their detail codes
	 * set, for example from consultarRestricaoFuncao.
	 */
	@Override
	public synchronized void excluirRestricaoFuncao(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoFuncao rh = (RestricaoFuncao) i.next();
				sql = conn.prepareStatement("delete from " + "restricaofuncao " + "where "
						+ "codrestricao=? and codrestricaofuncao=?");
				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rh.getCodRestricaoHora());
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);
				sql.close();
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * System counterpart, whose elements must be RestricaoSistema objects. Plain RestricaoHora
	 * objects, such as those built by obter or listarRestricoes(Sistema), cause a
	 * ClassCastException.
	 */
	@Override
	public synchronized void excluirRestricaoSistema(RestricaoHorarioSistema r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			Collection<?> c = r.getHoras();
			Iterator<?> i = c.iterator();
			while (i.hasNext()) {
				RestricaoSistema rh = (RestricaoSistema) i.next();
				sql = conn.prepareStatement("delete from " + "restricaosistema " + "where "
						+ "codrestricao=? and codrestricaosistema=?");
				sql.setLong(1, r.getCodRestricao());
				sql.setLong(2, rh.getCodRestricaoHora());
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);
				sql.close();
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Inserts a complete restriction, header and hour rows, in one transaction. The hour list must
	 * be non-empty; this is checked before any connection is taken, and RestricaoSemHorasException
	 * is thrown otherwise. For group and function types, the single group or function on the
	 * header object is written on every hour row, whereas in incluirRestricaoGrupo each hour
	 * carries its own.
	 */
	@Override
	public void incluirRestricaoHorario(Restricao r) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		Collection<?> c = r.getHoras();
		if (c == null || c.isEmpty()) {
			throw new RestricaoSemHorasException();
		}
		// The iterator is created once and consumed by whichever branch matches the type.
		Iterator<?> i = c.iterator();
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			// The code is drawn from the sequence before the insert, so the detail rows can use it
			// directly and no re-select is needed. nextval is not undone by a rollback, so stored
			// codes can skip numbers.
			sql = conn.prepareStatement("select nextval('restricaohorario_codrestricao_seq')");
			rs = sql.executeQuery();

			if (!rs.next()) {
				throw new SQLException("Não foi possível obter o código da restricao");
			}
			long codRestricao = rs.getLong(1);

			StringBuilder query = new StringBuilder("insert into "
					+ "restricaohorario(codrestricao, codsistema, datainicio, datafim, ativo, tipo)"
					+ " values(?,?,?,?,?,?)");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codRestricao);
			sql.setLong(2, r.getSistema().getCodSistema());
			if (r.getDataInicio() != null) {
				sql.setTimestamp(3, new Timestamp(r.getDataInicio().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
			}
			if (r.getDataFim() != null) {
				sql.setTimestamp(4, new Timestamp(r.getDataFim().getTime()));
			} else {
				sql.setNull(4, java.sql.Types.TIMESTAMP);
			}
			// The active flag and the type are unboxed, so both must be set. Unlike the deprecated
			// method, the flag is taken from the input.
			sql.setBoolean(5, r.getAtivo());
			sql.setInt(6, r.getTipo());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			sql.close();

			// A type that matches no case writes only the header, which is still committed.
			switch (r.getTipo()) {
			case Restricao.RESTRICAO_HORA_SISTEMA:
				StringBuilder querySistema = new StringBuilder();
				querySistema.append("insert into restricaosistema(").append("codrestricao, horainicio, horafim,")
						.append("diasemana_nor, diasemana_sab,").append("diasemana_dom, diasemana_fer ")
						.append(") values(?,?,?,?,?,?,?)");
				while (i.hasNext()) {
					RestricaoHora rh = (RestricaoHora) i.next();
					query = new StringBuilder();
					query.append(querySistema.toString());
					sql = conn.prepareStatement(query.toString());

					sql.setLong(1, codRestricao);
					if (rh.getHoraInicio() != null) {
						sql.setInt(2, rh.getHoraInicio());
					} else {
						sql.setNull(2, java.sql.Types.INTEGER);
					}
					if (rh.getHoraFim() != null) {
						sql.setInt(3, rh.getHoraFim());
					} else {
						sql.setNull(3, java.sql.Types.INTEGER);
					}
					sql.setBoolean(4, rh.getDiaNormal());
					sql.setBoolean(5, rh.getSabado());
					sql.setBoolean(6, rh.getDomingo());
					sql.setBoolean(7, false);
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
				break;
			case Restricao.RESTRICAO_HORA_GRUPO:
				// The cast requires r to be a RestricaoHorarioGrupo when its type is the group
				// type; otherwise the ClassCastException rolls everything back.
				RestricaoHorarioGrupo resGrupo = (RestricaoHorarioGrupo) r;
				StringBuilder queryGrupo = new StringBuilder();
				queryGrupo.append("insert into restricaogrupo(").append("codrestricao,codgrupo,horainicio,")
						.append("horafim,diasemana_nor,diasemana_sab,").append("diasemana_dom, diasemana_fer) ")
						.append("values(?,?,?,?,?,?,?,?)");
				while (i.hasNext()) {
					RestricaoHora rh = (RestricaoHora) i.next();
					query = new StringBuilder();
					query.append(queryGrupo.toString());
					sql = conn.prepareStatement(query.toString());
					sql.setLong(1, codRestricao);
					sql.setLong(2, resGrupo.getGrupo().getCodigo());
					if (rh.getHoraInicio() != null) {
						sql.setInt(3, rh.getHoraInicio());
					} else {
						sql.setNull(3, java.sql.Types.INTEGER);
					}
					if (rh.getHoraFim() != null) {
						sql.setInt(4, rh.getHoraFim());
					} else {
						sql.setNull(4, java.sql.Types.INTEGER);
					}
					sql.setBoolean(5, rh.getDiaNormal());
					sql.setBoolean(6, rh.getSabado());
					sql.setBoolean(7, rh.getDomingo());
					sql.setBoolean(8, false);
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);

				}
				break;
			case Restricao.RESTRICAO_HORA_FUNCAO:
				// Likewise, a function-type restriction must arrive as a RestricaoHorarioFuncao.
				RestricaoHorarioFuncao resFuncao = (RestricaoHorarioFuncao) r;
				StringBuilder queryFuncao = new StringBuilder();
				queryFuncao.append("insert into restricaofuncao(").append("codrestricao,codfuncao,horainicio,")
						.append("horafim,diasemana_nor,diasemana_sab,").append("diasemana_dom, diasemana_fer) ")
						.append("values(?,?,?,?,?,?,?,?)");
				while (i.hasNext()) {
					RestricaoHora rh = (RestricaoHora) i.next();
					query = new StringBuilder();
					query.append(queryFuncao.toString());
					sql = conn.prepareStatement(query.toString());
					sql.setLong(1, codRestricao);
					sql.setLong(2, resFuncao.getFuncao().getCodFuncao());
					if (rh.getHoraInicio() != null) {
						sql.setInt(3, rh.getHoraInicio());
					} else {
						sql.setNull(3, java.sql.Types.INTEGER);
					}
					if (rh.getHoraFim() != null) {
						sql.setInt(4, rh.getHoraFim());
					} else {
						sql.setNull(4, java.sql.Types.INTEGER);
					}
					sql.setBoolean(5, rh.getDiaNormal());
					sql.setBoolean(6, rh.getSabado());
					sql.setBoolean(7, rh.getDomingo());
					sql.setBoolean(8, false);
					sql.executeUpdate();
					JDBCLogger.logSQL(sql);
				}
				break;
			}

			// The single commit after all rows means a failure in any insert leaves neither the
			// header nor the hours.
			conn.commit();
			logger.debug("Restricao cadastrada com código = " + codRestricao);

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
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

	}

	/**
	 * Returns the system-type restrictions (tipo 1) of one system with their hour rows; a null
	 * system returns an empty list. Each kept header loads its full Sistema through the system
	 * DAO, one call per row. Hours are loaded with one prepared statement re-executed per
	 * restriction, and they are plain RestricaoHora objects without detail codes.
	 */
	@Override
	public ArrayList<RestricaoHorarioSistema> listarRestricoes(Sistema sistema) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHorarioSistema> restricoes = new ArrayList<RestricaoHorarioSistema>();

		if (sistema == null) {
			return restricoes;
		}

		try {
			// Obtém as restrições de horário aplcáveis ao sistema
			StringBuffer query = new StringBuffer();
			query.append("select * from restricaohorario where codsistema = ?");

			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, sistema.getCodSistema());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				// Rows of other types share this table but are skipped here.
				if (rs.getInt("tipo") == 1) {
					RestricaoHorarioSistema rh = new RestricaoHorarioSistema();
					rh.setAtivo(rs.getBoolean("ativo"));
					rh.setCodRestricao(rs.getLong("codrestricao"));
					rh.setDataFim(rs.getTimestamp("datafim"));
					rh.setDataInicio(rs.getTimestamp("datainicio"));
					rh.setSistema(DAOFactory.getDAOFactory().getSistemaDAO().obter(rs.getLong("codsistema")));
					rh.setTipo(rs.getInt("tipo"));
					restricoes.add(rh);
				}
			}

			// Adiciona os horários válidos
			query = new StringBuffer();
			query.append("select * from restricaosistema where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			// Hours are appended to the collection returned by getHoras(), so a new
			// RestricaoHorarioSistema must already hold a non-null list. A NULL hour is read as 0.
			for (RestricaoHorarioSistema restricaoHorario : restricoes) {
				sql.setLong(1, restricaoHorario.getCodRestricao());
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);

				while (rs.next()) {
					RestricaoHora hora = new RestricaoHora();
					hora.setDiaNormal(rs.getBoolean("diasemana_nor"));
					hora.setDomingo(rs.getBoolean("diasemana_dom"));
					hora.setSabado(rs.getBoolean("diasemana_sab"));
					hora.setHoraInicio(rs.getInt("horainicio"));
					hora.setHoraFim(rs.getInt("horafim"));
					restricaoHorario.getHoras().add(hora);
				}
			}

			return restricoes;
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * Builds the group restrictions that mention a group, using three queries. The first gets the
	 * distinct codes from restricaogrupo. The second gets every hour row for the group joined with
	 * its header, grouped by code in a map. The third gets the headers for those codes, each
	 * matched back to its list entry. A null group returns an empty list.
	 */
	@Override
	public ArrayList<RestricaoHorarioGrupo> listarRestricoes(Grupo grupo) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHorarioGrupo> restricoes = new ArrayList<RestricaoHorarioGrupo>();

		if (grupo == null) {
			return restricoes;
		}

		// Obtém as restricoes de horarios
		StringBuilder query = new StringBuilder();
		// distinct is needed because a restriction has one row here per hour range; without it, a
		// restriction with three hours would appear three times.
		query.append("select distinct(codrestricao) from restricaogrupo ").append("where codgrupo = ?");

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, grupo.getCodigo());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				RestricaoHorarioGrupo rhg = new RestricaoHorarioGrupo();
				rhg.setCodRestricao(new Long(rs.getLong(1)));
				rhg.setGrupo(grupo);
				restricoes.add(rhg);
			}

			// Returning early also keeps the IN list below from being built with no codes, which
			// would leave "in (" unclosed.
			if (restricoes.isEmpty()) {
				return restricoes;
			}

			// Adiciona os horários válidos
			HashMap<Long, ArrayList<RestricaoHora>> mapRestricoes = new HashMap<Long, ArrayList<RestricaoHora>>();

			query = new StringBuilder();
			query.append("select * from restricaohorario rh ").append("join restricaogrupo rg ")
					.append("on rh.codrestricao = rg.codrestricao ").append("where rg.codgrupo = ?");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, grupo.getCodigo());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				RestricaoHora rh = new RestricaoHora();
				rh.setDiaNormal(rs.getBoolean("diasemana_nor"));
				rh.setDomingo(rs.getBoolean("diasemana_dom"));
				rh.setHoraFim(rs.getInt("horafim"));
				rh.setHoraInicio(rs.getInt("horainicio"));
				rh.setSabado(rs.getBoolean("diasemana_sab"));
				// Hours are grouped by restriction code: rows for codes 4, 4 and 7 give a map with
				// two hours under 4 and one under 7.
				if (!mapRestricoes.containsKey(rs.getLong("codrestricao"))) {
					mapRestricoes.put(rs.getLong("codrestricao"), new ArrayList<RestricaoHora>());
				}
				mapRestricoes.get(rs.getLong("codrestricao")).add(rh);
			}

			query = new StringBuilder();
			query.append("select * from restricaohorario where codrestricao in (");
			// The codes are written into the SQL as literals: codes 4, 7 and 9 yield "in (4,7,9)",
			// where the last code closes the parenthesis instead of adding a comma.
			for (int i = 0; i < restricoes.size(); i++) {
				query.append(restricoes.get(i).getCodRestricao().toString());
				if (i + 1 != restricoes.size()) {
					query.append(",");
				} else {
					query.append(")");
				}
			}

			sql = conn.prepareStatement(query.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				// Each header row is matched against the list by a linear scan, so the cost grows
				// with the product of both sizes. The system is set from its bare code, without
				// the DAO lookup that listarRestricoes(Sistema) does.
				for (RestricaoHorarioGrupo restricaoHorarioGrupo : restricoes) {
					Long code = restricaoHorarioGrupo.getCodRestricao();
					if (code.equals(rs.getLong("codrestricao"))) {
						restricaoHorarioGrupo.setAtivo(rs.getBoolean("ativo"));
						restricaoHorarioGrupo.setDataFim(rs.getTimestamp("datafim"));
						restricaoHorarioGrupo.setDataInicio(rs.getTimestamp("datainicio"));
						restricaoHorarioGrupo.setHoras(mapRestricoes.get(rs.getLong("codrestricao")));
						restricaoHorarioGrupo.setSistema(new Sistema(rs.getLong("codsistema")));
						restricaoHorarioGrupo.setTipo(rs.getInt("tipo"));
						break;
					}
				}
			}

			return restricoes;
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * Function counterpart, using the same three-query assembly over restricaofuncao and funcao
	 * codes.
	 */
	@Override
	public ArrayList<RestricaoHorarioFuncao> listarRestricoes(Funcao funcao) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHorarioFuncao> restricoes = new ArrayList<RestricaoHorarioFuncao>();

		if (funcao == null) {
			return restricoes;
		}

		// Obtém as restricoes de horarios
		StringBuilder query = new StringBuilder();
		// distinct collapses the one-row-per-hour layout to one entry per restriction, as in the
		// group version.
		query.append("select distinct(codrestricao) from restricaofuncao ").append("where codfuncao = ?");

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, funcao.getCodFuncao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				RestricaoHorarioFuncao rhf = new RestricaoHorarioFuncao();
				rhf.setCodRestricao(new Long(rs.getLong(1)));
				rhf.setFuncao(funcao);
				restricoes.add(rhf);
			}

			if (restricoes.isEmpty()) {
				return restricoes;
			}

			// Adiciona os horários válidos
			HashMap<Long, ArrayList<RestricaoHora>> mapRestricoes = new HashMap<Long, ArrayList<RestricaoHora>>();

			query = new StringBuilder();
			query.append("select * from restricaohorario rh ").append("join restricaofuncao rf ")
					.append("on rh.codrestricao = rf.codrestricao ").append("where rf.codfuncao = ?");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, funcao.getCodFuncao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				RestricaoHora rh = new RestricaoHora();
				rh.setDiaNormal(rs.getBoolean("diasemana_nor"));
				rh.setDomingo(rs.getBoolean("diasemana_dom"));
				rh.setHoraFim(rs.getInt("horafim"));
				rh.setHoraInicio(rs.getInt("horainicio"));
				rh.setSabado(rs.getBoolean("diasemana_sab"));
				if (!mapRestricoes.containsKey(rs.getLong("codrestricao"))) {
					mapRestricoes.put(rs.getLong("codrestricao"), new ArrayList<RestricaoHora>());
				}
				mapRestricoes.get(rs.getLong("codrestricao")).add(rh);
			}

			query = new StringBuilder();
			query.append("select * from restricaohorario where codrestricao in (");
			for (int i = 0; i < restricoes.size(); i++) {
				query.append(restricoes.get(i).getCodRestricao().toString());
				if (i + 1 != restricoes.size()) {
					query.append(",");
				} else {
					query.append(")");
				}
			}

			sql = conn.prepareStatement(query.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				for (RestricaoHorarioFuncao restricaoHorarioFuncao : restricoes) {
					Long code = restricaoHorarioFuncao.getCodRestricao();
					if (code.equals(rs.getLong("codrestricao"))) {
						restricaoHorarioFuncao.setAtivo(rs.getBoolean("ativo"));
						restricaoHorarioFuncao.setDataFim(rs.getTimestamp("datafim"));
						restricaoHorarioFuncao.setDataInicio(rs.getTimestamp("datainicio"));
						restricaoHorarioFuncao.setHoras(mapRestricoes.get(rs.getLong("codrestricao")));
						restricaoHorarioFuncao.setSistema(new Sistema(rs.getLong("codsistema")));
						restricaoHorarioFuncao.setTipo(rs.getInt("tipo"));
						break;
					}
				}
			}

			return restricoes;
		} catch (Exception e) {
			logger.error(e);
			throw e;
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
	}

	/**
	 * Fills the given object in place from its code and returns it: first the header fields, then
	 * the group hour rows as plain RestricaoHora objects without detail codes. The group is set
	 * from the last detail row read, or group 0 when there is none. A null code returns null, and
	 * any exception is logged and null is returned instead of the exception being thrown.
	 */
	@Override
	public RestricaoHorarioGrupo obter(RestricaoHorarioGrupo rhg) throws Exception {

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHora> horarios = new ArrayList<RestricaoHora>();

		if (rhg.getCodRestricao() == null) {
			return null;
		}

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuffer query = new StringBuffer();
			query.append("select * from restricaohorario ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhg.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// If the code has no header row, the header fields are left as they were passed in.
			while (rs.next()) {
				rhg.setAtivo(rs.getBoolean("ativo"));
				rhg.setDataFim(rs.getTimestamp("datafim"));
				rhg.setDataInicio(rs.getTimestamp("datainicio"));
				rhg.setTipo(rs.getInt("tipo"));
				rhg.setSistema(new Sistema(rs.getLong("codsistema")));
			}

			query = new StringBuffer();
			query.append("select * from restricaogrupo ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhg.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			Long codGrupo = 0L;

			while (rs.next()) {
				codGrupo = rs.getLong("codgrupo");
				RestricaoHora hora = new RestricaoHora();
				hora.setDiaNormal(rs.getBoolean("diasemana_nor"));
				hora.setDomingo(rs.getBoolean("diasemana_dom"));
				hora.setSabado(rs.getBoolean("diasemana_sab"));
				hora.setHoraInicio(rs.getInt("horainicio"));
				hora.setHoraFim(rs.getInt("horafim"));
				horarios.add(hora);
			}
			rhg.setHoras(horarios);
			rhg.setGrupo(new Grupo(codGrupo));
			return rhg;
		} catch (Exception e) {
			logger.error(e);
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
		return null;
	}

	/**
	 * Works like the group version over restricaofuncao, except that the system is fully loaded
	 * through the system DAO. The function is taken from the last detail row read, or function 0
	 * when there is none.
	 */
	@Override
	public RestricaoHorarioFuncao obter(RestricaoHorarioFuncao rhf) throws Exception {

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHora> horarios = new ArrayList<RestricaoHora>();

		if (rhf.getCodRestricao() == null) {
			return null;
		}

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuffer query = new StringBuffer();
			query.append("select * from restricaohorario ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhf.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				rhf.setAtivo(rs.getBoolean("ativo"));
				rhf.setDataFim(rs.getTimestamp("datafim"));
				rhf.setDataInicio(rs.getTimestamp("datainicio"));
				rhf.setTipo(rs.getInt("tipo"));
				rhf.setSistema(DAOFactory.getDAOFactory().getSistemaDAO().obter(rs.getLong("codsistema")));
			}

			query = new StringBuffer();
			query.append("select * from restricaofuncao ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhf.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			Long codFuncao = 0L;
			while (rs.next()) {
				codFuncao = rs.getLong("codfuncao");
				RestricaoHora hora = new RestricaoHora();
				hora.setDiaNormal(rs.getBoolean("diasemana_nor"));
				hora.setDomingo(rs.getBoolean("diasemana_dom"));
				hora.setSabado(rs.getBoolean("diasemana_sab"));
				hora.setHoraInicio(rs.getInt("horainicio"));
				hora.setHoraFim(rs.getInt("horafim"));
				horarios.add(hora);
			}
			rhf.setHoras(horarios);
			rhf.setFuncao(new Funcao(codFuncao));
			return rhf;
		} catch (Exception e) {
			logger.error(e);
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
		return null;
	}

	/**
	 * System version: loads the header with its full Sistema and the restricaosistema hour rows,
	 * with no group or function to set. A null code returns null, and errors are logged with null
	 * returned.
	 */
	@Override
	public RestricaoHorarioSistema obter(RestricaoHorarioSistema rh) throws Exception {

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		ArrayList<RestricaoHora> horarios = new ArrayList<RestricaoHora>();

		if (rh.getCodRestricao() == null) {
			return null;
		}

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuffer query = new StringBuffer();
			query.append("select * from restricaohorario ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rh.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				rh.setAtivo(rs.getBoolean("ativo"));
				rh.setDataFim(rs.getTimestamp("datafim"));
				rh.setDataInicio(rs.getTimestamp("datainicio"));
				rh.setTipo(rs.getInt("tipo"));
				rh.setSistema(DAOFactory.getDAOFactory().getSistemaDAO().obter(rs.getLong("codsistema")));
			}

			query = new StringBuffer();
			query.append("select * from restricaosistema ").append("where codrestricao = ?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rh.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				RestricaoHora hora = new RestricaoHora();
				hora.setDiaNormal(rs.getBoolean("diasemana_nor"));
				hora.setDomingo(rs.getBoolean("diasemana_dom"));
				hora.setSabado(rs.getBoolean("diasemana_sab"));
				hora.setHoraInicio(rs.getInt("horainicio"));
				hora.setHoraFim(rs.getInt("horafim"));
				horarios.add(hora);
			}
			rh.setHoras(horarios);
			return rh;
		} catch (Exception e) {
			logger.error(e);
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

		return null;
	}

	/**
	 * Replaces a group restriction in one transaction. It deletes all its group hour rows,
	 * reinserts one row per entry in getHoras() using the header's single group, then updates
	 * every header field including tipo. A null code returns without doing anything. A null hour
	 * list, group or system throws and rolls back, so the old rows survive. Unlike
	 * alterarRestricao, the update does not filter by type, so it can change the stored type.
	 */
	@Override
	public void alterar(RestricaoHorarioGrupo rhg) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;

		if (rhg.getCodRestricao() == null) {
			return;
		}

		try {

			// Deleta a restrição
			StringBuffer query = new StringBuffer();
			// Deleting every detail row and reinserting the current list means no old row has to
			// be matched to a new one.
			query.append("delete from restricaogrupo where ").append("codrestricao = ?");

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			// Insere os horários da restrição

			StringBuffer queryGrupo = new StringBuffer();
			queryGrupo.append("insert into restricaogrupo(").append("codrestricao,codgrupo,horainicio,")
					.append("horafim,diasemana_nor,diasemana_sab,").append("diasemana_dom, diasemana_fer) ")
					.append("values(?,?,?,?,?,?,?,?)");

			Collection<?> c = rhg.getHoras();
			Iterator<?> i = c.iterator();

			while (i.hasNext()) {
				RestricaoHora rh = (RestricaoHora) i.next();
				query = new StringBuffer();
				query.append(queryGrupo.toString());
				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, rhg.getCodRestricao());
				sql.setLong(2, rhg.getGrupo().getCodigo());
				if (rh.getHoraInicio() != null) {
					sql.setInt(3, rh.getHoraInicio());
				} else {
					sql.setNull(3, java.sql.Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(4, rh.getHoraFim());
				} else {
					sql.setNull(4, java.sql.Types.INTEGER);
				}
				sql.setBoolean(5, rh.getDiaNormal());
				sql.setBoolean(6, rh.getSabado());
				sql.setBoolean(7, rh.getDomingo());
				sql.setBoolean(8, false);
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);
			}

			queryGrupo = new StringBuffer();

			// The header is updated last, inside the same transaction as the hour rows.
			queryGrupo.append("update restricaohorario set codsistema=?, ").append("datainicio=?,datafim=?,")
					.append("ativo=?, tipo=? ").append("where codrestricao=?");

			sql = conn.prepareStatement(queryGrupo.toString());

			sql.setLong(1, rhg.getSistema().getCodSistema());
			if (rhg.getDataInicio() != null) {
				sql.setTimestamp(2, new Timestamp(rhg.getDataInicio().getTime()));
			} else {
				sql.setNull(2, java.sql.Types.TIMESTAMP);

			}
			if (rhg.getDataFim() != null) {
				sql.setTimestamp(3, new Timestamp(rhg.getDataFim().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
			}

			sql.setBoolean(4, rhg.getAtivo());
			sql.setInt(5, rhg.getTipo());
			sql.setLong(6, rhg.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			conn.commit();

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * System counterpart of alterar(RestricaoHorarioGrupo). Hour rows in restricaosistema are
	 * deleted and reinserted without any group code, then the header is updated including tipo,
	 * all in one transaction. A null code returns silently, and any failure rolls back and is
	 * rethrown.
	 */
	@Override
	public void alterar(RestricaoHorarioSistema rhs) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;

		if (rhs.getCodRestricao() == null) {
			return;
		}

		try {

			// Deleta a restrição
			StringBuffer query = new StringBuffer();
			query.append("delete from restricaosistema where ").append("codrestricao = ?");

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, rhs.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			// Insere os horários da restrição

			StringBuffer querySistema = new StringBuffer();
			querySistema.append("insert into restricaosistema(").append("codrestricao,horainicio,horafim,")
					.append("diasemana_nor,diasemana_sab,diasemana_dom,").append("diasemana_fer) ")
					.append("values(?,?,?,?,?,?,?)");

			Collection<?> c = rhs.getHoras();
			Iterator<?> i = c.iterator();

			while (i.hasNext()) {
				RestricaoHora rh = (RestricaoHora) i.next();
				query = new StringBuffer();
				query.append(querySistema.toString());
				sql = conn.prepareStatement(query.toString());

				sql.setLong(1, rhs.getCodRestricao());

				if (rh.getHoraInicio() != null) {
					sql.setInt(2, rh.getHoraInicio());
				} else {
					sql.setNull(2, java.sql.Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
					sql.setInt(3, rh.getHoraFim());
				} else {
					sql.setNull(3, java.sql.Types.INTEGER);
				}
				sql.setBoolean(4, rh.getDiaNormal());
				sql.setBoolean(5, rh.getSabado());
				sql.setBoolean(6, rh.getDomingo());
				sql.setBoolean(7, false);
				sql.executeUpdate();
				JDBCLogger.logSQL(sql);
			}

			querySistema = new StringBuffer();
			querySistema.append("update restricaohorario set codsistema=?, ").append("datainicio=?,datafim=?,")
					.append("ativo=?, tipo=? ").append("where codrestricao=?");

			sql = conn.prepareStatement(querySistema.toString());

			sql.setLong(1, rhs.getSistema().getCodSistema());

			if (rhs.getDataInicio() != null) {
				sql.setTimestamp(2, new Timestamp(rhs.getDataInicio().getTime()));
			} else {
				sql.setNull(2, java.sql.Types.TIMESTAMP);
			}
			if (rhs.getDataFim() != null) {
				sql.setTimestamp(3, new Timestamp(rhs.getDataFim().getTime()));
			} else {
				sql.setNull(3, java.sql.Types.TIMESTAMP);
			}

			sql.setBoolean(4, rhs.getAtivo());
			sql.setInt(5, rhs.getTipo());
			sql.setLong(6, rhs.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			conn.commit();

		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			throw e;
		} finally {
			if (sql != null) {
				sql.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	@Override
	public void alterar(RestricaoHorarioFuncao rhf) throws Exception {
	}
}
