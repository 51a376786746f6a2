/*
 * Reads, replaces and deletes the name/value parameters stored per function and system in
 * funcaosistemaparametro. Each public write method opens a connection from DAOFactory and hands it
 * to a private helper. The helper turns off auto-commit, runs its statements, then commits or
 * rolls back. The public method then closes the connection, while the helpers close only their own
 * statements and result sets. Replacing parameters deletes the old set, rejects any new parameter
 * equal to one still stored under a matching URL, and inserts the rest, all in one transaction.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.dao.ParametroDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.FalhaAoSalvarParametrosSentinelaException;
import gov.pr.celepar.sentinela.excecao.ParametroJaExistenteSentinelaException;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLParametroDAO implements ParametroDAO {

	private static final Log logger = LogFactory.getLog(PSQLParametroDAO.class);

	protected PSQLParametroDAO(){ }

	/**
	 * Returns the parameters of one function in one system, sorted by name. Errors are logged and
	 * the rows read so far are returned, so an empty list may also mean a failed query.
	 */
	public Collection<Parametro> listarParametrosByFuncao(Long codSistema, Long codFuncao) throws Exception {

		Collection<Parametro> c = new ArrayList<Parametro>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder query = new StringBuilder();

			query.append("select nomeparametro, valorparametro ")
					.append("from funcaoSistemaParametro ")
					.append("where codSistema=? and codFuncao=? ")
					.append("order by nomeparametro");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema.longValue());
			sql.setLong(2, codFuncao.longValue());

			rs = sql.executeQuery();

			JDBCLogger.logSQL(sql);

			while (rs.next()){

				Parametro parametro = new Parametro();
				parametro.setNome(rs.getString("nomeparametro"));
				parametro.setValor(rs.getString("valorparametro"));

				c.add(parametro);
			}

		}
		catch (Exception e) {
			logger.error(e);
			return c;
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
	 * Replaces the parameters of the given functions on the caller's connection and leaves that
	 * connection open. The delete runs before the duplicate check, so the check sees only the
	 * parameters left after it; a duplicate throws ParametroJaExistenteSentinelaException, and the
	 * rollback restores the deleted rows.
	 */
	private void alterarParametros(Collection<Funcao> alteradas, Connection conn) throws Exception {

		PreparedStatement sql = null;
		ResultSet rs = null;

		conn.setAutoCommit(false);

		try{

			StringBuilder query = new StringBuilder();

			long codSistema = -1;
			String urlFuncao = "";
			StringBuilder codFuncoes = new StringBuilder("");

			// After this loop, codSistema and urlFuncao hold the values of the last function
			// iterated, and the delete and the lookup below use them for the whole batch.
			for (Iterator<Funcao> itrFuncoes = alteradas.iterator(); itrFuncoes.hasNext();) {

				Funcao comum = itrFuncoes.next();

				// Usa o código do objeto Sistema quando presente; senão, o código de sistema da própria função.
				Sistema sistema = comum.getSistema();

				if (sistema != null) {
					codSistema = sistema.getCodSistema().longValue();
				}
				else {
					codSistema = comum.getCodSistema().longValue();
				}

				urlFuncao = comum.getUrl();

				codFuncoes.append (comum.getCodFuncao());

				if (itrFuncoes.hasNext())
					codFuncoes.append(",");
			}

			query = new StringBuilder("delete from funcaosistemaparametro ");

			// Codes are joined into the SQL text rather than bound; for functions 3 and 7 the
			// clause reads codfuncao in (3,7).
			query.append("where codfuncao in (").append(codFuncoes.toString()).append(") and codsistema=? ");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);

			int result = sql.executeUpdate();

			JDBCLogger.logSQL(sql);

			Collection<Parametro> parametrosExistentes = new ArrayList<Parametro>();

			query = new StringBuilder();
			query
				.append("select fsp.nomeparametro, fsp.valorparametro ")
				.append("from funcaosistemaparametro fsp, funcaosistema fs ")
				.append("where fsp.codsistema=? and fsp.codsistema=fs.codsistema ")
				.append("and fsp.codfuncao=fs.codfuncao and fs.nomeprograma LIKE ? ")
				.append("order by fs.nomefuncao, fsp.nomeparametro");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);
			// A trailing % makes LIKE match every program name that starts with urlFuncao, so
			// "cad.do" also matches "cad.do?op=1"; a % or _ inside the URL acts as a wildcard as
			// well.
			sql.setString(2, urlFuncao + "%");

			rs = sql.executeQuery();

			JDBCLogger.logSQL(sql);

			while (rs.next()) {

				Parametro parametro = new Parametro();
				parametro.setNome(rs.getString("nomeparametro"));
				parametro.setValor(rs.getString("valorparametro"));

				parametrosExistentes.add(parametro);
			}

			for (Funcao alterada : alteradas) {

				Collection<Parametro> parametros = alterada.getParametros();

				for (Parametro parametroExistente : parametrosExistentes) {

					for (Parametro parametroAlterada : parametros) {
						// Equality here is whatever Parametro.equals defines; the first match
						// aborts the whole batch, including inserts already made for earlier
						// functions.
						if (parametroAlterada.equals(parametroExistente))
							throw new ParametroJaExistenteSentinelaException(new String[] { parametroAlterada.getNome(), parametroAlterada.getValor() });
					}
				}

				query = new StringBuilder();
				query.append("insert into funcaosistemaparametro(codfuncao,codsistema,nomeparametro,valorparametro) values(?,?,?,?)");

				for (Iterator<Parametro> itr = parametros.iterator(); itr.hasNext();) {

					sql = conn.prepareStatement(query.toString());
					sql.setLong(1, alterada.getCodFuncao().longValue());
					// Uses the Sistema code when present; otherwise the function's own system code.
					sql.setLong(2, alterada.getSistema() != null ? alterada.getSistema().getCodSistema().longValue() : alterada.getCodSistema().longValue());
					Parametro parametro = itr.next();
					sql.setString(3, parametro.getNome());
					sql.setString(4, parametro.getValor());

					result = sql.executeUpdate();

					JDBCLogger.logSQL(sql);

					// An insert that reports zero rows counts as failure and rolls back the whole
					// batch, including the delete.
					if (result == 0)
						throw new FalhaAoSalvarParametrosSentinelaException();
				}

			}

			// A single commit covers the delete and every insert.
			conn.commit();
		}
		catch (Exception e) {

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{
			if (rs != null)
				rs.close();

			if (sql != null)
				sql.close();
		}
	}

	/*
	 * Salva parâmetros para as funções passadas como parâmetro.
	 */
	public void alterarParametrosFuncoes (Collection<Funcao> alteradas) throws Exception {

		// This method owns the connection: alterarParametros commits or rolls back on it, but only
		// the finally block here closes it, and errors are logged a second time before the
		// rethrow.
		Connection conn = null;

		try{
			conn = DAOFactory.getDAOFactory().getConnection();

			alterarParametros(alteradas, conn);

		}
		catch (Exception e) {
			logger.error(e);
			throw e;
		}
		finally{
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Deletes the parameters of the functions whose program names share the URL prefix. Rows
	 * arrive sorted by nomeprograma, and each one is compared, after
	 * SentinelaUtil.retiraParametrosURL, with every function already kept; scanning stops at the
	 * first that differs. The first row is always kept because the list starts empty. For rows a,
	 * b, c, where a and b reduce to the same text and c does not, only a and b lose their
	 * parameters.
	 */
	private void removerParametrosByURL(Long codSistema, String urlFuncao, Connection conn) throws Exception {

		Collection<Funcao> funcoes = new ArrayList<Funcao>();

		PreparedStatement sql = null;
		ResultSet rs = null;

		conn.setAutoCommit(false);

		boolean ehDiferente = false;

		try{

			StringBuilder query = new StringBuilder();
			query.append("select codfuncao, nomefuncao, nomeprograma ")
					.append("from funcaoSistema ")
					.append("where codSistema=? and nomeprograma LIKE ? ")
					.append("order by nomeprograma, nomefuncao");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema.longValue());
			sql.setString(2, urlFuncao + "%");

			rs = sql.executeQuery();

			JDBCLogger.logSQL(sql);

			while (rs.next()) {

				Funcao funcao = new Funcao();
				funcao.setCodFuncao(Long.valueOf(rs.getLong("codfuncao")));
				funcao.setUrl(rs.getString("nomeprograma"));

				for (Iterator<Funcao> itrFuncoes = funcoes.iterator(); itrFuncoes.hasNext(); ) {
	
					Funcao funcaoMemoria = itrFuncoes.next();
	
					if (!SentinelaUtil.retiraParametrosURL(funcao.getUrl()).equals(SentinelaUtil.retiraParametrosURL(funcaoMemoria.getUrl()))) {
						ehDiferente = true;
						break;
					}
				}
	
				if (ehDiferente)
					break;
				else
					funcoes.add(funcao);
			}

			StringBuffer codFuncoes = new StringBuffer("");

			for (Iterator<Funcao> itrFuncoes = funcoes.iterator(); itrFuncoes.hasNext();) {

				Funcao funcao = itrFuncoes.next();

				codFuncoes.append (funcao.getCodFuncao());

				if (itrFuncoes.hasNext())
					codFuncoes.append(",");
			}

			// With no matching function, the transaction is simply committed and the method
			// returns, which also keeps the IN list below from being empty.
			if (funcoes.isEmpty()) {
				conn.commit();
				return;
			}

			query = new StringBuilder();
			query.append("delete from funcaosistemaparametro ")
					.append("where codfuncao in (").append(codFuncoes.toString()).append(") and codsistema=? ");

			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema.longValue());

			sql.executeUpdate();

			JDBCLogger.logSQL(sql);

			conn.commit();

		}
		catch(Exception e){

			conn.rollback();

			logger.error(e);
			throw e;
		}
		finally{

			if (rs != null)
				rs.close();

			if (sql != null)
				sql.close();
		}
	}

	/**
	 * Owns the connection for removerParametrosByURL and closes it after the helper has committed
	 * or rolled back.
	 */
	public void removerParametrosFuncoesByURL(Long codSistema, String urlFuncao) throws Exception {

		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();

			removerParametrosByURL(codSistema, urlFuncao, conn);

		}
		catch(Exception e){
			logger.error(e);
			throw e;
		}
		finally{

			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Deletes every parameter of one function in one system and commits; deleting nothing is not
	 * an error here. Both codes are unboxed, so a null argument throws NullPointerException before
	 * the delete runs, and the catch rolls back.
	 */
	private void removerParametrosByCodigo(Long codSistema, Long codFuncao, Connection conn) throws Exception {

		PreparedStatement sql = null;

		conn.setAutoCommit(false);
		try{

			sql = conn.prepareStatement("delete from funcaosistemaparametro where codfuncao=? and codsistema=? "); 
			sql.setLong(1, codFuncao);
			sql.setLong(2, codSistema);
			sql.executeUpdate();

			JDBCLogger.logSQL(sql);

			conn.commit();

		}
		catch (Exception e) {

			conn.rollback();

			logger.error(e);
			throw e;

		}
		finally{

			if (sql != null)
				sql.close();
		}
	}

	/**
	 * Opens the connection for removerParametrosByCodigo and closes it afterwards; errors are
	 * logged here a second time and rethrown.
	 */
	public void removerParametrosByCodFuncao(Long codSistema, Long codFuncao) throws Exception {

		Connection conn = null;

		try{

			conn = DAOFactory.getDAOFactory().getConnection();

			removerParametrosByCodigo(codSistema, codFuncao, conn);
		}
		catch (Exception e) {

			logger.error(e);
			throw e;

		}
		finally{

			if (conn != null)
				conn.close();
		}
	}
}
