/*
 * Writes a prepared statement's SQL to the info log, unwrapping a JBoss wrapper first so the
 * underlying driver statement is logged.
 */
package gov.pr.celepar.sentinela.util;

import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.resource.adapter.jdbc.WrappedPreparedStatement;

public class JDBCLogger {

	private static final Log logger = LogFactory.getLog(JDBCLogger.class);

	public static void logSQL(PreparedStatement statement) {
		try {
			if (statement instanceof org.jboss.resource.adapter.jdbc.WrappedPreparedStatement) {
				WrappedPreparedStatement wrapper = (WrappedPreparedStatement) statement;
				logger.info(wrapper.getUnderlyingStatement());
			} else {
				logger.info( statement.toString() );
			}
		} catch (Exception e) {
			logger.error("Erro ao logar a SQL, continuando a execução do programa", e);
		}
	}

}
