/*
 * Reads user-to-group log entries from PostgreSQL, opening one connection per call. listar joins
 * the log with the group and twice with usuario: once as the affected user (u) and once as the
 * author (a). It adds a clause for each non-null filter and binds the values in matching order.
 * Each row becomes a LogUsuarioGrupo holding both users and the group, newest first.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.dao.LogUsuarioGrupoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogUsuarioGrupo;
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

public class PSQLLogUsuarioGrupoDAO implements LogUsuarioGrupoDAO {

	private static final Log logger = LogFactory.getLog(PSQLLogUsuarioGrupoDAO.class);
	
	/**
	 * Protected, so only this package and subclasses can create instances.
	 */
	protected PSQLLogUsuarioGrupoDAO(){
		
	}

	/**
	 * @param codUsuario
	 * @param codGrupo
	 * @param codAutor
	 * @param dataInicial
	 * @param dataFinal
	 * @param limite
	 * @return Collection
	 * @throws Exception
	 */
	@Override
	public Collection<LogUsuarioGrupo> listar(Long codUsuario, Long codGrupo, Long codAutor, Date dataInicial, Date dataFinal, Integer limite) throws Exception{
		// A null filter argument adds no clause and no bind. limite is unboxed below and must not
		// be null; zero or less leaves out the LIMIT.
		Collection<LogUsuarioGrupo> c = new ArrayList<LogUsuarioGrupo>();

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try {

			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder();
			// The author columns are aliased nomeautor and loginautor so they do not clash with
			// the affected user's nomeusuario and loginusuario in the result set.
			query.append("SELECT lug.codlog,lug.codusuario,lug.codgrupo,")
	        	.append("lug.autor,lug.datahora,lug.acesso,g.nomegrupo, ")
	        	.append("u.nomeusuario, u.loginusuario, a.nomeusuario as nomeautor,")
	        	.append("a.loginusuario as loginautor ")
	        	.append("FROM log_usuario_grupo lug,grupo g,usuario u,usuario a ")
	        	.append("WHERE lug.autor = a.codusuario and lug.codgrupo = g.codgrupo and ")
	        	.append("lug.codusuario = u.codusuario ");

			// Clauses go in the order usuario, grupo, autor, start, end, and the binding block
			// must follow that same order.
			if (codUsuario!=null) {
				query.append(" and lug.codusuario = ? ");
			}

			if (codGrupo!=null) {
				query.append(" and lug.codGrupo=? ");
			}

			if (codAutor!=null) {
				query.append(" and lug.autor=? ");
			}

			if (dataInicial!=null) {
				query.append(" and lug.datahora>=? ");
			}

			if (dataFinal!=null) {
				query.append(" and lug.datahora<=? ");
			}

			query.append("ORDER BY lug.datahora desc ");

			if (limite > 0) {
				query.append("LIMIT " + limite);
			}

			sql = conn.prepareStatement(query.toString());

			// i is the next placeholder index. For example, with codUsuario and dataInicial given,
			// codUsuario is bound to 1 and the start timestamp to 2.
			int i = 1;

			if (codUsuario!=null) {
				sql.setLong(i++, codUsuario);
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

			// This runs only after a successful execution; a failing query skips it.
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				LogUsuarioGrupo log = new LogUsuarioGrupo();
				log.setCodLog(rs.getLong("codlog"));
				log.setDataHora(rs.getTimestamp("datahora"));
				log.setAcesso(rs.getBoolean("acesso"));
				// The affected user and the author are built as separate Usuario objects, even
				// when both codes match.
				Usuario usuario = new Usuario();
				usuario.setCodUsuario(rs.getLong("codusuario"));
				usuario.setNome(rs.getString("nomeusuario"));
				usuario.setLogin(rs.getString("loginusuario"));
				log.setUsuario(usuario);

				log.setGrupo(new Grupo(rs.getLong("codgrupo"),rs.getString("nomegrupo")));

				Usuario autor = new Usuario();
				autor.setCodUsuario(rs.getLong("autor"));
				autor.setNome(rs.getString("nomeautor"));
				autor.setLogin(rs.getString("loginautor"));
				log.setAutor(autor);

				c.add(log);
			}


		} catch (Exception e) {
			// The exception is logged and rethrown as is, keeping the original type for callers.
			logger.error(e);
			throw e;
		} finally {
			// Closing runs in reverse order of opening, and the connection from DAOFactory is
			// released on every call.
			if (rs != null) { rs.close(); }
			if (sql != null) { sql.close(); }
			if (conn != null) { conn.close(); }
		}


		return c;
	}
}
