/*
 * Answers the security queries that a client system makes through SegurancaDAO: which system a URL
 * belongs to, which users and groups are involved, which functions and operations those groups may
 * use, and which time and IP restrictions are in force. Most methods delegate to DAOs fetched from
 * DAOFactory on each call. The rest run their own SQL through consultar or executar, and each
 * statement opens, uses and closes its own connection. Apart from the logger and a column list,
 * the class holds no state, so its methods can be called in any order. Maps of functions are keyed
 * by chave, so URL lookups must go through chave as well.
 */
package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoAuxiliar;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorario;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIP;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Excecao;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.JDBCLogger;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Consultas de segurança do cliente (sistema hospedeiro, usuário autenticado, direitos, restrições).
 * Onde outro DAO já faz o trabalho, delega a ele; o SQL próprio fica nos métodos sem equivalente.
 */
public class PSQLSegurancaDAO implements SegurancaDAO {

	/**
	 * vincularUsuario and addLogAuditoria write failures here instead of throwing them.
	 */
	private static final Log logger = LogFactory.getLog(PSQLSegurancaDAO.class);

	/** Colunas de grupo lidas por grupo(Object[]). */
	private static final String COLUNAS_GRUPO = "g.codgrupo, g.nomegrupo, g.descrgrupo, g.codgrupomanutencao, g.infoprivilegiadas, "
			+ "g.grupoadm, g.grupomodelo, g.ativo, g.maxusuarios";

	private static DAOFactory fabrica() {
		return DAOFactory.getDAOFactory();
	}

	private static FuncaoDAO funcaoDAO() {
		return fabrica().getFuncaoDAO();
	}

