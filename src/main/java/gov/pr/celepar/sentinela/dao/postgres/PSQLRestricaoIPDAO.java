/*
 * Stores and reads IP-address restrictions in PostgreSQL through JDBC. There are two kinds:
 * restrictions linked to a single system (restricaoipsistema) and restrictions linked to groups of
 * a system (restricaoipgrupo). Both kinds keep their address and active flag in the shared
 * restricaoip table. Each method gets its own connection from DAOFactory and closes it in a
 * finally block, so no connection or state is shared between calls. Write methods turn off
 * autocommit, reject a duplicate address for the same system, change the linked rows, and commit
 * only at the end. On failure they roll back, and an error message containing "cidr" becomes
 * EnderecoIpInvalidoSentinelaException.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.RestricaoIP;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.dao.RestricaoIPDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.EnderecoIpInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoPorIpJaExistenteSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see gov.pr.celepar.sentinela.dao.RestricaoIPDAO
 */
public class PSQLRestricaoIPDAO implements RestricaoIPDAO {
	/**
	 * Shared by every method: each catch block logs the exception here before throwing.
	 */
	private static final Log logger = LogFactory.getLog(PSQLRestricaoIPDAO.class);

	/**
	 * Obtem a coleção de restrições do sistema informado.
	 * Se o identificador do sistema for nulo, retorna uma coleção vazia.
	 * Obtem somente restrições por sistema.
	 * 
	 * @param codSistema Identificador do sistema do qual serão listadas as restrições de endereços IP.
	 */
	@Override
	public Collection<RestricaoIP> listarRestricoesIPSistema(Long codSistema) throws Exception{
		// A null codSistema gives an empty, non-null list and skips the database entirely.
		Collection<RestricaoIP> restricoes = new ArrayList<RestricaoIP>();
		if (codSistema == null) {
			return restricoes;
		}
		StringBuilder query = new StringBuilder("select rip.codrestricaoip,");
		query.append(" rip.mascarasubrede, rip.ativa, s.nomesistema");
		query.append(" from sentinela.restricaoip rip,");
		query.append(" sentinela.restricaoipsistema rips, sentinela.sistema s");
		query.append(" where rip.codrestricaoip = rips.codrestricaoip");
		query.append(" and rips.codsistema = s.codsistema");
		// The single placeholder is the system code; results are sorted by mascarasubrede, which
		// the inserts store as cidr.
		query.append(" and rips.codsistema = ?");
		query.append(" order by rip.mascarasubrede");
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, codSistema);
			rs = sql.executeQuery();
			// The statement is logged only after it has run, so a query that fails is never logged
			// here; only the catch block logs it.
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				RestricaoIPSistema rips = new RestricaoIPSistema();
				rips.setCodRestricao(rs.getLong("codrestricaoip"));
				rips.setEnderecoIP(rs.getString("mascarasubrede"));
				rips.setAtiva(rs.getBoolean("ativa"));
				// The system code is copied from the parameter rather than read from a column,
				// because the where clause already fixes it.
				rips.setCodSistema(codSistema);
				rips.setNomeSistema(rs.getString("nomesistema"));
				restricoes.add(rips);
			}
		}catch(Exception e){
			logger.error(e);
			throw e;
		}finally{
			// Closed in reverse order of creation: result set, then statement, then connection.
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
		return restricoes;
	}

	/**
	 * Lists group-based restrictions with their system code and name; a null codSistema drops the
	 * system filter and lists those of every system.
	 */
	@Override
	public Collection<RestricaoIP> listarRestricoesIPGrupoSistema(Long codSistema) throws Exception {
		Collection<RestricaoIP> restricoes = new ArrayList<RestricaoIP>();
		// Distinct is needed because the join through gruposistema yields one row per linked
		// group: a restriction tied to groups 4 and 9 of system 2 gives two identical rows,
		// collapsed to one.
		StringBuilder query = new StringBuilder("select distinct rip.codrestricaoip, rip.mascarasubrede, rip.ativa, s.codsistema, s.nomesistema ");
		query.append("from sentinela.restricaoip rip, sentinela.restricaoipgrupo ripg, sentinela.gruposistema gs, ");
		query.append("sentinela.sistema s ");
		query.append("where rip.codrestricaoip = ripg.codrestricaoip and ripg.codsistema = gs.codsistema ");
		query.append("and ripg.codgrupo = gs.codgrupo and gs.codsistema = s.codsistema ");
		// The placeholder is added only for a non-null code, and it is bound under the same
		// condition, so parameter 1 exists exactly when it is set.
		if (codSistema != null) {
			query.append("and ripg.codsistema = ? ");
		}
		query.append("order by rip.mascarasubrede");
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			if (codSistema != null) {
				sql.setLong(1, codSistema);
			}
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			while (rs.next()) {
				RestricaoIPGrupoSistema ripg = new RestricaoIPGrupoSistema();
				ripg.setCodRestricao(rs.getLong("codrestricaoip"));
				ripg.setEnderecoIP(rs.getString("mascarasubrede"));
				ripg.setAtiva(rs.getBoolean("ativa"));
				// Here the system code comes from the row, since without a filter the rows can
				// belong to different systems.
				ripg.setCodSistema(rs.getLong("codsistema"));
				ripg.setNomeSistema(rs.getString("nomesistema"));
				restricoes.add(ripg);
			}
		} catch(Exception e) {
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
		return restricoes;
	}

	/**
	 * Inclui uma restrição no sentinela e associa ao sistema
	 * 
	 * @param restricaoIPSistema Objeto com informações de endereço de IP e sistema associado.
	 */
	@Override
	public synchronized void incluir(RestricaoIPSistema restricaoIPSistema) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			//objeto de conexão
			conn = DAOFactory.getDAOFactory().getConnection();
			//define para commit manual
			conn.setAutoCommit(false);
			//verifica se a restrição já existe para o sistema
			long newcode = -1;
			// The address is cast to cidr, so it is compared as a network value rather than as
			// text; a string that cannot be cast makes the query itself fail.
			StringBuilder query = new StringBuilder("select rip.codrestricaoip from restricaoip rip, restricaoipsistema rips ");
			query.append("where rip.codrestricaoip=rips.codrestricaoip ");
			query.append("and rips.codsistema=? ");
			query.append("and rip.mascarasubrede=cast(? as cidr)");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, restricaoIPSistema.getCodSistema());
			sql.setString(2, restricaoIPSistema.getEnderecoIP());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// The duplicate exception is thrown inside the try, so the catch block rolls back and
			// passes it on like any other error.
			if (rs.next()) {
				throw new RestricaoPorIpJaExistenteSentinelaException();
			}
			// The key is taken from the sequence before inserting, so one value can be written to
			// both restricaoip and restricaoipsistema; PostgreSQL sequence values are not returned
			// on rollback.
			query = new StringBuilder("select nextval('sentinela.restricaoip_codrestricaoip_seq') as newcode");
			sql = conn.prepareStatement(query.toString());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// If the query gave no row, newcode would stay -1 and be used as the key.
			if(rs.next()){
				newcode = rs.getLong("newcode");
			}
			logger.info("new CODE = " + newcode);
			//insere na tabela restricaoip
			query = new StringBuilder("insert into restricaoip(codrestricaoip,mascarasubrede,ativa) ");
			// An address the database cannot read as cidr fails here; the catch block turns that
			// into EnderecoIpInvalidoSentinelaException.
			query.append("values(?,cast(? as cidr ),?) ");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, newcode);
			sql.setString(2, restricaoIPSistema.getEnderecoIP());
			// getAtiva is bound with setBoolean, so the caller must have set the active flag
			// before calling.
			sql.setBoolean(3, restricaoIPSistema.getAtiva());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			//insere na tabela restricaoipsistema
			query = new StringBuilder("insert into restricaoipsistema(codrestricaoip,codsistema) values(?,?)");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, newcode);
			sql.setLong(2, restricaoIPSistema.getCodSistema());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			//retorna o código da restrição de código para o objeto
			restricaoIPSistema.setCodRestricao(newcode);
			// Para efetivar a operação de múltiplas inserts...
			conn.commit();
		}catch (Exception e){
			// Undoes whichever insert already ran, so restricaoip never keeps a row without its
			// system link.
			conn.rollback();
			logger.error(e);
			// Only messages that mention cidr are translated; every other exception, including the
			// duplicate one, is thrown again unchanged.
			if(e.getMessage().indexOf("cidr")>=0){
				throw new EnderecoIpInvalidoSentinelaException();
			}else{
				throw e;
			}
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}

	/**
	 * Obtem a restrição associada ao código do sentinela e do sistema
	 * 
	 * @param codRestricao Identificador da restrição no Sentinela.
	 * @param codSistema Identificador do sistema.
	 */
	@Override
	public RestricaoIPSistema obterRestricaoIPSistema(Long codRestricao, Long codSistema) throws Exception {
		// Stays null when no row matches, which is what the caller receives.
		RestricaoIPSistema restricaoIPSistema = null;
		StringBuilder query = new StringBuilder("select rip.codrestricaoip, rip.mascarasubrede, rip.ativa, s.nomesistema ");
		query.append("from sentinela.restricaoip rip, sentinela.restricaoipsistema rips, sentinela.sistema s ");
		query.append("where rip.codrestricaoip=rips.codrestricaoip and rips.codsistema=s.codsistema ");
		// Each filter is optional; with both null, every system restriction qualifies.
		if(codRestricao!=null) query.append("and rips.codrestricaoip=? ");
		if(codSistema!=null) query.append("and rips.codsistema=? ");
		query.append("order by rip.mascarasubrede");
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			// The running index keeps placeholders aligned: with only codSistema given, it is
			// bound to position 1.
			int i =1;
			if(codRestricao!=null) sql.setLong(i++, codRestricao);
			if(codSistema!=null) sql.setLong(i++, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// Only the first row is read; when several match, the ordering by mascarasubrede makes
			// it the one with the lowest mask.
			if(rs.next()){
				restricaoIPSistema = new RestricaoIPSistema();
				restricaoIPSistema.setCodRestricao(rs.getLong("codrestricaoip"));
				restricaoIPSistema.setEnderecoIP(rs.getString("mascarasubrede"));
				restricaoIPSistema.setAtiva(rs.getBoolean("ativa"));
				// The system code is taken from the parameter, so the object carries null here
				// when only codRestricao was given.
				restricaoIPSistema.setCodSistema(codSistema);
				restricaoIPSistema.setNomeSistema(rs.getString("nomesistema"));
			}
		}catch(Exception e){
			logger.error(e);
			throw e;
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
		return restricaoIPSistema;
	}
	/**
	 * Atualiza dados da restrição.
	 * 
	 * @param restricaoIPSistema Objeto contemdo informações para atualzação.
	 */
	@Override
	public void alterar(RestricaoIPSistema restricaoIPSistema) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			//verifica se o endereço será repetido por atualização
			StringBuilder query = new StringBuilder("select rip.codrestricaoip from restricaoip rip, restricaoipsistema rips ");
			query.append("where rip.codrestricaoip = rips.codrestricaoip ");
			query.append("and rips.codsistema = ? ");
			query.append("and rip.mascarasubrede = cast(? as cidr ) ");
			query.append("and rips.codrestricaoip <> ? ");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, restricaoIPSistema.getCodSistema());
			sql.setString(2, restricaoIPSistema.getEnderecoIP());
			sql.setLong(3, restricaoIPSistema.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			if (rs.next()) {
				throw new RestricaoPorIpJaExistenteSentinelaException();
			}
			//atualiza a tabela restricaoip
			query = new StringBuilder("update restricaoip set mascarasubrede=cast(? as cidr), ativa=? where codrestricaoip=?");
			sql = conn.prepareStatement(query.toString());
			sql.setString(1, restricaoIPSistema.getEnderecoIP());
			sql.setBoolean(2,restricaoIPSistema.getAtiva());
			sql.setLong(3, restricaoIPSistema.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			//atualiza a tabela restricaoipsistema
			sql = conn.prepareStatement("update restricaoipsistema set codsistema=? where codrestricaoip=?");
			sql.setLong(1, restricaoIPSistema.getCodSistema());
			sql.setLong(2, restricaoIPSistema.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// Para efetivar a operação de múltiplas atualizações...
			conn.commit();
		}catch (Exception e){
			// Rolls back both updates if either one fails or the duplicate check throws.
			conn.rollback();
			logger.error(e);
			if(e.getMessage().indexOf("cidr")>=0){
				throw new EnderecoIpInvalidoSentinelaException();
			}else{
				throw e;
			}
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}
	/**
	 * Exclui a restrição do sentinela e do sistema associado.
	 * 
	 * @param restricaoIPSistema Objeto com informações das tabelas relacionadas a restrição.
	 */
	@Override
	public synchronized void excluir(RestricaoIPSistema restricaoIPSistema) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			//tira o commit
			conn.setAutoCommit(false);
			//exclui a associação entre a restricao e o sistema
			sql = conn.prepareStatement("delete from restricaoipsistema where codsistema=? and codrestricaoip=?");
			sql.setLong(1, restricaoIPSistema.getCodSistema());
			sql.setLong(2, restricaoIPSistema.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			//exclui a restrição no sentinela
			sql = conn.prepareStatement("delete from restricaoip where codrestricaoip=?");
			sql.setLong(1, restricaoIPSistema.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// Para efetivar a operação de múltiplas atualizações...
			conn.commit();
		}catch (Exception e){
			conn.rollback();
			logger.error(e);
			throw e;
		}finally{
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}

	/**
	 * Inclui uma restrição no sentinela e associa ao grupo e sistema
	 * 
	 * @param restricaoIPGrupo Objeto com infromações sobre o sistema, endereço IP e grupo.
	 */
	@Override
	public synchronized void incluir(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			//objeto de conexão
			conn = DAOFactory.getDAOFactory().getConnection();
			//tira o commit
			conn.setAutoCommit(false);
			//verifica se a restrição já existe para o sistema
			long newcode = -1;
			// The duplicate test looks at every group restriction of the system, whatever its
			// groups, so an address may appear once per system among group restrictions.
			StringBuilder query = new StringBuilder("select rip.codrestricaoip from restricaoip rip, restricaoipgrupo ripg ");
			query.append("where rip.codrestricaoip = ripg.codrestricaoip ");
			query.append("and ripg.codsistema = ? ");
			query.append("and rip.mascarasubrede = cast(? as cidr) ");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, restricaoIPGrupo.getCodSistema());
			sql.setString(2, restricaoIPGrupo.getEnderecoIP());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			if (rs.next()) {
				throw new RestricaoPorIpJaExistenteSentinelaException();
			}
			// Same sequence as the system restrictions, so both kinds share one key space in
			// restricaoip.
			sql = conn.prepareStatement("select nextval('sentinela.restricaoip_codrestricaoip_seq') as newcode");
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			if(rs.next()){
				newcode = rs.getLong("newcode");
			}
			logger.info("new CODE = " + newcode);
			//insere na tabela restricaoip
			query = new StringBuilder("insert into restricaoip(codrestricaoip,mascarasubrede,ativa) ");
			query.append("values(?,cast(? as cidr) ,?)");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, newcode);
			sql.setString(2, restricaoIPGrupo.getEnderecoIP());
			sql.setBoolean(3, restricaoIPGrupo.getAtiva());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			// One link row per group is queued and sent in a single batch: groups 3 and 7 give
			// rows (newcode, system, 3) and (newcode, system, 7).
			sql = conn.prepareStatement("insert into restricaoipgrupo(codrestricaoip,codsistema,codgrupo) values(?,?,?) ");
			for(Grupo grupo : restricaoIPGrupo.getGrupos()){
				sql.setLong(1, newcode);
				sql.setLong(2, restricaoIPGrupo.getCodSistema());
				sql.setLong(3, grupo.getCodigo());
				sql.addBatch();
			}
			// An empty group list sends an empty batch, leaving a restricaoip row with no group
			// link once committed.
			sql.executeBatch();
			JDBCLogger.logSQL(sql);
			//retorna o código da restrição de código para o objeto
			restricaoIPGrupo.setCodRestricao(newcode);
			// Para efetivar a operação de múltiplas inserts...
			conn.commit();
		}catch (Exception e){
			conn.rollback();
			logger.error(e);
			if(e.getMessage().indexOf("cidr")>=0){
				throw new EnderecoIpInvalidoSentinelaException();
			}else{
				throw e;
			}
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}

	/**
	 * Obtem a restrição associada ao código do sentinela e do sistema
	 * e retorna os grupos associados.
	 * 
	 * @param codRestricao Código do restrção no Sentinela.
	 * @param codSistema identificador do Sistema.
	 */
	@Override
	public RestricaoIPGrupoSistema obterRestricaoIPGrupo(Long codRestricao, Long codSistema) throws Exception {
		RestricaoIPGrupoSistema restricaoIPGrupo = null;
		// Distinct collapses the rows the group links repeat into one per restriction.
		StringBuilder query = new StringBuilder("select distinct rip.codrestricaoip, rip.mascarasubrede, rip.ativa, s.nomesistema ");
		query.append("from sentinela.restricaoip rip, sentinela.restricaoipgrupo ripg, sentinela.sistema s ");
		query.append("where rip.codrestricaoip = ripg.codrestricaoip and ripg.codsistema = s.codsistema ");
		if(codRestricao!=null) query.append("and ripg.codrestricaoip=? ");
		// No order by is added, so when the filters match several restrictions, which one the
		// first row holds is not fixed.
		if(codSistema!=null) query.append("and ripg.codsistema=? ");

		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			sql = conn.prepareStatement(query.toString());
			int i =1;
			if(codRestricao!=null) sql.setLong(i++, codRestricao);
			if(codSistema!=null) sql.setLong(i++, codSistema);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// The group query runs only when a restriction was found; otherwise null is returned
			// without it.
			if(rs.next()){
				restricaoIPGrupo = new RestricaoIPGrupoSistema();
				restricaoIPGrupo.setCodRestricao(rs.getLong("codrestricaoip"));
				restricaoIPGrupo.setEnderecoIP(rs.getString("mascarasubrede"));
				restricaoIPGrupo.setAtiva(rs.getBoolean("ativa"));
				restricaoIPGrupo.setCodSistema(codSistema);
				restricaoIPGrupo.setNomeSistema(rs.getString("nomesistema"));
				// Reuses the same optional filters to load the groups, joined through gruposistema
				// so only groups still linked to the system appear, sorted by name.
				query = new StringBuilder("select ripg.codgrupo, g.nomegrupo ");
				query.append("from sentinela.restricaoipgrupo ripg, sentinela.grupo g");
				query.append(",gruposistema gs ");
				query.append("where ripg.codgrupo=gs.codgrupo and ripg.codsistema=gs.codsistema and gs.codgrupo=g.codgrupo ");
				if(codRestricao!=null) query.append("and ripg.codrestricaoip=? ");
				if(codSistema!=null) query.append("and ripg.codsistema=? ");
				query.append("order by g.nomegrupo");
				sql = conn.prepareStatement(query.toString());
				// A fresh counter binds the second statement's placeholders in the same order as
				// the first.
				int j =1;
				if(codRestricao!=null) sql.setLong(j++, codRestricao);
				if(codSistema!=null) sql.setLong(j++, codSistema);
				rs = sql.executeQuery();
				JDBCLogger.logSQL(sql);
				List<Grupo> grupos = new ArrayList<Grupo>();
				while (rs.next()){
					Grupo grupo = new Grupo();
					grupo.setCodigo(rs.getLong("codgrupo"));
					grupo.setNome(rs.getString("nomegrupo"));
					grupos.add(grupo);
				}
				// The list is empty, not null, when no linked group remains.
				restricaoIPGrupo.setGrupos(grupos);
			}
		}catch(Exception e){
			logger.error(e);
			throw e;
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
		return restricaoIPGrupo;
	}
	/**
	 * Atualiza dados da restrição
	 * 
	 * @param restricaoIPGrupo Objeto com informações da restriação,sistema e grupo.
	 */
	@Override
	public synchronized void alterar(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			//tira o commit
			conn.setAutoCommit(false);
			//verifica se o endereço será repetido por atualização
			StringBuilder query = new StringBuilder("select rip.codrestricaoip from restricaoip rip, restricaoipgrupo ripg ");
			query.append("where rip.codrestricaoip = ripg.codrestricaoip ");
			query.append("and ripg.codsistema=? ");
			query.append("and rip.mascarasubrede=cast(? as cidr) ");
			// Excluding the restriction's own code lets an unchanged address be saved again
			// without a duplicate error.
			query.append("and ripg.codrestricaoip<>?");
			sql = conn.prepareStatement(query.toString());
			sql.setLong(1, restricaoIPGrupo.getCodSistema());
			sql.setString(2, restricaoIPGrupo.getEnderecoIP());
			sql.setLong(3, restricaoIPGrupo.getCodRestricao());
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			if (rs.next()) {
				throw new RestricaoPorIpJaExistenteSentinelaException();
			}
			//atualiza a tabela restricaoip
			query = new StringBuilder("update restricaoip set mascarasubrede=cast(? as cidr),ativa=? ");
			query.append("where codrestricaoip=?");
			sql = conn.prepareStatement(query.toString());
			sql.setString(1, restricaoIPGrupo.getEnderecoIP());
			sql.setBoolean(2,restricaoIPGrupo.getAtiva());
			sql.setLong(3, restricaoIPGrupo.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			//exclui os grupos associados a restricao
			sql = conn.prepareStatement("delete from restricaoipgrupo where codsistema=? and codrestricaoip=?");
			sql.setLong(1, restricaoIPGrupo.getCodSistema());
			sql.setLong(2, restricaoIPGrupo.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			//insere os grupos passados como parametro
			sql = conn.prepareStatement("insert into restricaoipgrupo(codrestricaoip,codsistema, codgrupo) values(?,?,?)");
			for(Grupo grupo : restricaoIPGrupo.getGrupos()){
				sql.setLong(1, restricaoIPGrupo.getCodRestricao());
				sql.setLong(2, restricaoIPGrupo.getCodSistema());
				sql.setLong(3, grupo.getCodigo());
				sql.addBatch();
			}
			sql.executeBatch();
			JDBCLogger.logSQL(sql);
			// Para efetivar a operação de múltiplas atualizações...
			conn.commit();
		}catch (Exception e){
			// Rollback restores the old address, flag and group links together.
			conn.rollback();
			logger.error(e);
			if(e.getMessage().indexOf("cidr")>=0){
				throw new EnderecoIpInvalidoSentinelaException();
			}else{
				throw e;
			}
		}finally{
			if(rs!=null) rs.close();
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}
	/**
	 * Exclui a restrição do sentinela,
	 * do sistema associado com os grupos associados
	 * 
	 * @param restricaoIPGrupo Objeto com informações de endereço IP, sistema e grupo(s) associados.
	 */
	@Override
	public synchronized void excluir(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		PreparedStatement sql = null;
		Connection conn = null;
		try{
			conn = DAOFactory.getDAOFactory().getConnection();
			//tira o commit
			conn.setAutoCommit(false);
			//exclui a associação dos grupos com a restricao
			sql = conn.prepareStatement("delete from restricaoipgrupo where codsistema=? and codrestricaoip=?");
			sql.setLong(1, restricaoIPGrupo.getCodSistema());
			sql.setLong(2, restricaoIPGrupo.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);

			//exclui a restricaoip
			sql = conn.prepareStatement("delete from restricaoip where codrestricaoip=?");
			sql.setLong(1, restricaoIPGrupo.getCodRestricao());
			sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			// Para efetivar a operação de múltiplas atualizações...
			conn.commit();
		}catch (Exception e){
			// On failure, neither the group links nor the restriction row are removed.
			conn.rollback();
			logger.error(e);
			throw e;
		}finally{
			if(sql!=null) sql.close();
			if(conn!=null) conn.close();
		}
	}
}
