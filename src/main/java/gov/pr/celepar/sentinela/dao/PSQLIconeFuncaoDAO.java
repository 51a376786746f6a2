/*
 * Reads and writes links between icons and functions of a system, kept in the iconefuncao table
 * where the ordem column sets each system's display order. Each public method gets its own
 * connection from DAOFactory, runs prepared statements, logs them through JDBCLogger and closes
 * its resources in finally. Reads build IconeFuncao objects from a row plus an icon lookup on the
 * same connection and a function lookup through FuncaoDAO. Writes (incluir, excluir, trocarOrdem)
 * turn off auto-commit and then commit or roll back. consultarAnterior and consultarPosterior
 * return the neighbouring row by ordem, and trocarOrdem exchanges the ordem values of two rows.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Icone;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarIconeSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoExcluirIconeSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoTrocarAOrdemDeIconesSentinelaException;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state apart from the logger; every public method opens and closes its own connection,
 * while the package-private consultarIcone overload uses a connection owned by its caller.
 */
public class PSQLIconeFuncaoDAO implements IconeFuncaoDAO {

	/**
	 * Used only by the consultarIcone overloads and the consultar, consultarAnterior and
	 * consultarPosterior lookups, which log an error before rethrowing it.
	 */
	private static final Log logger = LogFactory.getLog(PSQLIconeFuncaoDAO.class);
	
