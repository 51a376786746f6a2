/*
 * Exports one system's configuration as SQL text and copies selected functions and exceptions into
 * a target system. The getScript methods each read one table filtered by codsistema and turn every
 * row into an INSERT for the sentinela schema, quoting text through escapar. getFuncoesOrigem and
 * getExcecoesOrigem load rows as objects, the functions flattened into menu order with depth shown
 * by dotted indentation. setFuncoesDestino and setExcecoesDestino take chosen codes, reload each
 * source row, count matching target rows and then insert or update through FuncaoDAO or
 * SistemaDAO; copying a function also copies its auxiliary functions. Each public method that
 * reaches the database takes its own connection from DAOFactory and closes it before returning, so
 * no state carries over between calls.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoAuxiliar;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.TransferenciaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Excecao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-instance state; every method gets what it needs from DAOFactory on each call, so
 * one instance can serve any number of calls.
 */
public class PSQLTransferenciaDAO implements TransferenciaDAO {

	/**
	 * Shared by all instances; catch blocks log here and then rethrow, except in
	 * consultarExcecaoOrigem and the four auxiliary-function and exception write helpers, which
	 * only log.
	 */
	private static final Log logger = LogFactory.getLog(PSQLTransferenciaDAO.class);
	

	/**
	 * Protected, so only this package or a subclass can create an instance.
	 */
	protected PSQLTransferenciaDAO() {
		super();
	}

