/*
 * Reads access-log rows from logauditoria for reporting, joined with usuario and sistema so each
 * result carries the user's name and login and the system's name. listar builds the SQL text from
 * whichever filters are non-null, binds those same filters in the same order, and maps every row
 * to a LogAcesso, newest first.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.dao.LogAcessoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.LogAcesso;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe de Persistencia referente a tabela logauditoria no PostgreSQL.
 *
 */
public class PSQLLogAcessoDAO implements LogAcessoDAO{
	/** Objeto que armazena as informacoes do log. */
	private static final Log logger = LogFactory.getLog(PSQLLogAcessoDAO.class);

	/**
	 * Método que lista todos as tuplas de log de auditoria que atendem aos critérios informados.
	 *
	 * @throws Exception Exceção lançada do tipo Exception
	 */
	@Override
	public Collection<LogAcesso> listar(Long codSistema, Long codUsuario, Long codGrupo,	Date dataInicial, Date dataFinal, Integer limite) throws Exception{
		Collection<LogAcesso> c = new ArrayList<LogAcesso>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder query = new StringBuilder("SELECT ");
			query.append("la.codsistema,");
			query.append("la.codlog,");
			query.append("la.codusuario,");
			query.append("la.datahora,");
			query.append("la.completado, ");
			query.append("la.funcaochamada, ");
			query.append("u.nomeusuario, ");
			query.append("u.loginusuario, ");
			query.append("s.nomesistema ");
			query.append("FROM logauditoria la,usuario u, sistema s ");
			// The usuariogrupo table is joined only when a group filter is given, so without that
			// filter a user who belongs to several groups is not repeated.
			if (codGrupo != null)
				query.append(", usuariogrupo g ");
			query.append("WHERE ");
			query.append("la.codusuario = u.codusuario and la.codsistema = s.codsistema ");
			// Placeholders are appended in the order sistema, grupo, usuario, dataInicial,
			// dataFinal, which must match the binding below; e.g. with only codUsuario and
			// dataFinal set, usuario binds at index 1 and dataFinal at index 2.
			if (codSistema != null)
				query.append("and la.codsistema=? ");
			if (codGrupo != null)
				query.append(" and g.codusuario=la.codusuario and g.codGrupo=? ");
			if (codUsuario != null)
				query.append(" and la.codusuario=? ");
			if (dataInicial != null)
				query.append(" and la.datahora>=? ");
			if (dataFinal != null)
				query.append(" and la.datahora<=? ");

			query.append("ORDER BY la.datahora desc ");
			// limite is unboxed, so it must not be null; zero or less returns every matching row,
			// while a positive value keeps only the newest ones because the ordering is
			// descending.
			if (limite.intValue() > 0)
				query.append(
						"LIMIT " + limite);
			sql = conn.prepareStatement(query.toString());
			int i = 1;
			if (codSistema != null)		sql.setLong(i++, codSistema);
			if (codGrupo != null)		sql.setLong(i++, codGrupo);
			if (codUsuario != null)		sql.setLong(i++, codUsuario);
			if (dataInicial != null)	sql.setTimestamp(i++, new java.sql.Timestamp(dataInicial.getTime()));
			// The upper bound bound here is Data.addDias(1, dataFinal), not dataFinal itself, and
			// the query compares it with <=.
			if (dataFinal != null)		sql.setTimestamp(i++, new java.sql.Timestamp(Data.addDias(1,dataFinal).getTime()));

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			logger.debug("QUERY PERFORMED OK");
			while (rs.next()){
				LogAcesso aso = new LogAcesso();
				aso.setCodLog(rs.getLong("codlog"));
				aso.setFuncaoChamada(rs.getString("funcaochamada"));
				aso.setCompletado(rs.getBoolean("completado"));
				aso.setDataHora(rs.getTimestamp("datahora"));

				// The user and system objects hold only the codes and names read from the join,
				// not full records.
				Usuario uI = new Usuario();
				uI.setCodUsuario(rs.getLong("codusuario"));
				uI.setNome(rs.getString("nomeusuario"));
				uI.setLogin(rs.getString("loginusuario"));
				aso.setUsuario(uI);

				Sistema sis = new Sistema();
				sis.setCodSistema(rs.getLong("codsistema"));
				sis.setNome(rs.getString("nomesistema"));
				aso.setSistema(sis);
				c.add(aso);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null)
				sql.close();
			if (conn != null)
				conn.close();
		}
		return c;
	}
}
