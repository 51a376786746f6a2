/*
 * Reads and writes the configuration held in table sentinelaparametros through JDBC, mapping its
 * sixteen columns to and from a ParametrosConfig. Both methods take a connection from DAOFactory,
 * run one prepared statement, log it via JDBCLogger and close what they opened in a finally block.
 * Failures are logged and then rethrown to the caller unchanged.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.dao.ParametrosConfigDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLParametrosConfigDAO implements ParametrosConfigDAO
{
    
    private static final Log logger = LogFactory.getLog(PSQLParametrosConfigDAO.class);
    
    /**
     * Protected, so instances can only be created from this package or from subclasses.
     */
    protected PSQLParametrosConfigDAO ()
    {
        
    }
    
    @Override
    public ParametrosConfig getParametros () throws Exception
    {
        // Created before the query so that, when the table has no row, the caller gets this
        // default-constructed object rather than null.
        ParametrosConfig param = new ParametrosConfig();
        
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        
        try
        {
            conn = DAOFactory.getDAOFactory().getConnection();
            
            StringBuilder q = new StringBuilder("select  codsistema, ");
            q.append("senhapadrao, ambiente, maximosenhaserradas, ")
            .append("tempoexpiracaosenha, tempobloqueioinatividade, ")
            .append("telefonecentralatendimento, ")
            .append("indicativosenhaaleatoria, mensagemcadastrousuario,")
            .append("mensagemtrocasenha,mailserver,mailorigem,")
            .append("mailassunto,urlselosentinela,")
            .append("mensagemselosentinela,gruporaiz ")
            .append("from sentinelaparametros");
            
            sql = conn.prepareStatement (q.toString());
            
            rs = sql.executeQuery ();
            // Logging happens only after execution succeeds, so a failing query goes straight to
            // the catch block without being logged here.
            JDBCLogger.logSQL (sql);
            
            // Only the first row is read and any further rows are ignored; which row comes first
            // is not fixed, because the query has no ORDER BY.
            if (rs.next())
            {
                // For numeric and boolean columns, JDBC turns SQL NULL into 0 or false, so a
                // missing value looks the same here as a stored zero or false.
                param.setCodSistemaSentinela(rs.getLong("codsistema"));
                param.setSenhaPadrao(rs.getString("senhapadrao"));
                param.setAmbiente(rs.getString("ambiente"));
                param.setMaximoSenhasErradas(rs.getInt("maximosenhaserradas"));
                param.setTempoExpiracaoSenha(rs.getInt("tempoexpiracaosenha"));
                param.setTempoBloqueioInatividade(rs.getInt("tempobloqueioinatividade"));
                param.setTelefoneCentralAtendimento(rs.getString("telefonecentralatendimento"));
                param.setGerarSenhaAleatoria(rs.getBoolean("indicativosenhaaleatoria"));
                param.setMensagemCadastroUsuario(rs.getString("mensagemcadastrousuario"));
                param.setMensagemTrocaSenha(rs.getString("mensagemtrocasenha"));
                param.setMailServer(rs.getString("mailserver"));
                param.setMailOrigem(rs.getString("mailorigem"));
                param.setMailAssunto(rs.getString("mailassunto"));
                param.setUrlSeloSentinela(rs.getString("urlselosentinela"));
                param.setMensagemSeloSentinela(rs.getString("mensagemselosentinela"));
                param.setGrupoRaiz(rs.getLong("gruporaiz"));
            }
        }
        catch (Exception e)
        {
            // The exception is logged and then rethrown as is, so callers still see the original
            // failure.
            logger.error(e);
            throw (e);
        }
        finally
        {
            // Closed in reverse order of opening: result set, then statement, then connection.
            if(rs !=null){rs.close();}
            if(sql!=null){sql.close();}
            if(conn!=null){conn.close();}
        }
        return param;
    }
    
    @Override
    public void atualizarParametros (ParametrosConfig param) throws Exception
    {
    	// A null argument is silently ignored: no connection is opened and nothing is written.
    	if(param == null)
    	{
    		return;
    	}
    	
        PreparedStatement sql = null;
        Connection conn = null;
        
        try
        {
            conn = DAOFactory.getDAOFactory().getConnection();
            
            // The update has no WHERE clause, so it overwrites these columns on every row of the
            // table, which matches getParametros reading a single row.
            StringBuilder q = new StringBuilder("update sentinelaparametros set  ");
            q.append("codsistema=?, senhapadrao=?, ambiente=?, ")
            .append("maximosenhaserradas=?,tempoexpiracaosenha=?, ")
            .append("tempobloqueioinatividade=?, ")
            .append("telefonecentralatendimento=?, ")
            .append("indicativosenhaaleatoria=?,")
            .append("mensagemcadastrousuario=?,mensagemtrocasenha=?,")
            .append("mailserver=?,mailorigem=?,mailassunto=?,")
            .append("urlselosentinela=?,mensagemselosentinela=?,")
            .append("gruporaiz=? ");
            
            sql = conn.prepareStatement (q.toString());
            
            // Indices 1 to 16 follow the placeholder order in the statement above, so adding or
            // moving a column means renumbering every later index.
            sql.setLong(1, param.getCodSistemaSentinela());
            sql.setString(2,param.getSenhaPadrao());
            sql.setString(3,param.getAmbiente());
            sql.setInt(4, param.getMaximoSenhasErradas());
            sql.setInt(5,param.getTempoExpiracaoSenha());
            sql.setInt(6,param.getTempoBloqueioInatividade());
            sql.setString(7,param.getTelefoneCentralAtendimento());
            sql.setBoolean(8,param.getGerarSenhaAleatoria());
            sql.setString(9,param.getMensagemCadastroUsuario());
            sql.setString(10,param.getMensagemTrocaSenha());
            sql.setString(11, param.getMailServer());
            sql.setString(12, param.getMailOrigem());
            sql.setString(13, param.getMailAssunto());
            sql.setString(14, param.getUrlSeloSentinela());
            sql.setString(15, param.getMensagemSeloSentinela());
            sql.setLong(16, param.getGrupoRaiz());
            
            // The count of changed rows is discarded, so an empty table updates nothing and still
            // raises no error.
            sql.executeUpdate ();
            JDBCLogger.logSQL (sql);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw (e);
        }
        finally
        {
            if(sql!=null){sql.close();}
            if(conn!=null){conn.close();}
        }
    }
}
