/*
 * Reads and writes users, their links to groups and their per-system last access in PostgreSQL
 * over plain JDBC, and walks the group tree formed by each group's codgrupomanutencao column. Each
 * public method takes its own connection from DAOFactory and closes it in finally. The
 * package-private and private helpers borrow the caller's connection and close only their own
 * statements and result sets. Writes that span several tables switch off auto-commit and commit
 * once at the end, and link changes also insert audit rows into log_usuario_grupo. Full group
 * objects come from PSQLGrupoDAO one code at a time, and user changes are recorded through the
 * LogDAO held in logUsuario.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.FalhaAoAlterarUsuarioSentinelaException;
import gov.pr.celepar.sentinela.excecao.FalhaAoCadastrarUsuarioSentinelaException;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.factory.DAOFactoryLog;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state beyond the two fields below, so one instance can serve many calls. Only
 * incluir is synchronized, which serializes inserts made through the same instance but not inserts
 * made through other instances.
 */
public class PSQLUsuarioDAO implements UsuarioDAO {

    private static final Log logger = LogFactory.getLog(PSQLUsuarioDAO.class);

    /**
     * Log writer built once per DAO instance. incluir, alterar and excluir pass it their own open
     * connection and commit only after it returns.
     */
    private LogDAO logUsuario = DAOFactoryLog.getDAOFactory().getLogDAO(PSQLUsuarioDAO.class);

