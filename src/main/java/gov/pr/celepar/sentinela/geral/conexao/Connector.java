package gov.pr.celepar.sentinela.geral.conexao;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obtém conexões de um DataSource publicado por JNDI, em modo autocommit.
 */
public class Connector {

	private static final Log logger = LogFactory.getLog(Connector.class);

	/**
	 * Holds no state between calls, so the single instance can be shared.
	 */
	private static final Connector instance = new Connector();

	public static Connector getInstance() {
		return instance;
	}

	public Connection getConnection(String jndiName) throws Exception {
		Context context = new InitialContext();
		// Fora do JBoss (jnp) o DataSource fica no ambiente do componente.
		String j2eeenv = "java:/";
		// Only the jnp factory uses java:/. Any other factory, such as Jetty's in the tests, gets
		// java:/comp/env/.
		if (!"org.jnp.interfaces.NamingContextFactory".equals(context.getEnvironment().get("java.naming.factory.initial"))) {
			j2eeenv = "java:/comp/env/";
		}
		logger.debug("Buscando datasource " + j2eeenv + jndiName);
		DataSource dataSource = (DataSource) context.lookup(j2eeenv + jndiName);
		Connection conn = dataSource.getConnection();
		// Forces autocommit whatever the DataSource default, so each statement commits on its own.
		conn.setAutoCommit(true);
		return conn;
	}
}
