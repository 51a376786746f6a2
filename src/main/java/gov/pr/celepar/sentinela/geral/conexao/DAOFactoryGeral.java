package gov.pr.celepar.sentinela.geral.conexao;

import java.sql.Connection;

/**
 * Base das fábricas de DAO: cada chamada entrega uma nova conexão, que o chamador fecha.
 */
public abstract class DAOFactoryGeral {

	/**
	 * Must return a new connection on each call; DAOFactoryLog delegates here to DAOFactory.
	 */
	public abstract Connection getConnection() throws Exception;
}
