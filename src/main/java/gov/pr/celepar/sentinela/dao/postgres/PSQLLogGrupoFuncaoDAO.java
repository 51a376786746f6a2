/*
 * Reads log_grupo_funcao entries for reporting, joined with grupo, usuario (the author of each
 * entry), sistema and funcaosistema, where the function must match on both codfuncao and
 * codsistema. listar appends a condition for each non-null filter, binds the filters in that same
 * order, and builds one LogGrupoFuncao per row, newest first, with group, function, system and
 * author filled from the joined codes and names.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.dao.LogGrupoFuncaoDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogGrupoFuncao;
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
 * Classe de Persistencia referente a the 'Relatorio Gerencial' em PostgreSQL.
 *
 */
public class PSQLLogGrupoFuncaoDAO implements LogGrupoFuncaoDAO {
	/** Objeto que armazena as informacoes do log. */
	private static final Log logger = LogFactory
			.getLog(PSQLLogGrupoFuncaoDAO.class);

	/**
	 * Implementation of the 'listar' method for the Grupo-Funcao relational table.
	 * @param codGrupo The codGrupo param.
	 * @param codFuncao The indicated codFuncao.
	 * @param codSistema the specified System.
	 * @param dataInicial Beginning of dates interval.
	 * @param dataFinal Ending of dates interval.
	 * @return Collection<LogGrupoFuncao>
	 */
	@Override
	public Collection<LogGrupoFuncao> listar(Long codGrupo, Long codFuncao,
			Long codSistema, Long codAutor, Date dataInicial, Date dataFinal,
			Integer limite) throws Exception {
		Collection<LogGrupoFuncao> c = new ArrayList<LogGrupoFuncao>();
		PreparedStatement sql = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = DAOFactory.getDAOFactory().getConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT lgf.codlog,lgf.codgrupo,lgf.codfuncao,")
					.append("lgf.codsistema,lgf.autor,lgf.datahora,")
					.append("lgf.acesso, fs.nomefuncao, g.nomegrupo, ")
					.append("u.nomeusuario, u.loginusuario, s.nomesistema ,s.codsistema ")
					.append("FROM log_grupo_funcao lgf,grupo g, usuario u, ")
					.append("sistema s, funcaosistema fs ")
					.append("WHERE lgf.autor = u.codusuario and ")
					.append("lgf.codgrupo = g.codgrupo and ")
					.append("lgf.codfuncao = fs.codfuncao and ")
					.append("lgf.codsistema = fs.codsistema and ")
					.append("lgf.codsistema = s.codsistema ");
			// Conditions go in the order sistema, funcao, grupo, autor, dataInicial, dataFinal,
			// and the binding below follows the same order; e.g. with only codFuncao and codAutor
			// set, they bind at indexes 1 and 2.
			if (codSistema != null)
				query.append(" and lgf.codsistema=? ");
			if (codFuncao != null)
				query.append(" and lgf.codfuncao = ? ");
			// The unquoted codGrupo folds to lower case in PostgreSQL, so it names the same column
			// as lgf.codgrupo.
			if (codGrupo != null)
				query.append(" and lgf.codGrupo=? ");
			if (codAutor != null)
				query.append(" and lgf.autor=? ");
			if (dataInicial != null)
				query.append(" and lgf.datahora>=? ");
			if (dataFinal != null)
				query.append(" and lgf.datahora<=? ");

			query.append("ORDER BY lgf.datahora desc ");
			// limite must be non-null because it is unboxed; zero or less leaves the result
			// unlimited, otherwise only the newest rows are kept.
			if (limite.intValue() > 0) {
				query.append("LIMIT " + limite);
			}
			sql = conn.prepareStatement(query.toString());
			int i = 1;
			if (codSistema != null)
				sql.setLong(i++, codSistema);
			if (codFuncao != null)
				sql.setLong(i++, codFuncao);
			if (codGrupo != null)
				sql.setLong(i++, codGrupo);
			if (codAutor != null)
				sql.setLong(i++, codAutor);
			if (dataInicial != null)
				sql.setTimestamp(i++,
						new java.sql.Timestamp(dataInicial.getTime()));
			// As in the access-log query, the upper bound is Data.addDias(1, dataFinal) compared
			// with <=, not dataFinal itself.
			if (dataFinal != null)
				sql.setTimestamp(i++,
						new java.sql.Timestamp(Data.addDias(1, dataFinal)
								.getTime()));

			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);

			while (rs.next()) {
				LogGrupoFuncao log = new LogGrupoFuncao();
				log.setCodLog(rs.getLong("codlog"));
				log.setDataHora(rs.getTimestamp("datahora"));
				log.setAcesso(rs.getBoolean("acesso"));
				log.setGrupo(new Grupo(rs.getLong("codgrupo"), rs
						.getString("nomegrupo")));

				Funcao funcao = new Funcao(rs.getLong("codfuncao"),
						rs.getString("nomefuncao"));
				// Both lgf.codsistema and s.codsistema are selected under the same label; the join
				// makes them equal, so whichever one getLong resolves gives the same code.
				Sistema sist = new Sistema(rs.getLong("codsistema"),
						rs.getString("nomesistema"));
				funcao.setSistema(sist);
				log.setFuncao(funcao);

				// The author is the usuario row joined on lgf.autor, carrying only its code, name
				// and login.
				Usuario autor = new Usuario();
				autor.setCodUsuario(rs.getLong("autor"));
				autor.setNome(rs.getString("nomeusuario"));
				autor.setLogin(rs.getString("loginusuario"));
				log.setAutor(autor);

				c.add(log);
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
