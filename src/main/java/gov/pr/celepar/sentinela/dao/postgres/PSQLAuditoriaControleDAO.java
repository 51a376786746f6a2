package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.dao.AuditoriaControleDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.AuditoriaControle;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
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

/**
 * Classe de Persistencia referente a tabela auditoriacontrole no PostgreSQL.
 *
 */
public class PSQLAuditoriaControleDAO implements AuditoriaControleDAO{
	/** Objeto que armazena as informacoes do log. */
	private static final Log logger = LogFactory.getLog(PSQLAuditoriaControleDAO.class);

	/**
	 * Construtor protegido
	 */
	protected PSQLAuditoriaControleDAO(){}

	/**
	 * Método que ativa/desativa a auditoria do sistema, insere uma entrada na tabela de controle indicando usuário e
	 * horário da operacao.
	 * 
	 * @param codSistema Código do sistema a ser alterada a auditoria.
	 * @param codUsuario Código do usuário que está realizando a operação.
	 * @param ativada Indica se a auditoria será ativada ou desativada.
	 * @throws Exception Exceção lançada
	 */
	@Override
	public void alterarAuditoriaSistema(Long codSistema, Long codUsuario,
			Boolean ativada) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try {
			// Autocommit is turned off so the flag update and the control insert commit or roll
			// back together.
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			StringBuffer query = new StringBuffer();
			query.append("update sistema set indicativoAuditoria=? ");
			query.append("where codSistema=? ");
			sql = conn.prepareStatement(query.toString());
			sql.setBoolean(1, ativada);
			sql.setLong(2, codSistema);
			// If codSistema matches no row this updates nothing, yet the control entry is still
			// inserted and committed.
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// Closed here because the variable is reused for the insert; the finally block only
			// closes the last statement.
			sql.close();

			query = new StringBuffer();
			query.append("insert into auditoriacontrole(codsistema,codusuario,datahoraoperacao,ativacao) ");
			query.append("values(?,?,?,?) ");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);
			sql.setLong(2, codUsuario);
			// The operation time comes from the application clock, not the database clock.
			sql.setTimestamp(3, new java.sql.Timestamp(new Date().getTime()));
			sql.setBoolean(4, ativada);
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			conn.commit();
		} catch (Exception e) {
			logger.error(e);
			// Rollback only runs when a connection was obtained; the original exception is
			// rethrown afterwards.
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (sql != null)
				sql.close();
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * Método que lista as operações registradas na tabela de auditoriacontrole.
	 * 
	 * @param codSistema Código do sistema.
	 */
	@Override
	public Collection<AuditoriaControle> listarAuditoriaControle(Long codSistema) throws Exception {
		Collection<AuditoriaControle> c = new ArrayList<AuditoriaControle>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			// The system is loaded once and the same object is attached to every returned entry.
			SistemaDAO sistemaB = DAOFactory.getDAOFactory()
					.getSistemaDAO();
			UsuarioDAO usuarioB =DAOFactory.getDAOFactory().getUsuarioDAO();
			Sistema sistema = sistemaB.consultar(codSistema);
			StringBuffer query = new StringBuffer();
			query.append("select codauditoria, codusuario, datahoraoperacao, ativacao ");
			query.append("from auditoriacontrole ");
			query.append("where codsistema=? ");
			query.append("order by datahoraoperacao desc");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// Starts as an empty user so the first row always triggers a lookup.
			Usuario usuario = new Usuario();
			while(rs.next()){
				long codUser = rs.getLong("codusuario");
				java.sql.Timestamp tp = rs.getTimestamp("datahoraoperacao");
				boolean b = rs.getBoolean("ativacao");
				logger.debug("add: "+tp);
				AuditoriaControle aud = new AuditoriaControle();
				aud.setCodAuditoria(rs.getLong("codauditoria"));
				// Caches the last user loaded, so consecutive rows by the same user skip the
				// lookup; since rows are ordered by time, a user appearing in scattered rows is
				// loaded again each time.
				if (usuario == null || usuario.getCodUsuario() == null
						|| usuario.getCodUsuario().longValue() != codUser) {
					usuario = usuarioB.obter(codUser);
				}
				
				aud.setSistema(sistema);
				aud.setUsuario(usuario);
				aud.setDataHora(tp);
				aud.setAtivada(b);
				
				c.add(aud);
			}
		} catch (Exception e) {
			logger.error(e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (sql != null)
				sql.close();
			if (conn != null)
				conn.close();
		}
		return c;
	}
}