	/**
	 * Escreve o valor como literal SQL do script: entre aspas, com as aspas simples duplicadas.
	 */
	private static String escapar(String valor) {
		// Null becomes SQL NULL, without quotes. Example: O'Brien becomes 'O''Brien'.
		return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
	}

	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public String getScriptSistema(Long codSistema) throws Exception {

		// Returns one INSERT for sentinela.sistema, or an empty string when no system has this
		// code.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			// The finally block closes result set, statement and connection in that order, even
			// when the query fails.
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codsistema,siglasistema,nomesistema,descrsistema"
					+",indicativoacessopublico,indicativoauditoria,responsavel,textoresponsavel"
					+" from sistema"
					+" where codsistema=? "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			// Logged after execution, so a statement that fails inside executeQuery is not logged
			// here.
			JDBCLogger.logSQL(sql);
			
			StringBuffer sb = new StringBuffer();
			
			// Only the first row is read.
			if (rs.next()){
				sb.append("insert into sentinela.sistema(codsistema,siglasistema,nomesistema,descrsistema"
				+",indicativoacessopublico,indicativoauditoria,responsavel,textoresponsavel)"
				+"values(");
				sb.append(rs.getLong("codsistema")).append(",");
				sb.append(escapar(rs.getString("siglasistema"))).append(",");
				sb.append(escapar(rs.getString("nomesistema"))).append(",");
				sb.append(escapar(rs.getString("descrsistema"))).append(",");
				// Flags become quoted '1' or '0'; a NULL flag reads as false through getBoolean,
				// so it is written as '0'.
				sb.append("'").append((rs.getBoolean("indicativoacessopublico")?"1":"0")).append("',");
				sb.append("'").append((rs.getBoolean("indicativoauditoria")?"1":"0")).append("',");
				// responsavel and textoresponsavel are selected but always written as null,
				// whatever the row holds.
				sb.append("null,");
				sb.append("null");
				sb.append(");");
			}
			
			return sb.toString();
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}

	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public Collection<String> getScriptIcones(Long codSistema) throws Exception {

		// Returns one INSERT per iconefuncao row of the system, in whatever order the database
		// returns them, as the query has no order by; an unknown system gives an empty collection.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codsistema,codfuncao,codicone,ordem"
					+" from iconefuncao"
					+" where codsistema=? "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			Collection<String> c = new ArrayList<String>();
			
			while (rs.next()){
				StringBuffer sb = new StringBuffer();
				// The column list starts with codfuncao while the select starts with codsistema;
				// values are read by name, so they follow this list. Example: row codsistema 5,
				// codfuncao 9, codicone 2, ordem 1 gives values(9,5,2,1).
				sb.append("insert into sentinela.iconefuncao(codfuncao,codsistema,codicone,ordem)"
				+"values(");
				sb.append(rs.getLong("codfuncao")).append(",");
				sb.append(rs.getLong("codsistema")).append(",");
				sb.append(rs.getLong("codicone")).append(",");
				// ordem is written bare; a NULL reads as 0 through getLong.
				sb.append(rs.getLong("ordem")).append("");
				sb.append(");");
				c.add(sb.toString());
			}
			
			return c;
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}
	
	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public Collection<String> getScriptOperacoes(Long codSistema) throws Exception {

		// One INSERT per operacaosistema row, unordered; both text columns pass through escapar,
		// so a NULL becomes unquoted null and an embedded quote is doubled.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codsistema,tipooperacao,nomeoperacao"
					+" from operacaosistema"
					+" where codsistema=? "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			Collection<String> c = new ArrayList<String>();
			
			while (rs.next()){
				StringBuffer sb = new StringBuffer();
				sb.append("insert into sentinela.operacaosistema(codsistema,tipooperacao,nomeoperacao)"
				+"values(");
				sb.append(rs.getLong("codsistema")).append(",");
				sb.append(escapar(rs.getString("tipooperacao"))).append(",");
				sb.append(escapar(rs.getString("nomeoperacao"))).append(");");
				c.add(sb.toString());
			}
			
			return c;
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}	
	
	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public Collection<String> getScriptExcecoes(Long codSistema) throws Exception {
				
		// One INSERT per excecao row, ordered by codexcecao so the script lists exceptions by
		// ascending code.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codexcecao,codsistema,nomeexcecao,descexcecao"
					+" from excecao"
					+" where codsistema=? order by codexcecao "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			Collection<String> c = new ArrayList<String>();
			
			while (rs.next()){
				StringBuffer sb = new StringBuffer();
				sb.append("insert into sentinela.excecao(codexcecao,codsistema,nomeexcecao,descexcecao)"
				+"values(");
				sb.append(rs.getLong("codexcecao")).append(",");				
				sb.append(rs.getLong("codsistema")).append(",");
				sb.append(escapar(rs.getString("nomeexcecao"))).append(",");
				sb.append(escapar(rs.getString("descexcecao")));
				sb.append(");");
				c.add(sb.toString());
			}
			
			return c;
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}		
	
	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public Collection<String> getScriptFuncoes(Long codSistema) throws Exception {

		// One INSERT per funcaosistema row ordered by codfuncao; flags become '1' or '0' and text
		// goes through escapar.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codfuncao,codsistema,indicativofuncaopublica,nomefuncao,nomeprograma,descrfuncao,numordemmenu,funcaogenerica,indicativojuncaomenus,codfuncaopai,indicativobloqueio"
					+",operacoesrelevantes"
					+" from funcaosistema"
					+" where codsistema=? order by codfuncao "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			Collection<String> c = new ArrayList<String>();
			
			while (rs.next()){
				StringBuffer sb = new StringBuffer();
				sb.append("insert into sentinela.funcaosistema(codfuncao,codsistema,indicativofuncaopublica,nomefuncao,nomeprograma,descrfuncao,numordemmenu,funcaogenerica,indicativojuncaomenus,codfuncaopai,indicativobloqueio"
				+", operacoesrelevantes)"
				+"values(");
				sb.append(rs.getLong("codfuncao")).append(",");				
				sb.append(rs.getLong("codsistema")).append(",");				
				sb.append("'").append((rs.getBoolean("indicativofuncaopublica")?"1":"0")).append("',");				
				sb.append(escapar(rs.getString("nomefuncao"))).append(",");
				sb.append(escapar(rs.getString("nomeprograma"))).append(",");				
				sb.append(escapar(rs.getString("descrfuncao"))).append(",");
				sb.append(rs.getLong("numordemmenu")).append(",");
				sb.append("'").append((rs.getBoolean("funcaogenerica")?"1":"0")).append("',");				
				sb.append("'").append((rs.getBoolean("indicativojuncaomenus")?"1":"0")).append("',");
				// getLong returns 0 for a NULL parent, so any value not above 0 is written as
				// null. Example: parent 12 gives 12, while a root function gives null.
				sb.append("").append((rs.getLong("codfuncaopai")>0? Long.toString(rs.getLong("codfuncaopai")):"null")).append(",");
				sb.append("'").append((rs.getBoolean("indicativobloqueio")?"1":"0")).append("',");
				// A NULL value is written as unquoted null; otherwise the column is read again and
				// quoted by escapar.
				String strOpRel = rs.getString("operacoesrelevantes");
				if (strOpRel == null) {
					sb.append("null");
				} else {
					sb.append(escapar(rs.getString("operacoesrelevantes")));
				}
				sb.append(");");
				c.add(sb.toString());
			}
			
			return c;
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}

