/*
 * Loads the texts of messages that are currently in effect, either for one system or for a set of
 * groups. Each method opens its own connection and binds ativo=true. It binds the same current
 * instant to both date bounds, so a message counts once its start has passed and while its end is
 * absent or not yet reached. Rows become client MensagemSistema objects holding only id and text.
 * The class is marked deprecated.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class PSQLMensagemSistemaDAO implements MensagemSistemaDAO {
	private static final Log logger = LogFactory.getLog(PSQLMensagemSistemaDAO.class);


	/**
	 * Protected, so only this package and subclasses can create instances.
	 */
	protected PSQLMensagemSistemaDAO(){
		
	}

	@Override
	public Collection<gov.pr.celepar.sentinela.client.pojo.MensagemSistema> getMensagensSistema(long iCodSistema) throws Exception {
		Collection<gov.pr.celepar.sentinela.client.pojo.MensagemSistema> c = new ArrayList<gov.pr.celepar.sentinela.client.pojo.MensagemSistema>();		

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			// mensagemsistema links messages to systems; the join returns one row per link for the
			// requested system.
			StringBuilder s = new StringBuilder("select m.idmensagem,m.mensagem from ")
	        	.append("mensagem m,mensagemsistema ms ")
	        	.append("where ms.idmensagem=m.idmensagem and ")
	        	.append("m.ativo=? and m.datainicio <= ? and ")
	        	.append("(m.datafim is null or m.datafim >= ?) and ")
	        	.append("ms.codsistema=?");
	        sql = conn.prepareStatement(s.toString());
	      
	        sql.setBoolean(1, true);

			// A single timestamp serves both date checks, so both compare against the same
			// instant. For example, a message starting at 09:00 with no end is returned at 10:00
			// but not at 08:00.
			Timestamp agora = new Timestamp(Calendar.getInstance().getTimeInMillis());			
			sql.setTimestamp(2, agora);
			sql.setTimestamp(3, agora);
			sql.setLong(4, iCodSistema);

			rs = sql.executeQuery();

			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				gov.pr.celepar.sentinela.client.pojo.MensagemSistema msg = new gov.pr.celepar.sentinela.client.pojo.MensagemSistema();
				// idmensagem is read as an int.
				msg.setCodMensagem(rs.getInt("idmensagem"));
				msg.setMensagem(rs.getString("mensagem"));
				c.add(msg);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null) { rs.close(); }
			if (sql != null) { sql.close(); }
			if (conn != null) { conn.close(); }
		}
		return c;
	}

	@Override
	public Collection<gov.pr.celepar.sentinela.client.pojo.MensagemSistema> getMensagensGrupos(long iCodSistema,Long[] grupos) throws Exception {
		Collection<gov.pr.celepar.sentinela.client.pojo.MensagemSistema> c = new ArrayList<gov.pr.celepar.sentinela.client.pojo.MensagemSistema>();		

		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;
		// The group codes are turned into text by SentinelaUtil.arrayToString before the
		// connection is opened. That text goes directly into an IN list instead of being bound as
		// parameters.
		StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', true);

		try {
			conn = DAOFactory.getDAOFactory().getConnection();

			StringBuilder q = new StringBuilder("select  m.idmensagem,m.mensagem ");
			q.append("from mensagem m,mensagemgrupo mg ")
	        	.append("where mg.idmensagem=m.idmensagem and ")
	        	.append("m.ativo=? and m.datainicio <= ? and ")
	        	.append("(m.datafim is null or m.datafim >= ?)");

			// If the text is null or empty, no group clause is added, and every active message
			// linked to any group is returned.
			if ((strGrupos != null) && (strGrupos.length() > 0)) {
				q.append(" and mg.codgrupo in (").append(strGrupos.toString()).append(") ");
			}

	        // Rows are not deduplicated, so a message linked to two of the given groups comes back
	        // twice.
	        sql = conn.prepareStatement(q.toString());
	        
			Timestamp agora = new Timestamp(Calendar.getInstance().getTimeInMillis());
	        sql.setBoolean(1, true);
			sql.setTimestamp(2, agora);
			sql.setTimestamp(3, agora);
	        
			rs = sql.executeQuery();

			// Logging happens only after the query has executed successfully.
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				gov.pr.celepar.sentinela.client.pojo.MensagemSistema msg = new gov.pr.celepar.sentinela.client.pojo.MensagemSistema();
				msg.setCodMensagem(rs.getInt("idmensagem"));
				msg.setMensagem(rs.getString("mensagem"));
				c.add(msg);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged.
			logger.error(e);
			throw e;
		} finally {
			// The result set, statement and connection are closed in reverse order of opening.
			if (rs != null) { rs.close(); }
			if (sql != null) { sql.close(); }
			if (conn != null) { conn.close(); }
		}
		return c;
	}
}
