/*
 * Implements FuncaoDAO over JDBC for PostgreSQL. The functions of a system live in funcaoSistema,
 * with side tables for auxiliary functions, parameters, group links and icon links. Most public
 * methods take a connection from DAOFactory, run one statement or one transaction, and close what
 * they opened in finally blocks. The connection-taking consultar, the private alterar and
 * excluirOperacao instead work on a connection the caller owns and leave it open. getArvore walks
 * parent links depth first through makeRecursiveTree and consultar on a single connection.
 * Functions are removed only by clearing ativo, and every read of funcaoSistema filters on that
 * flag.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoAuxiliar;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.FuncaoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementação Funcao DAO para PostgreSQL
 *
 */
public class PSQLFuncaoDAO implements FuncaoDAO {
    
    /**
     * Commons Logging logger for this class, used for the debug line with the new code in incluir
     * and for info messages when an insert or update touches no row.
     */
    private static final Log logger = LogFactory.getLog(PSQLFuncaoDAO.class);
    
    /**
     * Construtor padrão
     */
    protected PSQLFuncaoDAO(){
    }
    
    /**
     * Cria a arvore de Funções para um Sistema e um Grupo especificado
     * 
     * @param codGrupos Códigos dos grupos
     * @param codSistema Código do sistema
     * @throws Exception Exceção
     */
    @Override
    public List<Funcao> getArvore(Long[] codGrupos, Long codSistema) throws Exception {
        
        // Filled in preorder: each root is followed at once by its whole subtree, with nivel 0 for
        // roots and one more for each level below.
        ArrayList<Funcao> list = new ArrayList<Funcao>();
        StringBuilder sql;
        PreparedStatement ps = null;
        Connection conn = null;
        ResultSet rs = null;
        
        try{
            // One connection serves this query and every nested consultar and makeRecursiveTree
            // call; it is closed only in the finally block, after the whole tree is built.
            conn = DAOFactory.getDAOFactory().getConnection();
            // The group codes are joined with commas for the IN lists below, which are written
            // into the SQL text rather than bound as placeholders.
            StringBuilder strGrupos = SentinelaUtil.arrayToString(codGrupos, ',', Boolean.TRUE.booleanValue());
            sql = new StringBuilder("select distinct fs.codFuncao,");
            sql.append( " fs.numOrdemMenu from funcaoSistema fs ");
            //as tabelas gruposistema e grupo são usadas apenas na consulta que tentém o código do grupo
            if( codGrupos != null && codGrupos.length > 0 ){
                sql.append(", gruposistema gs, grupo g ");
            }
            // Roots are the active, non-generic functions of the system with no parent; a null
            // funcaogenerica counts as non-generic.
            sql.append(" where fs.ativo=? and fs.codSistema=? and ")
                            .append("fs.codfuncaoPai is null and ( fs.funcaogenerica = ? or ")
                            .append("fs.funcaogenerica is null ) ");
            
            //os critérios do grupo são usadas apenas na consulta que tentém o código do grupo
            if( codGrupos != null && codGrupos.length > 0 ){
                // Groups reach the system only through gruposistema on codsistema, so a listed
                // group, or a group whose codgrupomanutencao is listed, admits the system's roots
                // as a whole rather than function by function. Because fs.codsistema equals
                // codSistema here, the final <> test makes the query return no rows when
                // codSistema is the Sentinela system's own code.
                sql.append("and fs.codsistema=gs.codsistema and ")
                .append("gs.codgrupo=g.codgrupo and ( g.codgrupo in (")
                .append(strGrupos.toString()).append(") or g.codgrupomanutencao in (")
                .append(strGrupos.toString()).append(") ) and gs.codsistema <> ? ");
            }
            // distinct folds the repeated rows the group join produces, and numOrdemMenu orders
            // siblings as they appear in the menu.
            sql.append(" order by fs.numOrdemMenu");

            // Placeholders are 1 for ativo=true, 2 for the system, 3 for funcaogenerica=false, and
            // 4 for the Sentinela system code, which exists only when the group clauses were
            // appended.
            ps = conn.prepareStatement(sql.toString());
            ps.setBoolean(1, true);
            ps.setLong(2, codSistema);
            ps.setBoolean(3, false);
            if( codGrupos != null && codGrupos.length > 0 ){
                // The Sentinela system code is read from the SistemaHospedeiro singleton's
                // parameters.
                ps.setLong(4, SistemaHospedeiro.getInstance()
                                .getParametrosSistema().getCodSistemaSentinela());
            }
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);
            while( rs.next() ){
                long codigoFuncao = rs.getLong("codFuncao");
                // Each row is reloaded in full through consultar on the same connection, which
                // also loads the function's chain of parents.
                Funcao f = consultar(codSistema, codigoFuncao, conn);
                int nivel = 0;
                f.setNivel(nivel);
                list.add(f);
                // Descends into this root's children before the next root is read, so the list
                // stays in menu order. Example: roots A and D, with A having children B and C,
                // give A(0), B(1), C(1), D(0).
                makeRecursiveTree(codGrupos, codSistema, f.getCodFuncao(), list, conn, nivel+1);
            }
        } finally {
            // The connection is closed last because the recursive calls used it.
            if ( rs != null ) { rs.close(); }
            if ( ps != null ) { ps.close(); }
            if ( conn != null ) { conn.close(); }
        }
        