	/**
	 * @param codSistema
	 * @return
	 * @throws Exception
     */
	@Override
	public Collection<String> getScriptFuncoesAuxiliares(Long codSistema) throws Exception {
		// One INSERT per auxiliary function, ordered by function then auxiliary code; the three
		// codes are written bare, name and description through escapar.
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql	= conn.prepareStatement(
					  "select codfuncao,codsistema,codfuncaoauxiliar,nomefuncao,descfuncao"
					+" from funcaosistemaauxiliar"
					+" where codsistema=? order by codfuncao,codfuncaoauxiliar "
					);
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			Collection<String> c = new ArrayList<String>();
			
			while (rs.next()){
				StringBuffer sb = new StringBuffer();
				sb.append("insert into sentinela.funcaosistemaauxiliar(codfuncao,codsistema,codfuncaoauxiliar,nomefuncao,descfuncao)"
				+"values(");
				sb.append(rs.getLong("codfuncao")).append(",");				
				sb.append(rs.getLong("codsistema")).append(",");				
				sb.append(rs.getLong("codfuncaoauxiliar")).append(",");				
				sb.append(escapar(rs.getString("nomefuncao"))).append(",");
				sb.append(escapar(rs.getString("descfuncao")));
				sb.append(");");
				c.add(sb.toString());
			}
			
			return c;
			
		}finally{
			if (rs!=null) rs.close();			
			if (sql!=null) sql.close();  
			if (conn!=null) conn.close();
		}
		
	}
	
	/**
	 * Appends every descendant of iCodFuncao to v depth first: each child is added before its own
	 * children, siblings follow numOrdemMenu, and names are indented by depth. It uses the
	 * caller's connection without closing it; each level prepares its own statement, which stays
	 * open while deeper levels run.
	 */
	private void prkRecursiveTree(Long iCodSistema, Long iCodFuncao, Long nivel, List<Funcao> v, Connection conn) throws Exception {
        PreparedStatement sqlRecursivo = null;
        ResultSet rs = null;
		try {
            sqlRecursivo = conn.prepareStatement("select codFuncao,nomeFuncao,codfuncaoPai,indicativoBloqueio from funcaoSistema where codSistema=? and codfuncaoPai=?  order by numOrdemMenu");
            sqlRecursivo.clearParameters();
            sqlRecursivo.setLong(1, iCodSistema);
            sqlRecursivo.setLong(2, iCodFuncao);
            rs = sqlRecursivo.executeQuery();
            JDBCLogger.logSQL(sqlRecursivo);

            while (rs.next()) {
                final Funcao f = new Funcao();
                f.setCodFuncao(rs.getLong("codfuncao"));
                // The prefix is one space plus six dots per level. Example: nivel 2 gives a space
                // and twelve dots before the name, so the flat list still shows the tree shape.
                final StringBuilder strNomeFuncao = new StringBuilder(" ");
                for (int i = 0; i < nivel; i++) {
                    strNomeFuncao.append("......");
                }
                f.setNome(strNomeFuncao.append(rs.getString("nomeFuncao")).toString());
                f.setSistema(new Sistema(iCodSistema));
                f.setBloqueio(rs.getBoolean("indicativoBloqueio"));
                v.add(f);
                // Recurse one level deeper, then restore nivel so the next sibling is indented
                // like this one; recursion stops only where a function has no children.
                prkRecursiveTree(iCodSistema, f.getCodFuncao(), nivel = nivel + 1, v, conn);
                nivel = nivel - 1;
            }

            if (sqlRecursivo!=null) sqlRecursivo.close();
		}
        finally {
            if (rs!=null) rs.close();
            if (sqlRecursivo!=null) sqlRecursivo.close();
        }
	}
	
	/**
	 * Retorna as funcoes existentes no sistema de origem.<br>
	 * Utiliza para imprimir a arvore hierarquica de funcoes.
	 * 
	 * @param iCodSistema
	 * @return Collection 
	 * @throws Exception
     */
	@Override
	public Collection<Funcao> getFuncoesOrigem(Long iCodSistema) throws Exception {

		// Returns a flat list in tree order: roots (no parent) by numOrdemMenu, each followed by
		// its subtree. Example: root A with child B that has child C gives A, then B behind a
		// space and six dots, then C behind a space and twelve dots.
		Connection conn = null;
        ResultSet rs = null;

        final ArrayList<Funcao> v = new ArrayList<Funcao>();
        
        PreparedStatement sqlRaiz = null;
		
		try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sqlRaiz = conn.prepareStatement("select codFuncao,nomeFuncao,codfuncaoPai,indicativoBloqueio from funcaoSistema where codSistema=? and codfuncaoPai is null order by numOrdemMenu");
            
            sqlRaiz.setLong(1, iCodSistema);

            rs = sqlRaiz.executeQuery();
            JDBCLogger.logSQL(sqlRaiz);

            while (rs.next()) {
                final Funcao f = new Funcao();
                f.setCodFuncao(rs.getLong("codfuncao"));
                f.setNome(rs.getString("nomeFuncao"));
                f.setSistema(new Sistema(iCodSistema));
                f.setBloqueio(rs.getBoolean("indicativoBloqueio"));
                v.add(f);

                // Children of a root start at level 1; the one connection serves the whole tree
                // and is closed only after every level returns.
                prkRecursiveTree(iCodSistema, f.getCodFuncao(), 1L, v, conn);
            }

		} catch (Exception e) {
			// Logged with an empty message and rethrown; finally still closes everything.
			logger.error("", e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sqlRaiz!=null) sqlRaiz.close();
            if (conn!=null) conn.close();
		}
		
		return v;
	}

	/**
	 * Reads the auxiliary functions of one function, filtered by codfuncao alone and unordered;
	 * the function code comes from the argument rather than the row. setFuncoesDestino calls it
	 * once per copied function.
	 */
	private Collection<FuncaoAuxiliar> getFuncoesAuxiliaresOrigem(Long iCodFuncao) throws Exception {

		Connection conn = null;
        ResultSet rs = null;

        final ArrayList<FuncaoAuxiliar> v = new ArrayList<FuncaoAuxiliar>();
        
        PreparedStatement sqlRaiz = null;
		
		try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sqlRaiz = conn.prepareStatement("select "
            		+" fsa.codfuncao,fsa.codfuncaoauxiliar,fsa.nomefuncao,fsa.descFuncao"
            		+" from funcaosistemaauxiliar fsa"
            		+" where fsa.codfuncao=? ");
            
            sqlRaiz.setLong(1, iCodFuncao);

            rs = sqlRaiz.executeQuery();
            JDBCLogger.logSQL(sqlRaiz);

            while (rs.next()) {
            	final FuncaoAuxiliar f = new FuncaoAuxiliar();
            	f.setCodFuncao(iCodFuncao);
                f.setCodFuncaoAuxiliar(rs.getLong("codfuncaoauxiliar"));                
                f.setNomeFuncao(rs.getString("nomefuncao"));
                f.setDescFuncao(rs.getString("descFuncao"));
                v.add(f);
            }

		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sqlRaiz!=null) sqlRaiz.close();
            if (conn!=null) conn.close();
		}
		
		return v;
	}

	
	
	/**
	 * Retorna as excecoes existentes no sistema de origem.<br>
	 * 
	 * @param iCodSistema
	 * @return Collection
	 * @throws Exception
     */
	@Override
	public Collection<Excecao> getExcecoesOrigem(Long iCodSistema)
			throws Exception {
		// Lists a system's exceptions, unordered; name and description go through setNomeFuncao
		// and setDescFuncao, the same setters consultarExcecaoOrigem fills for the copy.
		Connection conn = null;
        ResultSet rs = null;

        final ArrayList<Excecao> v = new ArrayList<Excecao>();
        
        PreparedStatement sql = null;
		
		try {
            conn = DAOFactory.getDAOFactory().getConnection();
            sql = conn.prepareStatement("select  codexcecao,nomeexcecao,descexcecao from excecao where codsistema=? ");
            
            sql.setLong(1, iCodSistema);

            rs = sql.executeQuery();
            JDBCLogger.logSQL(sql);

            while (rs.next()) {
                final Excecao e = new Excecao();
                
                e.setCodSistema(iCodSistema);
                e.setCodExcecao(rs.getLong("codexcecao"));
                e.setNomeFuncao(rs.getString("nomeexcecao"));
                e.setDescFuncao(rs.getString("descexcecao"));
                
                v.add(e);
            }

		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sql!=null) sql.close();
            if (conn!=null) conn.close();
		}
		
		return v;
	}
	
	
	/**
	 * Insere ou atualiza as funcoes.
	 * 
	 * @param iCodSistema 
	 * @param c
	 * @throws Exception
     */
	@Override
	public void setFuncoesDestino(Long iCodSistema,Long[] c) throws Exception {
		
		// A null or empty selection returns before any connection is opened.
		if (c==null || c.length==0) return;
		
		Connection conn = null;
        ResultSet rs = null;
		PreparedStatement sql = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			// Prepared once and rerun per id; each executeQuery closes the statement's previous
			// result set, so only the last one is left for finally.
			sql = conn.prepareStatement (
	        		"select count(*) as qt from funcaoSistema where codFuncao=?");

			for (int i=0;i<c.length;i++){
				Long idFuncao = c[i];
				
				// Reads the function by code on a separate connection, then retargets it to
				// iCodSistema. An id with no row gives a Funcao with none of the row's fields set,
				// which still goes on to the count and write.
				Funcao f = consultarFuncaoOrigem(idFuncao);
				f.setSistema(new Sistema(iCodSistema));
				
				sql.clearParameters();
				// Existence is checked by codFuncao alone, not by system. A count of 0 calls
				// FuncaoDAO.incluir; any other count calls FuncaoDAO.alterar.
				sql.setLong(1, idFuncao);
								
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				
				while (rs.next()){
					Long ict = rs.getLong("qt");
					if (ict == 0){
						inserirFuncaoDestino(f);											
					}else{
						atualizarFuncaoDestino(f);
					}
				}
				
				//recuperar funcoes auxiliares e inserir no destino
				Collection<FuncaoAuxiliar> cfa = getFuncoesAuxiliaresOrigem(idFuncao);
				// Each auxiliary function of the source is copied with the same
				// count-then-insert-or-update rule; failures in that insert or update are only
				// logged, so the loop carries on.
				Iterator<FuncaoAuxiliar> it = cfa.iterator();
				while (it.hasNext()){
					FuncaoAuxiliar fa= it.next();
					setFuncoesAuxiliaresDestino(fa);					
				}
				
			}
			
		}catch(Exception e){
			// Any rethrown failure, including one from inserirFuncaoDestino, stops the loop; ids
			// handled before it are not revisited.
			logger.error("",e);
			throw e;
		} finally {
	        if (rs!=null) rs.close();
	        if (sql!=null) sql.close();
	        if (conn!=null) conn.close();
		}
		
	}

	/**
	 * Writes a new function through the FuncaoDAO from DAOFactory; errors are logged and rethrown
	 * so setFuncoesDestino stops.
	 */
	private void inserirFuncaoDestino(Funcao f) throws Exception{
		logger.debug("inserindo funcao no destino: "+f.getCodFuncao()+":"+f.getNome());

		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			FuncaoDAO bf = dao.getFuncaoDAO();
			bf.incluir(f);
		} catch (Exception e) {
			logger.error("",e);
			throw e;
		}

		
	}
	
	/**
	 * Same path as inserirFuncaoDestino, but calls alterar for a function code that already
	 * exists.
	 */
	private void atualizarFuncaoDestino(Funcao f) throws Exception{
		logger.debug("atualizando funcao no destino: "+f.getCodFuncao()+":"+f.getNome());

		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			FuncaoDAO bf = dao.getFuncaoDAO();
			bf.alterar(f);
		} catch (Exception e) {
			logger.error("",e);
			throw e;
		}

		
	}

	/**
	 * Loads one function by code into a new Funcao; the parent is a bare Funcao holding only its
	 * code, and the system is left null for the caller to set.
	 */
	private Funcao consultarFuncaoOrigem(Long idFuncaoOrigem)
			throws Exception {

		PreparedStatement sql = null;
		Connection conn = null;

		Funcao funcao = new Funcao();

        ResultSet rs = null;
		
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			
			sql = conn
					.prepareStatement("select  codFuncaoPai,nomeFuncao,nomePrograma,descrFuncao,NumOrdemMenu,indicativoBloqueio,funcaogenerica, indicativojuncaomenus from funcaoSistema where codFuncao=?");
			
			sql.setLong(1, idFuncaoOrigem);

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			if (rs.next()) {
				funcao.setCodFuncao(idFuncaoOrigem);
				Funcao fpai = new Funcao();
				// A NULL parent reads as 0 through getLong, so a root function gets a parent whose
				// code is 0.
				fpai.setCodFuncao(rs.getLong("codFuncaoPai"));
				funcao.setFuncaoPai(fpai);
				funcao.setNome(rs.getString("nomeFuncao"));
				funcao.setUrl(rs.getString("nomePrograma"));
				funcao.setDescricao(rs.getString("descrFuncao"));
				funcao.setOrdemMenu(rs.getInt("NumOrdemMenu"));
				funcao.setBloqueio(rs.getBoolean("indicativoBloqueio"));
				funcao.setFuncaoGenerica(rs.getBoolean("funcaogenerica"));
				funcao.setJuncaoMenu(rs.getBoolean("indicativojuncaomenus"));
				funcao.setSistema(null);
			}
		} catch (Exception e) {
			// Logged without a message and rethrown.
			logger.error(e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sql!=null) sql.close();
            if (conn!=null) conn.close();
		}
		return funcao;
	}
	
	/**
	 * @param fa
	 * @throws Exception
     */
	public void setFuncoesAuxiliaresDestino(FuncaoAuxiliar fa)
			throws Exception {

		// Copies one auxiliary function: null is ignored, otherwise a count on the function and
		// auxiliary codes picks insert for 0 and update for anything else.
		if (fa==null) return;
		
		Connection conn = null;
        ResultSet rs = null;
		PreparedStatement sql = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement (
	        		"select count(*) as qt from funcaosistemaauxiliar where codFuncao=? and codfuncaoauxiliar=? ");
			sql.setLong(1, fa.getCodFuncao());
			sql.setLong(2, fa.getCodFuncaoAuxiliar());

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			
			// count(*) without grouping returns exactly one row, so this branch runs once.
			if (rs.next()) {
				Long ict = rs.getLong("qt");
				if (ict == 0) {
					// inserir
					inserirFuncaoAuxiliarDestino(fa);					
				} else {
					// atualizar
					atualizarFuncaoAuxiliarDestino(fa);
				}
			}
			
		}catch(Exception e){
			// Only errors from the count query reach here; the insert and update helpers catch and
			// log their own.
			logger.error(e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sql!=null) sql.close();
            if (conn!=null) conn.close();
		}
		
	}

	/**
	 * Writes through FuncaoDAO.incluirFuncaoAuxiliar; an exception is logged and swallowed, so the
	 * caller cannot tell the write failed.
	 */
	private void inserirFuncaoAuxiliarDestino(FuncaoAuxiliar fa) {
		logger.debug("inserindo funcao auxiliar no destino: "+fa.getCodFuncaoAuxiliar()+" :f "+fa.getCodFuncao()+":"+fa.getNomeFuncao());

		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			FuncaoDAO bf = dao.getFuncaoDAO();
			bf.incluirFuncaoAuxiliar(fa);
		} catch (Exception e) {
			logger.error(e);
		}

		
	}

	/**
	 * Same as inserirFuncaoAuxiliarDestino, with alterarFuncaoAuxiliar for a pair that already
	 * exists.
	 */
	private void atualizarFuncaoAuxiliarDestino(FuncaoAuxiliar fa) {
		logger.debug("atualizando funcao auxiliar no destino: "+fa.getCodFuncaoAuxiliar()+" :f "+fa.getCodFuncao()+":"+fa.getNomeFuncao());

		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			FuncaoDAO bf = dao.getFuncaoDAO();
			bf.alterarFuncaoAuxiliar(fa);
		} catch (Exception e) {
			logger.error(e);
		}

	}
	
	
	/**
	 * @param iCodSistemaDestino
	 * @param c
	 * @throws Exception
     */
	@Override
	public void setExcecoesDestino(Long iCodSistemaDestino, Long[] c)
			throws Exception {

		// A null or empty selection returns before any connection is opened.
		if (c==null || c.length==0) return;
		
		Connection conn = null;
        ResultSet rs = null;		
		PreparedStatement sql = null;
		
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			// Unlike the function copy, existence is checked inside the destination system:
			// codexcecao and codsistema both filter.
			sql = conn.prepareStatement (
	  "select count(*) as qt from excecao where codexcecao=? and codsistema=?");

			for (int i=0;i<c.length;i++){
				Long idExcecao = c[i];
								
				// Looks up the source exception by its code alone; it is saved in the destination
				// system. An unknown code gives null, and the NullPointerException below is logged and
				// rethrown, ending the loop.
				Excecao ex = consultarExcecaoOrigem(iCodSistemaDestino,idExcecao);
				ex.setCodSistema(iCodSistemaDestino);
				
				sql.clearParameters();
				sql.setLong(1, idExcecao);
				sql.setLong(2,iCodSistemaDestino);
								
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				
				// A count of 0 inserts through SistemaDAO.incluirExcecao, otherwise
				// alterarExcecao; both helpers only log their errors, so the loop continues past a
				// failed write.
				while (rs.next()){
					Long ict = rs.getLong("qt");
					if (ict == 0){
						inserirExcecaoDestino(ex);											
					}else{
						atualizarExcecaoDestino(ex);
					}
				}
				
			}
			
		}catch(Exception e){
			logger.error(e);
			throw e;
		} finally {
            if (rs!=null) rs.close();
            if (sql!=null) sql.close();
            if (conn!=null) conn.close();
		}
		
	}

	/**
	 * Finds the exception by code alone, across all systems, and stamps it with the destination
	 * system instead of the selected codsistema.
	 */
	private Excecao consultarExcecaoOrigem(Long iCodSistemaDestino,
			Long idExcecaoOrigem) throws Exception {
		
		Excecao e = null;
		PreparedStatement sql = null;
        ResultSet rs = null;
		Connection conn = null;
		
		try {
			conn = DAOFactory.getDAOFactory().getConnection();			
			sql = conn
					.prepareStatement("select  codsistema,codexcecao,nomeexcecao,descexcecao from excecao where codexcecao=?");			
			sql.setLong(1, idExcecaoOrigem);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			// If several systems share the code, the last row read wins; with no row, e stays
			// null.
			while (rs.next()) {
				e= new Excecao();
				e.setCodExcecao(rs.getLong("codexcecao"));
				e.setNomeFuncao(rs.getString("nomeexcecao"));
				e.setDescFuncao(rs.getString("descexcecao"));
				e.setCodSistema(iCodSistemaDestino);				
			}
		} catch (Exception ex) {
			// Logged and swallowed; the method then returns whatever e held, possibly null.
			logger.error("",ex);
		} finally {
            if (rs!=null) rs.close();
            if (sql!=null) sql.close();
            if (conn!=null) conn.close();
		}
		return e;		
	}
	
	/**
	 * Inserts through the SistemaDAO from DAOFactory; a failure is only logged.
	 */
	private void inserirExcecaoDestino(Excecao e){
		logger.debug("inserindo excecao no destino: "+e.getCodExcecao()+":"+e.getNomeFuncao());
		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			SistemaDAO sis = dao.getSistemaDAO();			
			sis.incluirExcecao(e);			
		} catch (Exception ex) {
			logger.error("",ex);
		}
	}
	
	/**
	 * Updates through SistemaDAO.alterarExcecao; a failure is only logged.
	 */
	private void atualizarExcecaoDestino(Excecao e){
		logger.debug("atualizando excecao no destino: "+e.getCodExcecao()+":"+e.getNomeFuncao());
		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			SistemaDAO sis = dao.getSistemaDAO();			
			sis.alterarExcecao(e);			
		} catch (Exception ex) {
			logger.error("",ex);
		}
	}
}
