/*
 * Reads and changes which methods are tied to a system or to a group within a system, kept in
 * PostgreSQL tables reached through JDBC. Every public method takes its own connection from
 * DAOFactory and closes its result set, statements and connection in a finally block, so calls
 * share nothing but the static logger. The list methods filter by method type: 'G' for group
 * links, 'S' for system links, and getMetodos takes the type as an argument. Each link and unlink
 * writes its change and an audit row in one transaction, so both are committed or both are rolled
 * back.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.Metodo;
import gov.pr.celepar.sentinela.client.pojo.MetodoGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.MetodoSistema;
import gov.pr.celepar.sentinela.dao.MetodoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.FalhaAoDesvincularMetodoDeGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoDesvincularMetodoDeSistemaSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoVincularMetodoASistemaSentinelaException;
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

public class PSQLMetodoDAO implements MetodoDAO {

	private static final Log logger = LogFactory.getLog(PSQLMetodoDAO.class);

	protected PSQLMetodoDAO(){ }

	/**
	 * Returns the methods whose tipometodo equals the given character, sorted by name; the char is
	 * bound as a one-character string. An empty list means no match, because any failure is logged
	 * and rethrown rather than turned into an empty result.
	 */
	public Collection<Metodo> getMetodos(char tipo) throws Exception{

		Collection<Metodo> c = new ArrayList<Metodo>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();


			StringBuffer s = new StringBuffer();
			s.append(" select codmetodo, nomemetodo, descmetodo")
					.append(" from metodo where tipometodo = ? ")
					.append(" order by nomemetodo");


			sql = conn.prepareStatement(s.toString());
			sql.setString(1, String.valueOf(tipo));

			rs = sql.executeQuery();

			// Reached only after the query ran, so a statement that fails to execute is never
			// passed to JDBCLogger.
			JDBCLogger.logSQL(sql);

			while (rs.next()) {

				Metodo m = new Metodo();
				m.setCodMetodo(Long.valueOf(rs.getLong("codmetodo")));
				m.setNomeMetodo(rs.getString("nomemetodo"));
				m.setDescMetodo(rs.getString("descmetodo"));

				c.add(m);

			}

		}
		catch(Exception e){
			logger.error(e);
			throw e;
		}
		finally{

			if (rs != null)
				rs.close();

			if (sql != null)
				sql.close();

			if (conn != null)
				conn.close();

		}

		return c;
	}

	/**
	 * Lists the group-type ('G') method codes linked to one group in one system; each entry copies
	 * the two given codes and takes the method code from the row. It never throws: the inner catch
	 * logs and rethrows, and the outer catch logs again and returns what was collected, which may
	 * be empty or cut short.
	 */
	public Collection<MetodoGrupoSistema> listarMetodosGrupoSistema(Long codSistema, Long codGrupo) {

		Collection<MetodoGrupoSistema> metodos = new ArrayList<MetodoGrupoSistema>();
		PreparedStatement sql = null;
		ResultSet rs = null;

		try{

			Connection conn = null;

			try{
				conn = DAOFactory.getDAOFactory().getConnection();

				StringBuffer query = new StringBuffer();

				query.append("select mgs.codmetodo ")
					.append("from metodoGrupoSistema mgs, metodo m ")
					.append("where mgs.codGrupo=? and mgs.codSistema=? and mgs.codmetodo = m.codmetodo and m.tipometodo = ?");

				sql = conn.prepareStatement(query.toString());
				// Bind order follows the query text, group first and then system, which is the
				// reverse of the argument order.
				sql.setLong(1, codGrupo.longValue());
				sql.setLong(2, codSistema.longValue());
				sql.setString(3, String.valueOf('G'));

				rs = sql.executeQuery();

				JDBCLogger.logSQL(sql);

				while (rs.next()){

					MetodoGrupoSistema mgs = new MetodoGrupoSistema();
					mgs.setCodSistema(codSistema);
					mgs.setCodGrupo(codGrupo);
					mgs.setCodMetodo(Long.valueOf(rs.getLong("codmetodo")));
					metodos.add(mgs);

				}
			}
			catch(Exception e){
				logger.error(e);
				throw e;
			}
			finally{
				if (rs != null)
					rs.close();

				if (sql != null)
					sql.close();

				if (conn != null)
					conn.close();
			}

		}
		catch(Exception e){
			// The error stops here, so an empty result may mean either no links or a failed query.
			logger.error(e);
		}

		return metodos;
	}

	/**
	 * Lists the system-type ('S') method codes linked to one system. The catch returns the partial
	 * list instead of rethrowing, and the finally block still closes resources before that return,
	 * so only a failure while closing reaches the caller.
	 */
	public Collection<MetodoSistema> listarMetodosSistema(Long codSistema) throws Exception {

		Collection<MetodoSistema> metodos = new ArrayList<MetodoSistema>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuffer query = new StringBuffer();

			query.append("select ms.codmetodo ")
				.append("from metodoSistema ms, metodo m ")
				.append("where ms.codSistema=? and ms.codmetodo = m.codmetodo and m.tipometodo = ?");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema.longValue());
			sql.setString(2, String.valueOf('S'));


			rs = sql.executeQuery();

			JDBCLogger.logSQL(sql);

			while (rs.next()){

				MetodoSistema mgs = new MetodoSistema();
				mgs.setCodSistema(codSistema);
				mgs.setCodMetodo(Long.valueOf(rs.getLong("codmetodo")));
				metodos.add(mgs);

			}
		}
		catch(Exception e){
			logger.error(e);
			return metodos;
		}
		finally{
			if (rs != null)
				rs.close();

			if (sql != null)
				sql.close();

			if (conn != null)
				conn.close();
		}

		return metodos;
	}


	/**
	 * Links a method to a group in a system and records the grant. Auto-commit is off, so the
	 * insert and the audit row form one transaction; the result is true on success, and every
	 * failure is signalled by an exception after a rollback.
	 */
	public boolean vincularMetodoGrupoSistema(Long codSistema, Long codGrupo,
			Long codMetodo, Long codAutor) throws Exception {

		PreparedStatement ps = null;
		PreparedStatement ss = null;
		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			StringBuffer query = new StringBuffer();

			query.append("insert into metodoGrupoSistema(codsistema, codgrupo, codmetodo) ")
				.append("values(?,?,?) ");

			ps = conn.prepareStatement(query.toString());
			// Audit columns are ordered group, method, system, while the link insert uses system,
			// group, method, so the two bind blocks below use different index orders.
			ss = conn.prepareStatement("insert into log_grupo_metodo (codgrupo, codmetodo, codsistema, datahora, acesso, autor) " +
						"values(?,?,?,?,?,?)");

			ps.setLong(1, codSistema.longValue());
			ps.setLong(2, codGrupo.longValue());
			ps.setLong(3, codMetodo.longValue());

			int result = ps.executeUpdate();

			JDBCLogger.logSQL(ps);

			// An insert that reports no rows counts as failure; the throw goes to the catch, which
			// rolls back before any audit row exists.
			if (result == 0)
				throw new FalhaAoVincularMetodoASistemaSentinelaException();

			ss.clearParameters();
			ss.setLong(1, codGrupo.longValue());
			ss.setLong(2, codMetodo.longValue());
			ss.setLong(3, codSistema.longValue());
			// The audit time comes from the application clock at the moment of writing; acesso
			// true marks a grant, and the unlink methods write false.
			ss.setTimestamp(4, new Timestamp(new Date().getTime()));
			ss.setBoolean(5,true);
			ss.setLong(6, codAutor.longValue());
			ss.executeUpdate();

			JDBCLogger.logSQL(ss);

			// Commits only after both statements succeed, so a link never exists without its audit
			// row.
			conn.commit();

		}
		catch (Exception e) {

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{
			if (ps != null)
				ps.close();

			if (ss != null)
				ss.close();

			if (conn != null)
				conn.close();
		}

		return true;
	}

	/**
	 * Removes one method from a group in a system and logs the removal with acesso false, in one
	 * transaction. A delete that matches no row, for example because the link did not exist,
	 * raises FalhaAoDesvincularMetodoDeGrupoSentinelaException and rolls back, so no audit row is
	 * written.
	 */
	public boolean desvincularMetodoGrupoSistema(Long codSistema, Long codGrupo, Long codMetodo, Long codAutor)
			throws Exception {

		PreparedStatement ps = null;
		PreparedStatement ss = null;
		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			StringBuffer query = new StringBuffer("delete from metodoGrupoSistema where codSistema=? and codGrupo=? and codMetodo=? ");

			ps = conn.prepareStatement(query.toString());
			ss = conn.prepareStatement("insert into log_grupo_metodo (codgrupo, codmetodo, codsistema, datahora, acesso, autor) " +
					"values(?,?,?,?,?,?)");


			ps.setLong(1, codSistema.longValue());
			ps.setLong(2, codGrupo.longValue());
			ps.setLong(3, codMetodo.longValue());

			int result = ps.executeUpdate();

			JDBCLogger.logSQL(ps);

			if (result == 0)
				throw new FalhaAoDesvincularMetodoDeGrupoSentinelaException();

			ss.clearParameters();
			ss.setLong(1, codGrupo.longValue());
			ss.setLong(2, codMetodo.longValue());
			ss.setLong(3, codSistema.longValue());
			ss.setTimestamp(4, new Timestamp(new Date().getTime()));
			ss.setBoolean(5,false);
			ss.setLong(6, codAutor.longValue());
			ss.executeUpdate();

			JDBCLogger.logSQL(ss);

			conn.commit();

		}
		catch (Exception e){

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{
			if (ps != null)
				ps.close();

			if (ss != null)
				ss.close();

			if (conn != null)
				conn.close();
		}

		return true;
	}
	
	/**
	 * Links a method directly to a system through metodoSistema and log_sistema_metodo. The audit
	 * table has no group column, so its parameter indices are one lower than in the group version.
	 */
	public boolean vincularMetodoSistema(Long codSistema, Long codMetodo, Long codAutor) throws Exception {

		PreparedStatement ps = null;
		PreparedStatement ss = null;
		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			StringBuffer query = new StringBuffer();

			query.append("insert into metodoSistema(codsistema, codmetodo) ")
				.append("values(?,?) ");

			ps = conn.prepareStatement(query.toString());
			ss = conn.prepareStatement("insert into log_sistema_metodo (codmetodo, codsistema, datahora, acesso, autor) " +
					"values(?,?,?,?,?)");

			ps.setLong(1, codSistema.longValue());
			ps.setLong(2, codMetodo.longValue());

			int result = ps.executeUpdate();

			JDBCLogger.logSQL(ps);

			if (result == 0)
				throw new FalhaAoVincularMetodoASistemaSentinelaException();

			ss.clearParameters();
			ss.setLong(1, codMetodo.longValue());
			ss.setLong(2, codSistema.longValue());
			ss.setTimestamp(3, new Timestamp(new Date().getTime()));
			ss.setBoolean(4, true);
			ss.setLong(5, codAutor.longValue());
			ss.executeUpdate();

			JDBCLogger.logSQL(ss);

			conn.commit();

		}
		catch (Exception e) {

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{
			if (ps != null)
				ps.close();

			if (ss != null)
				ss.close();

			if (conn != null)
				conn.close();
		}

		return true;
	}

	/**
	 * Removes a system-level method link. A delete that matches nothing throws and rolls back, so
	 * the acesso false audit entry is written only when a link was actually removed.
	 */
	public boolean desvincularMetodoSistema(Long codSistema, Long codMetodo, Long codAutor)
			throws Exception {

		PreparedStatement ps = null;
		PreparedStatement ss = null;
		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			StringBuffer query = new StringBuffer("delete from metodoSistema where codSistema=? and codMetodo=? ");

			ps = conn.prepareStatement(query.toString());
			ss = conn.prepareStatement("insert into log_sistema_metodo (codmetodo, codsistema, datahora, acesso, autor) " +
					"values(?,?,?,?,?)");

			ps.setLong(1, codSistema.longValue());
			ps.setLong(2, codMetodo.longValue());

			int result = ps.executeUpdate();

			JDBCLogger.logSQL(ps);

			if (result == 0)
				throw new FalhaAoDesvincularMetodoDeSistemaSentinelaException();

			ss.clearParameters();
			ss.setLong(1, codMetodo.longValue());
			ss.setLong(2, codSistema.longValue());
			ss.setTimestamp(3, new Timestamp(new Date().getTime()));
			ss.setBoolean(4,false);
			ss.setLong(5, codAutor.longValue());
			ss.executeUpdate();

			JDBCLogger.logSQL(ss);

			conn.commit();

		}
		catch (Exception e){

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{
			if (ps != null)
				ps.close();

			if (ss != null)
				ss.close();

			if (conn != null)
				conn.close();
		}

		return true;
	}
}