    /**
     * Borrows the caller's connection and leaves it open, closing only its statement and result
     * set, so it can run inside a loop over another open result set on that connection. Returns
     * null when no row has the code. A null codigo fails with a NullPointerException when it is
     * unboxed for setLong.
     */
    Usuario obter(Long codigo, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        StringBuilder query = null;

        try {
            query = new StringBuilder();
            query.append("select * from usuario where codUsuario=?");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codigo);
            rs = sql.executeQuery();
            // The code is expected to be the key of the user table, so only the first row is read
            // and any further rows are ignored.
            if (rs.next()) {
                Usuario usuario = new Usuario();
                preencher(usuario, rs);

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
     * Copies one row into the POJO by column name, so it works for any query whose result includes
     * the usuario columns, including the join in listar(Grupo). The caller must already have moved
     * the cursor onto a row. By JDBC rules a SQL NULL reads as false for the flags, 0 for the
     * attempt counter and null for the timestamps and strings.
     */
    private void preencher(Usuario usuario, ResultSet rs) throws SQLException {
        usuario.setAtivo(rs.getBoolean("indicativoUsuarioAtivo"));
        usuario.setBloqueado(rs.getBoolean("indicativobloqueio"));
        usuario.setCodigo(rs.getLong("codusuario"));
        usuario.setCpf(rs.getString("cpfUsuario"));
        usuario.setDataCadastro(rs.getTimestamp("datacadastrousuario"));
        usuario.setDataHoraUltimaSenhaErrada(rs.getTimestamp("datahorasenhaerrada"));
        usuario.setDataTrocaSenha(rs.getTimestamp("datatrocasenha"));
        usuario.setEmail(rs.getString("emailUsuario"));
        usuario.setIdentidade(rs.getString("identidadeUsuario"));
        usuario.setLogin(rs.getString("loginUsuario"));
        usuario.setNome(rs.getString("nomeUsuario"));
        usuario.setOrgaoExpedidor(rs.getString("orgaoexpedidor"));
        usuario.setSenha(rs.getString("senhausuario"));
        usuario.setTelefone(rs.getString("telefone"));
        usuario.setTentativasSenhaErrada(rs.getInt("tentativassenhaerrada"));
    }

    /**
     * Public wrapper that supplies a fresh factory connection to the two-argument obter and always
     * closes it, even when the user is missing and null is returned. An error is logged here and
     * again by the inner method before it is rethrown.
     */
    @Override
    public Usuario obter(Long codigo) throws Exception {
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            return obter(codigo, conn);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Lists the active users linked to a group, ordered by name. The first query collects only
     * codes, and each user is then loaded in full by obter on the same connection while the outer
     * result set stays open. Returns null rather than an empty collection when the group has no
     * active user.
     */
    @Override
    public Collection<Usuario> getUsuariosByGrupo(Long codGrupo) throws Exception {
        ArrayList<Usuario> list = null;
        PreparedStatement statement = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            // Query para buscar usuários ativos em grupos
            StringBuilder query = new StringBuilder();
            query.append("select u.codusuario ").append("from usuario u, usuariogrupo ug ").append(
                    "where u.codusuario = ug.codusuario ").append("and ug.codgrupo = ? ").append(
                    "and u.indicativousuarioativo = ? ").append("order by u.nomeusuario ");
            statement = conn.prepareStatement(query.toString());
            statement.setLong(1, codGrupo);
            // The active flag is bound as a parameter instead of written into the SQL text; only
            // users with indicativousuarioativo true pass.
            statement.setBoolean(2, true);

            rs = statement.executeQuery();
            JDBCLogger.logSQL(statement);

            // The list is created only after a first row is found, so callers must check for null
            // before iterating.
            if (rs.next()) {
                list = new ArrayList<Usuario>();
                do {
                    // Para cada usuário encontrado
                    Usuario u = obter(rs.getLong("codusuario"), conn);

                    list.add(u);
                } while (rs.next());
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return list;
    }

    /**
     * Returns every active descendant of codGrupoPai in depth-first pre-order: each child, ordered
     * by name, is followed at once by its own subtree. It uses the caller's connection, and each
     * level of recursion keeps its own statement and result set open until its loop ends. The
     * recursion stops only at a level with no active children, so it relies on the
     * codgrupomanutencao links forming no cycle. codUsuario is passed down unchanged and is not
     * used in any query.
     */
    Collection<Grupo> buscaRecursivaGrupos(Connection conn, Long codUsuario, long codGrupoPai, boolean semModelo) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        Collection<Grupo> colFilhos = new ArrayList<Grupo>();

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            StringBuilder s = new StringBuilder("select g.codgrupo from grupo g where ");
            // With semModelo true, model groups are left out by requiring grupomodelo to be false.
            if (semModelo) {
                s.append(" g.grupomodelo=? and ");
            }
            s.append(" g.ativo=? and ");
            // codGrupoPai is a primitive long, so it is written into the IN list as a number
            // rather than bound as a parameter.
            s.append(" g.codgrupomanutencao in (").append(codGrupoPai).append(")").append(" order by g.nomegrupo");

            ps = conn.prepareStatement(s.toString());

            // The counter keeps placeholder numbers aligned with the optional clause. With
            // semModelo, position 1 gets false for grupomodelo and position 2 gets true for ativo;
            // without it, position 1 gets true for ativo.
            int j = 1;
            if (semModelo) {
                ps.setBoolean(j++, false);
            }
            ps.setBoolean(j++, true);

            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);

            while (rs.next()) {
                long codgrupo = rs.getLong("codgrupo");
                // Each child is loaded in full through PSQLGrupoDAO, one lookup per row.
                Grupo g = grupoDao.obter(codgrupo);

                col.add(g);

                // The subtree is appended right after its parent, so for parent 5 with children A
                // and B, where A has child C, the order is A, C, B.
                colFilhos = buscaRecursivaGrupos(conn, codUsuario, codgrupo, semModelo);

                if (colFilhos != null) {
                    col.addAll(colFilhos);
                }
            }

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        return col;

    }

    /**
     * Returns the codes of the groups directly linked to the user, keeping only active groups and
     * ordering them by group name. Groups reached only through the hierarchy are not included.
     * With no match the result is an empty collection, never null. There is no catch block, so
     * errors propagate without being logged here.
     */
    @Override
    public Collection<Long> getCodGruposVinculados(Long codUsuario) throws Exception {
        Collection<Long> col = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            ps = conn
                    .prepareStatement("select ug.codgrupo from usuariogrupo ug, grupo g where ug.codusuario=? and g.ativo=? and ug.codgrupo = g.codgrupo order by g.nomegrupo");

            ps.setLong(1, codUsuario);
            ps.setBoolean(2, true);
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);
            while (rs.next()) {
                col.add(rs.getLong("codgrupo"));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Same query as getCodGruposVinculados, but each code is turned into a full Grupo through
     * PSQLGrupoDAO, which costs one extra lookup per linked group. The result is an empty
     * collection when the user has no active linked group.
     */
    @Override
    public Collection<Grupo> getGruposVinculados(Long codUsuario) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();
            ps = conn
                    .prepareStatement("select ug.codgrupo from usuariogrupo ug, grupo g where ug.codusuario=? and g.ativo=? and ug.codgrupo = g.codgrupo order by g.nomegrupo");

            ps.setLong(1, codUsuario);
            ps.setBoolean(2, true);
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);
            while (rs.next()) {
                col.add(grupoDao.obter(rs.getLong("codgrupo")));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Passes true, which leaves out model groups (grupomodelo true) from the unlinked groups
     * returned.
     */
    @Override
    public Collection<Grupo> getGruposNaoVinculadosSemModelo(Long codUsuario) throws Exception {
        return getGruposNaoVinculados(codUsuario, true);
    }

    /**
     * Passes false, so model groups are included.
     */
    @Override
    public Collection<Grupo> getGruposNaoVinculados(Long codUsuario) throws Exception {
        return getGruposNaoVinculados(codUsuario, false);
    }

    /**
     * Lists every active group the user is not directly linked to, ordered by name, optionally
     * leaving out model groups. The NOT IN subquery compares against every link of the user,
     * whatever the state of the linked group.
     */
    private Collection<Grupo> getGruposNaoVinculados(Long codUsuario, boolean semModelo) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            StringBuilder s = new StringBuilder("select g.codgrupo from grupo g where ");
            if (semModelo) {
                s.append(" g.grupomodelo=? and ");
            }
            s.append(" g.ativo=? and g.codgrupo not in (select codgrupo from usuariogrupo where codusuario=?)").append(" order by g.nomegrupo");

            ps = conn.prepareStatement(s.toString());

            // Placeholder numbers depend on the optional clause. With semModelo the binding is
            // grupomodelo=false, ativo=true, codusuario; without it, ativo=true, codusuario.
            if (semModelo) {
                ps.setBoolean(1, false);
                ps.setBoolean(2, true);
                ps.setLong(3, codUsuario);
            } else {
                ps.setBoolean(1, true);
                ps.setLong(2, codUsuario);
            }

            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);
            while (rs.next()) {
                long codgrupo = rs.getInt("codgrupo");
                Grupo g = grupoDao.obter(codgrupo);
                col.add(g);
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Links the user to each given group in one transaction and returns the groups skipped because
     * they had reached their user limit. For every group it checks capacity, then checks for an
     * existing link, and only then inserts the link plus a log_usuario_grupo row with acesso true,
     * authored by codAutor. Any exception rolls back every insert made so far for all groups, so
     * the call either applies every eligible link or none.
     */
    @Override
    public Collection<Grupo> vincularUsuarioGrupo(Long[] grupos, Long codUsuario, Long codAutor) throws Exception {
        DAOFactory daoFactory = DAOFactory.getDAOFactory();
        GrupoDAO grupoDAO = daoFactory.getGrupoDAO();
        Collection<Grupo> ignorados = new ArrayList<Grupo>();
        PreparedStatement ps = null;
        PreparedStatement ss = null;
        PreparedStatement ts = null;
        PreparedStatement psVerificacao = null;
        ResultSet rs = null;
        ResultSet rsVerificacao = null;

        Connection conn = null;

        try {
            conn = daoFactory.getConnection();
            // Auto-commit is switched off so that the inserts for all groups, together with their
            // log rows, can be committed or rolled back as one unit.
            conn.setAutoCommit(false);

            // The query is true when the group is full. It compares the group's current link count
            // against maxusuarios, and when maxusuarios is null it falls back to count+1, which
            // can never be reached, so the group has no limit. With maxusuarios 5 and 5 links, 5
            // >= 5 is true and the group is skipped. A group with no links at all gives an empty
            // join, so count is 0 and min is null, 0 >= 1 is false, and the link is made.
            psVerificacao = conn
                    .prepareStatement("SELECT count(1) >= coalesce(min(maxusuarios),count(1)+1) FROM grupo INNER JOIN usuariogrupo ON grupo.codgrupo=usuariogrupo.codgrupo WHERE grupo.codgrupo=?");

            ps = conn.prepareStatement("select count(1) from usuarioGrupo where codgrupo=? and codusuario=?");
            ss = conn.prepareStatement("insert into usuarioGrupo(codgrupo,codusuario) values(?,?)");
            ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) values(?,?,?,?,?)");
            // A null array or a null element fails with a NullPointerException inside the try,
            // which triggers the rollback. A duplicated code is handled normally the first time;
            // the second time the existing-link check finds the new link and only logs that it
            // already exists.
            for (int i = 0; i < grupos.length; i++) {
                Long codGrupo = grupos[i];

                try {
                    psVerificacao.setLong(1, codGrupo);
                    rsVerificacao = psVerificacao.executeQuery();
                    // Capacity counts all current links, including one the user may already have,
                    // so a full group is reported as ignored even when this user is already in it.
                    if (rsVerificacao.next() && rsVerificacao.getBoolean(1)) {
                        ignorados.add(grupoDAO.obter(codGrupo));
                        logger.debug("Vínculo ignorado, grupo já atingiu o limite de usuários!!");
                    } else {
                        ps.setLong(1, codGrupo);
                        ps.setLong(2, codUsuario);
                        rs = ps.executeQuery();
                        JDBCLogger.logSQL(ps);
                        // A count query always returns exactly one row, so the result of next() is
                        // not checked before reading column 1.
                        rs.next();
                        if (rs.getInt(1) == 0) {
                            ss.setLong(1, codGrupo);
                            ss.setLong(2, codUsuario);
                            ss.executeUpdate();
                            JDBCLogger.logSQL(ss);

                            ts.setLong(1, codUsuario);
                            ts.setLong(2, codGrupo);
                            // Each log row gets the JVM clock at the moment of its own insert, not
                            // the database time.
                            ts.setTimestamp(3, new Timestamp(new Date().getTime()));
                            ts.setBoolean(4, true);
                            ts.setLong(5, codAutor);
                            ts.executeUpdate();
                            JDBCLogger.logSQL(ts);

                            logger.debug("Vínculo inserido");
                        } else {
                            logger.debug("Vínculo já existente!!");
                        }
                    }
                } finally {
                    if (rsVerificacao != null) {
                        rsVerificacao.close();
                    }
                }
            }

            // A single commit at the end makes the links of every processed group visible
            // together.
            conn.commit();
        } catch (Exception e) {
            // Undoes every link and log row inserted in this call, including those for groups
            // handled before the failing one.
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if (psVerificacao != null) {
                psVerificacao.close();
            }
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (ss != null) {
                ss.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

        // Empty when no group was full. Groups that were already linked are not reported as
        // ignored.
        return ignorados;
    }

    /**
     * Removes the user's link to each given group in one transaction, writing a log_usuario_grupo
     * row with acesso false for every link actually removed. Codes the user is not linked to are
     * skipped without a log row, and a duplicated code is removed once, because the second count
     * finds no link. Any exception rolls back every deletion and log row made in this call.
     */
    @Override
    public void desvincularUsuarioGrupo(Long[] grupos, Long codUsuario, Long codAutor) throws Exception {
        PreparedStatement ps = null;
        PreparedStatement ss = null;
        PreparedStatement ts = null;
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement("select count(*) as vinculados from usuarioGrupo where codgrupo=? and codusuario=?");
            ss = conn.prepareStatement("delete from usuarioGrupo where codgrupo=? and codusuario=?");
            ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) values(?,?,?,?,?)");

            for (int i = 0; i < grupos.length; i++) {
                Long codGrupo = grupos[i];

                // Parameters are reset before each rebinding so that no value from the previous
                // group can carry over to this one.
                ps.clearParameters();
                ps.setLong(1, codGrupo);
                ps.setLong(2, codUsuario);

                rs = ps.executeQuery();
                JDBCLogger.logSQL(ps);

                rs.next();

                // Counting first ensures a log row is written only when a link really existed;
                // deleting without the count would log removals that never happened.
                if (rs.getInt("vinculados") > 0) {
                    ss.clearParameters();
                    ss.setLong(1, codGrupo);
                    ss.setLong(2, codUsuario);
                    ss.executeUpdate();
                    JDBCLogger.logSQL(ss);

                    ts.clearParameters();
                    ts.setLong(1, codUsuario);
                    ts.setLong(2, codGrupo);
                    ts.setTimestamp(3, new Timestamp(new Date().getTime()));
                    // false in the acesso column marks a revoked link, matching the true written
                    // by vincularUsuarioGrupo when a link is granted.
                    ts.setBoolean(4, false);
                    ts.setLong(5, codAutor);
                    ts.executeUpdate();
                    JDBCLogger.logSQL(ts);

                    logger.debug("Vínculo retirado");
                } else {
                    logger.debug("Vínculo inexistente!!");
                }
            }

            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Inserts a new user and fills in defaults on the caller's object before the insert: creation
     * time now, active, not blocked and zero failed password attempts. Those changes stay on the
     * object even when the insert fails. After the insert is committed, the generated code is
     * looked up by login and stored on the object, and then the change is logged and committed
     * again.
     */
    @Override
    public synchronized void incluir(Usuario usuario, UsuarioAutenticado autor, String interfaceAcesso, Sistema sistema) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);

            usuario.setDataCadastro(new Date());
            usuario.setAtivo(true);
            usuario.setBloqueado(false);
            usuario.setTentativasSenhaErrada(0);

            StringBuilder exp = new StringBuilder("insert into usuario(");
            exp.append("nomeusuario, loginusuario, emailusuario,").append("telefone, identidadeusuario, orgaoexpedidor, cpfusuario,")
                    .append("datacadastrousuario,").append("indicativoUsuarioativo, ").append("indicativobloqueio, senhausuario,")
                    .append("tentativassenhaerrada").append(")values( ?,?,?,?,?,?,?,?,?,?,?,?);");
            sql = conn.prepareStatement(exp.toString());

            sql.setString(1, usuario.getNome());
            sql.setString(2, usuario.getLogin());
            sql.setString(3, usuario.getEmail());
            sql.setString(4, usuario.getTelefone());
            sql.setString(5, usuario.getIdentidade());
            sql.setString(6, usuario.getOrgaoExpedidor());
            sql.setString(7, usuario.getCpf());
            // getDataCadastro was set just above, so it is never null at this point.
            sql.setTimestamp(8, new Timestamp(usuario.getDataCadastro().getTime()));
            sql.setBoolean(9, usuario.isAtivo());
            sql.setBoolean(10, usuario.isBloqueado());
            sql.setString(11, usuario.getSenha());
            sql.setInt(12, usuario.getTentativasSenhaErrada());

            int result = sql.executeUpdate();
            JDBCLogger.logSQL(sql);

            // An INSERT with VALUES normally reports one row, so 0 is treated as a failed insert.
            if (result == 0) {
                conn.rollback();
                throw new FalhaAoCadastrarUsuarioSentinelaException();
            }

            // The row is committed first because getCodUsuarioByLogin opens its own connection to
            // look up the new code.
            conn.commit();

            // The code is found by an exact login match. If more than one user had the same login,
            // the first row returned would be used.
            usuario.setCodUsuario(getCodUsuarioByLogin(usuario.getLogin()));

            // Guardando log em log_usuario
            logUsuario.gravarLogUsuario(usuario, autor.getCodUsuario(), sistema.getCodSistema(), autor.getIpUsuario(), interfaceAcesso,
                    "UsuarioDAO.incluir", conn);

            // This second commit covers whatever the log writer did on this connection.
            conn.commit();
        } finally {
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Overwrites the stored user with the values of the passed object, including password, login
     * and flags, so callers must pass a fully filled object and not only the changed fields. The
     * two date columns are written only when non-null, so null leaves the stored value unchanged
     * instead of clearing it. After the update, a log row built from consultarUsuarioLog is
     * written on the same connection and everything is committed together.
     */
    @Override
    public void alterar(Usuario alterado, UsuarioAutenticado autor, String interfaceAcesso, Sistema sistema) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            conn.setAutoCommit(false);

            StringBuilder query = new StringBuilder("update usuario set ");
            query.append("nomeUsuario=?, emailUsuario=?,").append("telefone=?, identidadeUsuario=?, orgaoexpedidor=?, ").append(
                    "senhausuario=?, cpfusuario=?, loginusuario=?");
            query.append(" ,indicativoUsuarioAtivo=? ");
            query.append(" ,indicativobloqueio=? ");
            query.append(" ,tentativassenhaerrada=? ");
            // Unquoted identifiers are case-folded by PostgreSQL, so this mixed-case name refers
            // to datahorasenhaerrada.
            if (alterado.getDataHoraUltimaSenhaErrada() != null) {
                query.append(" ,dataHOraSenhaErrada  =? ");
            }
            if (alterado.getDataTrocaSenha() != null) {
                query.append(" ,dataTrocaSenha  =? ");
            }

            query.append("where codUsuario=? ");

            sql = conn.prepareStatement(query.toString());
            // The running index keeps positions aligned with the optional date columns. With both
            // dates present, codUsuario lands at position 14; with neither present, it lands at
            // 12.
            int i = 1;

            sql.setString(i++, alterado.getNome());
            sql.setString(i++, alterado.getEmail());
            sql.setString(i++, alterado.getTelefone());
            sql.setString(i++, alterado.getIdentidade());
            sql.setString(i++, alterado.getOrgaoExpedidor());
            sql.setString(i++, alterado.getSenha());
            sql.setString(i++, alterado.getCpf());
            sql.setString(i++, alterado.getLogin());
            sql.setBoolean(i++, alterado.isAtivo());
            sql.setBoolean(i++, alterado.isBloqueado());
            sql.setInt(i++, alterado.getTentativasSenhaErrada());
            if (alterado.getDataHoraUltimaSenhaErrada() != null) {
                sql.setTimestamp(i++, new Timestamp(alterado.getDataHoraUltimaSenhaErrada().getTime()));
            }
            if (alterado.getDataTrocaSenha() != null) {
                sql.setTimestamp(i++, new Timestamp(alterado.getDataTrocaSenha().getTime()));
            }

            sql.setLong(i++, alterado.getCodUsuario());

            int result = sql.executeUpdate();
            JDBCLogger.logSQL(sql);

            // No row matched the code, so the user does not exist. The exception leaves the method
            // without a commit.
            if (result == 0) {
                throw new FalhaAoAlterarUsuarioSentinelaException();
            }

            logger.info("Gravando log de alteração de usuário");
            // consultarUsuarioLog reads the user through obter(Long), which takes a connection of
            // its own from the factory while this update is still uncommitted.
            logUsuario.gravarLogUsuario(consultarUsuarioLog(alterado.getCodUsuario()), autor.getCodUsuario(), sistema.getCodSistema(), autor
                    .getIpUsuario(), interfaceAcesso, "UsuarioDAO.alterar", conn);
            conn.commit();
        } finally {
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Compares logins case-insensitively by upper-casing both sides and using LIKE without adding
     * wildcards. Runs on the caller's connection and leaves it open.
     */
    private boolean existeLoginUsuario(String login, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try {
            sql = conn.prepareStatement("select codusuario from usuario where upper(loginusuario) like upper(?) ");

            sql.setString(1, login);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                return true;
            }

            return false;
        } catch (SQLException e) {
            logger.error("Erro ao verificar existência de usuário com o mesmo login", e);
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
     * Public wrapper around the private overload. The connection is taken before the try, so a
     * failure to obtain it is thrown without being logged here.
     */
    @Override
    public boolean existeCpfUsuario(String cpf) throws Exception {
        Connection conn = DAOFactory.getDAOFactory().getConnection();
        boolean resultado = false;
        try {
            resultado = existeCpfUsuario(cpf, conn);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return resultado;
    }

    /**
     * Same shape as existeCpfUsuario: takes a connection before the try, delegates to the private
     * overload and closes the connection.
     */
    @Override
    public boolean existeLoginUsuario(String login) throws Exception {
        Connection conn = DAOFactory.getDAOFactory().getConnection();
        boolean resultado = false;
        try {
            resultado = existeLoginUsuario(login, conn);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return resultado;
    }

    /**
     * Exact, case-sensitive equality on the CPF column, unlike the login check, which ignores
     * case.
     */
    private boolean existeCpfUsuario(String cpf, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;

        try {
            sql = conn.prepareStatement("select codusuario from usuario where cpfusuario = ? ");

            sql.setString(1, cpf);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                return true;
            }

            return false;
        } catch (SQLException e) {
            logger.error("Erro ao verificar existência de usuário com o mesmo CPF", e);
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

    /*
     * POJO passado deve estar populado com os respectivos valores que devem ser setados
     */
    @Override
    public void excluir(Usuario usuario, UsuarioAutenticado autor, String interfaceAcesso, Sistema sistema) throws Exception {
        // Soft-deletes the user. It clears the active flag, records a revoked-access log row for
        // every current group link, deletes all links and writes the user log, all in one
        // transaction. The order matters: the INSERT ... SELECT reads usuariogrupo, so it must run
        // before the delete removes those rows. An unknown code updates nothing, and the failure
        // shows up later when consultarUsuarioLog finds no row, which also leads to the rollback.
        PreparedStatement sql = null;
        Connection conn = null;

        // Marks the caller's object inactive before any database call; the flag stays false even
        // if the transaction is rolled back.
        usuario.setAtivo(false);
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            conn.setAutoCommit(false);

            sql = conn.prepareStatement("update usuario set indicativousuarioativo=? where codusuario = ?");
            sql.setBoolean(1, false);
            sql.setLong(2, usuario.getCodUsuario());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);

            // One statement writes one log row per existing link, using the same timestamp and
            // author for all of them. A user with no links gets no rows.
            sql = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) "
                    + "select codusuario, codgrupo,?,?,? from usuariogrupo where codusuario = ?");
            sql.setTimestamp(1, new Timestamp(new Date().getTime()));
            sql.setBoolean(2, false);
            sql.setLong(3, autor.getCodUsuario());
            sql.setLong(4, usuario.getCodUsuario());

            sql.executeUpdate();
            JDBCLogger.logSQL(sql);

            // Deletando todos os acessos
            sql = conn.prepareStatement("delete from usuarioGrupo where codusuario=?");
            sql.setLong(1, usuario.getCodUsuario());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);

            // The snapshot passed to the log is read through obter(Long) on a separate factory
            // connection while this transaction is still open.
            logUsuario.gravarLogUsuario(consultarUsuarioLog(usuario.getCodUsuario()), autor.getCodUsuario(), sistema.getCodSistema(), autor
                    .getIpUsuario(), interfaceAcesso, "UsuarioDAO.excluir", conn);

            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Returns only active users ordered by name, with just the code and name filled in; every
     * other field of each Usuario keeps its default value.
     */
    @Override
    public Collection<Usuario> listar() throws Exception {
        Collection<Usuario> c = new ArrayList<Usuario>();
        ResultSet rs = null;

        PreparedStatement sql = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            sql = conn
                    .prepareStatement("select codUsuario, nomeUsuario from usuario where indicativousuarioativo = ? order by nomeUsuario");

            sql.setBoolean(1, true);

            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            while (rs.next()) {
                Usuario u = new Usuario();
                u.setCodUsuario(rs.getLong("codUsuario"));
                u.setNome(rs.getString("nomeUsuario"));
                c.add(u);
            }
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
        return c;
    }

    /**
     * Same search with inactive users hidden.
     */
    @Override
    public Collection<Usuario> pesquisarPaginado(Integer numPagina, String nome, String email, String cpf, String login) throws Exception {
        return this.pesquisarPaginado(numPagina, nome, email, cpf, login, false);
    }

    /**
     * Searches one page of users, filtering by name, email, CPF and login. A filter is used only
     * when the value is not blank, so whitespace-only input is ignored. The SQL is built in one
     * pass and the parameters are bound in a second pass, and both passes must handle the filters
     * in the same order: nome, email, cpf, login, then limit and offset. Each matching code is
     * loaded in full by obter on the same connection.
     */
    @Override
    public Collection<Usuario> pesquisarPaginado(Integer numPagina, String nome, String email, String cpf, String login, boolean exibirInativos)
            throws Exception {
        PreparedStatement sql = null;
        Collection<Usuario> col = new ArrayList<Usuario>();
        ResultSet rs = null;
        Connection conn = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;

            // Montando a consulta
            StringBuilder sb = new StringBuilder("select codusuario from usuario ");
            StringBuilder parametro = null;
            // filtros counts the clauses already written so that the later ones are joined with "
            // and "; it is reset to 0 before binding and then reused as the placeholder index.
            int filtros = 0;

            if (StringUtils.isNotBlank(nome) || StringUtils.isNotBlank(email) || StringUtils.isNotBlank(cpf) || StringUtils.isNotBlank(login)) {
                sb.append(" where ");
                if (StringUtils.isNotBlank(nome)) {
                    // to_ascii is applied to both the column and the pattern, and ilike ignores
                    // case.
                    sb.append(" to_ascii(nomeusuario) ilike to_ascii(?) ");
                    filtros++;
                }

                if (StringUtils.isNotBlank(email)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" emailusuario ilike ? ");
                    filtros++;
                }

                if (StringUtils.isNotBlank(cpf)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" cpfusuario=? ");
                    filtros++;
                }

                if (StringUtils.isNotBlank(login)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" loginusuario ilike ? ");
                    filtros++;
                }
            }

            // When no filter was added, the active-only condition has to open the WHERE clause
            // itself; otherwise it is joined with and.
            if (!exibirInativos) {
                if (filtros > 0) {
                    sb.append(" and ");
                } else {
                    sb.append(" where ");
                }
                sb.append(" indicativousuarioativo = true ");
            }
            sb.append(" order by nomeusuario limit ? offset ?");

            sql = conn.prepareStatement(sb.toString());

            filtros = 0;
            if (StringUtils.isNotBlank(nome)) {
                filtros++;
                // Spaces become wildcards and the term is wrapped in percent signs, so "ana souza"
                // becomes "%ana%souza%" and matches any name containing those words in that order.
                nome = nome.replace(' ', '%');
                parametro = new StringBuilder(nome);
                parametro.insert(0, '%');
                parametro.append('%');
                sql.setString(filtros, parametro.toString());
            }

            if (StringUtils.isNotBlank(email)) {
                filtros++;
                // Email is matched as a prefix only: "ana" becomes "ana%".
                parametro = new StringBuilder(email);
                parametro.append('%');
                sql.setString(filtros, parametro.toString());
            }

            if (StringUtils.isNotBlank(cpf)) {
                filtros++;
                parametro = new StringBuilder(cpf);
                sql.setString(filtros, parametro.toString());
            }

            if (StringUtils.isNotBlank(login)) {
                filtros++;
                // Login is matched anywhere in the value: "jo" becomes "%jo%", without turning
                // spaces into wildcards.
                parametro = new StringBuilder(login);
                parametro.insert(0, '%');
                parametro.append('%');
                sql.setString(filtros, parametro.toString());
            }

            filtros++;
            sql.setInt(filtros, numFetch);

            filtros++;

            // Pages start at 1. With numPagina 3 and a grid size of 10 the offset is 20. Page 0
            // would give a negative offset, which PostgreSQL rejects, and a null page fails on
            // unboxing.
            sql.setInt(filtros, (numPagina - 1) * numFetch);

            JDBCLogger.logSQL(sql);

            rs = sql.executeQuery();
            while (rs.next()) {
                long cod = rs.getInt("codusuario");
                Usuario user = obter(cod, conn);
                col.add(user);
            }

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
        return col;
    }

    /**
     * Same paged search, limited to users linked to any group in the hierarchy below the author's
     * directly linked groups, including those groups themselves. Model groups are left out. When
     * the author has no linked group, or the hierarchy comes back empty, an empty collection is
     * returned before any user query runs. The group codes are written into the SQL as a literal
     * IN list. Only the filter strings are bound as parameters, in the order they are added to
     * valores.
     */
    @Override
    public Collection<Usuario> pesquisarPaginado(Integer numPagina, String nome, String email, String cpf, String login, boolean exibirInativos,
            long codAutor) throws Exception {
        PreparedStatement sql = null;
        Collection<Usuario> col = new ArrayList<Usuario>();
        StringBuilder resto = new StringBuilder("");
        ResultSet rs = null;
        Connection conn = null;

        try {

            conn = DAOFactory.getDAOFactory().getConnection();
            // This call opens its own factory connection, separate from conn, which is still held.
            Collection<Grupo> gruposVinculados = this.getGruposVinculados(codAutor);
            int sizeGV = CollectionUtils.size(gruposVinculados);

            if (sizeGV > 0) {
                // verificar recursiviamente em cada grupo do array e varrer seus grupos em baixo deles
                Object[] grp = gruposVinculados.toArray();
                Long[] grpVinculados = new Long[sizeGV];

                StringBuilder vinculados = new StringBuilder("(");
                // Element 0 is filled before the loop, which starts at 1, so the commas fall
                // between codes. This is safe only because sizeGV is known to be positive here.
                grpVinculados[0] = ((Grupo) grp[0]).getCodigo();
                vinculados.append(" ").append(grpVinculados[0]);
                for (int i = 1; i < sizeGV; i++) {
                    vinculados.append(",");
                    grpVinculados[i] = ((Grupo) grp[i]).getCodigo();
                    vinculados.append(" ").append(grpVinculados[i]);
                }
                vinculados.append(")");

                // Recupera todos os grupos em baixo dos que o usuário está privilegiado.
                Collection<Grupo> gruposHierarquicos = this.getHierarquiaGruposUsuario(codAutor, grpVinculados, true);
                grp = gruposHierarquicos.toArray();
                int sizeGH = CollectionUtils.size(gruposHierarquicos);

                if (sizeGH > 0) {
                    resto.append(" (");
                    grp = gruposHierarquicos.toArray();
                    // Produces text such as " ( 4 , 9 , 12 )", which is appended directly after
                    // "in".
                    resto.append(" ").append(((Grupo) grp[0]).getCodigo()).append(" ");
                    for (int i = 1; i < grp.length; i++) {
                        resto.append(", ").append(((Grupo) grp[i]).getCodigo()).append(" ");
                    }
                    resto.append(")");
                }
            }

            // An empty resto means no group to search in. Returning here still runs the finally
            // block, so the connection is closed.
            if (resto.length() == 0) {
                return col;
            }

            int numFetch = Constants.QUANTIDADE_REGISTROS_GRID;

            // Montando a consulta
            StringBuffer sb = new StringBuffer(
                    "select distinct usuario.codusuario, usuario.nomeusuario from usuario join usuariogrupo on usuariogrupo.codusuario = usuario.codusuario where usuariogrupo.codgrupo in ");
            sb.append(resto.toString());
            List<String> valores = new ArrayList<String>();

            if (!StringUtils.isNotEmpty(nome) && !StringUtils.isNotEmpty(email) && !StringUtils.isNotEmpty(cpf) && !StringUtils.isNotEmpty(login)) {
                if (!exibirInativos) {
                    sb.append(" and indicativousuarioativo = true ");
                }
            } else {
                sb.append(" and ");
                int filtros = 0;
                if (StringUtils.isNotEmpty(nome)) {
                    nome = nome.replace(' ', '%');
                    sb.append(" to_ascii(nomeusuario) ilike to_ascii(?) ");
                    // A backslash is LIKE's default escape character in PostgreSQL, so it is
                    // doubled to match literally. Spaces become wildcards, so "a b" becomes
                    // "%a%b%".
                    valores.add("%" + nome.replace("\\", "\\\\") + "%");
                    filtros++;
                }

                if (StringUtils.isNotEmpty(email)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" emailusuario ilike ? ");
                    // Unlike the unrestricted overload, email is matched anywhere in the value
                    // here, not only as a prefix.
                    valores.add("%" + email.replace("\\", "\\\\") + "%");

                    filtros++;
                }

                if (StringUtils.isNotEmpty(cpf)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" cpfusuario=? ");
                    valores.add(cpf);

                    filtros++;
                }

                if (StringUtils.isNotEmpty(login)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }

                    login = login.replace(' ', '%');
                    sb.append(" loginusuario ilike ? ");
                    valores.add("%" + login.replace("\\", "\\\\") + "%");

                    filtros++;
                }

                if (!exibirInativos) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" indicativousuarioativo = true ");
                }
            }
            // Sorting by code after name keeps users with the same name in a fixed order, so rows
            // do not move between pages. The page size and offset are written into the SQL as
            // integers rather than bound.
            sb.append(" order by usuario.nomeusuario, usuario.codusuario").append(" limit ").append(numFetch).append(" offset ").append(
                    (numPagina - 1) * numFetch);

            sql = conn.prepareStatement(sb.toString());
            for (int i = 0; i < valores.size(); i++) {
                sql.setString(i + 1, valores.get(i));
            }
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()) {
                long cod = rs.getInt("codusuario");
                Usuario user = obter(cod, conn);
                col.add(user);
            }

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
        return col;
    }

    /**
     * Counts users with the same filters, hiding inactive ones.
     */
    @Override
    public Long contarPesquisa(String nome, String email, String cpf, String login) throws Exception {
        return this.contarPesquisa(nome, email, cpf, login, false);
    }

    /**
     * Counts the users matching the filters, using the same clause building and backslash escaping
     * as the author-restricted page query, but over all users with no group restriction. Filters
     * count as present when not empty, so a whitespace-only value still filters. Email is matched
     * anywhere in the value here, while pesquisarPaginado without an author matches it only as a
     * prefix, so the two can disagree for an email filter. Returns 0 when the count query yields
     * no row.
     */
    @Override
    public Long contarPesquisa(String nome, String email, String cpf, String login, boolean exibirInativos) throws Exception {
        long res = 0L;
        PreparedStatement sql = null;
        ResultSet rs = null;
        Connection conn = null;
        try {

            conn = DAOFactory.getDAOFactory().getConnection();

            // Montando a consulta
            StringBuffer sb = new StringBuffer();
            sb.append("select count(*) from usuario ");
            List<String> valores = new ArrayList<String>();
            // With no filter, only the active-only condition can appear. With exibirInativos true,
            // the statement has no WHERE clause at all.
            if (!StringUtils.isNotEmpty(nome) && !StringUtils.isNotEmpty(email) && !StringUtils.isNotEmpty(cpf) && !StringUtils.isNotEmpty(login)) {
                if (!exibirInativos) {
                    sb.append(" where indicativousuarioativo = true ");
                }
            } else {
                sb.append(" where ");
                int filtros = 0;
                if (StringUtils.isNotEmpty(nome)) {
                    nome = nome.replace(' ', '%');
                    sb.append(" to_ascii(nomeusuario) ilike to_ascii(?) ");
                    valores.add("%" + nome.replace("\\", "\\\\") + "%");
                    filtros++;
                }

                if (StringUtils.isNotEmpty(email)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" emailusuario ilike ? ");
                    valores.add("%" + email.replace("\\", "\\\\") + "%");

                    filtros++;
                }

                if (StringUtils.isNotEmpty(cpf)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" cpfusuario=? ");
                    valores.add(cpf);

                    filtros++;
                }

                if (StringUtils.isNotEmpty(login)) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }

                    login = login.replace(' ', '%');
                    sb.append(" loginusuario ilike ? ");
                    valores.add("%" + login.replace("\\", "\\\\") + "%");

                    filtros++;
                }

                if (!exibirInativos) {
                    if (filtros > 0) {
                        sb.append(" and ");
                    }
                    sb.append(" indicativousuarioativo = true ");
                }
            }

            sql = conn.prepareStatement(sb.toString());
            // Values were added in the same order as their placeholders, so position i+1 takes
            // element i.
            for (int i = 0; i < valores.size(); i++) {
                sql.setString(i + 1, valores.get(i));
            }

            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            if (rs.next()) {
                res = rs.getLong(1);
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

        return res;
    }

    /**
     * Returns the selected user's active direct groups, keeping only those inside the hierarchy
     * rooted at the given groups (the groups the logged-in user maintains), including those root
     * groups. Groups outside that hierarchy are removed with subtract and removeAll, both of which
     * rely on Grupo equality. codUsuarioLogado is passed on to the hierarchy method, whose queries
     * do not use it.
     */
    @Override
    public Collection<Grupo> getGruposVinculadosManutencao(Long codUsuarioSelecionado, Long codUsuarioLogado, Long[] grupos) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        Collection<Grupo> colArvore = new ArrayList<Grupo>();
        Collection<Grupo> colRemover = new ArrayList<Grupo>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            StringBuilder s = new StringBuilder(
                    "select ug.codgrupo from usuariogrupo ug,grupo g where g.codgrupo = ug.codgrupo and ug.codusuario=? and g.ativo=? ").append(
                    " order by g.nomegrupo");

            ps = conn.prepareStatement(s.toString());

            ps.setLong(1, codUsuarioSelecionado);
            ps.setBoolean(2, true);
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);
            while (rs.next()) {
                long codgrupo = rs.getLong("codgrupo");
                Grupo g = grupoDao.obter(codgrupo);
                col.add(g);
            }

            // Recupera os grupos que o usuario logado gerencia
            colArvore = this.getHierarquiaGruposUsuario(codUsuarioLogado, grupos, true);

            if (col != null && colArvore != null) {
                // Retira os grupos selecionados que ele n gerencia
                colRemover = CollectionUtils.subtract(col, colArvore);
            }

            col.removeAll(colRemover);

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;

    }

    /**
     * Same lookup with model groups left out; only the debug message differs from the other
     * wrapper.
     */
    @Override
    public Collection<Grupo> getGruposNaoVinculadosManutencaoSemModelo(Long codUsuarioSelecionado, Long codUsuarioLogado, Long[] grupos)
            throws Exception {
        logger.debug("SEM MODELO");
        return getGruposNaoVinculadosManutencao(codUsuarioSelecionado, codUsuarioLogado, grupos, true);
    }

    /**
     * Same lookup with model groups included.
     */
    @Override
    public Collection<Grupo> getGruposNaoVinculadosManutencao(Long codUsuarioSelecionado, Long codUsuarioLogado, Long[] grupos) throws Exception {
        logger.debug("COM MODELO");
        return getGruposNaoVinculadosManutencao(codUsuarioSelecionado, codUsuarioLogado, grupos, false);
    }

    /**
     * Takes the filtered hierarchy under the given groups and removes the groups already linked,
     * again relying on Grupo equality. The argument colGruposVinculados must not be null, since
     * removeAll is called on it.
     */
    @Override
    public Collection<Grupo> getGruposNaoVinculadosManutencao(Long codUsuario, Long[] grupos, Collection<Grupo> colGruposVinculados,
            boolean semModelo, HashMap<Dominios.ParamConsultaEnum, Collection<String>> param) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        col = this.getHierarquiaGruposUsuarioComPesquisa(codUsuario, grupos, semModelo, param);
        col.removeAll(colGruposVinculados);

        return col;
    }

    /**
     * Builds the list of groups that can still be linked to the selected user. It starts with
     * grupos[0] as the root, added whatever its state, then each active group maintained by one of
     * the given groups, not linked to the selected user and not maintaining itself. Each such
     * group is followed by its whole active subtree from buscaRecursivaGrupos. The subtree search
     * does not apply the not-linked condition, so descendants already linked to the selected user
     * are still included.
     */
    private Collection<Grupo> getGruposNaoVinculadosManutencao(Long codUsuarioSelecionado, Long codUsuarioLogado, Long[] grupos, boolean semModelo)
            throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        Collection<Grupo> col = new ArrayList<Grupo>();
        Collection<Grupo> colFilhos = new ArrayList<Grupo>();
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            // Montar a query para retornar o conjunto de grupos q nao estao vinculados ao selecionado, ao manutentor
            StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', Boolean.TRUE);

            StringBuilder s = new StringBuilder("select g.codgrupo from grupo g where ");
            if (semModelo) {
                s.append(" g.grupomodelo=? and ");
            }
            s.append(" g.ativo=? and g.codgrupo not in (select codgrupo from usuariogrupo where codusuario=?)").append(" and g.codgrupomanutencao in (")
                    .append(strGrupos.toString()).append(")").append(" and g.codgrupo<>codgrupomanutencao").append(" order by g.nomegrupo");

            ps = conn.prepareStatement(s.toString());

            // The counter aligns positions with the optional grupomodelo clause: the ativo flag is
            // at 1 or 2, and the user code comes right after it.
            int j = 1;
            if (semModelo) {
                ps.setBoolean(j++, false);
            }
            ps.setBoolean(j++, true);
            ps.setLong(j++, codUsuarioSelecionado);

            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);

            // The root is loaded after the query runs but added before any child, so it is always
            // the first element of the result.
            Grupo g = grupoDao.obter(grupos[0]);

            // Add no início da coleção o grupo que esta sendo gerenciado para que esse possa ser retornado como raiz
            col.add(g);

            while (rs.next()) {
                long codgrupo = rs.getLong("codgrupo");
                g = grupoDao.obter(codgrupo);

                col.add(g);

                // codUsuarioLogado is passed to the recursion, which does not use it in its
                // queries.
                colFilhos = buscaRecursivaGrupos(conn, codUsuarioLogado, codgrupo, semModelo);

                if (colFilhos != null) {
                    col.addAll(colFilhos);
                }
            }

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Returns, in one SQL statement, every active group at any depth below the given groups, plus
     * the given groups themselves, optionally leaving out model groups. A first loop finds how
     * many levels exist by nesting IN subqueries until a count comes back as zero. A UNION of one
     * query per level is then built, and the given groups are added at the end. Optional name
     * terms wrap the whole query in an outer WHERE. codUsuario is not used in any query.
     */
    @Override
    @Deprecated
    public Collection<Grupo> getHierarquiaGruposUsuarioComPesquisa(Long codUsuario, Long[] grupos, boolean semModelo,
            HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosConsulta) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        Collection<Grupo> col = new ArrayList<Grupo>();

        // Campos dos grupos
        final String camposDaPOJO = "codGrupo, NomeGrupo, DescrGrupo, CodGrupoManutencao," + "infoprivilegiadas, grupomodelo, grupoadm, ativo";

        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            StringBuilder strGrupos = SentinelaUtil.arrayToString(grupos, ',', Boolean.TRUE);

            // Consulta por níveis da hierarquia de grupos
            int profundidade = 0;

            StringBuilder queryPrincipal = new StringBuilder();
            // The template selects the first level: active groups maintained by one of the given
            // groups, not counting a group that maintains itself. The placeholder in braces is
            // later replaced by the column list.
            queryPrincipal.append("SELECT {CAMPO_DO_GRUPO} FROM grupo WHERE ");
            if (semModelo) {
                queryPrincipal.append(" NOT grupomodelo AND ");
            }
            queryPrincipal.append(" ativo AND codgrupomanutencao IN (").append(strGrupos.toString()).append(") AND codgrupo<>codgrupomanutencao ");

            // Verifica a quantidade maxima de niveis em baixo dos grupos do usuario
            boolean temMaisNivel = true;
            // At depth k, the count query wraps the first-level query in k more IN levels, so it
            // counts groups at level k+1. Example: 10 maintains 20, and 20 maintains 30. At k=1 it
            // counts level 2 ({30}), which is 1, so the loop goes on. At k=2 it counts level 3,
            // which is 0, so it stops with depth 2. The loop relies on the links forming no cycle,
            // or it would not end.
            while (temMaisNivel) {
                profundidade++;

                StringBuilder queryCount = new StringBuilder();
                for (int i = 0; i < profundidade; i++) {
                    if (i == 0) {
                        queryCount.append("SELECT cast(count(1) as int) ");
                    } else {
                        queryCount.append("SELECT codgrupo ");
                    }
                    queryCount.append("FROM grupo WHERE");
                    if (semModelo) {
                        queryCount.append(" NOT grupomodelo AND ");
                    }
                    queryCount.append(" ativo AND codgrupomanutencao IN (");
                }

                queryCount.append(queryPrincipal.toString().replaceAll("\\{CAMPO_DO_GRUPO\\}", "codgrupo"));
                for (int i = 0; i < profundidade; i++) {
                    queryCount.append(")");
                }

                try {
                    ps = conn.prepareStatement(queryCount.toString());
                    rs = ps.executeQuery();
                    rs.next();
                    // A count always returns one row, so next() is not checked before reading it.
                    temMaisNivel = rs.getInt(1) > 0;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (ps != null) {
                        ps.close();
                    }
                }
            }

            // Query Completa
            StringBuilder queryCompleta = new StringBuilder();
            // Branch i selects the groups at level i+1. Its outer layer selects the full columns,
            // and any inner layers select only codgrupo for the IN lists. With depth 2 this gives
            // levels 1 and 2; in the example above that is {20} and {30}.
            for (int i = 0; i < profundidade; i++) {
                if (i == 0) {
                    queryCompleta.append("(");
                } else {
                    queryCompleta.append(" UNION (");
                }
                for (int j = 0; j < i; j++) {
                    if (j == 0) {
                        queryCompleta.append("SELECT ").append("codGrupo, NomeGrupo, DescrGrupo, CodGrupoManutencao,"
                                + "infoprivilegiadas, grupomodelo, grupoadm, ativo").append(" ");
                    } else {
                        queryCompleta.append("SELECT codgrupo ");
                    }
                    queryCompleta.append("FROM grupo WHERE");
                    if (semModelo) {
                        queryCompleta.append(" NOT grupomodelo AND ");
                    }
                    queryCompleta.append(" ativo AND codgrupomanutencao IN (");
                }

                // With no inner layers, the template itself must return the full columns, so the
                // braces are replaced with the column list instead of codgrupo.
                if (i == 0) {
                    queryCompleta.append(queryPrincipal.toString().replaceAll("\\{CAMPO_DO_GRUPO\\}",
                            "codGrupo, NomeGrupo, DescrGrupo, CodGrupoManutencao,"
                            + "infoprivilegiadas, grupomodelo, grupoadm, ativo"));
                } else {
                    queryCompleta.append(queryPrincipal.toString().replaceAll("\\{CAMPO_DO_GRUPO\\}", "codgrupo"));
                }

                for (int j = 0; j < i; j++) {
                    queryCompleta.append(")");
                }
                queryCompleta.append(" ORDER BY nomegrupo) ");
            }
            // Adds the starting groups, subject to the same active and model filters. With UNION,
            // a group reached by two paths appears only once.
            if (queryCompleta.length() > 0) {
                queryCompleta.append(" UNION ( SELECT ").append("codGrupo, NomeGrupo, DescrGrupo, CodGrupoManutencao,"
                        + "infoprivilegiadas, grupomodelo, grupoadm, ativo").append(" FROM grupo WHERE ");
                if (semModelo) {
                    queryCompleta.append(" NOT grupomodelo AND ");
                }
                queryCompleta.append(" ativo AND codgrupo IN (").append(strGrupos.toString()).append(") ORDER BY nomegrupo)");
            }

            List<String> valoresConsulta = new ArrayList<String>();
            // Se estão sendo passados parâmetros da consulta na query
            if (parametrosConsulta != null && !parametrosConsulta.isEmpty()) {
                // Filtra o nome do grupo pelos termos informados
                Set<Dominios.ParamConsultaEnum> listaKeys = parametrosConsulta.keySet();
                for (Dominios.ParamConsultaEnum param : listaKeys) {
                    Collection<String> listaParam = parametrosConsulta.get(param);
                    if (!listaParam.isEmpty()) {
                        StringBuilder sbParam = new StringBuilder();
                        switch (param) {
                            case NOME_ENTRE_ASPAS:
                                for (String str : listaParam) {
                                    if (sbParam.length() > 0) {
                                        sbParam.append(" AND ");
                                    }
                                    // The name is upper-cased but the pattern is not, so terms
                                    // need to be upper case to match letters. The backslash is
                                    // doubled so that it matches literally.
                                    sbParam.append(" (UPPER(to_ascii(nomegrupo)) LIKE to_ascii(?) ) ");
                                    valoresConsulta.add("%" + str.replace("\\", "\\\\") + "%");
                                }
                                break;
                            // Handled the same way as NOME_ENTRE_ASPAS; both produce identical
                            // conditions.
                            case NOME:
                                // Combina os termos com AND
                                for (String str : listaParam) {
                                    if (sbParam.length() > 0) {
                                        sbParam.append(" AND ");
                                    }
                                    sbParam.append(" (UPPER(to_ascii(nomegrupo)) LIKE to_ascii(?) ) ");
                                    valoresConsulta.add("%" + str.replace("\\", "\\\\") + "%");
                                }
                                break;
                        }

                        if (sbParam.length() > 0) {
                            StringBuilder queryNova = new StringBuilder(" SELECT * FROM (");
                            queryNova.append(queryCompleta);
                            queryNova.append(") AS TB WHERE ").append(sbParam);
                            queryCompleta = queryNova;
                            logger.debug("CONSULTA***" + sbParam.toString());
                        }
                    }
                }
            }

            ps = conn.prepareStatement(queryCompleta.toString());
            for (int i = 0; i < valoresConsulta.size(); i++) {
                ps.setString(i + 1, valoresConsulta.get(i));
            }
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);

            while (rs.next()) {
                // Columns are read by position, so the order of the select list must stay
                // codGrupo, name, description, maintainer, privileged, model, admin, active. The
                // maintainer is set as a Grupo holding only its code.
                Grupo g = new Grupo(rs.getLong(1), rs.getString(2));
                g.setDescricao(rs.getString(3));
                g.setGrupoManutencao(new Grupo(rs.getLong(4)));
                g.setInformacoesPrivilegiadas(rs.getBoolean(5));
                g.setGrupoModelo(rs.getBoolean(6));
                g.setAdministrador(rs.getBoolean(7));
                g.setAtivo(rs.getBoolean(8));
                col.add(g);
            }

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Same hierarchy with no name filter.
     */
    @Override
    @Deprecated
    public Collection<Grupo> getHierarquiaGruposUsuario(Long codUsuario, Long[] grupos, boolean semModelo) throws Exception {
        return getHierarquiaGruposUsuarioComPesquisa(codUsuario, grupos, semModelo, null);
    }

    /**
     * Searches groups by name or description, starting from the groups the user is linked to and
     * not from the grupos argument. The entries of grupos are loaded first and added when they
     * match a filter, or added unconditionally when both filters are given. Next come the active
     * groups directly maintained by the user's groups that match every given filter, each followed
     * by its matching subtree. A child that fails the filters is not descended into, so its
     * matching descendants are not found.
     */
    @Override
    public Collection<Grupo> getHierarquiaGruposUsuarioPesquisa(Long codUsuario, Long[] grupos, boolean semModelo, String nome, String descricao,
            boolean grupoADM) throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        Collection<Grupo> col = new ArrayList<Grupo>();
        Collection<Grupo> colFilhos = new ArrayList<Grupo>();
        Long[] gruposUsuario = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            // Códigos dos grupos vinculados ao usuário
            gruposUsuario = grupoDao.listarArrayCodGrupoByUsuario(codUsuario);

            StringBuilder strGrupos = SentinelaUtil.arrayToString(gruposUsuario, ',', Boolean.TRUE);

            // Monta a primeira query para recuperar os grupos mantidos pelos grupos do usuário
            StringBuilder sb = new StringBuilder("select g.codgrupo ");
            sb.append("from grupo g where g.ativo=? ").append("and g.codgrupo <> codgrupomanutencao ");
            if (semModelo) {
                sb.append(" and g.grupomodelo=? ");
            }

            if (grupoADM) {
                sb.append(" and g.grupoadm=? ");
            }

            // When the user has no linked groups, strGrupos may be null or empty and no maintained
            // group is returned by this query.
            if (strGrupos != null && strGrupos.length() > 0) {
                appendTo(sb, " and g.codgrupomanutencao in (", strGrupos.toString(), ") ");
            } else {
                sb.append(" and false ");
            }

            if (StringUtils.isNotEmpty(nome)) {
                sb.append(" and nomegrupo ILIKE ? ");
            }

            if (StringUtils.isNotEmpty(descricao)) {
                sb.append(" and descrgrupo ILIKE ? ");
            }

            sb.append("order by g.nomegrupo");

            ps = conn.prepareStatement(sb.toString());

            // Binding order follows the SQL text: ativo, then the optional grupomodelo, grupoadm,
            // nome and descricao.
            int j = 1;
            ps.setBoolean(j++, true);
            if (semModelo) {
                ps.setBoolean(j++, false);
            }
            if (grupoADM) {
                // This branch runs only when grupoADM is true, so only admin groups pass.
                ps.setBoolean(j++, grupoADM);
            }

            if (StringUtils.isNotEmpty(nome)) {
                ps.setString(j++, "%" + nome + "%");
            }

            if (StringUtils.isNotEmpty(descricao)) {
                // This is the last possible placeholder, so the index is not advanced.
                ps.setString(j, "%" + descricao + "%");
            }

            JDBCLogger.logSQL(ps);
            rs = ps.executeQuery();

            Grupo g = new Grupo();
            // Percorre a coleção de grupos para procurar algum grupo (POJO) que contem o texto nome ou descrição
            // passados como parâmetros
            for (int x = 0; x < grupos.length; x++) {
                g = grupoDao.obter(grupos[x]);
                if (StringUtils.isNotEmpty(nome) && StringUtils.isNotEmpty(descricao)) {
                    col.add(g);
                } else {
                    if (StringUtils.isNotEmpty(nome) && StringUtils.containsIgnoreCase(g.getNome(), nome)
                            || StringUtils.isNotEmpty(descricao) && StringUtils.containsIgnoreCase(g.getDescricao(), descricao)) {
                        col.add(g);
                    }
                }
            }

            while (rs.next()) {
                // Add na coleção os grupos diretos
                long codgrupo = rs.getLong("codgrupo");
                g = grupoDao.obter(codgrupo);
                col.add(g);

                // The descendants get the same model, admin, name and description filters as the
                // direct level.
                colFilhos = buscaRecursivaGruposPesquisa(conn, codUsuario, codgrupo, semModelo, nome, descricao, grupoADM);

                if (colFilhos != null) {
                    col.addAll(colFilhos);
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Appends the opening text, the value and the closing text only when the value is non-empty;
     * otherwise the builder is left unchanged.
     */
    private void appendTo(StringBuilder sb, String sqlInicial, String atributo, String sqlFinal) {
        if (atributo == null || atributo.length() == 0) {
            return;
        }
        sb.append(sqlInicial);
        sb.append(atributo);
        sb.append(sqlFinal);
    }

    /**
     * Recursive step of getHierarquiaGruposUsuarioPesquisa. It returns the active children of
     * codGrupoPai that pass the model, admin and text filters, each followed by its own matching
     * subtree, using the caller's connection. A null list is never returned; at a level with no
     * matching children the result is an empty collection.
     */
    private Collection<Grupo> buscaRecursivaGruposPesquisa(Connection conn, Long codUsuario, long codGrupoPai, boolean semModelo, String nome,
            String descricao, boolean grupoADM) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        Collection<Grupo> colFilhos = new ArrayList<Grupo>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();

            StringBuilder sb = new StringBuilder("select g.codgrupo from grupo g where ");
            if (semModelo) {
                sb.append(" g.grupomodelo=? and ");
            }

            sb.append(" g.ativo=? and ");

            if (grupoADM) {
                sb.append(" g.grupoadm=? and ");
            }

            // The conditions are written in the order description, then name. With only nome given
            // the SQL ends "in (7)  and  upper(nomegrupo) LIKE UPPER(?)"; with both given, the
            // description and name conditions are joined by and.
            sb.append(" g.codgrupomanutencao in (").append(codGrupoPai).append(") ")
                    .append(!StringUtils.isNotEmpty(nome) && !StringUtils.isNotEmpty(descricao) ? "" : " and ")
                    .append(StringUtils.isNotEmpty(descricao) ? " upper(descrgrupo) LIKE UPPER(?) " : "")
                    .append(StringUtils.isNotEmpty(nome) && StringUtils.isNotEmpty(descricao) ? " and " : "")
                    .append(StringUtils.isNotEmpty(nome) ? " upper(nomegrupo) LIKE UPPER(?) " : "")
                    .append(" order by g.nomegrupo ");

            ps = conn.prepareStatement(sb.toString());

            // Binding follows the SQL text, so descricao is bound before nome here, the reverse of
            // the first level.
            int j = 1;
            if (semModelo) {
                ps.setBoolean(j++, false);
            }
            ps.setBoolean(j++, true);
            if (grupoADM) {
                ps.setBoolean(j++, grupoADM);
            }
            if (StringUtils.isNotEmpty(descricao)) {
                ps.setString(j++, "%" + descricao + "%");
            }
            if (StringUtils.isNotEmpty(nome)) {
                ps.setString(j++, "%" + nome + "%");
            }

            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);

            while (rs.next()) {
                long codgrupo = rs.getLong("codgrupo");
                Grupo g = grupoDao.obter(codgrupo);

                col.add(g);

                colFilhos = buscaRecursivaGruposPesquisa(conn, codUsuario, codgrupo, semModelo, nome, descricao, grupoADM);

                if (colFilhos != null) {
                    col.addAll(colFilhos);
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        return col;
    }

    /**
     * Returns the user's active direct groups ordered by code, each with its systems filled in
     * from gruposistema. One system lookup statement is prepared once and rerun for every group,
     * and each system is loaded by PSQLSistemaDAO on the same connection. A group with no systems
     * gets an empty collection.
     */
    @Override
    public Collection<Grupo> getInfoAcessos(Usuario usuario) throws Exception {
        Collection<Grupo> col = new ArrayList<Grupo>();
        PreparedStatement sql = null;
        PreparedStatement sqlSis = null;

        ResultSet rs = null;
        ResultSet rsSis = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            PSQLGrupoDAO grupoDao = new PSQLGrupoDAO();
            PSQLSistemaDAO sistemaDao = new PSQLSistemaDAO();

            sqlSis = conn.prepareStatement("select codsistema from gruposistema gs where codgrupo=?");

            sql = conn
                    .prepareStatement("select g.codgrupo from usuariogrupo ug, grupo g where ug.codusuario=? and g.ativo=? and ug.codgrupo = g.codgrupo order by g.codgrupo ");
            sql.setLong(1, usuario.getCodUsuario());
            sql.setBoolean(2, true);
            JDBCLogger.logSQL(sql);
            rs = sql.executeQuery();

            while (rs.next()) {
                Grupo g = grupoDao.obter(rs.getLong("codgrupo"));

                // Resets the parameter before binding the next group's code.
                sqlSis.clearParameters();
                sqlSis.setLong(1, g.getCodigo());
                rsSis = sqlSis.executeQuery();
                JDBCLogger.logSQL(sqlSis);
                Collection<Sistema> cSis = new ArrayList<Sistema>();
                while (rsSis.next()) {
                    Sistema s = sistemaDao.consultar(rsSis.getLong("codsistema"), conn);
                    cSis.add(s);
                }
                // Each group's system cursor is closed before the next group reuses the statement.
                if (rsSis != null) {
                    rsSis.close();
                }

                g.setSistemas(cSis);

                col.add(g);
            }

        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (rsSis != null) {
                rsSis.close();
            }
            if (sql != null) {
                sql.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return col;
    }

    /**
     * Finds active users that look like the given one. A user matches when any single field is
     * equal: login, email, CPF or name, or identity number together with issuing body when both
     * are non-empty. Returns null for a null argument and an empty collection when nothing
     * matches.
     */
    @Override
    public Collection<Usuario> verificaSimilaridade(Usuario usuario) throws Exception {
        if (usuario == null) {
            return null;
        }
        Collection<Usuario> c = new ArrayList<Usuario>();
        PreparedStatement sql = null;
        Connection conn = null;

        ResultSet rs = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();

            StringBuilder exp = new StringBuilder("select codusuario from usuario where ");
            exp.append("indicativousuarioativo = ? and(").append("loginusuario = ? or ").append("emailusuario = ? or ")
                    .append("cpfusuario   = ? or ").append(
                            "(identidadeusuario is not null and identidadeusuario <> '' and identidadeusuario = ? ")
                    .append(" and orgaoexpedidor is not null and orgaoexpedidor <> '' and orgaoexpedidor = ? ) or ").append("nomeusuario = ? ) ")
                    .append("order by nomeusuario ");

            sql = conn.prepareStatement(exp.toString());

            sql.setBoolean(1, true);
            // A null field binds SQL NULL, and an equality with NULL is never true, so missing
            // fields simply match nobody.
            sql.setString(2, usuario.getLogin());
            sql.setString(3, usuario.getEmail());
            sql.setString(4, usuario.getCpf());
            sql.setString(5, usuario.getIdentidade());
            sql.setString(6, usuario.getOrgaoExpedidor());
            sql.setString(7, usuario.getNome());
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()) {
                // Each match is reloaded through obter(Long), which takes an extra factory
                // connection for every row while this one stays open.
                Usuario u = obter(rs.getLong("codusuario"));
                c.add(u);
            }
        } finally {
            // Errors while closing are logged and swallowed so that they cannot replace the
            // collected result or an exception from the try block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (sql != null) {
                    sql.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return c;
    }

    /**
     * Exact, case-sensitive login match, unlike existeLoginUsuario. Returns the first code found,
     * or null when no user has that login.
     */
    @Override
    public Long getCodUsuarioByLogin(String login) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement("select codUsuario from usuario where loginUsuario=?");
            sql.setString(1, login);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            if (rs.next()) {
                return rs.getLong(1);
            }
            return null;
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
     * Revokes every group link of the user in one transaction. One log_usuario_grupo row with
     * acesso false is written per existing link, and then the links are deleted. The log insert
     * reads usuariogrupo, so it has to run before the delete. A user with no links produces no
     * rows and commits nothing of note.
     */
    @Override
    public void desvincularTodosGrupos(Long codUsuario, Long codAutor) throws Exception {
        PreparedStatement ps = null;
        PreparedStatement ts = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            conn.setAutoCommit(false);
            // logando todos os grupos
            ts = conn.prepareStatement("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor) "
                    + "select codusuario, codgrupo,?,?,? from usuariogrupo where codusuario = ?");
            ts.setTimestamp(1, new Timestamp(new Date().getTime()));
            ts.setBoolean(2, false);
            ts.setLong(3, codAutor);
            ts.setLong(4, codUsuario);

            ts.executeUpdate();
            JDBCLogger.logSQL(ts);

            // Deletando todos os acessos
            ps = conn.prepareStatement("delete from usuarioGrupo where codusuario=?");
            ps.setLong(1, codUsuario);

            ps.executeUpdate();
            JDBCLogger.logSQL(ps);

            conn.commit();

        } catch (Exception e) {
            conn.rollback();
            logger.error(e);
            throw e;
        } finally {
            if (ts != null) {
                ts.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Pega os dados do usuario específico antes de alterar para guardar o log
     */
    @Override
    public Usuario consultarUsuarioLog(Long codUsuario) throws Exception {
        Usuario usuario = obter(codUsuario);
        Usuario usuarioLog = new Usuario();
        usuarioLog.setAtivo(usuario.isAtivo());
        usuarioLog.setBloqueado(usuario.isBloqueado());
        usuarioLog.setCodUsuario(usuario.getCodUsuario());
        usuarioLog.setCpf(usuario.getCpf());
        usuarioLog.setDataCadastro(usuario.getDataCadastro());
        usuarioLog.setDataHoraUltimaSenhaErrada(usuario.getDataHoraUltimaSenhaErrada());
        usuarioLog.setDataTrocaSenha(usuario.getDataTrocaSenha());
        usuarioLog.setEmail(usuario.getEmail());
        usuarioLog.setIdentidade(usuario.getIdentidade());
        usuarioLog.setOrgaoExpedidor(usuario.getOrgaoExpedidor());
        usuarioLog.setLogin(usuario.getLogin());
        usuarioLog.setNome(usuario.getNome());
        usuarioLog.setSenha(usuario.getSenha());
        usuarioLog.setTelefone(usuario.getTelefone());
        usuarioLog.setTentativasSenhaErrada(usuario.getTentativasSenhaErrada());

        return usuarioLog;
    }

    /**
     * Records now as the user's last access to a system. It inserts a usuariosistema row with the
     * block flag false when none exists, and otherwise updates the timestamp. The two statements
     * run without switching off auto-commit.
     */
    @Override
    public void updateUltimoAcesso(long codSistema, long codUsuario) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = DAOFactory.getDAOFactory().getConnection();

            sql = conn.prepareStatement("select datahoraultacesso from usuariosistema where codsistema=? and codusuario=?");
            sql.setLong(1, codSistema);
            sql.setLong(2, codUsuario);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            Date d = null;
            // d only marks whether a row exists. A row with a null timestamp still takes the
            // update path, because d is set to now in that case.
            if (rs.next()) {
                Timestamp t = rs.getTimestamp("datahoraultacesso");
                if (t == null) {
                    d = new Date();
                } else {
                    d = new Date(t.getTime());
                }
            }

            StringBuilder query = new StringBuilder();
            if (d == null) {
                query.append(
                        "insert into usuariosistema(codsistema,codusuario,datahoraultacesso,indicativobloqueiousuariosistema)values(?,?,?,?)");
            } else {
                query.append("update usuariosistema set datahoraultacesso = ? where codsistema=? and codusuario=?");
            }

            sql = conn.prepareStatement(query.toString());

            // Both branches write the current time, so the value read above never reaches the
            // database.
            if (d == null) {
                d = new Date();
                sql.setLong(1, codSistema);
                sql.setLong(2, codUsuario);
                sql.setTimestamp(3, new Timestamp(d.getTime()));
                sql.setBoolean(4, false);
            } else {
                d = new Date();
                sql.setTimestamp(1, new Timestamp(d.getTime()));
                sql.setLong(2, codSistema);
                sql.setLong(3, codUsuario);
            }

            sql.executeUpdate();
            JDBCLogger.logSQL(sql);

        } catch (Exception e) {
            logger.error("Erro ao atualizar ultimo acesso do usuário", e);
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
     * True when any row has the code; none of the user's columns are read.
     */
    @Override
    public boolean existeUsuario(Long codUsuario) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        boolean ret = false;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement("select '1' from usuario where codUsuario=?");
            sql.setLong(1, codUsuario);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            if (rs.next()) {
                ret = true;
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
        return ret;
    }


	/**
	 * Lists the active users linked to the given group, ordered by name, reading each user
	 * straight from the joined row. Because the WHERE clause tests codgrupo, users without a
	 * matching link are excluded, and the LEFT JOIN behaves like an inner join. A null group fails
	 * on getCodigo.
	 */
	@Override
	public Collection<Usuario> listar(Grupo grupo) throws Exception {
		ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder query = new StringBuilder();
            // SELECT * returns the columns of both tables. preencher reads only usuario columns by
            // name; codusuario exists in both tables but holds the same value through the join
            // condition.
            query.append("SELECT * FROM usuario u ")
            	.append(" LEFT JOIN usuariogrupo ug ")
            	.append(" ON (u.codusuario = ug.codusuario) ")
            	.append(" WHERE codgrupo = ? ")
                .append(" AND u.indicativousuarioativo = ? ")
                .append(" ORDER BY u.nomeusuario ");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, grupo.getCodigo());
            sql.setBoolean(2, true);

            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
			// Unlike getUsuariosByGrupo, the result is an empty list rather than null when the
			// group has no active user, and no per-user extra query is made.
			while(rs.next()){
				Usuario usuario = new Usuario();
				this.preencher(usuario, rs);
				usuarios.add(usuario);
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
		return usuarios;
	}
}
