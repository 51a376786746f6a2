/*
 * Writes audit rows for user and group changes into PostgreSQL log tables and reads back the
 * history of user changes. Some write methods borrow a connection from DAOFactoryLog and close it
 * themselves. Others use a connection from the caller, passed directly or stored under the
 * "conexao" key of a transaction map, and leave commit and close to that caller. The read method
 * builds its WHERE clause dynamically and binds parameters in the same order it appended
 * placeholders. It then turns each row into a RegistroLogUsuario and describes what changed by
 * comparing the row with the one added just before it.
 */
package gov.pr.celepar.sentinela.log.dao.postgre;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.log.dao.LogDAO;
import gov.pr.celepar.sentinela.log.dao.factory.DAOFactoryLog;
import gov.pr.celepar.sentinela.log.pojo.RegistroLogUsuario;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.JDBCLogger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSQLLogDao implements LogDAO {
	private static final Log logger = LogFactory.getLog(PSQLLogDao.class);
	/**
	 * Simple name of the class given to the constructor; it is joined with metodoChamou in info
	 * messages so each entry shows which class and method asked for the write.
	 */
	private String caller;
	public PSQLLogDao(Class classe){
		caller = classe.getSimpleName();		
	}
	
	/**
	 * Obtains its own connection from DAOFactoryLog, delegates the insert to the overload below,
	 * and closes the connection whether or not the insert succeeds. An insert failure is logged
	 * both in the overload and here before being rethrown.
	 */
	@Override
	public void gravarLogUsuario(Usuario usuario, Long codAutor, Long codSistemaOrigem, String ipOrigem, String interfaceAcesso, String metodoChamou) throws Exception{
		Connection conn = null;
		try {
			conn = DAOFactoryLog.getDAOFactory().getConnection();
			gravarLogUsuario(usuario, codAutor, codSistemaOrigem, ipOrigem, interfaceAcesso, metodoChamou,conn);
		}catch (Exception e) {
			logger.error("Erro ao gravar log de alteração de usuário", e);
			throw e;
		}finally{
			if(conn!= null){
				conn.close();
			}
		}
	}

	/**
	 * Inserts one row into log_alteracao_usuario on the caller's connection, which it neither
	 * commits nor closes; only the statement is closed. codAutor and codSistemaOrigem are unboxed
	 * by setLong, so passing null throws NullPointerException before the insert. The change time
	 * comes from the database through now(), not from the JVM clock.
	 */
	@Override
	public void gravarLogUsuario(Usuario usuario, Long codAutor, Long codSistemaOrigem, String ipOrigem, String interfaceAcesso, String metodoChamou, Connection conn) throws Exception{
		PreparedStatement ps = null;
		try {
			logger.info("Gravando log de alteração de usuário [" + interfaceAcesso +"] - "+ caller +"." + metodoChamou);
			// Each date field is converted to java.sql.Date only when present, so a missing date
			// on the user stays null here.
			Date dataCadastro = null;
			Date dataTrocaSenha = null;
			Date dataUltimaSenhaErrada = null;
			if(usuario.getDataCadastro() != null){
				dataCadastro = new Date(usuario.getDataCadastro().getTime());
			}
			if (usuario.getDataTrocaSenha() != null){
			dataTrocaSenha = new Date(usuario.getDataTrocaSenha().getTime());
			}
			if(usuario.getDataHoraUltimaSenhaErrada() != null){
			dataUltimaSenhaErrada = new Date(usuario.getDataHoraUltimaSenhaErrada().getTime());
			}
			// A negative attempt count is stored as 0, and this also overwrites the count on the
			// caller's Usuario object, not just the value in the log row.
			if(usuario.getTentativasSenhaErrada() < 0){
				usuario.setTentativasSenhaErrada(0);
			}
			// Twenty columns against nineteen placeholders: datahoraalteracao is filled by now(),
			// so from ipautor onward the parameter index is one less than the column position
			// (ipautor is column 18, parameter 17).
			ps = conn.prepareStatement("insert into log_alteracao_usuario (codusuario, nomeusuario, emailusuario, identidadeusuario, orgaoexpedidor, cpfusuario, datacadastrousuario, tentativassenhaerrada, senhausuario, datatrocasenha, telefone, datahorasenhaerrada, "
					+ "indicativousuarioativo, indicativobloqueio, loginusuario, codautor, datahoraalteracao, ipautor, interfaceAcesso, codSistema) values"
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, ?, ? )");
			ps.setLong(1, usuario.getCodUsuario());
			ps.setString(2, usuario.getNome());
			ps.setString(3, usuario.getEmail());
			ps.setString(4, usuario.getIdentidade());
			ps.setString(5, usuario.getOrgaoExpedidor());
			ps.setString(6, usuario.getCpf());
			ps.setDate(7, dataCadastro);
			ps.setInt(8, usuario.getTentativasSenhaErrada());
			ps.setString(9, usuario.getSenha());
			ps.setDate(10, dataTrocaSenha);
			ps.setString(11, usuario.getTelefone());
			ps.setDate(12, dataUltimaSenhaErrada);
			ps.setBoolean(13, usuario.isAtivo());
			ps.setBoolean(14, usuario.isBloqueado());
			ps.setString(15, usuario.getLogin());
			ps.setLong(16, codAutor);
			ps.setString(17, ipOrigem);
			ps.setString(18, interfaceAcesso);
			ps.setLong(19, codSistemaOrigem);
			JDBCLogger.logSQL(ps);
			ps.executeUpdate();
		} catch (Exception e) {
			logger.error("Erro ao gravar log de alteração de usuário", e);
			throw e;
		}finally{
			if(ps!= null){
				ps.close();
			}
		}
	}
	/**
	 * Runs in its own transaction: takes a new connection, turns auto-commit off, inserts one
	 * log_alteracao_grupo row, and commits. If any step throws, it rolls back before closing the
	 * connection. Unlike gravar below, this version also fills interfaceacesso. autor and sistema
	 * must be non-null, since their codes are read unconditionally.
	 */
	@Override
	@Deprecated
	public void gravarLogGrupo(Grupo grupo, UsuarioAutenticado autor, String interfaceAcesso, Sistema sistema, String metodoChamou) throws Exception {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			logger.info("Gravando log de alteração de grupo [" + interfaceAcesso+"] - "+ caller +"." + metodoChamou);
			conn = DAOFactoryLog.getDAOFactory().getConnection();
			conn.setAutoCommit(false);

			ps = conn.prepareStatement("insert into log_alteracao_grupo (codgrupo, nomegrupo, descrgrupo, codgrupomanutencao, infoprivilegiadas, grupomodelo, ativo, grupoadm, codautor, datahoraalteracao, ipautor, interfaceacesso, codsistema, maxusuarios)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, ?, ?, ?)");

			ps.setLong(1, grupo.getCodigo());
			ps.setString(2, grupo.getNome());
			ps.setString(3, grupo.getDescricao());
			// A group without a maintenance group, or whose maintenance group has no code, stores
			// SQL NULL in codgrupomanutencao instead of failing on unboxing.
			Grupo grpM = grupo.getGrupoManutencao();
			Long codGrpMan = grpM != null ? grpM.getCodigo() : null;
			if(codGrpMan != null){
				ps.setLong(4, codGrpMan);
			} else {
				ps.setNull(4, Types.BIGINT);
			}
            ps.setBoolean(5, grupo.hasInformacoesPrivilegiadas());
            ps.setBoolean(6, grupo.isModelo());
            ps.setBoolean(7, grupo.isAtivo());
            ps.setBoolean(8, grupo.isAdministrador());
			ps.setLong(9, autor.getCodUsuario());
			ps.setString(10, autor.getIpUsuario());
			ps.setString(11, interfaceAcesso);
			ps.setLong(12, sistema.getCodSistema());
			// maxUsuarios is optional; when it is null the column gets SQL NULL, otherwise the
			// value is bound with setLong.
			if(grupo.getMaxUsuarios() != null){
				ps.setLong(13,grupo.getMaxUsuarios());
			} else {
				ps.setNull(13, Types.INTEGER);
			}
			
			JDBCLogger.logSQL(ps);
			ps.executeUpdate();
			conn.commit();

		} catch (Exception e) {
			if(conn != null){
				conn.rollback();
			}
			e.printStackTrace();
			throw e;
		}finally{
			if(ps!= null){
				ps.close();
			}
			if(conn!= null){
				conn.close();
			}
		}
	}

	/**
	 * Returns the user change history that matches every filter given; null or empty collections
	 * and strings are ignored. Each condition appends placeholders and increments
	 * numeroParametros, which also decides whether an " and " separator is needed. The binding
	 * section further down must follow exactly the same order: usuarios, autores, dataInicial,
	 * dataFinal, enderecoIp, interfaceAcesso, sistemas, then limite.
	 */
	@Override
	public Collection<RegistroLogUsuario> recuperarLogUsuario(Collection<Usuario> usuarios, Collection<Usuario> autores, Collection<Sistema> sistemas, 
			java.util.Date dataInicial, java.util.Date dataFinal, String enderecoIp, String interfaceAcesso, int limite, String ordem) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		StringBuilder consulta = new StringBuilder();
		int numeroParametros = 0;
		List<RegistroLogUsuario> retorno = new ArrayList<RegistroLogUsuario>();
		
		try {
			conn = DAOFactoryLog.getDAOFactory().getConnection();
			conn.setAutoCommit(false);
			// keeps a single row for each distinct state of the user's data
			consulta.append("select sel.*  from (select distinct on (codusuario, nomeusuario, emailusuario, identidadeusuario, cpfusuario, tentativassenhaerrada, datacadastrousuario, ")
				.append("senhausuario, datatrocasenha, telefone, indicativousuarioativo, indicativobloqueio, loginusuario, orgaoexpedidor) *")
				.append(" from log_alteracao_usuario where ");
			// Example: two users and a start date give "codusuario in ( ? , ? ) and
			// datahoraalteracao >= ?", whose three placeholders are bound later as indexes 1, 2
			// and 3.
			if(usuarios != null && usuarios.size() > 0){
				consulta.append(" codusuario in ( ");
				for (int i=0; i < usuarios.size(); i++) {		
					consulta.append(" ? ");
					numeroParametros++;
					if(i != (usuarios.size() -1  )){
						consulta.append(" , ");
					}
				}
				consulta.append(" ) ");
			}
			if(autores != null && autores.size() > 0){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" codautor in ( ");
				for (int i=0; i < autores.size(); i++) {		
					consulta.append(" ? ");
					numeroParametros++;
					if(i != (autores.size() -1  )){
						consulta.append(" , ");
					}
				}
				consulta.append(" ) ");
			}
			if(dataInicial != null){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" datahoraalteracao >= ? ");
				numeroParametros++;
			}
			if(dataFinal != null){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" datahoraalteracao <= ? ");
				numeroParametros++;
			}
			// The address is matched as a case-sensitive prefix, because the bound value gets a
			// trailing % appended; 10.0. matches 10.0.1.5.
			if(!StringUtils.isEmpty(enderecoIp)){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" ipautor like ? ");
				numeroParametros++;
			}
			// ilike makes the match case-insensitive; no wildcard is added, so it is an exact
			// match unless the caller's text contains % or _.
			if(!StringUtils.isEmpty(interfaceAcesso)){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" interfaceacesso ilike ? ");
				numeroParametros++;
			}
			if(sistemas != null && sistemas.size() > 0){
				if(numeroParametros > 0){
					consulta.append(" and ");
				}
				consulta.append(" codsistema in ( ");
				for (int i=0; i < sistemas.size(); i++) {		
					consulta.append(" ? ");
					numeroParametros++;
					if(i != (sistemas.size() -1  )){
						consulta.append(" , ");
					}
				}				
				consulta.append(" ) ");
			}
			
			// With no filter at all, " true " keeps the WHERE clause valid and every distinct
			// state is returned.
			if(numeroParametros == 0){
				consulta.append(" true ");
			}
			// PostgreSQL requires the inner ORDER BY to begin with the DISTINCT ON expressions,
			// which is why it repeats that column list. The outer query then sorts the kept rows
			// by change time. Only "desc", after trimming and in any letter case, sorts newest
			// first; null or any other text sorts ascending.
			consulta.append(" order by codusuario, nomeusuario, emailusuario, identidadeusuario, cpfusuario, ")
						.append(" tentativassenhaerrada, datacadastrousuario, senhausuario, datatrocasenha, telefone, ")
						.append(" indicativousuarioativo, indicativobloqueio, loginusuario, orgaoexpedidor ) as sel order by datahoraalteracao ")
						.append("desc".equalsIgnoreCase(StringUtils.trim(ordem)) ? "desc" : "asc");
			
			// A limit of zero or less adds no LIMIT clause and no extra parameter; a positive
			// limit applies after the outer sort.
			if(limite > 0){
				consulta.append(" limit ?");
			}
			
			ps = conn.prepareStatement(consulta.toString());
			logger.info(consulta.toString());
			
			// The counter is reused as the 1-based JDBC parameter index and advances once per
			// bound value.
			numeroParametros = 1;
			
			if(usuarios != null && usuarios.size() > 0){
				// Only the number of values must match the placeholders appended above; their
				// order inside an IN list does not change the result.
				Object[] arrayUsuarios = usuarios.toArray();
				for (int i = 0; i < arrayUsuarios.length; i++) {
					ps.setLong(numeroParametros, ((Usuario)arrayUsuarios[i]).getCodUsuario());
					numeroParametros++;
				}	
			}
			if(autores != null && autores.size() > 0){
				Object[] arrayAutores = autores.toArray();
				for (int i = 0; i < arrayAutores.length; i++) {
					ps.setLong(numeroParametros, ((Usuario)arrayAutores[i]).getCodUsuario());
					numeroParametros++;
				}	
			}
			if(dataInicial != null){
				ps.setDate(numeroParametros, new Date(dataInicial.getTime()));
				numeroParametros++;
			}
			if(dataFinal != null){
				// One day is added, as in the other log DAOs, so changes made later on the end date are included.
				ps.setDate(numeroParametros, new Date(Data.addDias(1, dataFinal).getTime()));
				numeroParametros++;
			}
			if(!StringUtils.isEmpty(enderecoIp)){
				ps.setString(numeroParametros, enderecoIp+"%");
				numeroParametros++;
			}
			if(!StringUtils.isEmpty(interfaceAcesso)){
				ps.setString(numeroParametros, interfaceAcesso);
				numeroParametros++;
			}
			
			if(sistemas != null && sistemas.size() > 0){
				Object[] arraySistemas = sistemas.toArray();
				for (int i = 0; i < arraySistemas.length; i++) {
					ps.setLong(numeroParametros, ((Sistema)arraySistemas[i]).getCodSistema());
					numeroParametros++;
				}	
			}
			
			if(limite > 0){
				ps.setInt(numeroParametros, limite);
			}
			rs = ps.executeQuery();
			JDBCLogger.logSQL(ps);
			// Author and system are resolved through the main DAOFactory, not the log factory,
			// with one extra lookup of each per returned row.
			DAOFactory daoFactory = DAOFactory.getDAOFactory();
			UsuarioDAO daoUsuario = daoFactory.getUsuarioDAO();
			SistemaDAO daoSistema = daoFactory.getSistemaDAO();
			while (rs.next()) {
				RegistroLogUsuario registro = new RegistroLogUsuario();
				registro.setCodigo(rs.getLong("codalteracao"));
				// The Usuario is rebuilt from the logged columns; getInt and getBoolean return 0
				// and false for SQL NULL, so missing counts and flags read as zero and false.
				Usuario usuario = new Usuario(
						rs.getLong("codusuario"), 
						rs.getString("nomeusuario"), 
						rs.getString("loginusuario"), 
						rs.getString("senhausuario"), 
						rs.getString("emailusuario"), 
						rs.getString("identidadeusuario"), 
						rs.getString("orgaoexpedidor"), 
						rs.getString("cpfusuario"),
						rs.getString("telefone"), 
						rs.getDate("datacadastrousuario"), 
						rs.getDate("datatrocasenha"), 
						rs.getDate("datahorasenhaerrada"),
						Integer.valueOf(rs.getInt("tentativassenhaerrada")),
						Boolean.valueOf(rs.getBoolean("indicativousuarioativo")),
						Boolean.valueOf(rs.getBoolean("indicativobloqueio")));
				registro.setUsuario(usuario);
				Usuario autor = daoUsuario.consultarUsuarioLog(rs.getLong("codautor"));
				registro.setAutor(autor);
				registro.setDataHoraAlteracao(rs.getTimestamp("datahoraalteracao"));
				registro.setEnderecoIp(rs.getString("ipautor"));
				registro.setInterfaceAcesso(rs.getString("interfaceacesso"));
				registro.setSistema(daoSistema.consultar(rs.getLong("codsistema")));
				
				// The description compares this row with the row added just before it to retorno,
				// that is, the previous row in the chosen sort order. The first row has nothing to
				// compare with and is described as the user's registration.
				StringBuilder motivoAlteracao = new StringBuilder();
				Usuario usuarioAtual = registro.getUsuario();
				
				if(retorno.size() > 0) {
					RegistroLogUsuario registroAnterior = retorno.get(retorno.size()-1);
					Usuario usuarioAnterior = registroAnterior.getUsuario();
					
					// StringUtils.equals treats two nulls as equal and null versus text as
					// different, so clearing or filling a field is reported. Example: login ana
					// followed by ana.s appends Login, de ''ana'' para ''ana.s''; with the doubled
					// apostrophes as literal text.
					if(!StringUtils.equals(usuarioAtual.getLogin(), usuarioAnterior.getLogin())) {
						motivoAlteracao.append("Login, de ''")
								.append(usuarioAnterior.getLogin())
								.append("'' para ''")
								.append(usuarioAtual.getLogin())
								.append("''; ");
					}

					if(!StringUtils.equals(usuarioAtual.getNome(), usuarioAnterior.getNome())) {
						motivoAlteracao.append("Nome, de ''")
								.append(usuarioAnterior.getNome())
								.append("'' para ''")
								.append(usuarioAtual.getNome())
								.append("''; ");
					}
					
					if(!StringUtils.equals(usuarioAtual.getEmail(), usuarioAnterior.getEmail())) {
						motivoAlteracao.append("E-mail, de ''")
								.append(usuarioAnterior.getEmail())
								.append("'' para ''")
								.append(usuarioAtual.getEmail())
								.append("''; ");
					}
					
					if(!StringUtils.equals(usuarioAtual.getIdentidade(), usuarioAnterior.getIdentidade())) {
						motivoAlteracao.append("Número de R.G., de ''")
								.append(usuarioAnterior.getIdentidade())
								.append("'' para ''")
								.append(usuarioAtual.getIdentidade())
								.append("''; ");
					}
					
					if(!StringUtils.equals(usuarioAtual.getOrgaoExpedidor(), usuarioAnterior.getOrgaoExpedidor())) {
						motivoAlteracao.append("Órgão Expedidor do R.G., de ''")
								.append(usuarioAnterior.getOrgaoExpedidor())
								.append("'' para ''")
								.append(usuarioAtual.getOrgaoExpedidor())
								.append("''; ");
					}
					
					if(!StringUtils.equals(usuarioAtual.getCpf(), usuarioAnterior.getCpf())) {
						motivoAlteracao.append("Número do C.P.F., de ''")
								.append(usuarioAnterior.getCpf())
								.append("'' para ''")
								.append(usuarioAtual.getCpf())
								.append("''; ");
					}
					
					if(!StringUtils.equals(usuarioAtual.getTelefone(), usuarioAnterior.getTelefone())) {
						motivoAlteracao.append("Telefone, de ''")
								.append(usuarioAnterior.getTelefone())
								.append("'' para ''")
								.append(usuarioAtual.getTelefone())
								.append("''; ");
					}
					
					// A password change is reported without showing either value.
					if(!StringUtils.equals(usuarioAtual.getSenha(), usuarioAnterior.getSenha())) {
						motivoAlteracao.append("Troca de senha; ");
					}
					
					// Example: a previous count of 3 and a current count of 0 report the reset; 1
					// then 2 reports a failed attempt; a drop from 3 to 1 reports nothing.
					if(usuarioAtual.getTentativasSenhaErrada().intValue() == 0 && usuarioAnterior.getTentativasSenhaErrada().intValue() > 0) {
						motivoAlteracao.append("Tentativas de senha errada zeradas; ");
					}
					
					if(usuarioAtual.getTentativasSenhaErrada().intValue() > usuarioAnterior.getTentativasSenhaErrada().intValue()) {
						motivoAlteracao.append("Tentativa errada de senha; ");
					}
					
					// The prefix completes the shared suffix: "A" yields Ativação and "Desa"
					// yields Desativação de usuário.
					if(usuarioAtual.isAtivo() != usuarioAnterior.isAtivo()) {
						if(usuarioAtual.isAtivo()) {
							motivoAlteracao.append("A");
						} else {
							motivoAlteracao.append("Desa");
						}
						
						motivoAlteracao.append("tivação de usuário; ");
					}
					
					// Same pattern as above: "B" yields Bloqueio and "Desb" yields Desbloqueio de
					// usuário.
					if(usuarioAtual.isBloqueado() != usuarioAnterior.isBloqueado()) {
						if(usuarioAtual.isBloqueado()) {
							motivoAlteracao.append("B");
						} else {
							motivoAlteracao.append("Desb");
						}
						
						motivoAlteracao.append("loqueio de usuário; ");
					}
				} else if(motivoAlteracao.length() == 0) {
					motivoAlteracao.append("Cadastro do Usuário");
				}
				
				// A row whose differences lie only in fields not compared above, such as
				// datacadastrousuario or datatrocasenha, gets an empty description.
				registro.setAlteracao(motivoAlteracao.toString());
				retorno.add(registro);
			}
		} catch (Exception e) {
			// The connection was opened here with auto-commit off, so it is rolled back before the
			// error is logged and rethrown. The finally block then closes the result set,
			// statement and connection, in that order.
			if (conn != null) {
				conn.rollback();
			}
			logger.error("Erro ao recuperar informações do log de alteração de usuário\n", e);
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
		return retorno;
	}

	/**
	 * Inserts one log_alteracao_grupo row on the connection stored under "conexao" in
	 * transactionInfo. Commit, rollback and close are left to the owner of that connection; only
	 * the statement is closed here. This insert has no interfaceacesso column, so from codsistema
	 * onward the indexes are one lower than in gravarLogGrupo.
	 */
	@Override
	public void gravar(Grupo grupo, UsuarioAutenticado autor, Sistema sistemaAutor, Map<String, Object> transactionInfo)
			throws Exception {
		PreparedStatement ps = null;
		// The map must hold a Connection under this key; a missing entry gives null, and the
		// resulting NullPointerException at prepareStatement is caught and rethrown.
		Connection conn = (Connection) transactionInfo.get("conexao");
		
		try {			
			ps = conn.prepareStatement("insert into log_alteracao_grupo (codgrupo, nomegrupo, descrgrupo, codgrupomanutencao, infoprivilegiadas, grupomodelo, ativo, grupoadm, codautor, datahoraalteracao, ipautor, codsistema, maxusuarios)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, ?, ?)");

			ps.setLong(1, grupo.getCodigo());
			ps.setString(2, grupo.getNome());
			ps.setString(3, grupo.getDescricao());
			Grupo grpM = grupo.getGrupoManutencao();
			Long codGrpMan = grpM != null ? grpM.getCodigo() : null;
			if(codGrpMan != null){
				ps.setLong(4, codGrpMan);
			} else {
				ps.setNull(4, Types.BIGINT);
			}
			ps.setBoolean(5, grupo.hasInformacoesPrivilegiadas());
			ps.setBoolean(6, grupo.isModelo());
			ps.setBoolean(7, grupo.isAtivo());
			ps.setBoolean(8, grupo.isAdministrador());
			ps.setLong(9, autor.getCodUsuario());
			ps.setString(10, autor.getIpUsuario());
			ps.setLong(11, sistemaAutor.getCodSistema());
			
			if(grupo.getMaxUsuarios() != null){
				ps.setLong(12,grupo.getMaxUsuarios());
			} else {
				ps.setNull(12, Types.INTEGER);
			}
			
			JDBCLogger.logSQL(ps);
			ps.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(ps!= null){
				ps.close();
			}
		}
		
	}

	/**
	 * Writes one log_usuario_grupo row pairing the user and the group with the acesso flag, on the
	 * caller's connection from transactionInfo. It switches that connection to auto-commit off and
	 * never commits. The row therefore becomes permanent only when the connection's owner commits.
	 */
	@Override
	public void gravar(Grupo grupo, Usuario usuario, boolean acesso,
			UsuarioAutenticado autor, Sistema sistemaAutor, Map<String, Object> transactionInfo) throws Exception {
		Connection conn = (Connection) transactionInfo.get("conexao");
		PreparedStatement ts = null;
		try {
			conn.setAutoCommit(false);
			ts = conn.prepareStatement("insert into log_usuario_grupo(codusuario,codgrupo,datahora,acesso,autor, codsistemaautor, ipautor) values(?,?,?,?,?,?,?)");
			ts.setLong(1, usuario.getCodUsuario());
			ts.setLong(2, grupo.getCodigo());
			// The timestamp is taken from the JVM clock at bind time, unlike the other inserts,
			// which use the database's now().
			ts.setTimestamp(3, new Timestamp(new java.util.Date().getTime()));
			ts.setBoolean(4, acesso);
			// A null autor is allowed: the author code and IP become SQL NULL, while sistemaAutor
			// is still required for parameter 6.
			if (autor != null) {
				ts.setLong(5, autor.getCodUsuario());
				ts.setString(7, autor.getIpUsuario());
			}else{
				ts.setNull(5, Types.INTEGER);
				ts.setNull(7, Types.VARCHAR);
			}
			ts.setLong(6, sistemaAutor.getCodSistema());
			ts.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ts != null) {
				ts.close();
			}
		}
		
	}

}