	/**
	 * Returns every icon row as an Icone with its code and figura, in the order the database
	 * gives, since the query has no order by; an empty table gives an empty list.
	 */
	public Collection<Icone> listarIcones() throws Exception {
		ArrayList<Icone> list = new ArrayList<Icone>( );
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			ps = conn.prepareStatement("select codicone, figura from icone");
			rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			while(rs.next()) {
				Icone icone = new Icone();
				icone.setCodIcone(rs.getInt("codicone"));
				icone.setImagem(rs.getString("figura"));
				list.add(icone);
			}
		} finally {

			// Closes result set, statement and connection in the reverse of their opening order,
			// whether or not the query succeeded.
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			if(conn != null)
				conn.close();
		}
		return list;
	}
	
	/**
	 * Returns the system's links sorted by ascending ordem; codSistema must be positive, and a
	 * null value throws NullPointerException on unboxing before Validate can report it.
	 */
	public Collection<IconeFuncao> listar(final Long codSistema) throws Exception {
		Validate.isTrue(codSistema > 0, "codSistema inválido");
		
		ArrayList<IconeFuncao> list = new ArrayList<IconeFuncao>( );
		PreparedStatement ps = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			ps = conn.prepareStatement( "select codfuncao, codicone, ordem from iconefuncao where codsistema = ? order by ordem" );
			ps.setLong(1, codSistema);

			
			rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			
			// The FuncaoDAO is fetched once and then reused for every row.
			FuncaoDAO bf = DAOFactory.getDAOFactory().getFuncaoDAO();		
			while(rs.next()){
				long codFuncao = rs.getLong("codfuncao");
				int codIcone = rs.getInt("codicone");
				int ordem = rs.getInt("ordem");
				
				// Looks up the icon on the still-open connection, so each row costs one more
				// query; a code with no icon row yields null, and the link then holds a null icon.
				Icone icone=consultarIcone(codIcone, conn);
				Funcao funcao=bf.consultar(codSistema, codFuncao);
				
				IconeFuncao iconeFuncao = new IconeFuncao();
				iconeFuncao.setIcone(icone);
				iconeFuncao.setFuncao(funcao);
				iconeFuncao.setOrdem(ordem);
				
				list.add(iconeFuncao);
			}
		} finally {

			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}

		return list;
	}
	
	/**
	 * Opens a connection for this single lookup and closes it afterwards; returns null when no
	 * icon has the code. Errors are logged here and again in the overload, so one failure produces
	 * two log entries.
	 */
	public Icone consultarIcone(final Integer codIcone) throws Exception {
		
		Connection conn = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			return consultarIcone(codIcone, conn);
		} catch (Exception e){
			logger.error(e);
			throw e;
		} finally {
			if (conn != null) conn.close();
		}
		
	}
	
	
	/** Consultar local onde a conecao é passada, criada anteriormente */
	Icone consultarIcone(final Integer codIcone, final Connection conn) throws Exception {
		
		// The code must be positive. The caller owns conn, so this overload closes only its own
		// statement and result set.
		Validate.isTrue(codIcone > 0, "codIcone inválido");
		
		PreparedStatement sql = null;
		Icone icone = null;
		ResultSet rs = null;
		try {
			sql = conn.prepareStatement( "select figura from icone where codicone=? " );
			sql.setInt(1, codIcone);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// Only the first matching row is read; with no row, icone stays null.
			if (rs.next()) {
				icone = new Icone();
				icone.setCodIcone(codIcone);
				icone.setImagem(rs.getString("figura"));
			}
		} catch (Exception e){
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
		}		
		return icone;
	}	
	
	/**
	 * Appends the link after the last position of its system. The new ordem is max(ordem)+1, read
	 * in the same transaction as the insert: with ordens 1, 2 and 5 the new row gets 6.
	 */
	public Boolean incluir(final IconeFuncao icone) throws Exception{
		
		Validate.notNull(icone, "icone não pode ser nulo");
		Validate.notNull(icone.getFuncao(), "icone.funcao não pode ser nulo");
		Validate.notNull(icone.getIcone(), "icone.icone não pode ser nulo");
		// The sistema is required because its codSistema keys both the max query and the insert.
		Validate.isTrue(icone.getFuncao().getSistema() != null, "icone.funcao.codSistema inválido");
		Validate.isTrue(icone.getFuncao().getCodFuncao() > 0, "icone.funcao.codFuncao inválido");
		Validate.isTrue(icone.getIcone().getCodIcone() > 0, "icone.icone.codIcone inválido");
		
		PreparedStatement sqlMax = null;
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// With auto-commit off, the max read and the insert commit or roll back together.
			conn.setAutoCommit(false);
			
			sqlMax = conn.prepareStatement("select max(ordem) from iconefuncao where codsistema=?");
			sqlMax.setLong(1, icone.getFuncao().getSistema().getCodSistema());
			rs = sqlMax.executeQuery();
			JDBCLogger.logSQL(sqlMax);
			// An aggregate query returns exactly one row, so the result of next() is not checked.
			rs.next();
			// For a system with no rows, max is SQL NULL, which getInt reads as 0, so the first
			// link gets ordem 1.
			int max = rs.getInt(1) + 1;
		
			sql = conn.prepareStatement(
					"insert into iconefuncao(codfuncao,codsistema,codicone,ordem) values(?,?,?,?)");
			sql.setLong(1, icone.getFuncao().getCodFuncao());
			sql.setLong(2, icone.getFuncao().getSistema().getCodSistema());
			sql.setInt(3, icone.getIcone().getCodIcone());
			sql.setInt(4, max);
			int result = sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// If no row was inserted, the exception reaches the catch, which rolls back.
			if (result == 0) {
				throw new FalhaAoCadastrarIconeSentinelaException();
			}
		
			conn.commit();
			
		} catch (Exception e){
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (sqlMax != null) sqlMax.close();
			if (conn != null) conn.close();
		}
		
		// Success is reported only as true; every failure is thrown as an exception, and false is
		// never returned.
		return true;
	}
	
	
	/**
	 * Deletes the link matched by function, system and icon codes in its own transaction. The
	 * other rows keep their ordem, so gaps remain: deleting 2 from 1, 2, 3 leaves 1 and 3, and the
	 * next incluir gives 4.
	 */
	public Boolean excluir(final IconeFuncao icone) throws Exception{
		Validate.notNull(icone, "icone não pode ser nulo");
		Validate.notNull(icone.getFuncao(), "icone.funcao não pode ser nulo");
		Validate.notNull(icone.getIcone(), "icone.icone não pode ser nulo");
		Validate.isTrue(icone.getFuncao().getSistema() != null, "icone.funcao.codSistema inválido");
		Validate.isTrue(icone.getFuncao().getCodFuncao() > 0, "icone.funcao.codFuncao inválido");
		Validate.isTrue(icone.getIcone().getCodIcone() > 0, "icone.icone.codIcone inválido");
		
		PreparedStatement sql = null;
		Connection conn = null;
		
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			
			sql = conn.prepareStatement( "delete from iconefuncao where codFuncao=? and codSistema=? and codIcone=?" );
			sql.setLong(1, icone.getFuncao().getCodFuncao());
			sql.setLong(2, icone.getFuncao().getSistema().getCodSistema());
			sql.setLong(3, icone.getIcone().getCodIcone());
		
			int result = sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// When no row matches, FalhaAoExcluirIconeSentinelaException is thrown, and the catch
			// rolls back.
			if (result == 0) {
				throw new FalhaAoExcluirIconeSentinelaException();
			}
			conn.commit();
		} catch (Exception e){
			conn.rollback();
			throw e;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return true;
	}
	
	/**Retorna um IconeFuncao de acordo com os codigos de funcao, sistema e icone passados
	 * null caso nao exista
	 */
	public IconeFuncao consultar(final Long codFuncao, final Long codSistema, final Integer codIcone) throws Exception {
		
		// All three codes must be positive; a null code throws NullPointerException on unboxing.
		Validate.isTrue(codFuncao > 0, "codFuncao inválido");
		Validate.isTrue(codSistema > 0, "codSistema inválido");
		Validate.isTrue(codIcone > 0, "codIcone inválido");
		
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement( "select ordem from iconefuncao where codfuncao=? and codsistema = ? and codicone=? ");
			sql.setLong(1, codFuncao);
			sql.setLong(2, codSistema);
			sql.setInt(3, codIcone);
			
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			IconeFuncao iconeFuncao = null;
			// The three codes select at most the row that is read here; with no row, null is
			// returned.
			if (rs.next()) {
				int ordem = rs.getInt("ordem");
				// Uses the open connection for the icon, while the function comes from FuncaoDAO.
				Icone icone=consultarIcone(codIcone, conn);
				
				FuncaoDAO bf = DAOFactory.getDAOFactory().getFuncaoDAO();		
				Funcao funcao=bf.consultar(codSistema, codFuncao);
				
				iconeFuncao= new IconeFuncao();
				iconeFuncao.setIcone(icone);
				iconeFuncao.setFuncao(funcao);
				iconeFuncao.setOrdem(ordem);
			}
			return iconeFuncao;
			
		} catch (Exception e){
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}	
	
	/**Retorna um IconeFuncao anterior ao passado
	 * Entendido como anterior o de menor ordem pertencente ao mesmo sistema.
	 * null caso nao tenha.
	 * 
	 */
	public IconeFuncao consultarAnterior(final IconeFuncao icone) throws Exception{
		// Only the argument's codSistema and ordem drive the search; the function and icon codes
		// are checked but not used in the query.
		Validate.notNull(icone, "icone não pode ser nulo");
		Validate.notNull(icone.getFuncao(), "icone.funcao não pode ser nulo");
		Validate.notNull(icone.getIcone(), "icone.icone não pode ser nulo");
		Validate.isTrue(icone.getFuncao().getSistema() != null, "icone.funcao.codSistema inválido");
		Validate.isTrue(icone.getFuncao().getCodFuncao() > 0, "icone.funcao.codFuncao inválido");
		Validate.isTrue(icone.getIcone().getCodIcone() > 0, "icone.icone.codIcone inválido");
		
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// Sorting the lower ordens in descending order makes the first row the nearest
			// predecessor: with ordens 1, 3 and 4, an argument at 4 gets the row at 3.
			sql = conn.prepareStatement( "select codfuncao, codicone, ordem from iconefuncao where codsistema = ? and ordem <? order by ordem desc ");
			sql.setLong(1, icone.getFuncao().getSistema().getCodSistema());
			sql.setInt(2, icone.getOrdem());
			
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			IconeFuncao iconeFuncao = null;
			// When the argument holds the lowest ordem, no row matches and null is returned.
			if (rs.next()) {
				long codFuncao = rs.getLong("codfuncao");
				int codIcone = rs.getInt("codIcone");
				int ordem = rs.getInt("ordem");
				
				Icone i=consultarIcone(codIcone, conn);
				FuncaoDAO bf = DAOFactory.getDAOFactory().getFuncaoDAO();		
				Funcao funcao=bf.consultar(icone.getFuncao().getSistema().getCodSistema(), codFuncao);
				
				iconeFuncao= new IconeFuncao();
				iconeFuncao.setIcone(i);
				iconeFuncao.setFuncao(funcao);
				iconeFuncao.setOrdem(ordem);		
				
			}
			return iconeFuncao;
			
		} catch (Exception e){
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}
			
	/**Retorna um IconeFuncao posterior ao passado
	 * Entendido como posterior O de maior ordem pertencente ao mesmo sistema.
	 * Null caso nao exista
	 */
	public IconeFuncao consultarPosterior(final IconeFuncao icone) throws Exception{
		
		Validate.notNull(icone, "icone não pode ser nulo");
		Validate.notNull(icone.getFuncao(), "icone.funcao não pode ser nulo");
		Validate.notNull(icone.getIcone(), "icone.icone não pode ser nulo");
		Validate.isTrue(icone.getFuncao().getSistema() != null, "icone.funcao.codSistema inválido");
		Validate.isTrue(icone.getFuncao().getCodFuncao() > 0, "icone.funcao.codFuncao inválido");
		Validate.isTrue(icone.getIcone().getCodIcone() > 0, "icone.icone.codIcone inválido");
				
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// Sorting the higher ordens in ascending order makes the first row the nearest
			// successor: with ordens 1, 3 and 4, an argument at 1 gets the row at 3.
			sql = conn.prepareStatement( "select codfuncao, codicone, ordem from iconefuncao where codsistema = ? and ordem >? order by ordem ");
			sql.setLong(1, icone.getFuncao().getSistema().getCodSistema());
			sql.setInt(2, icone.getOrdem());
			
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			IconeFuncao iconeFuncao = null;
			// When the argument holds the highest ordem, no row matches and null is returned.
			if (rs.next()) {
				long codFuncao = rs.getLong("codfuncao");
				int codIcone = rs.getInt("codIcone");
				int ordem = rs.getInt("ordem");
				
				Icone i=consultarIcone(codIcone, conn);
				FuncaoDAO bf = DAOFactory.getDAOFactory().getFuncaoDAO();		
				Funcao funcao=bf.consultar(icone.getFuncao().getSistema().getCodSistema(), codFuncao);
				
				iconeFuncao= new IconeFuncao();
				iconeFuncao.setIcone(i);
				iconeFuncao.setFuncao(funcao);
				iconeFuncao.setOrdem(ordem);		
				
			}
			return iconeFuncao;
			
		} catch (Exception e){
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}		
	}
	

		
		
	/**Troca a ordem dos icones 
	 * 
	 */
	public Boolean trocarOrdem(final IconeFuncao icone1, final IconeFuncao icone2) throws Exception{
		// Both links need a positive ordem, because each receives the other's value.
		Validate.notNull(icone1, "icone1 não pode ser nulo");
		Validate.isTrue(icone1.getOrdem() > 0, "ordem do icone1 inválida");
		Validate.notNull(icone1.getFuncao(), "icone1.funcao não pode ser nulo");
		Validate.notNull(icone1.getIcone(), "icone1.icone não pode ser nulo");
		Validate.isTrue(icone1.getFuncao().getSistema() != null, "icone1.funcao.codSistema inválido");
		Validate.isTrue(icone1.getFuncao().getCodFuncao() > 0, "icone1.funcao.codFuncao inválido");
		Validate.isTrue(icone1.getIcone().getCodIcone() > 0, "icone1.icone.codIcone inválido");
		
		Validate.notNull(icone2, "icone2 não pode ser nulo");
		Validate.isTrue(icone2.getOrdem() > 0, "ordem do icone2 inválida");
		Validate.notNull(icone2.getFuncao(), "icone2.funcao não pode ser nulo");
		Validate.notNull(icone2.getIcone(), "icone2.icone não pode ser nulo");
		Validate.isTrue(icone2.getFuncao().getSistema() != null, "icone2.funcao.codSistema inválido");
		Validate.isTrue(icone2.getFuncao().getCodFuncao() > 0, "icone2.funcao.codFuncao inválido");
		Validate.isTrue(icone2.getIcone().getCodIcone() > 0, "icone2.icone.codIcone inválido");		
		
		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			
			// A single update statement is reused for both rows by batching, and both run in one
			// executeBatch inside the transaction.
			ps = conn.prepareStatement( "update iconefuncao set ordem=? where codfuncao=? and codsistema=? and codicone=? " );
			//primeiro icone recebe a segunda ordem
			ps.setInt(1, icone2.getOrdem());
			ps.setLong(2, icone1.getFuncao().getCodFuncao());
			ps.setLong(3, icone1.getFuncao().getSistema().getCodSistema());
			ps.setLong(4, icone1.getIcone().getCodIcone());
			// addBatch stores the current parameter set, so the parameters can be set again for
			// the second row.
			ps.addBatch();
			//segundo icone recebe a primeira ordem
			ps.setInt(1, icone1.getOrdem());
			ps.setLong(2, icone2.getFuncao().getCodFuncao());
			ps.setLong(3, icone2.getFuncao().getSistema().getCodSistema());
			ps.setLong(4, icone2.getIcone().getCodIcone());
			ps.addBatch();
			int[] res = ps.executeBatch();
			JDBCLogger.logSQL(ps);
			// Adds up the update counts of the two statements.
			int soma = 0;
			for (int j = 0; j < res.length; j++){
				soma+=res[j];
			}
			// Only a total of zero counts as failure: counts {1,0} add up to 1 and commit, while
			// {0,0} throws and rolls back.
			if (soma == 0){
				throw new FalhaAoTrocarAOrdemDeIconesSentinelaException();
			}
			
			conn.commit();					
			
		} catch (Exception e){
			conn.rollback();
			throw e;
		} finally {
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}
		
		return true;
	}

}
