/*
 * Implements the administration side of the access-control data layer directly over JDBC. It links
 * users to groups, checks group and system permissions on named methods, creates and edits users
 * and groups, blocks users and groups per system, links functions to groups with operation
 * letters, and stores time restrictions. Public methods take a connection from the DAO factory,
 * usually turn auto-commit off, run their checks and writes, then commit or roll back and close
 * everything in finally. Group write paths share the recursive permissaoGrupo check, and most
 * writes add an audit record, either as an insert into a log table or through the LogDAO kept in
 * the log field. Where a new key is needed it is read back by re-selecting the values just
 * inserted.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.client.pojo.RestricaoFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.AutorNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.CpfExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.FuncaoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.LoginExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.MetodoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.factory.DAOFactoryLog;
import gov.pr.celepar.sentinela.mail.SentinelaMail;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Criptografia;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public final class PSQLAdministracaoDAO implements AdministracaoDAO {

    private static final Log logger = LogFactory.getLog(PSQLAdministracaoDAO.class);
    /**
     * Audit writer for user and group changes. Some calls hand it the open connection, either
     * directly or inside a map, so the audit write can share the caller's transaction. Others call
     * it with no connection at all.
     */
    private LogDAO log;
    
    public PSQLAdministracaoDAO() {
        super();
        // The audit writer is obtained once per instance and tagged with this class, so every
        // method of the instance shares it.
        log = DAOFactoryLog.getDAOFactory().getLogDAO(PSQLAdministracaoDAO.class);
    }

    /**
     * Links a user to a group in three steps. First the group must exist and be active. Next, one
     * of the caller's groups in idGrupos must grant administration of it through permissaoGrupo.
     * Finally the link is inserted together with a log row, but only when the user is not yet
     * linked and the group belongs to codSistema. A link that already exists is only logged, and
     * the transaction still commits.
     */
    @Override
    public void vincularUsuarioGrupo(Long codSistema, Long codGrupo, Long codUsuario, Long[] idGrupos, Long codAutor) 
    	throws SentinelaException, Exception {
    	
    	// All statements are declared before the try so the finally block can close whichever ones
    	// were actually opened.
    	PreparedStatement ps = null, 
    						ss = null,
    							ts = null, 
    								gs = null,
    									sqlGrupo = null;
        Connection conn = null;
        ResultSet rs = null, rsGrupo = null, rsg = null;
        
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            // Manual commit lets the link insert and its log row succeed together, or be undone
            // together by the catch block.
            conn.setAutoCommit(false);

            StringBuffer query = new StringBuffer();

            query = new StringBuffer();
            query.append("select nomegrupo from grupo where codGrupo = ? ");
            query.append(" and ativo = ?");

            sqlGrupo = conn.prepareStatement(query.toString());
            sqlGrupo.setLong(1, codGrupo);
            sqlGrupo.setBoolean(2, true);
            rsGrupo = sqlGrupo.executeQuery();

            JDBCLogger.logSQL(sqlGrupo);

            // No row means the group is missing or inactive. Both cases are reported as a group
            // that does not exist.
            if (!rsGrupo.next()) {
                throw new GrupoNaoExistenteSentinelaException();
            }

            // The permission walk runs on this same connection, inside the open transaction.
            if (!permissaoGrupo(conn, codGrupo, idGrupos, codSistema)) {
                throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
            }

            // All four statements are prepared up front. The two inserts run only when the insert
            // branch below is chosen.
            ps = conn.prepareStatement("select count(*) as vinculados from usuarioGrupo where codgrupo=? and codusuario=?");
            gs = conn.prepareStatement("select count(*) as grupodosistema from gruposistema where codgrupo=? and codsistema=?");
            ss = conn.prepareStatement("insert into usuarioGrupo(codgrupo, codusuario) values(?,?)");
            ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor, codsistemaautor) values(?,?,?,?,?,?)");

            ps.clearParameters();
            ps.setLong(1, codGrupo);
            ps.setLong(2, codUsuario);
            rs = ps.executeQuery();
            
            JDBCLogger.logSQL(ps);
            
            // A count(*) query always yields exactly one row, so the result of next() is not
            // checked.
            rs.next();
            
            gs.clearParameters();
            gs.setLong(1, codGrupo);
            gs.setLong(2, codSistema);
            rsg = gs.executeQuery();
            
            JDBCLogger.logSQL(gs);
            
            rsg.next();
            
            // Example: vinculados 0 and grupodosistema 1 takes the insert branch. vinculados 1 and
            // grupodosistema 1 goes to the duplicate branch. grupodosistema 0 always ends in an
            // exception, whatever the link count.
            if (rs.getInt("vinculados") == 0 && rsg.getInt("grupodosistema") > 0) {
                ss.clearParameters();
                ss.setLong(1, codGrupo);
                ss.setLong(2, codUsuario);

                ss.executeUpdate();
                
                JDBCLogger.logSQL(ss);

                ts.clearParameters();
                ts.setLong(1, codUsuario);
                ts.setLong(2, codGrupo);
                // The log time comes from the application clock, not the database clock.
                ts.setTimestamp(3, new Timestamp(new Date().getTime()));
                ts.setBoolean(4, true);
                // A null author is written as SQL NULL, so links made without a known author are
                // still recorded.
                if(codAutor != null) {
                    ts.setLong(5, codAutor);
                } else {
                    ts.setNull(5, Types.DOUBLE);
                }
                // Records the system the link was made through, so the log row shows where the
                // action came from.
                ts.setLong(6, codSistema);

                ts.executeUpdate();
                
                JDBCLogger.logSQL(ts);
               
                logger.info("Vínculo inserido com sucesso!");
            } else {
            	StringBuilder msgLog = new StringBuilder("");
                
            	// A group outside the logged system is checked first. It is an error even when a
            	// link already exists.
            	if (rsg.getInt("grupodosistema") == 0) {
                    msgLog.append("Não é possível vincular o usuário ").append(codUsuario).append(" ao grupo ")
                    			.append(codGrupo).append(" pois o grupo não pertence ao")
                    			.append(" sistema logado ").append(codSistema).append("!");
                    logger.error(msgLog.toString());
                    throw new SentinelaException(msgLog.toString());
                } else {
                	// A duplicate link is logged but not thrown. Control falls through to commit,
                	// so asking for an existing link again succeeds with no change.
                	if (rs.getInt("vinculados") > 0) {
                		msgLog.append("Vínculo já existente! Usuário ").append(codUsuario).append(" - Grupo ")
                					.append(codGrupo).append(".");
                        logger.error(msgLog.toString());
	                } else {
	                    msgLog.append("Erro desconhecido ao tentar vincular o usuário ")
									.append(codUsuario).append(" ao grupo ").append(codGrupo).append(".");
						logger.error(msgLog.toString());
						throw new SentinelaException(msgLog.toString());
	                }
                }
            }
            // Reached both after a new link and after a duplicate. Nothing was written in the
            // duplicate case, so that commit is empty.
            conn.commit();
        } catch (Exception e) {
            // conn is null only when the factory failed to provide a connection. In that case
            // there is nothing to roll back.
            if(conn != null) {
                conn.rollback();
            }
            logger.error(e);
            throw e;
        } finally {
            // Resources close innermost first: result sets, then statements, with the connection
            // last.
            if(rs != null) {
                rs.close();
            }
            if(rsGrupo != null) {
                rsGrupo.close();
            }
            if(rsg != null) {
                rsg.close();
            }
            if(ps != null) {
                ps.close();
            }
            if(ss != null) {
                ss.close();
            }
            if(ts != null) {
                ts.close();
            }
            if(gs != null) {
                gs.close();
            }
            if(sqlGrupo != null) {
                sqlGrupo.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Mirror of vincularUsuarioGrupo. It deletes the user-group link and writes a log row with
     * acesso false. A missing group or a lack of permission raises a plain SentinelaException
     * carrying a message instead of the specific subclasses. Any non-Sentinela failure is wrapped
     * in a SentinelaException whose message names the user and group.
     */
    @Override
    public void desvincularUsuarioGrupo(Long codSistema, Long codGrupo, Long codUsuario, Long[] idGrupos, Long codAutor,
            String ipAutor) throws SentinelaException, Exception {
        PreparedStatement ps = null, ss = null, ts = null, gs = null,
                            sqlGrupo = null;
        Connection conn = null;
        ResultSet rsGrupo = null,
                    rs = null,
                        rsg = null;
        // One builder holds every error text. The generic catch appends to it, so its message
        // follows any text a non-throwing branch already wrote.
        StringBuilder msgLog = new StringBuilder();

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);

            sqlGrupo = conn
                    .prepareStatement("select nomegrupo from grupo where codGrupo = ? and ativo = ?");
            sqlGrupo.setLong(1, codGrupo);
            sqlGrupo.setBoolean(2, true);
            rsGrupo = sqlGrupo.executeQuery();

            JDBCLogger.logSQL(sqlGrupo);

            // No row means the group is missing or inactive.
            if (!rsGrupo.next()) {
                msgLog.append("Não é possível desvincular o usuário ")
                                .append(codUsuario).append(" ao grupo ").append(codGrupo).append(" pois o grupo informado não existe!");
                logger.error(msgLog.toString());
                throw new SentinelaException(msgLog.toString());
            }

            if (!permissaoGrupo(conn, codGrupo, idGrupos, codSistema)) {
                msgLog.append("Não é possível desvincular o usuário ")
                        .append(codUsuario).append(" ao grupo ")
                        .append(codGrupo).append(" pois o grupo informado não pertence ao domínio do usuário logado!");
				logger.error(msgLog.toString());
				throw new SentinelaException(msgLog.toString());
            }

            ps = conn.prepareStatement("select count(*) as vinculados from usuarioGrupo where codgrupo=? and codusuario=?");
            gs = conn.prepareStatement("select count(*) as grupodosistema from gruposistema where codgrupo=? and codsistema=?");
            ss = conn.prepareStatement("delete from usuarioGrupo where codgrupo=? and codusuario=?");
            // This log insert lists five columns. It does not include the author-system column
            // that the linking method fills.
            ts = conn.prepareStatement("insert into log_usuario_grupo"
                                        + "(codusuario, codgrupo, datahora, acesso, autor) values(?,?,?,?,?)");

            ps.clearParameters();
            ps.setLong(1, codGrupo);
            ps.setLong(2, codUsuario);
            rs = ps.executeQuery();
            
            JDBCLogger.logSQL(ps);

            rs.next();
            
            gs.clearParameters();
            gs.setLong(1, codGrupo);
            gs.setLong(2, codSistema);
            rsg = gs.executeQuery();

            JDBCLogger.logSQL(gs);

            rsg.next();

            // Removal needs both an existing link and a group that belongs to the logged system.
            if (rs.getInt("vinculados") > 0 && rsg.getInt("grupodosistema") > 0) {
                ss.clearParameters();
                ss.setLong(1, codGrupo);
                ss.setLong(2, codUsuario);

                ss.executeUpdate();
                
                JDBCLogger.logSQL(ss);

                ts.clearParameters();
                ts.setLong(1, codUsuario);
                ts.setLong(2, codGrupo);
                ts.setTimestamp(3, new Timestamp(new Date().getTime()));
                // false marks a removal in log_usuario_grupo, while the linking method writes
                // true, so the two actions can be told apart in one table.
                ts.setBoolean(4, false);
                ts.setLong(5, codAutor);

                ts.executeUpdate();

                JDBCLogger.logSQL(ts);

                logger.info("Vínculo retirado com sucesso!");
            } else {
                // A group outside the logged system takes priority and always throws, whatever the
                // link count.
                if (rsg.getInt("grupodosistema") == 0) {
                    msgLog.append("Não é possível desvincular o usuário ")
                            .append(codUsuario).append(" do grupo ")
                            .append(codGrupo)
                            .append(" pois o grupo não pertence ao sistema logado ")
                            .append(codSistema).append("!");
                    logger.error(msgLog.toString());
                    throw new SentinelaException(msgLog.toString());
                } else {
                    // A missing link is only logged. The method then commits, so removing a link
                    // that does not exist is a no-op for the caller.
                    if (rs.getInt("vinculados") == 0) {
                        msgLog.append("Vínculo inexistente! Usuário ")
                                .append(codUsuario).append(" - Grupo ")
                                .append(codGrupo).append(".");
                        logger.error(msgLog.toString());
                    } else {
                        msgLog.append("Erro desconhecido ao tentar desvincular o usuário ")
                                .append(codUsuario).append(" do grupo ")
                                .append(codGrupo).append(".");
                        logger.error(msgLog.toString());
                        throw new SentinelaException(msgLog.toString());
                    }
                }
            }
            conn.commit();
        } catch (SentinelaException se) {
            conn.rollback();
            logger.info(se);
            throw se;
        }catch (Exception e) {
            conn.rollback();
            msgLog.append("Erro ao desvincular usuário ").append(codUsuario)
                .append(" a grupo ").append(codGrupo).append(".");
            logger.error(msgLog.toString(), e);
            throw new SentinelaException(msgLog.toString(), e);
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(rsGrupo != null) {
                rsGrupo.close();
            }
            if(rsg != null) {
                rsg.close();
            }
            if(ps != null) {
                ps.close();
            }
            if(ss != null) {
                ss.close();
            }
            if(ts != null) {
                ts.close();
            }
            if(gs != null) {
                gs.close();
            }
            if(sqlGrupo != null) {
                sqlGrupo.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Answers whether any of the given groups may call a named method in a system. It first finds
     * the method among group-type methods and throws MetodoNaoExistenteSentinelaException if there
     * is none. It then tests the groups in array order and stops at the first one that has a
     * metodogruposistema row. An empty idGrupos array gives false. It only reads and never changes
     * the connection's commit mode.
     */
    @Override
    public boolean verificarPermissaoDoGrupoAoMetodo(Long codSistema, Long[] idGrupos, String nomeMetodo)
            throws SentinelaException, Exception {
        PreparedStatement ps = null,
                            ss = null;
        Connection conn = null;
        ResultSet rs = null,
                    rsp = null;
        boolean permitido = false;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            // 'G' limits the lookup to group methods. The system check below uses 'S' instead.
            ps = conn.prepareStatement("select codmetodo from metodo where nomemetodo=? and tipometodo='G'");
            ss = conn.prepareStatement("select count(*) as permitido from metodogruposistema where codsistema=? and codgrupo=? and codmetodo=?");

            ps.clearParameters();
            ps.setString(1, nomeMetodo);
            rs = ps.executeQuery();
            
            JDBCLogger.logSQL(ps);

            // If the name matches several group methods, only the first row returned is used.
            if (rs.next()) {
                logger.debug("Método de grupo encontrado! "
                        + "Verificando permissões...");
                // Example: with idGrupos {5, 9} and only group 9 linked to the method, the first
                // pass counts 0, the second counts 1, so the method sets permitido and breaks.
                for (int i = 0; i < idGrupos.length; i++) {
                    long codGrupo = idGrupos[i];
                    ss.clearParameters();
                    ss.setLong(1, codSistema);
                    ss.setLong(2, codGrupo);
                    ss.setLong(3, rs.getLong("codmetodo"));

                    rsp = ss.executeQuery();
                    
                    JDBCLogger.logSQL(ss);

                    rsp.next();
                    if (rsp.getInt("permitido") > 0) {
                        permitido = true;
                        logger.info("O grupo '" + codGrupo + "' tem permissão para acessar "
                                + "o método '" + nomeMetodo + "'!!");
                        break;
                    }
                }
                // Returning inside try still runs the finally block, so the resources are closed
                // on this path too.
                return permitido;
            } else {
            	throw new MetodoNaoExistenteSentinelaException();
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(rsp != null) {
                rsp.close();
            }
            if(ps != null) {
                ps.close();
            }
            if(ss != null) {
                ss.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Answers whether a system may call a named method, using one count query that joins
     * metodosistema to metodo on the method code. An unknown method name counts 0 and returns
     * false. The group variant throws in that case instead.
     */
    @Override
    public boolean verificarPermissaoDoSistemaAoMetodo(Long codSistema, String nomeMetodo)
            throws Exception {
        PreparedStatement ps = null;
        Connection conn = null;
        ResultSet rs = null;
        boolean permitido = false;

        try {
            StringBuilder sql = new StringBuilder();
            conn = DAOFactory.getDAOFactory().getConnection();
            
            sql.append("select count(*) as permitido from metodosistema ms, metodo m ")
            	.append( "where m.codmetodo = ms.codmetodo ")
            		.append( "and ms.codsistema=? ")
            			.append("and m.nomemetodo=? ").append("and m.tipometodo=? ");

            ps = conn.prepareStatement(sql.toString());
            
            ps.setLong(1, codSistema);
            ps.setString(2, nomeMetodo);
            ps.setString(3, "S");

            rs = ps.executeQuery();
            
            JDBCLogger.logSQL(ps);
            
            // count(*) always yields one row, so next() is not checked.
            rs.next();
            if (rs.getInt("permitido") > 0) {
                permitido = true;
                logger.info("O sistema '" + codSistema + "' tem permissão para acessar "
                        + "o método '" + nomeMetodo + "'!!");
            }
            return permitido;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(ps != null) {
                ps.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Inserts one user in its own transaction and returns the new code. It rejects a duplicate
     * login or CPF first, then reads the code back by login. synchronized locks this instance's
     * monitor, so it orders only the calls made through the same object.
     */
    private synchronized int incluirUsuario(Usuario usuario) throws Exception {
        int newcod = -1;
        PreparedStatement sql = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);

            // The login check ignores case. An existing 'Ana' blocks a new 'ANA'.
            if (existeLoginUsuario(usuario.getLogin(), conn)) {
                throw new LoginExistenteSentinelaException();
            }

            // The CPF check is an exact match. SQL's '= NULL' never matches, so a null CPF finds
            // no duplicate.
            if (existeCpfUsuario(usuario.getCpf(), conn)) {
                throw new CpfExistenteSentinelaException();
            }

            // The stored password is Criptografia.criptografar applied to the login followed by
            // the password. For example, login 'ana' and password 'x1' are passed as 'anax1', so
            // the same password under two logins is passed in as two different strings.
            String passCripto = Criptografia.criptografar(usuario
                    .getLogin() + usuario.getSenha());

            // These setters update the caller's object so it reflects the row being inserted.
            usuario.setDataCadastro(new Date());
            usuario.setAtivo(true);
            usuario.setBloqueado(false);
            usuario.setTentativasSenhaErrada(0);
            StringBuilder qry = new StringBuilder("insert into usuario(");
            qry.append("nomeusuario, loginusuario, emailusuario,")
                	.append("telefone, identidadeusuario, orgaoexpedidor, cpfusuario,")
						.append("datacadastrousuario,").append("indicativoUsuarioativo, ")
							.append("indicativobloqueio, senhausuario,")
								.append("tentativassenhaerrada, datatrocasenha").append(")")
								.append("values( ?,?,?,?,?,?,?,?,?,?,?,?,?);");
            sql = conn.prepareStatement(qry.toString());
            sql.setString(1, usuario.getNome());
            sql.setString(2, usuario.getLogin());
            sql.setString(3, usuario.getEmail());
            sql.setString(4, usuario.getTelefone());
            sql.setString(5, usuario.getIdentidade());
            sql.setString(6, usuario.getOrgaoExpedidor());
            sql.setString(7, usuario.getCpf());
            sql.setTimestamp(8, new Timestamp(new Date().getTime()));
            sql.setBoolean(9, usuario.isAtivo());
            sql.setBoolean(10, usuario.isBloqueado());
            sql.setString(11, passCripto);
            // A new user always starts with zero wrong-password attempts.
            sql.setInt(12, 0);
            // A null change date is stored as NULL. sistemaIncluirUsuario sets the date before it
            // calls this method, so self-registered users always get one.
            if (usuario.getDataTrocaSenha() == null) {
                sql.setNull(13, Types.TIMESTAMP);
            } else {
                sql.setTimestamp(13, new Timestamp(usuario.getDataTrocaSenha().getTime()));
            }

            int result = sql.executeUpdate();
            
            JDBCLogger.logSQL(sql);
            
            // Zero affected rows rolls back explicitly and throws, carrying the user's text in the
            // message.
            if (result == 0) {
                conn.rollback();
                throw new SentinelaException(
                        "inclusão de usuario falhou, executeUpdate = 0,"
                                + usuario.toString());
            }
            // The commit comes before the read-back because getCodUsuarioByLogin opens a separate
            // connection, which sees only committed rows.
            conn.commit();
            // The read-back matches the login exactly, unlike the case-insensitive check above.
            // The long code is narrowed to int for the return value.
            newcod = getCodUsuarioByLogin(usuario.getLogin()).intValue();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            if(sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
        return newcod;
    }

    /**
     * Creates a user on behalf of an authenticated author and returns the new code. It copies the
     * code back into usuario and writes an audit record after the insert has committed. Optionally
     * it mails the user. A mail failure is logged and swallowed, so the user still exists and the
     * code is still returned. Sentinela exceptions are logged at info level and rethrown.
     */
    @Override
    public int incluirUsuario(Usuario usuario, UsuarioAutenticado autor, Sistema sistema, boolean notificar) 
    							throws UsuarioNuloSentinelaException, 
    											UsuarioExistenteSentinelaException, SentinelaException, Exception {
        int newcod = -1;
        try {
            // An author without a code is rejected as well, because the audit record needs the
            // author's code.
            if (usuario == null || autor == null || autor.getCodUsuario() == null) {
                throw new UsuarioNuloSentinelaException();
            }

            newcod = incluirUsuario(usuario);
            usuario.setCodUsuario((long) newcod);
            // This audit call receives no connection. It runs after the user row was committed, so
            // a failure here propagates while the user row stays.
            log.gravarLogUsuario(usuario, autor.getCodUsuario(), sistema.getCodSistema(), autor.getIpUsuario(),
                    "SENTINELA_INTERFACE_CLIENT", "AdministracaoDAO.incluirUsuario");
            // Mail goes out only when notification was requested and the address is not blank.
            if(notificar && StringUtils.isNotBlank(usuario.getEmail())) {
                SentinelaMail mail = new SentinelaMail();

                String emailMensagem = SistemaHospedeiro.getInstance()
		                .getParametrosSistema().getMensagemCadastroUsuario();
		        String emailServer = SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer();
		        String emailSubject = SistemaHospedeiro.getInstance().getParametrosSistema().getMailAssunto();
		        String emailOrigem = SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem();

                // Placeholders 1, 2 and 3 receive name, login and password. usuario still holds
                // the password as given, because only a local derived value was stored in the row.
                emailMensagem = mail.substituirFrase(1, emailMensagem, usuario.getNome());
                emailMensagem = mail.substituirFrase(2, emailMensagem, usuario.getLogin());
                emailMensagem = mail.substituirFrase(3, emailMensagem, usuario.getSenha());

                mail.enviarMailSimples(emailServer, emailSubject, usuario.getEmail(),
                        emailOrigem, emailMensagem);
            }
        } catch (MessagingException msg) {
            logger.error("Erro ao enviar e-mail no cadastro de Usuario");
        } catch (SentinelaException e) {
            logger.info(e);
            throw e;
        }
        return newcod;
    }

    /**
     * Self-registration: there is no separate author, so the new user's own code is recorded as
     * author. The password change date is set to now before the insert. sistema must be non-null,
     * because its code goes into the audit record.
     */
    @Override
    public int sistemaIncluirUsuario(Usuario usuario, Sistema sistema, String ipRequisicao, boolean notificar)
            throws UsuarioNuloSentinelaException, UsuarioExistenteSentinelaException, SentinelaException, Exception {
        int newcod = -1;

        try {
            if (usuario == null) {
                throw new UsuarioNuloSentinelaException();
            }

            // Setting the date before the insert makes the insert bind a timestamp instead of NULL
            // for the change date.
            usuario.setDataTrocaSenha(new Date());
            newcod = incluirUsuario(usuario);
            usuario.setCodUsuario((long) newcod);
            // The new user's own code serves as the author, and the action text marks the record
            // as self-registration.
            log.gravarLogUsuario(usuario, usuario.getCodUsuario(), sistema.getCodSistema(), ipRequisicao,
                    "SENTINELA_INTERFACE_CLIENT", "AdministracaoDAO.incluirUsuario - autocadastro");
            
            if(notificar && StringUtils.isNotBlank(usuario.getEmail())) {
                SentinelaMail mail = new SentinelaMail();

                String emailMensagem = SistemaHospedeiro.getInstance().getParametrosSistema().getMensagemCadastroUsuario();
		        String emailServer = SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer();
		        String emailSubject = SistemaHospedeiro.getInstance().getParametrosSistema().getMailAssunto();
		        String emailOrigem = SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem();

                emailMensagem = mail.substituirFrase(1, emailMensagem, usuario.getNome());
                emailMensagem = mail.substituirFrase(2, emailMensagem, usuario.getLogin());
                emailMensagem = mail.substituirFrase(3, emailMensagem, usuario.getSenha());

                mail.enviarMailSimples(emailServer, emailSubject, usuario.getEmail(),
                        emailOrigem, emailMensagem);
            }
        } catch (MessagingException msg) {
			logger.error("Erro ao enviar e-mail no cadastro de Usuario pelo sistema.");
		} catch (SentinelaException e) {
            logger.info(e);
            throw e;
        }
        return newcod;
    }

    /**
     * Decides whether the caller's groups may administer codGrupo within codSistema. The check
     * succeeds directly when codGrupo is active, belongs to the system, and is one of idGrupos.
     * Otherwise it repeats the check on the group's maintenance group. Example: idGrupos {10},
     * target 30 with parent 20, whose parent is 10, and 10 is active in the system: 30 fails, 20
     * fails, 10 succeeds, so the result is true. It returns false when a group row is missing or
     * names itself as parent.
     */
    @Deprecated
    private boolean permissaoGrupo(Connection conn, long codGrupo, Long[] idGrupos, long codSistema)
            throws SentinelaException, Exception {
    	
    	// The caller's group codes become text spliced into the IN list, since a single JDBC
    	// placeholder cannot hold a list of values.
    	StringBuilder strIdGrupos = SentinelaUtil.arrayToString(idGrupos, ',', Boolean.TRUE);

        PreparedStatement sql = null;
        ResultSet rs = null;

        try {
            StringBuilder qy = new StringBuilder("select g.codgrupo from grupo g, gruposistema gs ");
            qy.append("where g.codgrupo=gs.codgrupo and gs.codsistema=? ")
					.append(" and g.codgrupo in (").append(strIdGrupos.toString()).append(") ")
						.append("and g.codgrupo=? and g.ativo=? ");
            sql = conn.prepareStatement(qy.toString());
            sql.setLong(1, codSistema);
            sql.setLong(2, codGrupo);
            sql.setBoolean(3, Boolean.TRUE);

            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            // Any row means direct permission, so the parent chain is never consulted.
            if (rs.next()) {
                return true;
            }

            sql = null;

            // sem acesso direto: verifica o grupo de manutenção (pai)
            sql = conn.prepareStatement("select codgrupomanutencao from grupo where codgrupo=?");
            sql.setLong(1, codGrupo);

            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                // JDBC returns 0 for a NULL column. A root group with no parent therefore recurses
                // on code 0, which has no row, and the result is false.
                long codGrupoPai = rs.getLong("codgrupomanutencao");

                // A group that is its own maintenance group ends the walk here.
                if (codGrupo == codGrupoPai) {
                    return false;
                }

                // The recursive call reuses the same connection and the same allowed groups, so
                // the whole walk stays inside the caller's transaction.
                return permissaoGrupo(conn, codGrupoPai, idGrupos, codSistema);
            }

            return false;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null)
                rs.close();
            if (sql != null)
                sql.close();
        }
    }

    /**
     * Creates a group and links it to the caller's system. The name must be unused among active
     * groups of that system, and the caller must administer the chosen maintenance group. After
     * insertion it writes an audit record through the log writer, then adds the group-system link
     * with its own log row, and commits at the end.
     */
    @Override
    @Deprecated
    public void incluirGrupoVinculado(UsuarioAutenticado autor, Sistema sistema, Long[] idGrupos,
            String nome, String descricao, long codGrupoManutencao, boolean grupoadm)
            throws GrupoExistenteSentinelaException, SemPermissaoAoMetodoSentinelaException, SentinelaException, Exception {
        Connection conn = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        Grupo grupo;

        String msgLog = "";

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            // Uniqueness is checked per system and among active groups only. An inactive group
            // with the same name does not block creation.
            sql = conn.prepareStatement("select g.nomegrupo from grupo g, gruposistema gs where " +
            			"g.nomeGrupo = ? and ativo = ? and gs.codsistema = ? and gs.codgrupo=g.codgrupo ");
            sql.setString(1, nome);
            sql.setBoolean(2,true);
            sql.setLong(3, sistema.getCodSistema());
            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            if (rs.next()) {
            	
                logger.debug("Já existe um grupo '"+ rs.getString("nomegrupo") + "' cadastrado para o sistema hospedeiro.");
                throw new GrupoExistenteSentinelaException();
            }

            grupo = new Grupo();
            grupo.setNome(nome);
            grupo.setDescricao(descricao);
            grupo.setAdministrador(grupoadm);
            grupo.setGrupoModelo(false);
            grupo.setInformacoesPrivilegiadas(false);
            grupo.setAtivo(true);
            // Administrator groups always receive privileged information. All other groups keep
            // false.
            if (grupoadm) {
                grupo.setInformacoesPrivilegiadas(true);
            }
            
            // Manual commit starts after the uniqueness read, so that read ran in the connection's
            // default mode.
            conn.setAutoCommit(false);
            // Permission is checked on the maintenance group, because the new group has no code
            // yet. The caller must be able to administer the intended parent.
            if (!permissaoGrupo(conn, codGrupoManutencao, idGrupos, sistema.getCodSistema())) {
                throw new SemPermissaoAoMetodoSentinelaException();
            }
            // The parent is referenced by code only. Nothing else is loaded for it.
            grupo.setGrupoManutencao(new Grupo(Long.valueOf(codGrupoManutencao)));

            // incluirGrupo commits on this connection after its insert and fills grupo's code from
            // the read-back. The group row is therefore committed before the audit and link steps
            // run.
            incluirGrupo(conn, grupo);
            
            // The audit record receives a clone, so any later change to grupo does not alter what
            // was logged.
            Grupo grupoLog = grupoToGrupoLog(grupo);
            log.gravarLogGrupo(grupoLog, autor, "SENTINELA_INTERFACE_CLIENT",
									sistema, "incluir");

            // The system link uses the code that incluirGrupo read back into the group.
            vincularGrupoSistema(conn, grupoLog.getCodigo(), sistema.getCodSistema(), autor.getCodUsuario());
            
            conn.commit();
        }catch (GrupoExistenteSentinelaException e) {
        	conn.rollback();
            logger.info(e);
            throw e;
        }catch (SemPermissaoAoMetodoSentinelaException e) {
        	conn.rollback();
            logger.info(e);
            throw e;
        } catch (SentinelaException se) {
        	conn.rollback();
            logger.info(se);
            throw se;
        } catch (Exception e) {
        	conn.rollback();
            msgLog = ".";
            logger.error(msgLog, e);
            throw new SentinelaException(msgLog, e);
        } finally {
            if (rs != null)
                rs.close();
            if (sql != null)
                sql.close();
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Same flow as the other overload, plus a model-group flag. The uniqueness check compares the
     * name as given, while incluirGrupo stores model groups with a prefix: a group named 'X' is
     * checked as 'X' but saved as 'MODELO-X'.
     */
    @Override
    @Deprecated
    public void incluirGrupoVinculado(UsuarioAutenticado autor, Sistema sistema, Long[] idGrupos,
            String nome, String descricao, long codGrupoManutencao, boolean grupoadm, boolean grupoModelo)
            throws GrupoExistenteSentinelaException, SemPermissaoAoMetodoSentinelaException, SentinelaException, Exception {
        
    	Connection conn = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        Grupo grupo;

        String msgLog = "";

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder query = new StringBuilder("select g.nomegrupo from grupo g, gruposistema gs where ");
            query.append("g.nomeGrupo = ? and ativo = ? and gs.codsistema = ? and ")
            		.append("gs.codgrupo=g.codgrupo ");
            sql = conn.prepareStatement(query.toString());
            sql.setString(1, nome);
            sql.setBoolean(2,true);
            sql.setLong(3, sistema.getCodSistema());
            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            if (rs.next()) {
            	
                logger.debug("Já existe um grupo '"+ rs.getString("nomegrupo") + "' cadastrado para o sistema hospedeiro.");
                throw new GrupoExistenteSentinelaException();
            }

            grupo = new Grupo();
            grupo.setNome(nome);
            grupo.setDescricao(descricao);
            grupo.setAdministrador(grupoadm);
            grupo.setGrupoModelo(false);
            grupo.setInformacoesPrivilegiadas(false);
            grupo.setAtivo(true);
            // Replaces the false set two lines above, so the argument decides the final value.
            grupo.setGrupoModelo(grupoModelo);
            if (grupoadm) {
                grupo.setInformacoesPrivilegiadas(true);
            }
            conn.setAutoCommit(false);
            if (!permissaoGrupo(conn, codGrupoManutencao, idGrupos, sistema.getCodSistema())) {
                throw new SemPermissaoAoMetodoSentinelaException();
            }
            grupo.setGrupoManutencao(new Grupo(Long.valueOf(codGrupoManutencao)));

            incluirGrupo(conn, grupo);

            Grupo grupoLog = grupoToGrupoLog(grupo);
            log.gravarLogGrupo(grupoLog, autor, "SENTINELA_INTERFACE_CLIENT",
									sistema, "incluir");

            vincularGrupoSistema(conn, grupoLog.getCodigo(), sistema.getCodSistema(), autor.getCodUsuario());
            conn.commit();
        }catch (GrupoExistenteSentinelaException e) {
        	conn.rollback();
            logger.info(e);
            throw e;
        }catch (SemPermissaoAoMetodoSentinelaException e) {
        	conn.rollback();
            logger.info(e);
            throw e;
        } catch (SentinelaException se) {
        	conn.rollback();
            logger.info(se);
            throw se;
        } catch (Exception e) {
        	conn.rollback();
            msgLog = ".";
            logger.error(msgLog, e);
            throw new SentinelaException(msgLog, e);
        } finally {
            if (rs != null)
                rs.close();
            if (sql != null)
                sql.close();
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Adds an unblocked group-system link, then a log row recording the grant. The method declares
     * no checked exceptions, so any failure is rethrown as a RuntimeException. The caller's
     * generic catch then rolls back and wraps it.
     */
    private void vincularGrupoSistema(Connection conn, long codGrupo, long codSistema, long codAutor) {
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("insert into gruposistema (codsistema,codgrupo,indicativobloqueiogruposistema) values(?,?,?)");
            sql.setLong(1, codSistema);
            sql.setLong(2, codGrupo);
            sql.setBoolean(3, false);

            int result = sql.executeUpdate();

            JDBCLogger.logSQL(sql);

            // Zero affected rows is treated as a failure, which the catch below turns into the
            // runtime exception.
            if (result == 0) {
                throw new Exception("inclusão de grupoSistema falhou, executeUpdate = 0");
            }

            sql = conn.prepareStatement("insert into log_grupo_sistema (codgrupo, codsistema, datahora, acesso, autor) values (?,?,?,?,?)");
            sql.setLong(1, codGrupo);
            sql.setLong(2, codSistema);
            sql.setTimestamp(3, new Timestamp(new Date().getTime()));
            sql.setBoolean(4, true);
            sql.setLong(5, codAutor);

            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
        } catch (Exception e) {
            logger.error("Erro ao vincular grupo a sistema", e);
            throw new RuntimeException("Erro ao vincular grupo a sistema", e);
        } finally {
            // A failure while closing is logged rather than thrown, so it cannot replace an
            // exception already in flight.
            if (sql != null) {
                try {
                    sql.close();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Inserts a group, commits, then finds the new code by selecting on every inserted column,
     * because generated keys are not read. If several rows match, the first returned wins. If none
     * matches, the code is left unset. The method returns true on every path that does not throw.
     */
    @Deprecated
    private boolean incluirGrupo(Connection conn, Grupo grupo) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder();
            query
                    .append("insert into grupo(nomeGrupo,descrGrupo,infoprivilegiadas,")
                    .append("grupomodelo,codGrupoManutencao,grupoadm,ativo) ")
                    .append("values(?,?,?,?,?,?,?)");
            sql = conn.prepareStatement(query.toString());
            int i = 1;
            // Model groups are renamed in the caller's object too, so the stored name and the
            // object stay in step.
            if (grupo.isModelo()) {
                grupo.setNome("MODELO-" + grupo.getNome());
            }

            sql.setString(i++, grupo.getNome());
            sql.setString(i++, grupo.getDescricao());
            sql.setBoolean(i++, grupo.hasInformacoesPrivilegiadas());
            sql.setBoolean(i++, grupo.isModelo());
            Grupo grpMan = grupo.getGrupoManutencao();
            // The maintenance group code, or null when the group has no parent reference.
            Long codGrpMan = grpMan != null ? grpMan.getCodigo() : null;
            sql.setLong(i++, codGrpMan);
            sql.setBoolean(i++, grupo.isAdministrador());
            sql.setBoolean(i++, true);

            sql.executeUpdate();

            JDBCLogger.logSQL(sql);
            sql.close();
            // The commit makes the insert permanent before the read-back, whatever transaction the
            // caller had opened.
            conn.commit();
            
            // The read-back must bind the same values in the same order as the insert. Otherwise
            // the new row would not be found.
            query = new StringBuilder("select codgrupo from grupo where nomeGrupo = ? and descrGrupo = ?");
            query.append(" and infoprivilegiadas = ? and grupomodelo = ?")
            		.append(" and codGrupoManutencao = ? and grupoadm = ? and ativo = ?");
            sql = conn.prepareStatement(query.toString());

            i = 1;
            sql.setString(i++, grupo.getNome());
            sql.setString(i++, grupo.getDescricao());
            sql.setBoolean(i++, grupo.hasInformacoesPrivilegiadas());
            sql.setBoolean(i++, grupo.isModelo());
            sql.setLong(i++, codGrpMan);
            sql.setBoolean(i++, grupo.isAdministrador());
            sql.setBoolean(i++, true);

            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                grupo.setCodigo(rs.getLong("codgrupo"));

            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
        }
        return true;
    }

    /**
     * Tells whether any user has this login, ignoring case on both sides. Only SQL errors are
     * logged here; other exceptions pass through unlogged.
     */
    private boolean existeLoginUsuario(String login, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            sql = conn.prepareStatement("select codusuario from usuario where upper(loginusuario) = upper(?) ");
            sql.setString(1, login);

            rs = sql.executeQuery();
            
            JDBCLogger.logSQL(sql);
            
            if(!rs.next()) {
            	return false;
            } else {
            	return true;
            }
        } catch (SQLException e) {
        	logger.error("Erro ao verificar existência de usuário com o mesmo login", e);
            throw e;
        } finally {
        	if(rs != null) {
        		rs.close();
        	}
        	if(sql != null) {
        		sql.close();
        	}
        }
    }

    /**
     * Tells whether any user has exactly this CPF.
     */
    private boolean existeCpfUsuario(String cpf, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            sql = conn.prepareStatement("select codusuario from usuario where cpfusuario = ? ");
            sql.setString(1, cpf);

            rs = sql.executeQuery();
            
            JDBCLogger.logSQL(sql);
            
            if(!rs.next()) {
            	return false;
            } else {
            	return true;
            }
        } catch (SQLException e) {
        	logger.error("Erro ao verificar existência de usuário com o mesmo CPF", e);
            throw e;
        } finally {
        	if(rs != null) {
        		rs.close();
        	}
        	if(sql != null) {
        		sql.close();
        	}
        }
    }

    /**
     * Tells whether any user has exactly this email, compared with case as given.
     */
    private boolean existeEmailUsuario(String email, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            sql = conn.prepareStatement("select emailusuario from usuario where emailusuario = ? ");
            sql.setString(1, email);
            rs = sql.executeQuery();
            
            JDBCLogger.logSQL(sql);
            
            if (!rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException e) {
            logger.error("Erro ao verificar existência de usuário pelo email", e);
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
        }
    }

    /**
     * Looks up a user's code by exact login on a connection of its own. Returns null when no user
     * matches.
     */
    private Long getCodUsuarioByLogin(String login) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement("select codusuario from usuario where loginusuario=?");
            sql.setString(1, login);

            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                return rs.getLong("codusuario");
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally{
            if(rs != null) {
                rs.close();
            }
            if(sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Maps one usuario row to a Usuario on the caller's connection and leaves that connection
     * open. Returns null when the code has no row. The password field receives the stored value,
     * not the one the user typed.
     */
    Usuario consultar(Long codigo,Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            StringBuilder qy = new StringBuilder("select nomeUsuario,loginUsuario,emailUsuario,identidadeUsuario,");
            qy.append("cpfUsuario, telefone,senhausuario, ")
                .append("datacadastrousuario,datatrocasenha,")
                    .append("datahorasenhaerrada,tentativassenhaerrada,")
                        .append("indicativoUsuarioAtivo,indicativobloqueio from usuario where codUsuario=? ");
            sql = conn.prepareStatement(qy.toString());
            sql.setLong(1, codigo);

            rs = sql.executeQuery();
            
            JDBCLogger.logSQL(sql);
            
            if (rs.next()) {
                Usuario usuario = new Usuario();
                // The code comes from the argument, since the query does not select it.
                usuario.setCodUsuario(codigo);
                usuario.setNome(rs.getString("nomeUsuario"));
                usuario.setLogin(rs.getString("loginUsuario"));
                usuario.setEmail(rs.getString("emailUsuario"));
                usuario.setIdentidade(rs.getString("identidadeUsuario"));
                usuario.setCpf(rs.getString("cpfUsuario"));
                usuario.setTelefone(rs.getString("telefone"));
                usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
                usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
                usuario.setDataHoraUltimaSenhaErrada(rs.getTimestamp("datahorasenhaerrada"));
                usuario.setTentativasSenhaErrada(rs.getInt("tentativassenhaerrada"));
                usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
                usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
                usuario.setSenha(rs.getString("senhausuario"));

                return usuario;
            } else {
                return null;
            }
        } catch (Exception e) {
        	logger.error(e);
        	throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
        }
    }
    
    /**
     * Wraps the connection-taking variant with a connection of its own, closed in finally.
     */
    public Usuario consultar(Long codigo) throws Exception {
    	Connection conn = null;
    	try {
    		conn = DAOFactory.getDAOFactory().getConnection();
            return consultar(codigo,conn);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally{
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Delegates to consultar and returns its result unchanged, including null when the user does
     * not exist.
     */
    public Usuario consultarUsuarioLog(Long codUsuario) throws Exception {

        Usuario usuario = consultar(codUsuario);

        return usuario;
    }

    /**
     * Returns a clone, so audit records hold a copy separate from the object being edited.
     */
    private Grupo grupoToGrupoLog(Grupo grupo) {
		Grupo grupoLog = grupo.clone();
		return grupoLog;
}

    /**
     * Overwrites every editable user column, identified by user code, on the caller's connection.
     * It then writes the audit record on that same connection, so both commit together. The
     * password column gets usuario.getSenha() unchanged, unlike the insert path. A Usuario read
     * with consultar carries the stored value, so passing it back keeps the password as it was.
     */
    private void alterarUsuario(Usuario usuario, UsuarioAutenticado autor, Sistema sistema, Connection conn) 
    							throws SentinelaException, Exception {
        PreparedStatement sql = null;
        try {
            StringBuilder query = new StringBuilder("update usuario set ");
            query.append("nomeUsuario=?, cpfusuario=?, emailUsuario=?,")
            	.append("telefone=?, identidadeUsuario=?, orgaoexpedidor=?, ")
            		.append("senhausuario=?").append(",indicativoUsuarioAtivo=? ")
            			.append(",indicativobloqueio=? ")
            				.append(",tentativassenhaerrada=? ").append(",datatrocasenha=? ")
								.append("where codUsuario=? ");
            sql = conn.prepareStatement(query.toString());

            int i = 1;
            sql.setString(i++, usuario.getNome());
            sql.setString(i++, usuario.getCpf());
            sql.setString(i++, usuario.getEmail());
            sql.setString(i++, usuario.getTelefone());
            sql.setString(i++, usuario.getIdentidade());
            sql.setString(i++, usuario.getOrgaoExpedidor());
            sql.setString(i++, usuario.getSenha());
            sql.setBoolean(i++, usuario.isAtivo());
            sql.setBoolean(i++, usuario.isBloqueado());
            sql.setInt(i++, usuario.getTentativasSenhaErrada());
            if (usuario.getDataTrocaSenha() == null) {
                // The change date is bound as an SQL DATE, while the insert binds a TIMESTAMP.
                sql.setDate(i++, null);
            } else {
                sql.setDate(i++, new java.sql.Date(usuario.getDataTrocaSenha().getTime()));
            }
            sql.setLong(i++, usuario.getCodUsuario());

            JDBCLogger.logSQL(sql);

            int result = sql.executeUpdate();

            // Zero rows means no user has that code. The exception text includes the user's text.
            if (result == 0) {
                throw new SentinelaException(
                        "alteracao de usuario falhou, executeUpdate = 0,"
                                + usuario.toString());
            }

            logger.info("Gravando log de alteração de usuário...");
            log.gravarLogUsuario(usuario, autor.getCodUsuario(),
            		sistema.getCodSistema(), autor.getIpUsuario(),
                    "SENTINELA_INTERFACE_CLIENT", 
                    "AdministracaoDAO.alterarUsuario", conn);
            logger.info("Log de alteração de usuário gravado!");
        } catch (SentinelaException e) {
        	logger.info(e);
        	throw e;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
    }

    /**
     * Runs the private update, including its audit record, in one manual transaction. Any failure
     * rolls back both.
     */
    @Override
    public void alterarUsuario(Usuario usuario, UsuarioAutenticado autor, Sistema sistema) 
    											throws SentinelaException, Exception {
    	
    	Connection conn = null;
    	try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            
            alterarUsuario(usuario, autor, sistema, conn);
            
            conn.commit();
        } catch (Exception e) {
            if(conn != null) {
                conn.rollback();
            }
            logger.error(e);
            throw e;
        } finally{
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Reads the global settings from sentinelaparametros into a ParametrosConfig. Only the first
     * row is read, and with no ORDER BY which row comes first is up to the database. An empty
     * table returns the object with its defaults. NULL numeric and boolean columns arrive as 0 and
     * false.
     */
    @Override
    public ParametrosConfig recuperaParametrosConfiguracao() throws Exception {
        ParametrosConfig param = new ParametrosConfig();

        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            StringBuilder q = new StringBuilder("select  codsistema, ");
            q.append("senhapadrao, ambiente, maximosenhaserradas, ")
                .append("tempoexpiracaosenha, tempobloqueioinatividade, ")
                    .append("telefonecentralatendimento, ")
                        .append("indicativosenhaaleatoria,mensagemcadastrousuario,")
                            .append("mensagemtrocasenha,mailserver,mailorigem,")
                                .append("mailassunto,urlselosentinela,")
                                    .append("mensagemselosentinela,gruporaiz ")
                                        .append("from sentinelaparametros");
            
            sql = conn.prepareStatement(q.toString());

            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);
            
            if (rs.next()) {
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
        } catch (Exception e) {
        	logger.error(e);
        	throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

        return param;
    }

    /**
     * Runs the private block or unblock and its audit record in one manual transaction, rolling
     * back on any failure.
     */
    @Override
    public void bloqueioUsuarioPorSistema(Usuario usuario, UsuarioAutenticado autor, Sistema sistema, boolean indicadorBloqueio)
            throws Exception {
    	Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            bloqueioUsuarioPorSistema(usuario, autor, sistema, indicadorBloqueio, conn);
            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally{
            if(conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * Sets a user's block flag for one system as an upsert. It tries an update first and inserts a
     * row only when no row was changed. Example: a user with no usuariosistema row gets update
     * count 0, then one inserted row carrying the flag. An audit record follows in both cases.
     */
    private void bloqueioUsuarioPorSistema(Usuario usuario, UsuarioAutenticado autor, Sistema sistema, boolean indicadorBloqueio, Connection conn)
            throws Exception {

        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("update UsuarioSistema set indicativoBloqueioUsuarioSistema=? "
                        + "where codSistema=? and codUsuario=? ");
            sql.setBoolean(1, indicadorBloqueio);
            sql.setLong(2, sistema.getCodSistema());
            sql.setLong(3, usuario.getCodUsuario());

            JDBCLogger.logSQL(sql);
            
            int res = sql.executeUpdate();

            // Zero updated rows means the user had no row for this system, so one is created with
            // the requested flag.
            if (res == 0) {
                sql = conn.prepareStatement("insert into UsuarioSistema "
                        + "(indicativoBloqueioUsuarioSistema, codsistema, codusuario) "
                        + "values (?,?,?)");
                sql.setBoolean(1, indicadorBloqueio);
                sql.setLong(2, sistema.getCodSistema());
                sql.setLong(3, usuario.getCodUsuario());

                sql.executeUpdate();
                
                JDBCLogger.logSQL(sql);
            }

            logger.info("Gravando log de alteração de usuário");
            // This audit call receives no connection, so it is not tied to the transaction opened
            // by the caller.
            log.gravarLogUsuario(usuario, autor.getCodUsuario(),
                    sistema.getCodSistema(), autor.getIpUsuario(), 
                    "SENTINELA_INTERFACE_CLIENT", "AdministracaoDAO.bloqueioUsuarioPorSistema");

            // res holds the update count, so it reads 0 on the insert path.
            logger.debug("Resultado da query: " + res);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
    }

    @Override
    public boolean isBloqueadoPorSistema(long codSistema, Usuario usuario)
            throws Exception {
        // Unwraps the user's code and delegates to the long variant.
        return isBloqueadoPorSistema(codSistema, usuario.getCodUsuario().longValue());
    }

    @Override
    public boolean isBloqueadoPorSistema(long codSistema, long codUsuario)
            throws Exception {
    	Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            // Runs the check on a connection of its own, closed in finally.
            return isBloqueadoPorSistema(codSistema, codUsuario, conn);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally{
            if(conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * A user counts as blocked in a system only when a usuariosistema row exists with the flag
     * true. Having no row means not blocked.
     */
    private boolean isBloqueadoPorSistema(long codSistema, long codUsuario, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            sql = conn.prepareStatement( "select * from usuariosistema where " 
            								+ "indicativoBloqueioUsuarioSistema=true and codsistema=? and codusuario=?");
            sql.setLong(1, codSistema);
            sql.setLong(2, codUsuario);

            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            return rs.next();
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
        }
    }

    /**
     * Updates a group after two checks. An active group with grupo's name must already exist in
     * the system, and the caller must administer the group's maintenance group. The update and the
     * audit record run in one manual transaction, and the connection is passed to the log writer
     * in a map.
     */
    @Override
    public void alterarGrupo(UsuarioAutenticado usuario, Grupo grupo, Sistema sistema,
            Long[] idGrupos) throws Exception {
        Connection conn = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        String msgLog = "";

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            StringBuilder query = new StringBuilder("select g.nomegrupo from grupo g, gruposistema gs where ");
            query.append("g.nomeGrupo = ? and ativo = ? ")
            		.append("and gs.codsistema = ? and gs.codgrupo=g.codgrupo ");
            sql = conn.prepareStatement(query.toString());
            sql.setString(1, grupo.getNome());
            sql.setBoolean(2,true);
            sql.setLong(3, sistema.getCodSistema());
            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            // Existence is checked by the name carried in grupo, not by its code.
            if (!rs.next()) {

                logger.debug("Ainda não existe um grupo '"
                        + grupo.getNome()
                        + "' cadastrado para o sistema hospedeiro.");
                throw new GrupoNaoExistenteSentinelaException();
            }
            
            Grupo grpMan = grupo.getGrupoManutencao();
            // With no maintenance group the code is 0. Group 0 has no row, so permissaoGrupo
            // returns false and the method throws SemPermissaoAoMetodoSentinelaException.
            Long codGrpMan = grpMan != null ? grpMan.getCodigo() : 0l;
            
            if (!permissaoGrupo(conn, codGrpMan, idGrupos, sistema.getCodSistema())) {
                throw new SemPermissaoAoMetodoSentinelaException();
            }
            alterarGrupo(usuario, grupo, conn);

            Grupo grupoLog = grupoToGrupoLog(grupo);

            // The open connection is handed to the log writer under the key 'conexao'.
            Map<String, Object> transactionInfo = new HashMap<String, Object>();
            transactionInfo.put("conexao", conn);
            log.gravar(grupoLog, usuario, sistema, transactionInfo);

            conn.commit();

        } catch (GrupoNaoExistenteSentinelaException e) {
        	conn.rollback();
            logger.info(e);
            throw e;
        } catch (SemPermissaoAoMetodoSentinelaException e) {
        	conn.rollback();
            logger.info(e);
        	throw e;
        } catch (SentinelaException se) {
        	conn.rollback();
            logger.info(se);
            throw se;
        } catch (Exception e) {
        	conn.rollback();
            msgLog = ".";
            logger.error(msgLog, e);
            throw new SentinelaException(msgLog, e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Overwrites a group's editable columns, matched by code, on the caller's connection. Zero
     * affected rows throws, with the acting user's text in the message.
     */
    private void alterarGrupo(UsuarioAutenticado usuario, Grupo grupo, Connection conn) 
								throws Exception {
		
        PreparedStatement sql = null;
        try {
            StringBuilder query = new StringBuilder("update grupo set ");
            query.append("nomeGrupo=?, descrgrupo=?,codGrupoManutencao=?, infoprivilegiadas=?")
            		.append(", ativo=? , grupoadm=? where codGrupo=? ");
            sql = conn.prepareStatement(query.toString());
            
            int i = 1;
            sql.setString(i++, grupo.getNome());
            sql.setString(i++, grupo.getDescricao());
            Grupo grpMan = grupo.getGrupoManutencao();
            Long codGrpMan = grpMan != null ? grpMan.getCodigo() : null;
            sql.setLong(i++, codGrpMan);
            sql.setBoolean(i++, grupo.hasInformacoesPrivilegiadas());
            sql.setBoolean(i++, grupo.isAtivo());
            sql.setBoolean(i++, grupo.isAdministrador());
            sql.setLong(i++, grupo.getCodigo());
            
            int result = sql.executeUpdate();

            JDBCLogger.logSQL(sql);

            if (result == 0) {
                throw new SentinelaException("alteracao de grupo falhou, executeUpdate = 0,"
                        + usuario.toString());
            }

        } catch (SentinelaException e) {
        	logger.info(e);
            throw e;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
	}

    /**
     * Deletes a group after the same name-existence and maintenance-group permission checks as
     * alterarGrupo. The deletion and the audit record run in one manual transaction.
     */
    @Override
    public void excluirGrupo(UsuarioAutenticado usuario, Grupo grupo, Sistema sistema,
            Long[] idGrupos) throws Exception {
        
    	Connection conn = null;
        PreparedStatement sql = null;
        ResultSet rs = null;

        String msgLog = "";

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            StringBuilder query = new StringBuilder("select g.nomegrupo from grupo g, gruposistema gs ");
            query.append("where g.nomeGrupo = ? and ativo = ? ")
            		.append("and gs.codsistema = ? and gs.codgrupo=g.codgrupo ");
            sql = conn.prepareStatement(query.toString());
            sql.setString(1, grupo.getNome());
            sql.setBoolean(2,true);
            sql.setLong(3, sistema.getCodSistema());
            rs = sql.executeQuery();

            JDBCLogger.logSQL(sql);

            if (!rs.next()) {
                logger.debug("Ainda não existe um grupo '"
                        + grupo.getNome()
                        + "' cadastrado para o sistema hospedeiro.");
                throw new GrupoNaoExistenteSentinelaException();
            }

            Grupo grpMan = grupo.getGrupoManutencao();
            Long codGrpMan = grpMan != null ? grpMan.getCodigo() : 0l;

            if (!permissaoGrupo(conn, codGrpMan, idGrupos, sistema.getCodSistema())) {
                throw new SemPermissaoAoMetodoSentinelaException();
            }

            // Removes the group from every system, not only the one given. The delete below
            // filters on the group code alone.
            excluirGrupo(conn, grupo);

            Grupo grupoLog = grupoToGrupoLog(grupo);

            Map<String, Object> transactionInfo = new HashMap<String, Object>();
            transactionInfo.put("conexao", conn);
            log.gravar(grupoLog, usuario, sistema, transactionInfo);

            conn.commit();

        } catch (GrupoNaoExistenteSentinelaException e) {
            conn.rollback();
            logger.info(e);
            throw e;
        } catch (SemPermissaoAoMetodoSentinelaException e) {
            conn.rollback();
            logger.info(e);
        	throw e;
        } catch (SentinelaException se) {
            conn.rollback();
            logger.info(se);
            throw se;
        } catch (Exception e) {
            conn.rollback();
            msgLog = ".";
            logger.error(msgLog, e);
            throw new SentinelaException(msgLog, e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Deletes a group's user links, system links and function links, then the group row itself, in
     * that order. Child rows go first, so nothing is left pointing at a missing group and any
     * foreign keys are satisfied. One index variable serves as the only parameter position for all
     * four statements.
     */
    void excluirGrupo(Connection conn, Grupo grupo) throws Exception {
        PreparedStatement sql = null;
        try {
            int i = 1;

            // Turning auto-commit off here keeps the four deletes in one transaction even when a
            // caller has not done so.
            conn.setAutoCommit(false);

            sql = conn.prepareStatement("delete from usuariogrupo where codgrupo = ?");
            sql.setLong(i, grupo.getCodigo());

            sql.executeUpdate();

            sql = conn.prepareStatement("delete from gruposistema where codgrupo = ?");
            sql.setLong(i, grupo.getCodigo());

            sql.executeUpdate();

            sql = conn.prepareStatement("delete from funcaogruposistema where codgrupo = ?");
            sql.setLong(i, grupo.getCodigo());

            sql.executeUpdate();

            sql = conn.prepareStatement("delete from grupo where codgrupo = ?");
            sql.setLong(i, grupo.getCodigo());

            sql.executeUpdate();

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
        	if (sql != null) {
                sql.close();
            }
        }
    }

    /**
     * Grants a function to a group within a system. The group and function must exist and be
     * active, and the requested operation letters are filtered down to those the function
     * declares. The caller must administer the group itself. The function-group row is updated or
     * inserted, a log row is added, and the method commits.
     */
    @Override
    public void vincularFuncaoAGrupo(UsuarioAutenticado autor, Grupo grupo, Sistema sistema,
            Long[] idGrupos, Funcao funcao, String novasOperacoes) throws Exception {

        Connection conn = null;
        ResultSet rsGrupo = null,
                    rsFuncao = null,
                        rsFuncaoGrupoSistema = null;

        // Fails only when both are null. A null author with a system still reaches the
        // AutorNuloSentinelaException check below.
        if (autor == null && sistema == null) {
            throw new SentinelaException("MSG_RESPONSAVEL_NULO");
        }

        PreparedStatement sqlGrupo = null,
        					sqlFuncao = null,
        						psFuncaoGrupoSistema = null,
        							psFinal = null,
        								psLog = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            
            conn.setAutoCommit(false);
            sqlGrupo = conn.prepareStatement("select nomegrupo from grupo where codGrupo = ? and ativo = ?");
            sqlGrupo.setLong(1, grupo.getCodigo());
            sqlGrupo.setBoolean(2, true);
            rsGrupo = sqlGrupo.executeQuery();

            JDBCLogger.logSQL(sqlGrupo);

            // The function is looked up in the system stored on funcao, while the link itself is
            // written under the sistema argument.
            sqlFuncao = conn.prepareStatement("select nomeprograma, operacoesrelevantes from funcaosistema where codFuncao = ? and codSistema = ? and ativo = ?");
            sqlFuncao.setLong(1, funcao.getCodFuncao());
            Sistema sis = funcao.getSistema();
            Long codSis = sis != null ? sis.getCodSistema() : null;
            sqlFuncao.setLong(2, codSis);
            sqlFuncao.setBoolean(3, true);
            rsFuncao = sqlFuncao.executeQuery();

            JDBCLogger.logSQL(sqlFuncao);

            // Both queries have already run. The order of these checks decides which error is
            // reported when several apply: missing author first, then group, then function.
            if (autor == null) {
                throw new AutorNuloSentinelaException();
            } else if (!rsGrupo.next()) {
                throw new GrupoNaoExistenteSentinelaException();
            } else if (!rsFuncao.next()) {
                throw new FuncaoNaoExistenteSentinelaException();
            }

            String operacoesFuncao = rsFuncao.getString("operacoesrelevantes");
            StringBuilder fimOperacoes = new StringBuilder();

            // When either string is null, the stored operations become an empty string.
            if (operacoesFuncao != null && novasOperacoes != null) {
                char[] operacoes = novasOperacoes.toCharArray();
                // Example: operacoesrelevantes 'CRUD' and request 'CRX' give 'CR'. The letter X is
                // logged and dropped, and repeated letters are kept.
                for (char c : operacoes) {
                    if (operacoesFuncao.indexOf(c) > -1) {
                        fimOperacoes.append(c);
                    } else {
                        logger.info("Operação não aplicável à função: " + c);
                    }
                }
            }

            // Permission is checked on the target group itself, not on its maintenance group.
            if (permissaoGrupo(conn, grupo.getCodigo(), idGrupos, sistema.getCodSistema())) {
                psFuncaoGrupoSistema = conn.prepareStatement("select * from funcaogruposistema " +
                											"where codFuncao = ? and codSistema = ? and codGrupo = ?");
                psFuncaoGrupoSistema.setLong(1, funcao.getCodFuncao());
                psFuncaoGrupoSistema.setLong(2, sistema.getCodSistema());
                psFuncaoGrupoSistema.setLong(3, grupo.getCodigo());
                rsFuncaoGrupoSistema = psFuncaoGrupoSistema.executeQuery();

                JDBCLogger.logSQL(psFuncaoGrupoSistema);

                // An existing row for this function, system and group is updated. Otherwise a new
                // row is inserted.
                if (rsFuncaoGrupoSistema.next()) {
                    psFinal = conn.prepareStatement("update funcaogruposistema " +
								                	"set operacoesgrupo =? where codSistema = ? " +
								                						"and codGrupo = ? and codFuncao = ?");
                    psFinal.setString(1, fimOperacoes.toString());
                    psFinal.setLong(2, sistema.getCodSistema());
                    psFinal.setLong(3, grupo.getCodigo());
                    psFinal.setLong(4, funcao.getCodFuncao());

                } else {
                    psFinal = conn.prepareStatement("insert into funcaogruposistema " +
                                                        "(operacoesgrupo, codSistema, codGrupo , codFuncao) " +
                                                            "values (?,?,?,?)");
                    psFinal.setString(1, fimOperacoes.toString());
                    psFinal.setLong(2, sistema.getCodSistema());
                    psFinal.setLong(3, grupo.getCodigo());
                    psFinal.setLong(4, funcao.getCodFuncao());
                }

                // This log uses the database clock through now(), while user-group logs use the
                // application clock.
                psLog = conn.prepareStatement("insert into log_grupo_funcao " +
                                				"(operacoesgrupo, codSistema , codGrupo , codFuncao, datahora, acesso, autor, " +
                                                    "codsistemahospedeiro) values (?,?,?,?, now(), true, ?, ?)");

                // The log stores the letters as requested, before filtering, so dropped letters
                // remain visible there.
                psLog.setString(1, novasOperacoes);
                psLog.setLong(2, sistema.getCodSistema());
                psLog.setLong(3, grupo.getCodigo());
                psLog.setLong(4, funcao.getCodFuncao());
                psLog.setLong(5, autor.getCodUsuario());
                psLog.setLong(6, sistema.getCodSistema());

                psFinal.executeUpdate();
                psLog.executeUpdate();
                JDBCLogger.logSQL(psFinal);
                JDBCLogger.logSQL(psLog);
                logger.info("Vínculo inserido com sucesso!");
                // The commit happens only on the permitted path. The else branch throws, and the
                // catch rolls back.
                conn.commit();
            } else {
                throw new SemPermissaoSentinelaException();
            }
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if(rsGrupo != null) {
                rsGrupo.close();
            }
            if(rsFuncao != null) {
                rsFuncao.close();
            }
            if(rsFuncaoGrupoSistema != null) {
                rsFuncaoGrupoSistema.close();
            }
            if(sqlGrupo != null) {
                sqlGrupo.close();
            }
            if(sqlFuncao != null) {
                sqlFuncao.close();
            }
            if(psFuncaoGrupoSistema != null) {
                psFuncaoGrupoSistema.close();
            }
            if(psFinal != null) {
                psFinal.close();
            }
            if(psLog != null) {
                psLog.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Revokes a function from a group in a system after the same existence and permission checks
     * as the grant. The row is deleted and a log row with acesso false is written. The logged
     * operations come from funcao as passed in, not from the deleted row, and the log is written
     * even when no row was deleted.
     */
    @Override
    public void desvincularFuncaoAGrupo(UsuarioAutenticado autor, Grupo grupo, Sistema sistema,
            Long[] idGrupos, Funcao funcao) throws Exception {

        Connection conn = null;

        if (autor == null && sistema == null) {
            throw new SentinelaException("MSG_RESPONSAVEL_NULO");
        }

        PreparedStatement sqlGrupo = null,
                            sqlFuncao = null,
                                psFinal = null,
                                    psLog = null;
        ResultSet rsGrupo = null,
                    rsFuncao = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            conn.setAutoCommit(false);
            sqlGrupo = conn.prepareStatement("select nomegrupo from grupo where codGrupo = ? and ativo = ?");
            sqlGrupo.setLong(1, grupo.getCodigo());
            sqlGrupo.setBoolean(2, true);

            rsGrupo = sqlGrupo.executeQuery();

            JDBCLogger.logSQL(sqlGrupo);

            sqlFuncao = conn.prepareStatement("select nomeprograma, operacoesrelevantes from funcaosistema where codFuncao = ? and codSistema = ? and ativo = ?");
            sqlFuncao.setLong(1, funcao.getCodFuncao());
            Sistema sis = funcao.getSistema();
            Long codSis = sis != null ? sis.getCodSistema() : null;
            sqlFuncao.setLong(2, codSis);
            sqlFuncao.setBoolean(3, true);

            rsFuncao = sqlFuncao.executeQuery();

            JDBCLogger.logSQL(sqlFuncao);

            if (autor == null) {
                throw new AutorNuloSentinelaException();
            } else if (!rsGrupo.next()) {
                throw new GrupoNaoExistenteSentinelaException();
            } else if (!rsFuncao.next()) {
                throw new FuncaoNaoExistenteSentinelaException();
            }

            // As with granting, the caller must administer the target group itself.
            if (permissaoGrupo(conn, grupo.getCodigo(), idGrupos, sistema.getCodSistema())) {

                psFinal = conn.prepareStatement("delete from funcaogruposistema " +
                                                    " where codSistema = ? and codGrupo = ? and codFuncao = ?");
                psFinal.setLong(1, sistema.getCodSistema());
                psFinal.setLong(2, grupo.getCodigo());
                psFinal.setLong(3, funcao.getCodFuncao());

                psLog = conn.prepareStatement("insert into log_grupo_funcao " +
												"(operacoesgrupo, codSistema , codGrupo , codFuncao, datahora, " +
					                                "acesso, autor, codsistemahospedeiro) values (?,?,?,?, now(), false, ?, ?)");
                psLog.setString(1, funcao.getOperacoesGrupo());
                psLog.setLong(2, sistema.getCodSistema());
                psLog.setLong(3, grupo.getCodigo());
                psLog.setLong(4, funcao.getCodFuncao());
                psLog.setLong(5, autor.getCodUsuario());
                psLog.setLong(6, sistema.getCodSistema());

                psFinal.executeUpdate();
                psLog.executeUpdate();
                JDBCLogger.logSQL(psFinal);
                JDBCLogger.logSQL(psLog);
                JDBCLogger.logSQL(psFinal);
                JDBCLogger.logSQL(psLog);
                conn.commit();
                logger.info("Vínculo removido com sucesso!");

            } else {
                throw new SemPermissaoSentinelaException();
            }
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if (rsGrupo != null)
                rsGrupo.close();
            if (rsFuncao != null)
                rsFuncao.close();
            if (sqlGrupo != null)
                sqlGrupo.close();
            if (sqlFuncao != null)
                sqlFuncao.close();
            if (psFinal != null)
                psFinal.close();
            if (psLog != null)
                psLog.close();
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Sets a group's block flag in one system. Only an author with privileged information may do
     * this. The update changes the row only when the flag currently has the opposite value, so
     * repeating a call changes nothing and raises no error. No row is inserted when the group has
     * no row for that system, and no audit record is written. Auto-commit is left at the
     * connection's default.
     */
    @Override
     public void bloqueioGrupoPorSistema(Grupo grupo, UsuarioAutenticado autor,
			Sistema sistema, boolean indicadorBloqueio) throws Exception {
		
    	PreparedStatement sql = null;
        Connection conn = null;
        try {
            if(autor == null) {
                throw new AutorNuloSentinelaException();
            } else {
                if (!autor.getInformacoesPrivilegiadas()) {
                    throw new SemPermissaoAoMetodoSentinelaException();
                }
            }

            conn = DAOFactory.getDAOFactory().getConnection();

            sql = conn.prepareStatement("update GrupoSistema set indicativoBloqueioGrupoSistema=? " +
            								"where codSistema=? and codGrupo=? and indicativoBloqueioGrupoSistema=?");
            sql.setBoolean(1, indicadorBloqueio);
            sql.setLong(2, sistema.getCodSistema());
            sql.setLong(3, grupo.getCodigo());
            // Example: blocking binds true as the new value and false in the filter, so only
            // unblocked rows match.
            sql.setBoolean(4, !indicadorBloqueio);

            JDBCLogger.logSQL(sql);
            
            sql.executeUpdate();
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if(sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Lists time restrictions of one fixed type for every system that any of the given groups
     * belongs to. Each restriction comes with all of its group hour rows. A null or empty array
     * returns an empty list before any connection is opened. numPag counts from 1: page 3 with
     * page size 10 appends limit 10 offset 20, while null or 0 returns every row.
     */
    @Override
    public Collection<RestricaoHorarioSistema> listarRestricoesGrupoByGrupos(Integer numPag, Long[] grupos, UsuarioAutenticado autor) throws Exception {
    	
    	Collection<RestricaoHorarioSistema> c = new ArrayList<RestricaoHorarioSistema>();
        if(grupos == null || grupos.length == 0) {
            return c;
        }
        
        // Bound as the first parameter to select the restriction type.
        int tipo = 2;
        
        StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', Boolean.TRUE);

        RestricaoHorarioSistema rg;
        // distinct stops a restriction from repeating when several of the given groups share its
        // system, since the join yields one row per matching group.
        StringBuilder s = new StringBuilder("select distinct rh.codrestricao,rh.codsistema,rh.datainicio,rh.datafim,rh.ativo from restricaohorario rh,gruposistema gs where rh.tipo=? and rh.codsistema=gs.codsistema and gs.codgrupo in (");
        // Ordering by code keeps pages stable between calls.
        s.append(strGrupos.toString()).append(") order by rh.codrestricao ");

        ArrayList<RestricaoHora> ar;
        RestricaoHora rh;
        RestricaoGrupo rr;
        int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;
		if(numPag != null && numPag > 0) {
            s.append(" limit ").append(numFetch).append(" offset ").append((numPag-1)*numFetch);
        }
        PreparedStatement sql = null;
        PreparedStatement sqlH = null;
        Connection conn = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try{
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement(s.toString());
            sql.setInt(1, tipo);
            rs1 = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs1.next()) {
                rg = new RestricaoHorarioSistema();
                rg.setCodRestricao(rs1.getLong("codrestricao"));
                // The system is loaded with a separate lookup for each restriction row.
                rg.setSistema(DAOFactory.getDAOFactory().getSegurancaDAO().getSistema(rs1.getLong("codsistema")));
                rg.setDataInicio(rs1.getTimestamp("datainicio"));
                rg.setDataFim(rs1.getTimestamp("datafim"));
                rg.setAtivo(rs1.getBoolean("ativo"));
                // The hour rows are selected by restriction code alone, so they include groups
                // outside the requested list.
                sqlH = conn.prepareStatement("select rg.codrestricaogrupo,rg.codgrupo,rg.horainicio,rg.horafim,rg.diasemana_nor,rg.diasemana_sab,rg.diasemana_dom,g.nomegrupo from restricaogrupo rg, grupo g where g.codgrupo=rg.codgrupo and codrestricao=?");
                sqlH.setLong(1, rg.getCodRestricao());
                rs2 = sqlH.executeQuery();
                JDBCLogger.logSQL(sqlH);
				ar = new ArrayList<RestricaoHora>();
                logger.debug("adicionando horas na restricao (grupo)");
                while (rs2.next()) {
                    rr = new RestricaoGrupo();
                    // rr and rh name the same object. Group fields go through rr and shared hour
                    // fields through rh.
                    rh = rr;
                    rh.setCodRestricaoHora(rs2.getLong("codrestricaogrupo"));                    
                    rr.setGrupo(new Grupo(Long.valueOf(rs2.getLong("codgrupo")), rs2.getString("nomegrupo")));
            		rh.setHoraInicio(rs2.getInt("horainicio"));
            		rh.setHoraFim(rs2.getInt("horafim"));
            		rh.setDiaNormal(rs2.getBoolean("diasemana_nor"));
            		rh.setSabado(rs2.getBoolean("diasemana_sab"));
            		rh.setDomingo(rs2.getBoolean("diasemana_dom"));
     				ar.add(rh);
                }
				rg.setHoras(ar);
                c.add(rg);
            }
        } catch (Exception e) {
        	logger.error(e);
        	e.printStackTrace();
        	throw e;
        } finally {
            if(rs1 != null) {
                rs1.close();
            }
            if(rs2 != null) {
                rs2.close();
            }
            if (sql != null) {
            	sql.close();
            }
            if(sqlH != null) {
                sqlH.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
        return c;
    }

    /**
     * Updates a restriction's header (system, start and end date, active flag) by code. Only an
     * author with privileged information may do this, and the hour rows stay untouched. The update
     * count is not checked, so an unknown code changes nothing and raises no error. The object
     * passed in is returned.
     */
    @Override
    public RestricaoHorarioSistema alterarRestricaoGeral(RestricaoHorarioSistema restricaog, UsuarioAutenticado usuario) throws Exception {
        if(usuario == null) {
            throw new AutorNuloSentinelaException();
        } else {
            if (!usuario.getInformacoesPrivilegiadas()) {
                throw new SemPermissaoAoMetodoSentinelaException();
            }
        }
        PreparedStatement sql = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            sql = conn.prepareStatement("update restricaohorario set codsistema=?,datainicio=?," +
                                            "datafim=?,ativo=? where codrestricao=?");
            sql.setLong(1, restricaog.getSistema().getCodSistema());
            // A null date is stored as NULL, which leaves that end of the period open.
            if (restricaog.getDataInicio() != null) {
                sql.setTimestamp(2, new Timestamp(restricaog.getDataInicio().getTime()));
            } else{
                sql.setNull(2, Types.TIMESTAMP);
            }
            if (restricaog.getDataFim() != null) {
                sql.setTimestamp(3, new Timestamp(restricaog.getDataFim().getTime()));
            } else{
                sql.setNull(3, Types.TIMESTAMP);
            }
            sql.setBoolean(4, restricaog.getAtivo());
            sql.setLong(5, restricaog.getCodRestricao());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
            sql.close();
            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if(sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
        return restricaog;
    }

    /**
     * Adds a time restriction. A missing or non-positive code first inserts an active header,
     * commits, and reads the code back. The hour rows are then inserted by the method chosen by
     * tipo. When the code already exists, only hour rows are added. A null tipo defaults to the
     * system-hour kind.
     */
    @Override
    @Deprecated
    public RestricaoHorarioSistema incluirRestricaoGeral(RestricaoHorarioSistema restricaog, UsuarioAutenticado usuario) throws Exception {
		if (usuario == null) {
            throw new AutorNuloSentinelaException();
        }

		if (restricaog == null) {
            throw new RestricaoNulaSentinelaException();
        }
		
		// isTrue treats null as false, so an author whose flag is unset is refused.
		if (! BooleanUtils.isTrue(usuario.getInformacoesPrivilegiadas())) {
            throw new SemPermissaoAoMetodoSentinelaException();
        }

		if (restricaog.getTipo() == null) {
			restricaog.setTipo(Restricao.RESTRICAO_HORA_SISTEMA);
        }

		Long cod = null;

		PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            conn.setAutoCommit(false);

            if ( restricaog.getCodRestricao() == null || restricaog.getCodRestricao() <= 0) {
	
				StringBuilder query = new StringBuilder("insert into restricaohorario" +
											"(codsistema,datainicio,datafim,ativo,tipo)" +
														" values(?,?,?,?,?)");
				
				sql = conn.prepareStatement(query.toString());
				sql.setLong(1, restricaog.getSistema().getCodSistema());
				if (restricaog.getDataInicio() != null) {
				    sql.setTimestamp(2, new Timestamp(restricaog.getDataInicio().getTime()));
				} else{
				    sql.setNull(2, Types.TIMESTAMP);
				}
				if (restricaog.getDataFim() != null) {
				    sql.setTimestamp(3, new Timestamp(restricaog.getDataFim().getTime()));
				} else{
				    sql.setNull(3, Types.TIMESTAMP);
				}
				sql.setBoolean(4, true);
				sql.setInt(5, restricaog.getTipo());
				
				sql.executeUpdate();
				
				JDBCLogger.logSQL(sql);
				sql.close();
				// The header is committed before the hour rows, because the incluirRestricao
				// methods use connections of their own and see only committed data.
				conn.commit();
				
				// Null dates become 'is null' clauses with no placeholder, because SQL's '= NULL'
				// never matches. Example: no start date and an end date set binds system, true,
				// tipo and end date at positions 1 to 4.
				query = new StringBuilder("select codrestricao from restricaohorario ");
				query.append("where codsistema=? and datainicio ")
					.append(restricaog.getDataInicio() != null ? "=? " : "is null ")
					.append("and ativo=? and tipo=? and datafim ");
				if(restricaog.getDataFim() != null) {
				    query.append("=?");
				} else {
				    query.append("is null");
				}
				sql = conn.prepareStatement(query.toString());
				int p = 1;
				sql.setLong(p++, restricaog.getSistema().getCodSistema());
				if (restricaog.getDataInicio() != null) {
				    sql.setTimestamp(p++, new Timestamp(restricaog.getDataInicio().getTime()));
				}
				sql.setBoolean(p++, true);
				sql.setInt(p++, restricaog.getTipo());
				if (restricaog.getDataFim() != null) {
				    sql.setTimestamp(p++, new Timestamp(restricaog.getDataFim().getTime()));
				}
				rs = sql.executeQuery();
				
				JDBCLogger.logSQL(sql);
				
				// When several identical headers exist, the first one returned supplies the code.
				if (rs.next()) {
					cod = rs.getLong("codrestricao");
					logger.debug("Restricao cadastrada com código = " + cod);
				    restricaog.setCodRestricao(cod);
				}
            }
			// A tipo matching none of the three cases leaves the header without hour rows.
			switch(restricaog.getTipo()) {
				case Restricao.RESTRICAO_HORA_SISTEMA:
					incluirRestricaoSistema(restricaog);
					break;
				case Restricao.RESTRICAO_HORA_GRUPO:
					incluirRestricaoGrupo(restricaog);
					break;				
				case Restricao.RESTRICAO_HORA_FUNCAO:
					incluirRestricaoFuncao(restricaog);
					break;
				default:
					break;
			}
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
        	if (rs != null) {
        		rs.close();
        	}
        	if (sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
        return restricaog;
    }
	
	/**
	 * Inserts one restricaogrupo row per hour entry. It then reads back each row's code by
	 * matching every inserted value and stores it on the entry. Every entry must be a
	 * RestricaoGrupo, or the cast throws ClassCastException. An empty collection inserts nothing.
	 */
	private synchronized void incluirRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
        
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
		
            Collection<?> c = restricao.getHoras();
            Iterator<?> i = c.iterator();
            
            while(i.hasNext()) {
                RestricaoHora rh = (RestricaoHora)i.next();
                RestricaoGrupo rr = (RestricaoGrupo) rh;
                
                StringBuilder query = new StringBuilder("insert into restricaogrupo(");
                query.append("codrestricao, codgrupo, horainicio, horafim,")
                	.append("diasemana_nor, diasemana_sab, diasemana_dom, diasemana_fer)")
                		.append(" values(?,?,?,?,?,?,?,?)");
                sql = conn.prepareStatement(query.toString());
				
                sql.setLong(1, restricao.getCodRestricao());
				sql.setLong(2, rr.getGrupo().getCodigo());				
				if (rh.getHoraInicio() != null) {
				    sql.setInt(3, rh.getHoraInicio());
				} else{
				    sql.setNull(3, Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
				    sql.setInt(4, rh.getHoraFim());
				} else{
				    sql.setNull(4, Types.INTEGER);
				}
				sql.setBoolean(5, rh.getDiaNormal());
				sql.setBoolean(6, rh.getSabado());
				sql.setBoolean(7, rh.getDomingo());
				// The holiday flag is always written as false, and the read-back matches that same
				// false.
				sql.setBoolean(8, false);
				
				sql.executeUpdate();
				
				JDBCLogger.logSQL(sql);
				
				query = new StringBuilder();
				query.append("select codrestricaogrupo from restricaogrupo ")
					.append("where codrestricao=? and codgrupo=? ")
					.append("and diasemana_nor=? and diasemana_sab=? ")
					.append("and diasemana_dom=? and diasemana_fer=? ");
				// A null hour becomes 'is null' with no placeholder, which shifts the later
				// parameter indexes.
				if (rh.getHoraInicio() != null) {
				    query.append("and horainicio=? ");
				} else{
				    query.append("and horainicio is null ");
				}
				if (rh.getHoraFim() != null) {
				    query.append("and horafim=? ");
				} else{
				    query.append("and horafim is null ");
				}
				
				sql = conn.prepareStatement(query.toString());
				sql.setLong(1, restricao.getCodRestricao());
				sql.setLong(2, rr.getGrupo().getCodigo());				
				sql.setBoolean(3, rh.getDiaNormal());
				sql.setBoolean(4, rh.getSabado());
				sql.setBoolean(5, rh.getDomingo());
				sql.setBoolean(6, false);
				if (rh.getHoraInicio() != null) {
					sql.setInt(7, rh.getHoraInicio());
				}
				if (rh.getHoraFim() != null) {
					// Example: with both hours set the end hour binds at 8. With only the end hour
					// set it binds at 7, because the start placeholder is absent.
					sql.setInt(rh.getHoraInicio() != null ? 8 : 7, rh.getHoraFim());
				}
				
				rs = sql.executeQuery();
				
				JDBCLogger.logSQL(sql);
				
				if (rs.next()) {
					Long cod = rs.getLong("codrestricaogrupo");
					logger.debug("Restricao cadastrada com código = " + cod);
					rr.setCodRestricaoHora(cod);
				}
			}
		} catch (Exception e) {
            logger.error(e);
            throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (sql != null) {
	            sql.close();
	        }
            if(conn != null) {
                conn.close();
            }
        }
	}

	/**
	 * Same insert and read-back as incluirRestricaoGrupo, keyed by function code. Entries are cast
	 * straight to RestricaoFuncao, so any other type throws ClassCastException.
	 */
	private synchronized void incluirRestricaoFuncao(RestricaoHorarioSistema restricao) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
        ResultSet rs = null;
		
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
			
            Collection<?> c = restricao.getHoras();
            Iterator<?> i = c.iterator();

            while(i.hasNext()) {
                RestricaoFuncao rh = (RestricaoFuncao)i.next();
                StringBuilder query = new StringBuilder("insert into restricaofuncao(");
                query.append("codrestricao, codfuncao, horainicio, horafim,")
                	.append("diasemana_nor, diasemana_sab,")
                    	.append("diasemana_dom, diasemana_fer)")
                    		.append(" values(?,?,?,?,?,?,?,?)");
                sql = conn.prepareStatement(query.toString());
				
                sql.setLong(1, restricao.getCodRestricao());
				sql.setLong(2, rh.getFuncao().getCodFuncao());
				if (rh.getHoraInicio() != null) {
				    sql.setInt(3, rh.getHoraInicio());
				} else{
				    sql.setNull(3, Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
				    sql.setInt(4, rh.getHoraFim());
				} else{
				    sql.setNull(4, Types.INTEGER);
				}
				sql.setBoolean(5, rh.getDiaNormal());
				sql.setBoolean(6, rh.getSabado());
				sql.setBoolean(7, rh.getDomingo());
				sql.setBoolean(8, false);
				
				sql.executeUpdate();
				
				JDBCLogger.logSQL(sql);

				query = new StringBuilder("select codrestricaofuncao from restricaofuncao ");
				query.append("where codrestricao=? and codfuncao=? ")
					 .append("and diasemana_nor=? and diasemana_sab=? ")
					 .append("and diasemana_dom=? and diasemana_fer=? ");
				if (rh.getHoraInicio() != null) {
					query.append("and horainicio=? ");
				} else{
					query.append("and horainicio is null ");
				}
				if (rh.getHoraFim() != null) {
					query.append("and horafim=? ");
				} else{
					query.append("and horafim is null");
				}

				sql = conn.prepareStatement(query.toString());
			    sql.setLong(1, restricao.getCodRestricao());
			    sql.setLong(2, rh.getFuncao().getCodFuncao());
			    sql.setBoolean(3, rh.getDiaNormal());
			    sql.setBoolean(4, rh.getSabado());
			    sql.setBoolean(5, rh.getDomingo());
			    sql.setBoolean(6, false);
			    if (rh.getHoraInicio() != null) {
			    	sql.setInt(7, rh.getHoraInicio());
			    }
			    if (rh.getHoraFim() != null) {
			    	// The end hour binds at 8 after a start hour, or at 7 when the start hour is
			    	// null and has no placeholder.
			    	sql.setInt(rh.getHoraInicio() != null ? 8 : 7, rh.getHoraFim());
			    }

			    rs = sql.executeQuery();
				
			    JDBCLogger.logSQL(sql);

			    if (rs.next()) {
					Long cod = rs.getLong("codrestricaofuncao");
					logger.debug("Restricao cadastrada com código = " + cod);
					rh.setCodRestricaoHora(cod);
			    }
			}
		} catch (Exception e) {
            logger.error(e);
            throw e;
		} finally {
			if (rs != null) {
                rs.close();
            }
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
	}

	/**
	 * Same insert and read-back as the group and function variants, but with no group or function
	 * column. Every parameter index is one lower: the start hour binds at 6, and the end hour at
	 * 7, or at 6 when there is no start hour.
	 */
	private synchronized void incluirRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
        ResultSet rs = null;
		
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
			
            Collection<?> c = restricao.getHoras();
            Iterator<?> i = c.iterator();

            while(i.hasNext()) {
            	
                RestricaoHora rh = (RestricaoHora)i.next();
                
                StringBuilder query = new StringBuilder();
                query.append("insert into restricaosistema(codrestricao, horainicio, horafim,")
                	.append("diasemana_nor, diasemana_sab,diasemana_dom, diasemana_fer) ")
                		.append("values(?,?,?,?,?,?,?)");
                sql = conn.prepareStatement(query.toString());
				
                sql.setLong(1, restricao.getCodRestricao());
				if (rh.getHoraInicio() != null) {
				    sql.setInt(2, rh.getHoraInicio());
				} else{
				    sql.setNull(2, Types.INTEGER);
				}
				if (rh.getHoraFim() != null) {
				    sql.setInt(3, rh.getHoraFim());
				} else{
				    sql.setNull(3, Types.INTEGER);
				}
				sql.setBoolean(4, rh.getDiaNormal());
				sql.setBoolean(5, rh.getSabado());
				sql.setBoolean(6, rh.getDomingo());
				sql.setBoolean(7, false);
				
				sql.executeUpdate();
				
				JDBCLogger.logSQL(sql);

				query = new StringBuilder();
				query.append("select codrestricaosistema from restricaosistema ")
					.append("where codrestricao=? ")
						.append("and diasemana_nor=? and diasemana_sab=? ")
							.append("and diasemana_dom=? and diasemana_fer=? ");
				if (rh.getHoraInicio() != null) {
					query.append("and horainicio=? ");
				} else{
					query.append("and horainicio is null ");
				}
				if (rh.getHoraFim() != null) {
					query.append("and horafim=? ");
				} else{
					query.append("and horafim is null ");
				}
				
				sql = conn.prepareStatement(query.toString());
			    sql.setLong(1, restricao.getCodRestricao());
			    sql.setBoolean(2, rh.getDiaNormal());
			    sql.setBoolean(3, rh.getSabado());
			    sql.setBoolean(4, rh.getDomingo());
			    // The holiday flag is matched as false, the value the insert just wrote.
			    sql.setBoolean(5, false);
			    if (rh.getHoraInicio() != null) {
			    	sql.setInt(6, rh.getHoraInicio());
			    }
			    if (rh.getHoraFim() != null) {
			    	sql.setInt(rh.getHoraInicio() != null ? 7 : 6, rh.getHoraFim());
			    }

			    rs = sql.executeQuery();
				
			    JDBCLogger.logSQL(sql);

			    if (rs.next()) {
					Long cod = rs.getLong("codrestricaosistema");
					logger.debug("Restricao cadastrada com código = " + cod);
					rh.setCodRestricaoHora(cod);
			    }
			}
		} catch (Exception e) {
            logger.error(e);
            throw e;
		} finally {
            if (rs != null) {
                rs.close();
            }
			if (sql != null) {
                sql.close();
            }
            if(conn != null) {
                conn.close();
            }
        }
	}
    
}
