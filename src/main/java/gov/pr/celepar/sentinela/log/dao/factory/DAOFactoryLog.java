/*
 * Hands out the log DAO and takes its connections from the main DAO factory, so log records go to
 * the same database as the other DAOs.
 */
package gov.pr.celepar.sentinela.log.dao.factory;

import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.geral.conexao.DAOFactoryGeral;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.postgre.PSQLLogDao;

import java.sql.Connection;

/**
 * Fábrica do DAO de log, sobre o mesmo banco dos demais DAOs.
 */
public class DAOFactoryLog extends DAOFactoryGeral {

	public static DAOFactoryLog getDAOFactory() {
		// Builds a new factory on each call; the factory holds no state.
		return new DAOFactoryLog();
	}

	public LogDAO getLogDAO(Class<?> classe) {
		return new PSQLLogDao(classe);
	}

	@Override
	public Connection getConnection() throws Exception {
		return DAOFactory.getDAOFactory().getConnection();
	}
}
