/*
 * Reads group-to-system log entries from PostgreSQL, opening one JDBC connection per call. listar
 * joins the log with its group, its author user and its system, and adds one filter clause for
 * each non-null argument. It then binds those arguments in the same order and maps each row into a
 * LogGrupoSistema holding nested Grupo, Sistema and author Usuario objects. Results come newest
 * first.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.dao.LogGrupoSistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogGrupoSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLLogGrupoSistemaDAO implements LogGrupoSistemaDAO {
	private static final Log logger = LogFactory.getLog(PSQLLogGrupoSistemaDAO.class);



	/**
	 * @param codGrupo
	 * @param codSistema
	 * @param codAutor
	 * @param dataInicial
	 * @param dataFinal
	 * @param limite
	 * @return Collection
	 * @throws Exception
	 */
	@Override
	public Collection<LogGrupoSistema> listar(Long codGrupo,Long codSistema,Long codAutor,Date dataInicial,Date dataFinal,Integer limite) throws Exception {
		// A null filter argument adds neither a clause nor a bind. limite is unboxed for the
		// comparison below, so it must not be null; zero or less means no LIMIT.
		Collection<LogGrupoSistema> c = new ArrayList<LogGrupoSistema>();

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder();
			// These are inner joins, so a log row whose author, group or system has no matching
			// row is left out.
			query.append("SELECT lgs.codlog,lgs.codgrupo,lgs.codsistema,")        	
	        	.append("lgs.autor,lgs.datahora,lgs.acesso, ")
	        	.append("g.nomegrupo, u.nomeusuario,u.loginusuario, s.nomesistema ")
	        	.append("FROM log_grupo_sistema lgs,grupo g, usuario u, sistema s ")
	        	.append("WHERE lgs.autor = u.codusuario and ")
	        	.append("lgs.codgrupo = g.codgrupo and ")
	        	.append("lgs.codsistema = s.codsistema ");

			// Clauses are appended in the order sistema, grupo, autor, start, end. The binding
			// block below must keep this order, because placeholders are numbered by position.
			if (codSistema!=null) {
				query.append(" and lgs.codsistema=? ");
			}

			if (codGrupo!=null) {
				query.append(" and lgs.codGrupo=? ");
			}

			if (codAutor!=null) {
				query.append(" and lgs.autor=? ");
			}
			if (dataInicial!=null) {
				query.append(" and lgs.datahora>=? ");
			}

			if (dataFinal!=null) {
				query.append(" and lgs.datahora<=? ");
			}

			query.append("ORDER BY lgs.datahora desc ");


			if (limite > 0) {
				query.append("LIMIT " + limite);
			}


			sql = conn.prepareStatement(query.toString());

			// i is the next placeholder index. For example, with only codGrupo and dataFinal
			// given, codGrupo is bound to 1 and the end timestamp to 2.
			int i = 1;

			if (codSistema!=null) {
				sql.setLong(i++, codSistema);
			}

			if (codGrupo!=null) {
				sql.setLong(i++, codGrupo);
			}

			if (codAutor!=null) {
				sql.setLong(i++, codAutor);
			}

			if (dataInicial!=null) {
				sql.setTimestamp(i++, new java.sql.Timestamp(dataInicial.getTime()));
			}

			if (dataFinal!=null) {
				// The value compared with <= is Data.addDias(1, dataFinal), not dataFinal itself.
				sql.setTimestamp(i++, new java.sql.Timestamp(Data.addDias(1,dataFinal).getTime()));
			}

			rs = sql.executeQuery();

			// This runs only after executeQuery returns, so a query that fails is never passed to
			// JDBCLogger.
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				LogGrupoSistema log = new LogGrupoSistema();
				log.setCodLog(rs.getLong("codlog"));
				log.setDataHora(rs.getTimestamp("datahora"));
				log.setAcesso(rs.getBoolean("acesso"));
				// Group and system carry only code and name. The author gets code, name and login
				// from the joined usuario row.
				log.setGrupo(new Grupo(rs.getLong("codgrupo"),rs.getString("nomegrupo")));
				log.setSistema(new Sistema(rs.getLong("codsistema"),rs.getString("nomesistema")));
				Usuario autor = new Usuario();
				autor.setCodUsuario(rs.getLong("autor"));
				autor.setNome(rs.getString("nomeusuario"));
				autor.setLogin(rs.getString("loginusuario"));
				log.setAutor(autor);

				c.add(log);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged, so callers still see the original
			// cause.
			logger.error(e);
			throw e;
		} finally {
			// Resources are closed in reverse order of opening. The connection obtained from
			// DAOFactory in this call is closed here as well.
			if (rs != null) { rs.close(); }
			if (sql != null) { sql.close(); }
			if (conn != null) { conn.close(); }
		}
		return c;

	}
	
}