	/**
	 * Executa uma consulta e devolve as linhas como arrays de colunas. Valores Long[] e String[]
	 * são passados como array SQL (para "= any(?)").
	 */
	private List<Object[]> consultar(String query, Object... valores) throws Exception {
		// Every row is copied into memory before the connection closes. Callers can therefore loop
		// over the list and call other DAO methods inside the loop without holding a result set
		// open.
		List<Object[]> linhas = new ArrayList<Object[]>();
		Connection conn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			conn = fabrica().getConnection();
			sql = preparar(conn, query, valores);
			rs = sql.executeQuery();
			JDBCLogger.logSQL(sql);
			// The column count comes from the metadata, so each row array has exactly one slot per
			// selected column. Slots are indexed from 0, while JDBC columns start at 1.
			int colunas = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] linha = new Object[colunas];
				for (int i = 0; i < colunas; i++) {
					linha[i] = rs.getObject(i + 1);
				}
				linhas.add(linha);
			}
		} finally {
			// Resources close in reverse order of opening. Any of the three can still be null if
			// getConnection, preparar or executeQuery threw before it was assigned.
			if (rs != null) rs.close();
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
		return linhas;
	}

	/**
	 * Runs an insert or update on its own connection and returns the affected row count.
	 * vincularUsuario uses that count to tell whether a row was actually inserted.
	 */
	private int executar(String query, Object... valores) throws Exception {
		Connection conn = null;
		PreparedStatement sql = null;
		try {
			conn = fabrica().getConnection();
			sql = preparar(conn, query, valores);
			int n = sql.executeUpdate();
			JDBCLogger.logSQL(sql);
			return n;
		} finally {
			if (sql != null) sql.close();
			if (conn != null) conn.close();
		}
	}

	private PreparedStatement preparar(Connection conn, String query, Object... valores) throws Exception {
		PreparedStatement sql = conn.prepareStatement(query);
		for (int i = 0; i < valores.length; i++) {
			// An array argument becomes a SQL array, so one placeholder can match "= any(?)".
			// Long[] maps to int8 and every other object array maps to varchar, for example the
			// String[] of CPFs from getUsuariosByCpf. A primitive long[] is not an Object[], which
			// is why callers convert it with longs first.
			if (valores[i] instanceof Object[]) {
				sql.setArray(i + 1, conn.createArrayOf(valores[i] instanceof Long[] ? "int8" : "varchar", (Object[]) valores[i]));
			} else {
				sql.setObject(i + 1, valores[i]);
			}
		}
		return sql;
	}

	/**
	 * Boxes a primitive array so preparar sees a Long[] and binds it as an int8 array.
	 */
	private static Long[] longs(long[] valores) {
		Long[] l = new Long[valores.length];
		for (int i = 0; i < valores.length; i++) {
			l[i] = valores[i];
		}
		return l;
	}

	/**
	 * The maintenance group is a stub that carries only its code, and a null codgrupomanutencao
	 * leaves it null. The casts expect the column types in the order of COLUNAS_GRUPO.
	 */
	private static Grupo grupo(Object[] r) {
		Grupo g = new Grupo((Long) r[0], (String) r[1]);
		g.setDescricao((String) r[2]);
		g.setGrupoManutencao(r[3] == null ? null : new Grupo((Long) r[3]));
		g.setInformacoesPrivilegiadas((Boolean) r[4]);
		g.setAdministrador((Boolean) r[5]);
		g.setGrupoModelo((Boolean) r[6]);
		g.setAtivo((Boolean) r[7]);
		g.setMaxUsuarios((Integer) r[8]);
		return g;
	}

	/**
	 * Usuários completos, em ordem de nome. ativos nulo não filtra; filtro começa com "and".
	 */
	private Collection<Usuario> listarUsuarios(String filtro, Boolean ativos, Object... valores) throws Exception {
		// The first two slots hold the active filter, bound twice because the query tests it once
		// for null and once for equality. The caller's values follow, in the order their
		// placeholders appear in filtro. Example: getUsuariosByGrupo(7, false) binds false, false,
		// 7.
		Object[] parametros = new Object[valores.length + 2];
		parametros[0] = ativos;
		parametros[1] = ativos;
		System.arraycopy(valores, 0, parametros, 2, valores.length);
		Collection<Usuario> usuarios = new ArrayList<Usuario>();
		// The cast lets a null filter be bound, which makes the first test true and returns both
		// active and inactive users. Only codes are selected here; each user is then loaded
		// through getUsuarioById, which costs one extra lookup per row.
		for (Object[] r : consultar("select codusuario from usuario where (cast(? as boolean) is null or indicativousuarioativo = ?) "
				+ filtro + " order by nomeusuario", parametros)) {
			usuarios.add(getUsuarioById((Long) r[0]));
		}
		return usuarios;
	}

	/** Chave dos mapas de funções por URL: o caminho sem parâmetros, começando por "/". */
	private static String chave(String url) {
		// A null result becomes "" and therefore the key "/". A path without a leading slash gets
		// one, so "a.do" and "/a.do" share the same key.
		String chave = StringUtils.defaultString(SentinelaUtil.retiraParametrosURL(url));
		return chave.startsWith("/") ? chave : "/" + chave;
	}

	/**
	 * Creates the list the first time a key is seen, so several functions with the same normalized
	 * URL end up together.
	 */
	private static void adicionar(Map<String, Collection<Funcao>> mapa, String url, Funcao funcao) {
		String chave = chave(url);
		if (!mapa.containsKey(chave)) {
			mapa.put(chave, new ArrayList<Funcao>());
		}
		mapa.get(chave).add(funcao);
	}

	/**
	 * Vincula o usuário ao grupo de origem (se ainda não vinculado) e registra o vínculo com o
	 * sistema e o IP de origem. Falhas dão false.
	 */
	public boolean vincularUsuario(Usuario usuario, String ip, long codigoSistemaOrigem, long codigoGrupoOrigem) {
		try {
			Long cod = usuario.getCodUsuario();
			// The insert-select adds the membership only when it is missing. The returned count, 0
			// or 1, decides whether a log row is written, so a repeated call for an existing
			// membership logs nothing.
			if (executar("insert into usuariogrupo (codusuario, codgrupo) select ?, ? where not exists "
					+ "(select 1 from usuariogrupo where codusuario = ? and codgrupo = ?)", cod, codigoGrupoOrigem, cod, codigoGrupoOrigem) > 0) {
				// The user is recorded as its own author, together with the origin system and IP.
				executar("insert into log_usuario_grupo (codusuario, codgrupo, datahora, acesso, autor, codsistemaautor, ipautor) "
						+ "values (?, ?, now(), true, ?, ?, ?)", cod, codigoGrupoOrigem, cod, codigoSistemaOrigem, ip);
			}
			return true;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception {
		// A null ambiente turns off the environment filter.
		return getFuncoesOperacoesAutorizadasByGrupo(codigoSistema, codigosGrupos, null);
	}

	/**
	 * Funções ativas concedidas aos grupos (ativos, vinculados ao sistema e nele não bloqueados),
	 * por código da função (String.valueOf(codFuncao)), com as operações de cada grupo que a
	 * concede. Com ambiente, só se o sistema está nesse ambiente (sentinelaparametros).
	 */
	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception {
		Map<String, Collection<OperacoesFuncao>> funcoes = new LinkedHashMap<String, Collection<OperacoesFuncao>>();
		// With no groups, nothing can be authorized, so the method returns the empty map without
		// opening a connection.
		if (codigosGrupos == null || codigosGrupos.length == 0) {
			return funcoes;
		}
		// The joins require the function to be active in the system, and the group to be active
		// and linked to the system; coalesce treats a null block flag as not blocked. ambiente is
		// bound twice: once for the null test and once for the match.
		for (Object[] r : consultar("select fgs.codfuncao, fgs.codgrupo, fgs.operacoesgrupo from funcaogruposistema fgs "
				+ "join funcaosistema fs on fs.codfuncao = fgs.codfuncao and fs.codsistema = fgs.codsistema "
				+ "join gruposistema gs on gs.codgrupo = fgs.codgrupo and gs.codsistema = fgs.codsistema "
				+ "join grupo g on g.codgrupo = fgs.codgrupo "
				+ "where fgs.codsistema = ? and fgs.codgrupo = any(?) and fs.ativo and g.ativo "
				+ "and not coalesce(gs.indicativobloqueiogruposistema, false) "
				+ "and (cast(? as varchar) is null or fgs.codsistema in (select codsistema from sentinelaparametros where ambiente = ?)) "
				+ "order by fgs.codfuncao, fgs.codgrupo", codigoSistema, longs(codigosGrupos), ambiente, ambiente)) {
			// One OperacoesFuncao is built per function and group pair. Because rows are ordered
			// by function and then by group, the LinkedHashMap keeps functions in ascending code
			// order.
			OperacoesFuncao o = new OperacoesFuncao();
			o.setCodFuncao((Long) r[0]);
			o.setCodGrupo((Long) r[1]);
			o.setOperacoes((String) r[2]);
			// The key is the code as text, so 15 becomes "15"; getIdFuncoesAutorizadasByGrupo
			// parses it back.
			String chave = String.valueOf(r[0]);
			if (!funcoes.containsKey(chave)) {
				funcoes.put(chave, new ArrayList<OperacoesFuncao>());
			}
			funcoes.get(chave).add(o);
		}
		return funcoes;
	}

	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception {
		return getIdFuncoesAutorizadasByGrupo(codigoSistema, codigosGrupos, null);
	}

	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		// The ids come from the map keys, so a function granted by several groups appears only
		// once, in ascending code order.
		for (String cod : getFuncoesOperacoesAutorizadasByGrupo(codigoSistema, codigosGrupos, ambiente).keySet()) {
			ids.add(Long.valueOf(cod));
		}
		return ids;
	}

	/** Funções genéricas ativas, pela URL (chave como a dos demais mapas de funções). */
	public Map<String, Funcao> getFuncoesGenericas(long codigoSistema) throws Exception {
		Map<String, Funcao> genericas = new LinkedHashMap<String, Funcao>();
		for (Funcao f : funcaoDAO().getFuncoesGenericas(codigoSistema)) {
			// Two generic functions whose URLs normalize to the same key collapse into one entry,
			// and the later one wins.
			genericas.put(chave(f.getUrl()), f);
		}
		return genericas;
	}

	public Funcao getFuncaoByCodigo(long codigoSistema, long codigoFuncao) throws Exception {
		return funcaoDAO().consultar(codigoSistema, codigoFuncao);
	}

	public Funcao getFuncaoGenericaByURL(long codigoSistema, String url) throws Exception {
		// The whole map is rebuilt on every call. The URL is normalized the same way as the keys,
		// so "x.do" finds a function stored under "/x.do".
		return getFuncoesGenericas(codigoSistema).get(chave(url));
	}

	/**
	 * Sistema cujo endereço (enderecoservidor.urlservidor) é a URL dada, como a monta o
	 * SistemaHospedeiro (ex.: http://localhost:8080/exemplo); null se nenhum.
	 */
	public Sistema getSistema(String url) throws Exception {
		// The URL must match exactly. When several servers share a URL, the row with the lowest
		// codservidor decides which system is returned.
		List<Object[]> r = consultar("select codsistema from enderecoservidor where urlservidor = ? order by codservidor", url);
		return r.isEmpty() ? null : getSistema((Long) r.get(0)[0]);
	}

	public Sistema getSistema(long codigoSistema) throws Exception {
		return fabrica().getSistemaDAO().obter(codigoSistema);
	}

	/** Nomes (URLs) das exceções do sistema. */
	public Set<String> getExcecoes(long codigoSistema) throws Exception {
		Set<String> excecoes = new HashSet<String>();
		// Because a set is used, duplicate names collapse into one.
		for (Excecao e : fabrica().getSistemaDAO().getExcecoes(codigoSistema)) {
			excecoes.add(e.getNomeFuncao());
		}
		return excecoes;
	}

	/** Funções públicas da árvore do sistema, com seus parâmetros, por URL. */
	public Map<String, Collection<Funcao>> getFuncoesPublicas(long codigoSistema) throws Exception {
		Map<String, Collection<Funcao>> publicas = new HashMap<String, Collection<Funcao>>();
		for (Funcao f : getArvoreClient(codigoSistema)) {
			// Only functions flagged public and with a non-empty URL are kept. Their parameters
			// are loaded with one query per function and set on the tree's own Funcao objects.
			if (Boolean.TRUE.equals(f.getPublica()) && StringUtils.isNotEmpty(f.getUrl())) {
				f.setParametros(funcaoDAO().getParametrosByFuncao(codigoSistema, f.getCodFuncao()));
				adicionar(publicas, f.getUrl(), f);
			}
		}
		return publicas;
	}

	/** Por URL de função auxiliar, as funções da árvore do sistema a que ela pertence. */
	public Map<String, Collection<Funcao>> getFuncoesAuxiliares(long codigoSistema) throws Exception {
		Map<String, Collection<Funcao>> auxiliares = new HashMap<String, Collection<Funcao>>();
		for (Funcao f : getArvoreClient(codigoSistema)) {
			// Auxiliaries are looked up once per function in the tree. An auxiliary URL used by
			// several functions collects all of them under its key.
			for (FuncaoAuxiliar a : funcaoDAO().getFuncoesAuxiliares(codigoSistema, f.getCodFuncao())) {
				adicionar(auxiliares, a.getNomeFuncao(), f);
			}
		}
		return auxiliares;
	}

	public Collection<Long> getCodFuncoesWithParametros(long codigoSistema) throws Exception {
		Collection<Long> codigos = new ArrayList<Long>();
		// distinct lists each function once, however many parameters it has.
		for (Object[] r : consultar("select distinct codfuncao from funcaosistemaparametro where codsistema = ?", codigoSistema)) {
			codigos.add((Long) r[0]);
		}
		return codigos;
	}

	public Collection<Funcao> getFuncoesParametrosByURL(String url, long codigoSistema) throws Exception {
		return funcaoDAO().listarFuncoesByURLFuncao(codigoSistema, url);
	}

	/**
	 * Grupos ativos do usuário vinculados ao sistema, com o bloqueio do grupo no sistema.
	 */
	@Deprecated
	public Collection<Grupo> getGruposUsuario(long codigoSistema, long codigoUsuario) throws Exception {
		Collection<Grupo> grupos = new ArrayList<Grupo>();
		for (Object[] r : consultar("select " + COLUNAS_GRUPO + ", gs.indicativobloqueiogruposistema from usuariogrupo ug "
				+ "join grupo g on g.codgrupo = ug.codgrupo join gruposistema gs on gs.codgrupo = g.codgrupo "
				+ "where ug.codusuario = ? and gs.codsistema = ? and g.ativo order by g.nomegrupo", codigoUsuario, codigoSistema)) {
			Grupo g = grupo(r);
			// Column 9 is the flag appended after COLUNAS_GRUPO, and a null value counts as not
			// blocked. Blocked groups are still returned, unlike in
			// getFuncoesOperacoesAutorizadasByGrupo.
			g.setBloqueadoSistema(Boolean.TRUE.equals(r[9]));
			grupos.add(g);
		}
		return grupos;
	}

	public Collection<Funcao> getArvoreClient(long codigoSistema) throws Exception {
		return funcaoDAO().getArvore(codigoSistema);
	}

	public Funcao getFuncaoByGrupos(long codigoSistema, String url, long[] codigosGrupos) throws Exception {
		List<Long> autorizadas = getIdFuncoesAutorizadasByGrupo(codigoSistema, codigosGrupos);
		// Returns the first function for the URL whose code is among the granted ones, following
		// the order of listarFuncoesByURLFuncao. It returns null when none match, including when
		// no groups are given.
		for (Funcao f : getFuncoesParametrosByURL(url, codigoSistema)) {
			if (autorizadas.contains(f.getCodFuncao())) {
				return f;
			}
		}
		return null;
	}

	public void updateUltimoAcesso(long codigoSistema, long codigoUsuario, String ip, long codigoSistemaOrigem) throws Exception {
		fabrica().getUsuarioDAO().updateUltimoAcesso(codigoSistema, codigoUsuario);
	}

	public Date getUltimoAcessoSistema(long codigoSistema, long codigoUsuario) throws Exception {
		// Returns null when the user has no usuariosistema row for the system; otherwise the first
		// row's date.
		List<Object[]> r = consultar("select datahoraultacesso from usuariosistema where codsistema = ? and codusuario = ?", codigoSistema, codigoUsuario);
		return r.isEmpty() ? null : (Date) r.get(0)[0];
	}

	/** Último acesso ao sistema do próprio Sentinela (codsistema de sentinelaparametros). */
	public Date getUltimoAcessoSentinela(long codigoUsuario) throws Exception {
		// The Sentinela system's code is read from the configuration parameters on every call.
		return getUltimoAcessoSistema(fabrica().getAdministracaoDAO().recuperaParametrosConfiguracao().getCodSistemaSentinela(), codigoUsuario);
	}

	public Usuario getUsuarioById(long codigo) throws Exception {
		return fabrica().getUsuarioDAO().obter(codigo);
	}

	public Usuario getUsuarioByLogin(String login) throws Exception {
		Long codigo = fabrica().getUsuarioDAO().getCodUsuarioByLogin(login);
		// Returns null when no code matches the login, without a second lookup.
		return codigo == null ? null : getUsuarioById(codigo);
	}

	/**
	 * Bloqueio do usuário no sistema e informações privilegiadas (algum de seus grupos no sistema
	 * as tem).
	 */
	public void loadDefinicoesUsuarioSistema(UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		usuarioAutenticado.setBloqueadoSistema(isBloqueadoSistema(sistema.getCodSistema(), usuarioAutenticado.getCodUsuario()));
		boolean privilegiado = false;
		// The flag is combined with OR, so one privileged group is enough, and a null flag counts
		// as false. Groups blocked in the system still count, because getGruposUsuario does not
		// drop them.
		for (Grupo g : getGruposUsuario(sistema.getCodSistema(), usuarioAutenticado.getCodUsuario())) {
			privilegiado |= Boolean.TRUE.equals(g.hasInformacoesPrivilegiadas());
		}
		usuarioAutenticado.setInformacoesPrivilegiadas(privilegiado);
	}

	public Collection<Usuario> getTodosUsuarios(Boolean ativos) throws Exception {
		// With an empty filter only the active test applies, and a null ativos returns every user.
		return listarUsuarios("", ativos);
	}

	public Collection<Grupo> getTodosGrupos(long codigoSistema) throws Exception {
		return fabrica().getSistemaDAO().listarGruposVinculados(codigoSistema);
	}

	public Collection<Grupo> getTodosGruposInstanciadosSomenteComCodigo(long codigoSistema) throws Exception {
		Collection<Grupo> grupos = new ArrayList<Grupo>();
		for (Grupo g : getTodosGrupos(codigoSistema)) {
			// Each copy is a stub carrying only the group code.
			grupos.add(new Grupo(g.getCodigo()));
		}
		return grupos;
	}

	public Collection<Funcao> getTodosFuncao(long codigoSistema) throws Exception {
		return getArvoreClient(codigoSistema);
	}

	public Collection<Operacao> getTodosOperacao(long codigoSistema) throws Exception {
		return fabrica().getSistemaDAO().getOperacoesSistemas(codigoSistema);
	}

	/** Bloqueia a chave do usuário (indicativobloqueio), qualquer que seja o valor no objeto. */
	public void bloquearUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		executar("update usuario set indicativobloqueio = true where codusuario = ?", usuario.getCodUsuario());
	}

	public Collection<Usuario> getUsuariosByGrupo(long codigoGrupo, Boolean ativos) throws Exception {
		// Only true delegates to UsuarioDAO, and a null result from it becomes an empty list.
		// false and null go through listarUsuarios, where null means both active and inactive.
		if (Boolean.TRUE.equals(ativos)) {
			Collection<Usuario> usuarios = fabrica().getUsuarioDAO().getUsuariosByGrupo(codigoGrupo);
			return usuarios == null ? new ArrayList<Usuario>() : usuarios;
		}
		return listarUsuarios("and codusuario in (select codusuario from usuariogrupo where codgrupo = ?)", ativos, codigoGrupo);
	}

	/** Usuários ativos pelos filtros não vazios, como a pesquisa de usuários (todas as páginas). */
	public Collection<Usuario> getUsuarios(String nome, String cpf, String email, String login) throws Exception {
		Collection<Usuario> usuarios = new ArrayList<Usuario>();
		// Pages are fetched from 1 until one comes back shorter than QUANTIDADE_REGISTROS_GRID.
		// With 10 per page, pages of 10, 10 and 3 stop after page 3 with 23 users. If the last
		// page is exactly full, one more query returns an empty page.
		for (int pagina = 1; ; pagina++) {
			Collection<Usuario> c = fabrica().getUsuarioDAO().pesquisarPaginado(pagina, nome, email, cpf, login);
			usuarios.addAll(c);
			if (c.size() < Constants.QUANTIDADE_REGISTROS_GRID) {
				return usuarios;
			}
		}
	}

	/** Usuários de algum grupo vinculado ao sistema. */
	public Collection<Usuario> getUsuariosBySistema(long codigoSistema, Boolean ativos) throws Exception {
		return listarUsuarios("and codusuario in (select ug.codusuario from usuariogrupo ug join gruposistema gs on gs.codgrupo = ug.codgrupo "
				+ "where gs.codsistema = ?)", ativos, codigoSistema);
	}

	public Collection<Sistema> getSistemasByUsuario(long codigoUsuario) throws Exception {
		// Keyed by code, so a system reached through several groups appears once, in first-seen
		// order. Each system is reloaded through getSistema to get the full object.
		Map<Long, Sistema> sistemas = new LinkedHashMap<Long, Sistema>();
		for (Sistema s : fabrica().getSistemaDAO().listarByUsuario(codigoUsuario)) {
			if (!sistemas.containsKey(s.getCodSistema())) {
				sistemas.put(s.getCodSistema(), getSistema(s.getCodSistema()));
			}
		}
		return sistemas.values();
	}

	/** Usuários do sistema cujo nome contém o texto dado (sem acentos e sem caixa). */
	public Collection<Usuario> getUsuariosBySistemaByNome(long codigoSistema, String nome, Boolean ativos) throws Exception {
		// The name is wrapped in % for a substring match. The parameters bind as the pattern
		// first, then the system code.
		return listarUsuarios("and to_ascii(nomeusuario) ilike to_ascii(?) and codusuario in (select ug.codusuario from usuariogrupo ug "
				+ "join gruposistema gs on gs.codgrupo = ug.codgrupo where gs.codsistema = ?)", ativos, "%" + nome + "%", codigoSistema);
	}

	public Collection<Usuario> getUsuariosBySistemaByCodigo(long codigoSistema, long[] codigosUsuarios, Boolean ativos) throws Exception {
		// The codes array fills the any(?) placeholder and the system code the second one.
		return listarUsuarios("and codusuario = any(?) and codusuario in (select ug.codusuario from usuariogrupo ug "
				+ "join gruposistema gs on gs.codgrupo = ug.codgrupo where gs.codsistema = ?)", ativos, longs(codigosUsuarios), codigoSistema);
	}

	/**
	 * Restrição que vale agora no sistema: ativa, já iniciada e não vencida (datafim inclusive).
	 */
	private static boolean vigente(Restricao r, long codigoSistema) {
		Date agora = new Date();
		// datafim is compared with today's midnight, so a restriction ending today stays in force
		// all day. One starting later today does not count yet. The system check drops
		// restrictions of a group or function that belong to another system.
		return Boolean.TRUE.equals(r.getAtivo()) && r.getSistema() != null && r.getSistema().getCodSistema() == codigoSistema
				&& (r.getDataInicio() == null || !r.getDataInicio().after(agora))
				&& (r.getDataFim() == null || !r.getDataFim().before(DateUtils.truncate(agora, Calendar.DATE)));
	}

	private static <T extends RestricaoHorario> T comHoras(Restricao r, T restricao) {
		// Only the hour ranges are copied into the client object.
		restricao.setHoras(r.getHoras());
		return restricao;
	}

	/** Restrições vigentes do próprio sistema, com suas faixas de horário. */
	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistemaAtivas(long codigoSistema) throws Exception {
		Collection<RestricaoHorarioSistema> c = new ArrayList<RestricaoHorarioSistema>();
		// The sistema stub carries only the code and is used to select the restrictions attached
		// to the system.
		for (Restricao r : fabrica().getRestricaoDAO().listarRestricoes(new Sistema(codigoSistema))) {
			if (vigente(r, codigoSistema)) {
				c.add(comHoras(r, new RestricaoHorarioSistema()));
			}
		}
		return c;
	}

	/** Restrições vigentes das funções da árvore do sistema, pela URL da função. */
	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncaoAtivas(long codigoSistema) throws Exception {
		Collection<RestricaoHorarioFuncao> c = new ArrayList<RestricaoHorarioFuncao>();
		for (Funcao f : getArvoreClient(codigoSistema)) {
			// Restrictions are listed once per function in the tree, so the query count grows with
			// the tree.
			for (Restricao r : fabrica().getRestricaoDAO().listarRestricoes(f)) {
				if (vigente(r, codigoSistema)) {
					RestricaoHorarioFuncao rf = comHoras(r, new RestricaoHorarioFuncao());
					rf.setChamadaFuncao(f.getUrl());
					c.add(rf);
				}
			}
		}
		return c;
	}

	/** Restrições vigentes, no sistema, dos grupos vinculados a ele. */
	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupoAtivas(long codigoSistema) throws Exception {
		Collection<RestricaoHorarioGrupo> c = new ArrayList<RestricaoHorarioGrupo>();
		for (Grupo g : getTodosGrupos(codigoSistema)) {
			for (Restricao r : fabrica().getRestricaoDAO().listarRestricoes(g)) {
				if (vigente(r, codigoSistema)) {
					RestricaoHorarioGrupo rg = comHoras(r, new RestricaoHorarioGrupo());
					// The group code tells the client which group the hour ranges apply to.
					rg.setCodGrupo(g.getCodigo());
					c.add(rg);
				}
			}
		}
		return c;
	}

	public Collection<RestricaoIPSistema> getRestricoesIPSistemaAtivas(long codigoSistema) throws Exception {
		Collection<RestricaoIPSistema> c = new ArrayList<RestricaoIPSistema>();
		for (RestricaoIP r : fabrica().getRestricaoIPDAO().listarRestricoesIPSistema(codigoSistema)) {
			// A null ativa counts as inactive and is left out.
			if (Boolean.TRUE.equals(r.getAtiva())) {
				c.add((RestricaoIPSistema) r);
			}
		}
		return c;
	}

	/** Restrições de IP de grupo ativas, cada uma com seus grupos. */
	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupoAtivas(long codigoSistema) throws Exception {
		Collection<RestricaoIPGrupoSistema> c = new ArrayList<RestricaoIPGrupoSistema>();
		for (RestricaoIP r : fabrica().getRestricaoIPDAO().listarRestricoesIPGrupoSistema(codigoSistema)) {
			if (Boolean.TRUE.equals(r.getAtiva())) {
				// Each active restriction is reloaded by code so that it carries its groups, which
				// costs one query per restriction.
				c.add(fabrica().getRestricaoIPDAO().obterRestricaoIPGrupo(r.getCodRestricao(), codigoSistema));
			}
		}
		return c;
	}

	public boolean isAuditoriaAtivada(long codigoSistema) throws Exception {
		Sistema sistema = getSistema(codigoSistema);
		// A missing system or a null flag both mean that auditing is off.
		return sistema != null && Boolean.TRUE.equals(sistema.getAuditoria());
	}

	public void addLogLogin(long codigoUsuario, long codigoSistema, boolean completado) {
		// Records the login attempt under the function name "login".
		addLogAuditoria(codigoUsuario, codigoSistema, completado, "login");
	}

	/** Grava em logauditoria; uma falha só é registrada no log. */
	public void addLogAuditoria(long codigoUsuario, long codigoSistema, boolean completado, String funcaoChamada) {
		try {
			// now() takes the time from the database, not from the application server.
			executar("insert into logauditoria (codusuario, codsistema, datahora, completado, funcaochamada) values (?, ?, now(), ?, ?)",
					codigoUsuario, codigoSistema, completado, funcaoChamada);
		} catch (Exception e) {
			logger.error("Erro ao gravar log de auditoria", e);
		}
	}

	public Collection<IconeFuncao> getBarraIcones(long codigoSistema) throws Exception {
		return fabrica().getIconeFuncaoDAO().listar(codigoSistema);
	}

	public String getNomeUsuarioByCodigo(long codigoUsuario) throws Exception {
		Usuario u = getUsuarioById(codigoUsuario);
		// Each of these getters loads the whole user and returns null if it does not exist.
		return u == null ? null : u.getNome();
	}

	public String getEmailUsuarioByCodigo(long codigoUsuario) throws Exception {
		Usuario u = getUsuarioById(codigoUsuario);
		return u == null ? null : u.getEmail();
	}

	public String getTelefoneUsuarioByCodigo(long codigoUsuario) throws Exception {
		Usuario u = getUsuarioById(codigoUsuario);
		return u == null ? null : u.getTelefone();
	}

	public String getNomeGrupoByCodigo(long codigoGrupo) throws Exception {
		Grupo g = fabrica().getGrupoDAO().obter(codigoGrupo);
		return g == null ? null : g.getNome();
	}

	public String getNomeFuncaoByCodigo(long codigoFuncao, long codigoSistema) throws Exception {
		return getFuncaoByCodigo(codigoSistema, codigoFuncao).getNome();
	}

	public Collection<Grupo> getGruposUsuarioByCodigo(Long codigoUsuario) throws Exception {
		return fabrica().getUsuarioDAO().getGruposVinculados(codigoUsuario);
	}

	public Usuario getUsuarioByCPF(String cpf) throws Exception {
		// A null ativos includes inactive users. If several users share a CPF, the first one by
		// name is returned.
		Collection<Usuario> usuarios = listarUsuarios("and cpfusuario = ?", null, cpf);
		return usuarios.isEmpty() ? null : usuarios.iterator().next();
	}

	public Collection<Usuario> getUsuariosByCpf(Collection<String> cpfs) throws Exception {
		// Casting the array to Object makes it a single vararg element instead of spreading it
		// into several. preparar then binds it as a varchar array.
		return listarUsuarios("and cpfusuario = any(?)", null, (Object) cpfs.toArray(new String[cpfs.size()]));
	}

	/** Nenhuma tabela registra atualizações de sessão ou de contexto: 0 = nunca atualizada. */
	public long getUltimaAtualizacaoSessao(long codigoSessao) throws Exception {
		// Since these always return 0, the session and context update checks never see a later
		// change.
		return 0;
	}

	public long getUltimaAtualizacaoContexto(long codigoContexto) throws Exception {
		return 0;
	}

	public long getUltimaAtualizacaoSessaoContexto(long codigoSessao, long codigoContexto) throws Exception {
		return 0;
	}

	public Usuario consultarUsuarioLog(Long codigoUsuario) throws Exception {
		return fabrica().getUsuarioDAO().consultarUsuarioLog(codigoUsuario);
	}

	public boolean isBloqueadoSistema(long codigoSistema, long codigoUsuario) throws Exception {
		return fabrica().getAdministracaoDAO().isBloqueadoPorSistema(codigoSistema, codigoUsuario);
	}

	/** Acesso = ao menos um grupo ativo do usuário vinculado ao sistema (o bloqueio é à parte). */
	public boolean podeAcessarSistema(long codigoUsuario, long codigoSistema) throws Exception {
		// Blocked groups count here too, because getGruposUsuario keeps them.
		return !getGruposUsuario(codigoSistema, codigoUsuario).isEmpty();
	}

	/**
	 * Grupos ativos mantidos pelo grupo dado, direta ou indiretamente (um grupo raiz, que mantém
	 * a si mesmo, não entra).
	 */
	public Collection<Grupo> getGruposMantidos(long codigoGrupo) throws Exception {
		Collection<Grupo> grupos = new ArrayList<Grupo>();
		// The recursive query starts with the groups the given one maintains, then follows the
		// maintenance link downward. union drops repeated rows, so a cycle ends. Example: if A
		// maintains B and B maintains C, A gives B and C. Inactive groups are filtered only at the
		// end, so an inactive middle group still leads to its active descendants.
		for (Object[] r : consultar("with recursive m (codgrupo) as (select codgrupo from grupo where codgrupomanutencao = ? and codgrupo <> codgrupomanutencao "
				+ "union select g.codgrupo from grupo g join m on g.codgrupomanutencao = m.codgrupo where g.codgrupo <> g.codgrupomanutencao) "
				+ "select " + COLUNAS_GRUPO + " from grupo g join m on m.codgrupo = g.codgrupo where g.ativo order by g.nomegrupo", codigoGrupo)) {
			grupos.add(grupo(r));
		}
		return grupos;
	}

	public boolean existeGrupoSistema(long codigoSistema, long codigoGrupo) throws Exception {
		// Loads every group linked to the system, then tests membership with Grupo.equals against
		// a stub that holds only the code.
		return getTodosGrupos(codigoSistema).contains(new Grupo(codigoGrupo));
	}
}
