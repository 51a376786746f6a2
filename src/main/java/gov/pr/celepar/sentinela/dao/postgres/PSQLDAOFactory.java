package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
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
import gov.pr.celepar.sentinela.dao.PSQLIconeFuncaoDAO;
import gov.pr.celepar.sentinela.dao.ParametroDAO;
import gov.pr.celepar.sentinela.dao.ParametrosConfigDAO;
import gov.pr.celepar.sentinela.dao.RestricaoHorarioDAO;
import gov.pr.celepar.sentinela.dao.RestricaoIPDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.TransferenciaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.geral.conexao.Connector;

import java.sql.Connection;

/**
 * Classe Fábrica dos DAOs para o PostgreSQL.
 *
 */
public class PSQLDAOFactory extends DAOFactory {
	/**
	 * Método que realiza regras de conexão com o banco de dados.
	 *
	 * @return objeto Connection da conexão com o banco de dados
	 * @throws Exception Exceção lançada do tipo Exception
	 */
	@Override
	public Connection getConnection() throws Exception {
		Connection conn = null;
		SentinelaConfig sentinelaConfig = SentinelaConfig.getInstance();
		String sentinelaClientDS = sentinelaConfig.getSentinelaClientDS();

		// Default JNDI name, used only when the configuration gives no client datasource.
		String datasource = "jdbc/SentinelaClientDS";

		if(sentinelaClientDS != null) {
			datasource = sentinelaClientDS;
		}

		// Each call hands back a new connection that the caller must close.
		conn = Connector.getInstance().getConnection(datasource);

		return conn;
	}


	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto AuditoriaControleDAO com conexão ao banco de dados
	 */
	@Override
	public AuditoriaControleDAO getAuditoriaControleDAO() {
		// Each factory method returns a new DAO instance; none are cached.
		return new PSQLAuditoriaControleDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto SistemaDAO com conexão ao banco de dados
	 */
	@Override
	public SistemaDAO getSistemaDAO() {
		return new PSQLSistemaDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto UsuarioDAO com conexão ao banco de dados
	 */
	@Override
	public UsuarioDAO getUsuarioDAO() {
		return new PSQLUsuarioDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto LogAcessoDAO com conexão ao banco de dados
	 */
	@Override
	public LogAcessoDAO getLogAcessoDAO() {
		return new PSQLLogAcessoDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto GrupoDAO com conexão ao banco de dados
	 */
	@Override
	public GrupoDAO getGrupoDAO() {
		return new PSQLGrupoDAO();
	}

	/**
	 * Retorna uma nova instancia do relatorio gerencial de grupo.
	 * @return Interface para acesso ao relatorio gerencial de grupo-funcao.
	 */
	@Override
	public LogGrupoFuncaoDAO getLogGrupoFuncaoDAO(){
		return new PSQLLogGrupoFuncaoDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto LogUsuarioGrupoDAO com conexão ao banco de dados
	 */
	@Override
	public LogUsuarioGrupoDAO getLogUsuarioGrupoDAO() {
		return new PSQLLogUsuarioGrupoDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto LogGrupoSistemaDAO com conexão ao banco de dados
	 */
	@Override
	public LogGrupoSistemaDAO getLogGrupoSistemaDAO() {
		return new PSQLLogGrupoSistemaDAO();
	}

	/**
	 * Método que fecha a conexão com banco de dados.
	 *
	 * @param conn Connection da conexão
	 * @throws Exception Exceção lançada do tipo Exception
	 */
	public void closeConnection(Connection conn) throws Exception{
		if (conn != null) {
			conn.close();
		}
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto RestricaoHorarioDAO com conexão ao banco de dados
	 */
	@Override
	public RestricaoHorarioDAO getRestricaoDAO() {
		return new PSQLRestricaoHorarioDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto ParametrosConfigDAO com conexão ao banco de dados
	 */
	@Override
	public ParametrosConfigDAO getParametrosDAO() {
		return new PSQLParametrosConfigDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto TransferenciaDAO com conexão ao banco de dados
	 */
	@Override
	public TransferenciaDAO getTransferenciaDAO() {
		return new PSQLTransferenciaDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto MensagemDAO com conexão ao banco de dados
	 */
	@Override
	public MensagemDAO getMensagemDAO() {
		return new PSQLMensagemDAO();
	}


	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto FuncaoDAO com conexão ao banco de dados
	 */
	@Override
	public FuncaoDAO getFuncaoDAO() {
		return new PSQLFuncaoDAO();
	}

	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto ParametroDAO com conexão ao banco de dados
	 */
	@Override
	public ParametroDAO getParametroDAO() {
		return new PSQLParametroDAO();
	}


	/**
	 * Método Fábrica de criação do DAO para PostgreSQL.
	 *
	 * @return objeto metodoDAO com conexão ao banco de dados
	 */
	@Override
	public MetodoDAO getMetodoDAO() {
		return new PSQLMetodoDAO();
	}

	@Override
	public IconeFuncaoDAO getIconeFuncaoDAO() {
		return new PSQLIconeFuncaoDAO();
	}

	/**
	 * Retorna uma nova instancia {@link RestricaoIPDAO}.
	 * @return Interface para acesso a classe {@link RestricaoIPDAO}.
	 */
	@Override
	public RestricaoIPDAO getRestricaoIPDAO() {
		return new PSQLRestricaoIPDAO();
	}

	/**
	 * Retorna uma nova instância de SegurancaDAO.
	 * @return SegurancaDAO
	 */
	@Override
	public SegurancaDAO getSegurancaDAO() {
		return new PSQLSegurancaDAO();
	}

	@Override
	public AdministracaoDAO getAdministracaoDAO() {
		return new PSQLAdministracaoDAO();
	}
	
	@Override
	public MensagemSistemaDAO getMensagemSistemaDAO() {
		return new PSQLMensagemSistemaDAO();
	}

}
