/*
 * Abstract factory that hands out the program's data-access objects: the static getDAOFactory
 * picks the concrete factory, and each abstract getter returns a DAO interface that the concrete
 * factory implements. Connections come from getConnection, inherited from DAOFactoryGeral, and the
 * DAO implementations call DAOFactory.getDAOFactory().getConnection() for each operation and close
 * that connection themselves.
 */
package gov.pr.celepar.sentinela.dao.factory;

import gov.pr.celepar.sentinela.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.dao.AuditoriaControleDAO;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.IconeFuncaoDAO;
import gov.pr.celepar.sentinela.dao.LogAcessoDAO;
import gov.pr.celepar.sentinela.dao.LogGrupoFuncaoDAO;
import gov.pr.celepar.sentinela.dao.LogGrupoSistemaDAO;
import gov.pr.celepar.sentinela.dao.LogUsuarioGrupoDAO;
import gov.pr.celepar.sentinela.dao.MensagemDAO;
import gov.pr.celepar.sentinela.dao.MensagemSistemaDAO;
import gov.pr.celepar.sentinela.dao.MetodoDAO;
import gov.pr.celepar.sentinela.dao.ParametroDAO;
import gov.pr.celepar.sentinela.dao.ParametrosConfigDAO;
import gov.pr.celepar.sentinela.dao.RestricaoHorarioDAO;
import gov.pr.celepar.sentinela.dao.RestricaoIPDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.TransferenciaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.postgres.PSQLDAOFactory;
import gov.pr.celepar.sentinela.geral.conexao.DAOFactoryGeral;

/**
 * Classe Fábrica dos DAOs.
 *
 */
public abstract class DAOFactory extends DAOFactoryGeral {
	/**
	 * Retorna uma fábrica já configurada com a implementação de um Banco de Dados.
	 *
	 * @return objeto Fábrica do banco de dados
	 */
	public static DAOFactory getDAOFactory() {
		// Always a PostgreSQL factory, and a new instance on every call, so no factory state is
		// shared between calls.
		DAOFactory f = new PSQLDAOFactory();

		return f;
	}

	public abstract AuditoriaControleDAO getAuditoriaControleDAO();

	public abstract SistemaDAO getSistemaDAO();

	public abstract UsuarioDAO getUsuarioDAO();

	public abstract GrupoDAO getGrupoDAO();

	public abstract LogAcessoDAO getLogAcessoDAO();

	public abstract LogGrupoFuncaoDAO getLogGrupoFuncaoDAO();

	public abstract LogUsuarioGrupoDAO getLogUsuarioGrupoDAO();
	public abstract LogGrupoSistemaDAO getLogGrupoSistemaDAO();

	/**
	 * Returns the RestricaoHorarioDAO even though the getter name has no Horario; the IP
	 * restriction DAO has its own getter, getRestricaoIPDAO.
	 */
	public abstract RestricaoHorarioDAO getRestricaoDAO();

	/**
	 * Returns ParametrosConfigDAO, a different type from the ParametroDAO that getParametroDAO
	 * gives; the two getter names differ only by the trailing s.
	 */
	public abstract ParametrosConfigDAO getParametrosDAO();

	public abstract TransferenciaDAO getTransferenciaDAO();

	public abstract MensagemDAO getMensagemDAO();

	public abstract FuncaoDAO getFuncaoDAO();

	public abstract ParametroDAO getParametroDAO();

	public abstract MetodoDAO getMetodoDAO();
	
	public abstract IconeFuncaoDAO getIconeFuncaoDAO();

	public abstract RestricaoIPDAO getRestricaoIPDAO();

	public abstract SegurancaDAO getSegurancaDAO();

	public abstract AdministracaoDAO getAdministracaoDAO();

	public abstract MensagemSistemaDAO getMensagemSistemaDAO();
}