        return list;
    }
    
    
    /**
     * Constrói uma árvore de funções para um dado sistema sem verificar as permissões de acesso dos grupos de usuários.
     * 
     * @param codSistema Código do sistema
     * @return Árvore de funções
     * @throws Exception Exceção
     */
    @Override
    public List<Funcao> getArvore(Long codSistema) throws Exception {
        // A null group array skips both the group join and the Sentinela exclusion, so every
        // active non-generic function of the system is returned.
        return getArvore(null, codSistema);
    }
    
    /**
     * Constrói recursivamente a árvore de funções até o fim dos galhos.
     * 
     * @param codFuncaoPai Código da função
     * @throws Exception Exceção
     */
    private void makeRecursiveTree(Long[] codGrupos, Long codSistema, Long codFuncaoPai, List<Funcao> list, 
                    Connection conn, Integer nivel) throws Exception {
        
        StringBuilder sql; 
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            StringBuilder strGrupos = SentinelaUtil.arrayToString(codGrupos, ',', Boolean.TRUE.booleanValue());
            sql = new StringBuilder();
            // Same filters as the root query in getArvore, but the parent test is
            // fs.codfuncaoPai=? instead of is null, so each call returns the direct children of
            // codFuncaoPai.
            sql.append("select distinct fs.codFuncao, fs.numOrdemMenu ")
               .append("from funcaoSistema fs ");
            //as tabelas gruposistema e grupo são usadas apenas na consulta que tentém o código do grupo
            if( codGrupos != null && codGrupos.length > 0 ){
                sql.append(", gruposistema gs, grupo g ");
            }
            sql.append("where fs.ativo=? and fs.codSistema=? ")
               .append("and ( fs.funcaogenerica = ? or fs.funcaogenerica is null ) ");

            //os critérios do grupo são usadas apenas na consulta que tentém o código do grupo
            if( codGrupos != null && codGrupos.length > 0 ){
                // As in getArvore, groups are matched against the system through gruposistema, and
                // the <> test removes every row when codSistema is the Sentinela system's code.
                sql.append("and fs.codsistema=gs.codsistema and gs.codgrupo=g.codgrupo ")
                .append(" and ( g.codgrupo in (").append(strGrupos.toString())
                .append(") or g.codgrupomanutencao in (").append(strGrupos.toString()).append(") )")
                .append("and gs.codsistema <> ? ");
            }
            sql.append("and fs.codfuncaoPai=? ")
               .append(" order by fs.numOrdemMenu");
            
            ps = conn.prepareStatement(sql.toString());
            ps.setBoolean(1, true);
            ps.setLong(2, codSistema);
            ps.setBoolean(3, false);
            // The parent code's placeholder shifts: it is 5 when the Sentinela code occupies 4,
            // and 4 when there are no group clauses.
            if( codGrupos != null && codGrupos.length > 0 ){
                ps.setLong(4, SistemaHospedeiro.getInstance()
                                .getParametrosSistema().getCodSistemaSentinela());
                ps.setLong(5, codFuncaoPai);
            } else {
                ps.setLong(4, codFuncaoPai);
            }
            rs = ps.executeQuery();
            JDBCLogger.logSQL(ps);

            // Recursion stops at a function with no active non-generic children. No record of
            // visited codes is kept, so the parent links must form a tree for this to end.
            while( rs.next() ) {
                long codigoFuncao = rs.getLong("codFuncao");
                Funcao f = consultar( codSistema, codigoFuncao, conn);
                // nivel is the depth handed down by the caller, 1 for the children of a root.
                f.setNivel(nivel);
                list.add( f );
                makeRecursiveTree(codGrupos, codSistema, f.getCodFuncao(), list, conn, nivel+1);
            }
        }
        finally {
            // Only the statement and result set are closed here; the connection belongs to
            // getArvore.
            if ( rs != null ) { rs.close(); }
            if ( ps != null ) { ps.close(); }
        }
    }

    /**
     * Inclui uma função
     * 
     * @param funcao Função
     * @throws Exception Exceção
     */
    @Override
    public synchronized boolean incluir(Funcao funcao) throws Exception {

            PreparedStatement sql = null;
            Connection conn = null;
            ResultSet rs = null;
            
            try {
                // Auto-commit is turned off so the insert runs in a transaction that is committed
                // below or rolled back in the catch. The method is synchronized on this DAO
                // instance, so two inserts through the same instance do not overlap.
                conn = (DAOFactory.getDAOFactory()).getConnection();
                conn.setAutoCommit(false); 

                //obtém o próximo código da sequência de funções
                StringBuilder query = new StringBuilder();
                long codFuncaoCadastrada = 0l; 
                // The new code is taken from the sequence before the insert so that it can be
                // written explicitly into codfuncao.
                query.append("select nextval('sentinela.funcaosistema_codfuncao_seq') as newcode"); 
                sql = conn.prepareStatement(query.toString());
                rs = sql.executeQuery();
                JDBCLogger.logSQL(sql);
                if ( rs.next() ) {codFuncaoCadastrada =  rs.getLong("newcode");}
                logger.debug("Código da função cadastrada = "+codFuncaoCadastrada);
                // If the query returned no row the code stays 0, and
                // FuncaoNaoExistenteSentinelaException is thrown; the catch then rolls back and
                // rethrows it.
                if (codFuncaoCadastrada == 0l){
                    throw new FuncaoNaoExistenteSentinelaException();
                }
                query = new StringBuilder();
                query.append( "insert into funcaoSistema(codfuncao, codSistema, indicativofuncaopublica, " )
                .append( "indicativobloqueio, codfuncaopai, nomefuncao, " )
                .append( "nomeprograma, descrfuncao, numordemmenu, funcaogenerica, " )
                .append( "indicativojuncaomenus, logativo, operacoesrelevantes, ativo) " )
                .append( "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" );
                sql = conn.prepareStatement(query.toString());
    
                sql.setLong(1, codFuncaoCadastrada);
                // The system code comes from the Sistema object when one is set, otherwise from
                // the function's own codSistema field; alterar and excluir choose it the same way.
                Sistema sistema = funcao.getSistema();
                Long codSistema = null;
                if(sistema != null){
                    codSistema = sistema.getCodSistema();
                } 
                else {
                    codSistema = funcao.getCodSistema();
                }
                sql.setLong(2, codSistema);
                sql.setBoolean(3, funcao.getPublica());
                // New functions always start unblocked (indicativobloqueio false) and active
                // (ativo true, placeholder 14).
                sql.setBoolean(4, false);
                // A missing parent, or a parent with code 0, stores NULL, which makes the function
                // a root for getArvore.
                if (funcao.getFuncaoPai() != null && funcao.getFuncaoPai().getCodFuncao() != 0l)
                    sql.setLong(5, funcao.getFuncaoPai().getCodFuncao());
                else
                    sql.setNull(5, Types.INTEGER);
                sql.setString(6, funcao.getNome());
                sql.setString(7, funcao.getUrl());
                sql.setString(8, funcao.getDescricao());
                sql.setInt(9, funcao.getOrdemMenu());
                sql.setBoolean(10, funcao.getFuncaoGenerica());
                // Null juncaoMenu and logAtivo values are stored as false.
                if (funcao.getJuncaoMenu() != null)
                    sql.setBoolean(11, funcao.getJuncaoMenu());
                else    
                    sql.setBoolean(11,false);
                if (funcao.getLogAtivo() != null)
                    sql.setBoolean(12, funcao.getLogAtivo());
                else    
                    sql.setBoolean(12,false);
                sql.setString(13, funcao.getOperacoesRelevantes());
                sql.setBoolean(14, true);
                int result = sql.executeUpdate(); 
                JDBCLogger.logSQL(sql);
                // A zero row count is only logged; the transaction is still committed and true is
                // returned.
                if(result == 0){
                    logger.info("Não houve inclusão da função "+ funcao.toString());
                }
                conn.commit();
            } catch (Exception e) {
                conn.rollback();
                throw e;
            } finally {
                if (rs != null){ rs.close(); }
                if (sql != null){ sql.close(); }
                if (conn != null){ conn.close(); }
            }
            return true;
    }
    
    /** 
     * Faz a atualização de uma Funcao
     *
     * @param alterada Função a ser alterada
     * @throws Exception Exceção
     */
    private boolean alterar(Funcao alterada, Connection conn) throws Exception{
        PreparedStatement sql = null;
        // Auto-commit is switched off on the caller's connection, and each call commits on its
        // own, so excluirOperacao commits once per function it changes.
        conn.setAutoCommit(false); 
        try {
            StringBuilder query = new StringBuilder();
            // Every editable column is overwritten from the object; ativo and the two key codes
            // are not changed, and the row is found by codFuncao and codSistema.
            query.append("update funcaosistema set ")
                 .append("codfuncaopai=?, nomefuncao=?, nomeprograma=?, ")
                 .append("descrfuncao=?, numordemmenu=?, ")
                 .append("indicativobloqueio=?, funcaogenerica=? , ")
                 .append("indicativojuncaomenus=?,")
                 .append("indicativofuncaopublica=?, logativo=?,")
                 .append("operacoesrelevantes=? ")
                 .append(" where codFuncao=? and codSistema=?");
            sql = conn.prepareStatement(query.toString());
            // As in incluir, a missing parent or a parent with code 0 writes NULL, which moves the
            // function to the root level of the tree.
            if (alterada.getFuncaoPai() != null && alterada.getFuncaoPai().getCodFuncao() != 0l){
                sql.setLong(1, alterada.getFuncaoPai().getCodFuncao());
            }
            else {
                sql.setNull(1, Types.INTEGER);
            }
            sql.setString(2, alterada.getNome());
            sql.setString(3, alterada.getUrl());
            sql.setString(4, alterada.getDescricao());
            sql.setInt(5, alterada.getOrdemMenu());
            sql.setBoolean(6, alterada.isBloqueado());
            sql.setBoolean(7, alterada.getFuncaoGenerica());
            sql.setBoolean(8, alterada.getJuncaoMenu());
            sql.setBoolean(9, alterada.getPublica());
            sql.setBoolean(10, alterada.getLogAtivo());
            sql.setString(11, alterada.getOperacoesRelevantes());
            sql.setLong(12, alterada.getCodFuncao());
            Sistema sistema = alterada.getSistema();
            Long codSistema = null;
            if(sistema != null){
                codSistema = sistema.getCodSistema();
            }
            else{
                codSistema = alterada.getCodSistema();
            }
            sql.setLong(13, codSistema);
            // result is 0 when no row matches the pair of codes; that case is only logged, and the
            // method still commits and returns true.
            int result = sql.executeUpdate(); 
            JDBCLogger.logSQL(sql);
            if(result == 0){
                logger.info("Nenhuma função alterada "+ alterada.toString());
            }
            conn.commit();
        } catch (Exception e) {
            // The rollback runs on the caller's connection, and the exception is rethrown
            // unchanged.
            conn.rollback();
            throw e;
        } finally {
            if (sql != null){ sql.close(); }
        }
        return true;
    }
    
    /** 
     * Faz a atualização de uma Funcao
     *
     * @param alterada Função a ser alterada
     * @throws Exception Exceção
     */
    @Override
    public boolean alterar(Funcao alterada) throws Exception{
        Connection conn = null;
        try {
            // Opens a connection for the single update and closes it after the private alterar has
            // committed or rolled back.
            conn = (DAOFactory.getDAOFactory()).getConnection();
            return alterar(alterada, conn);
        } finally {
            if (conn != null) { conn.close(); }
        }
    }
    
    /** 
     * Faz a consulta de uma Funcao
     *
     * @param codSistema Código do sistema
     * @param codFuncao Código da função
     * @throws Exception Exceção
     */
    @Override
    public Funcao consultar(Long codSistema, Long codFuncao) throws Exception {
        Connection conn = null;
        try {
            // Owns its connection; the nested parent lookups in the connection-taking consultar
            // reuse it, and it is closed after they finish.
            conn = DAOFactory.getDAOFactory().getConnection();
            return consultar(codSistema, codFuncao, conn);
        } finally {
            if (conn != null) { conn.close(); }
        }
    }
    
    Funcao consultar(Long codSistema, Long codFuncao, Connection conn) throws Exception {
        PreparedStatement sql = null;
        ResultSet rs = null;
        // Created before the query, so a missing or inactive row yields a Funcao with no fields
        // set instead of null.
        Funcao funcao = new Funcao();
        try {
            StringBuilder query = new StringBuilder();
            // sistema is joined only for the system name. The row must be active, so an inactive
            // function, or an inactive parent in the chain, is not loaded.
            query.append("select s.nomesistema, fs.codfuncaopai, ")
                 .append("fs.codsistema, fs.nomefuncao, ")
                 .append("fs.nomeprograma, fs.descrfuncao, ")
                 .append("fs.numordemmenu, fs.indicativofuncaopublica, ")
                 .append("fs.indicativobloqueio, fs.funcaogenerica, ")
                 .append("fs.indicativojuncaomenus, fs.logativo, fs.operacoesrelevantes ")
                 .append("from funcaosistema fs, sistema s ")
                 .append("where fs.codsistema=s.codsistema and fs.codsistema=? and fs.codfuncao=? and fs.ativo=?");
            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codSistema);
            sql.setLong(2, codFuncao);
            sql.setBoolean(3, true);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            if (rs.next()){
                Sistema sistema = new Sistema();
                sistema.setNome(rs.getString("nomesistema"));
                funcao.setCodFuncao(codFuncao);
                // A positive codfuncaopai triggers a recursive lookup, so the whole chain of
                // ancestors is loaded on the same connection. getLong returns 0 for SQL NULL,
                // which yields a null parent. Example: C under B under A gives C.funcaoPai=B,
                // B.funcaoPai=A and A.funcaoPai=null.
                funcao.setFuncaoPai(rs.getLong("codfuncaopai") > 0 ? consultar(codSistema, rs.getLong("codfuncaopai"), conn) : null);
                funcao.setNome(rs.getString("nomefuncao"));
                funcao.setUrl(rs.getString("nomeprograma"));
                funcao.setDescricao(rs.getString("descrfuncao"));
                funcao.setOrdemMenu(rs.getInt("numordemmenu"));
                funcao.setBloqueio(rs.getBoolean("indicativobloqueio"));
                // The attached Sistema carries only its name and code.
                sistema.setCodSistema(rs.getLong("codsistema"));
                funcao.setSistema(sistema);
                funcao.setFuncaoGenerica(rs.getBoolean("funcaogenerica"));
                funcao.setJuncaoMenu(rs.getBoolean("indicativojuncaomenus"));
                funcao.setPublica(rs.getBoolean("indicativofuncaopublica"));
                funcao.setLogAtivo(rs.getBoolean("logativo"));
                funcao.setOperacoesRelevantes(rs.getString("operacoesrelevantes"));
            }
    
        } finally {
            if (rs != null){ rs.close(); }
            if (sql != null){ sql.close(); }
        }
        return funcao;
    }
    
    /**
     * Desabilita função do sistema como um todo. (não exclui somente marca como
     * inativa). Isso inclui vínculo com os grupos de usuários e funções
     * auxiliares.
     *
     * @param funcao Função a ser excluida
     * @throws Exception Exceção
     */
    @Override
    public boolean excluir(Funcao funcao) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        try{
            conn = (DAOFactory.getDAOFactory()).getConnection();
            // All four statements run in one transaction. Icon links, auxiliary functions and
            // group links are deleted, and then the function is only flagged inactive, keeping its
            // funcaoSistema row.
            conn.setAutoCommit(false);
            
            sql = conn.prepareStatement("delete from iconefuncao where codfuncao=? and codsistema=?");
            sql.setLong(1, funcao.getCodFuncao());
            Sistema sistema = funcao.getSistema();
            Long codSistema = null;
            if(sistema != null){
                codSistema = sistema.getCodSistema();
            }
            else{
                codSistema = funcao.getCodSistema();
            }
            sql.setLong(2, codSistema);
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
            // Each statement is closed before sql is reassigned, and the finally block closes
            // whichever one is still assigned.
            if(sql != null){ sql.close(); }
            
            //remove as funções auxiliares
            sql = conn.prepareStatement("delete from funcaosistemaauxiliar where codfuncao=? and codsistema=?");
            sql.setLong(1, funcao.getCodFuncao());
            sql.setLong(2, codSistema);
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
            if(sql != null){ sql.close(); }
            
            //remove vinculação de funções com grupos de Usuários
            sql = conn.prepareStatement("delete from funcaogruposistema where codfuncao=? and codsistema=?");
            sql.setLong(1, funcao.getCodFuncao());
            sql.setLong(2, codSistema);
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
            if(sql != null){ sql.close(); }
            
            //desabilita função
            sql = conn.prepareStatement("update funcaoSistema set ativo=? where codFuncao=? and codSistema=?");
            sql.setBoolean(1, false);
            sql.setLong(2, funcao.getCodFuncao());
            sql.setLong(3, codSistema);
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
            conn.commit();

            
        }catch (Exception e){
            conn.rollback();
            throw e;
        } finally {
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }
        return true;
    }

    /**
     * Retorna collection de FuncaoAuxiliar de uma função específica
     *
     * @param codSistema Código do sistema
     * @param codFuncao Código da função
     * @return Collection
     * @throws Exception Exceção
     */
    @Override
    public Collection<FuncaoAuxiliar> getFuncoesAuxiliares(Long codSistema,
                    Long codFuncao) throws Exception {
        Collection<FuncaoAuxiliar> c = new ArrayList<FuncaoAuxiliar>();
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        // No ORDER BY is given, so rows come back in whatever order the database returns; an empty
        // collection is returned when there are no rows.
        StringBuilder s = new StringBuilder();
        s.append("select codfuncaoauxiliar, ")
         .append("codfuncao, codsistema,nomefuncao, descFuncao ")
         .append(" from funcaosistemaauxiliar ")
         .append(" where codfuncao=? and codsistema=? ");

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement(s.toString());
            sql.setLong(1, codFuncao);
            sql.setLong(2, codSistema);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()){
                FuncaoAuxiliar f = new FuncaoAuxiliar();
                f.setCodFuncaoAuxiliar(rs.getLong("codfuncaoauxiliar"));
                f.setCodFuncao(rs.getLong("codfuncao"));
                f.setCodSistema(rs.getLong("codsistema"));
                f.setNomeFuncao(rs.getString("nomefuncao"));
                f.setDescFuncao(rs.getString("descFuncao"));
                c.add(f);
            }
        } finally {
            if (rs != null){ rs.close(); }
            if (sql != null){ sql.close(); }
            if (conn != null){ conn.close(); }
        }

        return c;
    }

    /**
     * Exclui uma função auxiliar
     *
     * @param fa FuncaoAuxiliar
     * @throws Exception Exceção
     */
    @Override
    public void excluirFuncaoAuxiliar(FuncaoAuxiliar fa) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        StringBuilder s = new StringBuilder();
        // The delete matches on all three codes, so a FuncaoAuxiliar whose codFuncao or codSistema
        // differ from the stored row removes nothing, and no error is raised for zero deleted
        // rows.
        s.append( "delete from funcaosistemaauxiliar " )
        .append( "where codfuncao=? and codfuncaoAuxiliar=? and codsistema=? " );

        try{
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement(s.toString());
            sql.setLong(1, fa.getCodFuncao());
            sql.setLong(2, fa.getCodFuncaoAuxiliar());
            sql.setLong(3, fa.getCodSistema());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
        }finally {
            if (sql != null){ sql.close(); }
            if (conn != null){ conn.close(); }
        }
    }

    /**
     * Altera uma função auxiliar
     * 
     * @param fa FunácaoAuxiliar
     * @throws Exception Exceção
     */
    @Override
    public void alterarFuncaoAuxiliar(FuncaoAuxiliar fa) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;

        StringBuilder s = new StringBuilder();
        // Only the name and description change; the three codes pick the row, and the updated row
        // count is not checked.
        s.append(  "update funcaosistemaauxiliar ")
        .append( "set nomeFuncao=?, descfuncao=? ")
        .append( "where codfuncao=? and codfuncaoAuxiliar=? and codsistema=?");
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement(s.toString());
            sql.setString(1, fa.getNomeFuncao());
            sql.setString(2, fa.getDescFuncao());
            sql.setLong(3, fa.getCodFuncao());
            sql.setLong(4, fa.getCodFuncaoAuxiliar());
            sql.setLong(5, fa.getCodSistema());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);

        }finally {
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }
    }

    /**
     * Inclui uma função Auxiliar
     * 
     * @param fa FuncaoAuxiliar
     * @throws Exception Exceção
     */
    @Override
    public void incluirFuncaoAuxiliar(FuncaoAuxiliar fa) throws Exception {
        PreparedStatement sql = null;
        Connection conn = null;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder s = new StringBuilder();
            // codfuncaoauxiliar is not in the column list, so this insert does not set it, and
            // nothing is read back to tell the caller the stored code.
            s.append("insert into funcaosistemaauxiliar ")
            .append( "(codfuncao, codsistema,nomeFuncao, descfuncao) ")
            .append(" values(?,?,?,?) ");
            sql = conn.prepareStatement(s.toString());
            sql.setLong(1, fa.getCodFuncao());
            sql.setLong(2, fa.getCodSistema());
            sql.setString(3, fa.getNomeFuncao());
            sql.setString(4, fa.getDescFuncao());
            sql.executeUpdate();
            JDBCLogger.logSQL(sql);
        }finally {
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }
    }

    /**
     * Retorna uma Collection com as funções genéricas de um sistema
     * 
     * @param codSistema Código do sistema
     * @return Collection
     * @throws Exception Exceção
     */
    @Override
    public Collection<Funcao> getFuncoesGenericas(Long codSistema) throws Exception {
        Collection<Funcao> c = new ArrayList<Funcao>();
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        try{
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder s = new StringBuilder();
            // Reads only active functions flagged generic, which are the ones getArvore leaves
            // out, ordered by function code within the system.
            s.append( "select codsistema, codfuncao, nomefuncao," )
                .append( "nomeprograma, descrfuncao " )
                .append( "from funcaosistema " )
                .append( "where codsistema = ? and funcaogenerica=? and ativo=? " )
                .append( "order by codSistema,codfuncao" );
            sql = conn.prepareStatement(s.toString());
            sql.setLong(1, codSistema);
            sql.setBoolean(2, true);
            sql.setBoolean(3, true);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()){
                // These objects are partial: the Sistema holds only its code, and fields such as
                // parent, menu order and flags stay unset.
                Funcao f = new Funcao();
                Sistema sistema = new Sistema();
                sistema.setCodSistema(rs.getLong("codsistema"));
                f.setSistema(sistema);
                f.setCodFuncao(rs.getLong("codfuncao"));
                f.setNome(rs.getString("nomefuncao"));
                f.setUrl(rs.getString("nomeprograma"));
                f.setDescricao(rs.getString("descrfuncao"));
                c.add(f);
            }
        } finally 
        {
            if (rs != null){ rs.close(); }
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }

        return c;
    }

    /**
     * Exclui as operações relevantes de uma função
     * 
     * @param o Operação
     * @throws Exception Exceção
     */
    @Override
    public void excluirOperacao(Operacao o, Connection conn) throws Exception {
        // Works on the caller's connection and leaves it open; each matched function is rewritten
        // through the private alterar, which commits once per function.
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            // This matches any active function whose operacoesrelevantes text contains the type
            // anywhere.
            sql = conn.prepareStatement("select codfuncao from funcaosistema where codsistema=? and operacoesrelevantes like ? and ativo=?");
            sql.setLong(1, o.getCodSistema());
            sql.setString(2, "%"+o.getTipo()+"%");
            sql.setBoolean(3, true);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()){
                //Atualiza os codigos operacionais das funcoes
                long codigoFuncao = rs.getLong("codfuncao");
                // The function is reloaded in full so that alterar rewrites every column with its
                // current values and only operacoesrelevantes changes.
                Funcao alterada = consultar(o.getCodSistema(), codigoFuncao, conn);
                // replaceAll removes every occurrence of the type's string form, read as a regular
                // expression. For example, with type text I, the value IAE becomes AE.
                alterada.setOperacoesRelevantes(alterada.getOperacoesRelevantes().replaceAll(String.valueOf(o.getTipo()), ""));
                alterar(alterada, conn);
            }
        } finally {
            if (rs != null) {rs.close();}
            if (sql != null) {sql.close();}
        }
        return;
    }

    /**
     * Retorna o coleção de grupos pela função
     * 
     * @param codSistema Código do sistema
     * @param codFuncao Código da função
     * @return Coleção de grupos
     * @throws Exception Exceção
     */
    @Override
    public Collection<Grupo> listarGruposByFuncao(Long codSistema, Long codFuncao) throws Exception {
        Collection<Grupo> c = new ArrayList<Grupo>();

        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder query = new StringBuilder();

            // Groups are reached through funcaoGrupoSistema, must also be linked to the same
            // system in gruposistema, and must be active; the results are sorted by group name.
            query.append("select g.codgrupo, fgs.operacoesgrupo, ")
                 .append("g.nomegrupo, g.descrgrupo, g.infoprivilegiadas ")
                 .append("from funcaoGrupoSistema fgs, gruposistema gs, grupo g ")
                 .append("where fgs.codFuncao=? and fgs.codSistema=? ")
                 .append("and fgs.codgrupo = gs.codgrupo and fgs.codsistema = gs.codsistema ")
                 .append("and gs.codgrupo = g.codgrupo and g.ativo=? ")
                 .append("order by g.nomegrupo");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codFuncao);
            sql.setLong(2, codSistema);
            sql.setBoolean(3, true);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()) {
                // Only the code, name, description and privileged-information flag are set on each
                // Grupo.
                Grupo grupo = new Grupo();
                grupo.setCodGrupo(rs.getLong("codgrupo"));
                grupo.setNome(rs.getString("nomegrupo"));
                grupo.setDescricao(rs.getString("descrgrupo"));
                grupo.setInformacoesPrivilegiadas(rs.getBoolean("infoprivilegiadas"));
                c.add(grupo);
            }
        } finally {
            if (rs != null) {rs.close();}
            if (sql != null) {sql.close();}
            if (conn != null) {conn.close();}
        }

        return c;
    }

    /**
     * @param codSistema Código do sistema
     * @param urlFuncao URL da função
     * @return Coleção de funções por URL
     * @throws Exception Exceção
     */
    @Override
    public Collection<Funcao> listarFuncoesByURLFuncao(Long codSistema, String urlFuncao) throws Exception {
        Collection<Funcao> funcoes = new ArrayList<Funcao>();

        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;
        // Set once and never reset; it flags the first row whose URL, passed through
        // SentinelaUtil.retiraParametrosURL, differs from a URL already collected.
        boolean ehDiferente = false;
        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder query = new StringBuilder();
            // urlFuncao is used as a LIKE prefix, so any active function whose nomeprograma starts
            // with it is read, and any % or _ in it also acts as a wildcard. Sorting by
            // nomeprograma keeps identical URLs together.
            query.append("select codfuncao, nomefuncao, nomeprograma ")
                 .append("from funcaoSistema ")
                 .append("where codSistema=? and nomeprograma LIKE ? and ativo=? ")
                 .append("order by nomeprograma, nomefuncao");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codSistema);
            sql.setString(2, urlFuncao+"%");
            sql.setBoolean(3, true);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()) {
                Funcao funcao = new Funcao();
                funcao.setCodFuncao(rs.getLong("codfuncao"));
                funcao.setNome(rs.getString("nomefuncao"));
                funcao.setUrl(rs.getString("nomeprograma"));
                // Every collected URL matches the first one, so this loop in effect compares the
                // current row with the first. At the first mismatch the method returns what it
                // has, without the current row. Example: rows whose converted URLs are X, X, Y, X
                // return only the first two.
                for(Funcao funcaoMemoria: funcoes) {
                    if( !SentinelaUtil.retiraParametrosURL(funcao.getUrl()).equals(
                                    SentinelaUtil.retiraParametrosURL(funcaoMemoria.getUrl()))) {
                        ehDiferente = true;
                        break;
                    }
                }
                if( ehDiferente ) {
                    // The finally block still closes the result set, statement and connection on
                    // this early return.
                    return funcoes;
                }
                // getParametrosByFuncao opens a second connection for each row while this one is
                // still open.
                funcao.setParametros(getParametrosByFuncao(codSistema, rs.getLong("codfuncao")));
                funcoes.add(funcao);
            }
        } finally {
            if (rs != null){ rs.close(); }
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }

        return funcoes;
    }

    /**
     * Retorna uma coleção de parâmetros por função
     * 
     * @param codSistema Código do sistema
     * @param codFuncao Código da função
     * @return Coleção de parâmetros por função
     * @throws Exception Exceção
     */
    @Override
    public Collection<Parametro> getParametrosByFuncao(Long codSistema, Long codFuncao) throws Exception {
        Collection<Parametro> parametros = new ArrayList<Parametro>();

        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = DAOFactory.getDAOFactory().getConnection();
            StringBuilder query = new StringBuilder();
            // Returns name and value pairs ordered by parameter name, or an empty collection when
            // the function has none; each call opens and closes its own connection.
            query.append("select nomeparametro, valorparametro ")
                 .append("from funcaoSistemaParametro ")
                 .append("where codSistema=? and codFuncao=? ")
                 .append("order by nomeparametro");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codSistema);
            sql.setLong(2, codFuncao);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()) {
                Parametro parametro = new Parametro();
                parametro.setNome(rs.getString("nomeparametro"));
                parametro.setValor(rs.getString("valorparametro"));
                parametros.add(parametro);
            }
        } finally {
            if (rs != null){ rs.close(); }
            if (sql != null){ sql.close(); }
            if (conn != null){conn.close(); }
        }

        return parametros;
    }

    /**
     * Retorna uma collection de todas as funcoes do sistema concedidas ao usuario logado.
     * 
     * @return Collection
     * @throws Exception Exceção
     */
    @Override
    public Collection<Funcao> listarFuncoesUsuarioAutenticado(long codUsuario, long codSistema) throws Exception {
        
        Collection<Funcao> result = new ArrayList<Funcao>(0);
        PreparedStatement sql = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = (DAOFactory.getDAOFactory()).getConnection();
            StringBuilder query = new StringBuilder();
            // The user's groups reach the system through gruposistema, and every active function
            // of that system with a non-empty nomeprograma is taken; no function-to-group link is
            // part of the join. The left join adds no selected column, and distinct folds the
            // repeated rows that it and multiple groups produce.
            query.append("select distinct ")
                 .append("	s.codsistema, s.responsavel, s.nomesistema, s.siglasistema, ")
                 .append("	s.descrsistema, s.indicativoacessopublico,s.indicativoauditoria, ")
                 .append("	s.indicativotimoneiro,s.textoresponsavel, s.ativo, ")
                 .append("	fs.codfuncaopai, fs.indicativofuncaopublica, fs.nomefuncao, fs.nomeprograma as url, ")
                 .append("	fs.descrfuncao, indicativobloqueio, fs.funcaogenerica, fs.codfuncao ")
                 .append("from usuariogrupo ug ")
                 .append("	inner join gruposistema gs on gs.codgrupo = ug.codgrupo ")
                 .append("	inner join funcaosistema fs on fs.codsistema = gs.codsistema ")
                 .append("	inner join sistema s on s.codsistema = gs.codsistema ")
                 .append("	left join funcaosistemaparametro fsp on fs.codfuncao = fsp.codfuncao ")
                 .append("where  gs.codsistema = ? and ug.codusuario  = ?  and fs.ativo and nomeprograma <> '' ");

            sql = conn.prepareStatement(query.toString());
            sql.setLong(1, codSistema);
            sql.setLong(2, codUsuario);
            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);
            while (rs.next()){
                Funcao funcao = null;
                Usuario usr = null;
                Sistema sistema = null;

                // Each row builds a fresh Usuario and Sistema; the responsible user carries only
                // its code.
                usr = new Usuario();
                usr.setCodigo(rs.getLong("responsavel"));

                sistema = new Sistema();
                sistema.setResponsavel(usr);
                sistema.setCodSistema(rs.getLong("codsistema"));
                sistema.setNome(rs.getString("nomesistema"));
                sistema.setSigla(rs.getString("siglasistema"));
                sistema.setDescricao(rs.getString("descrsistema"));
                sistema.setAcessoPublico(rs.getBoolean("indicativoacessopublico"));
                sistema.setAuditoria(rs.getBoolean("indicativoauditoria"));
                sistema.setTimoneiro(rs.getBoolean("indicativotimoneiro"));
                sistema.setTextoResponsavel(rs.getString("textoresponsavel"));
                sistema.setAtivo(rs.getBoolean("ativo"));

                funcao = new Funcao();
                funcao.setSistema(sistema);
                funcao.setCodFuncao(rs.getLong("codfuncao"));
                funcao.setPublica(rs.getBoolean("indicativofuncaopublica"));
                funcao.setNome(rs.getString("nomefuncao"));
                funcao.setUrl(rs.getString("url"));
                funcao.setDescricao(rs.getString("descrfuncao"));
                funcao.setBloqueio(rs.getBoolean("indicativobloqueio"));
                funcao.setFuncaoGenerica(rs.getBoolean("funcaogenerica"));
                // Parameters are loaded for each function through getParametrosByFuncao, on a
                // separate connection.
                funcao.setParametros(getParametrosByFuncao(codSistema, funcao.getCodFuncao()));
                // codfuncaopai is read as text, so SQL NULL becomes null and NumberUtils.toLong
                // falls back to 0. Only a positive code sets a parent, and that parent is a Funcao
                // holding just the code, not a loaded row.
                if(NumberUtils.toLong(rs.getString("codfuncaopai"),0l) > 0){
                    funcao.setFuncaoPai(new Funcao(rs.getLong("codfuncaopai")));
                }
                else{
                    funcao.setFuncaoPai(null);
                }

                result.add(funcao);
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged; the finally block still releases the result
            // set, statement and connection.
            throw e;
        } finally {
            if (rs != null) {rs.close();}
            if (sql != null) {sql.close();}
            if (conn != null) {conn.close();}
        }

        return result;
    }

}
