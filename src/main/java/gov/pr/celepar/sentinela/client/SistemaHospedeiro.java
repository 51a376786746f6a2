/*
 * Loads and caches, in one static instance, the security data of the host system that this client
 * protects: the system record resolved from the request URL, its exceptions, groups, public,
 * generic and auxiliary functions, function tree, icon bar, time and IP restrictions, audit flag,
 * parameters, and authentication and persistence settings. The protected getInstance(request)
 * builds the instance on its first call. It derives the base URL from the request, may swap that
 * URL in development mode, resolves the system through SegurancaDAO and then runs
 * reloadInformacoesSistema. Later callers read the cached data through getInstance() and the
 * getters. reloadInformacoesSistema can be called again to refresh everything while holding the
 * instance lock. The collection loaders replace a null DAO result with an empty collection.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.autenticacao.jaas.configuracao.Configuracao;
import gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static fields are not part of the serialized form, so a serialized copy carries the loaded data
 * but not the _instance reference.
 */
public final class SistemaHospedeiro implements Serializable {
	private static final long serialVersionUID = -3069012271636617751L;
	/**
	 * Stays null until getInstance(request) succeeds; if the constructor throws, nothing is
	 * assigned and the next call with a request tries again.
	 */
	private static SistemaHospedeiro _instance = null;
	
	private Sistema sistema;
	private Set<String> excecoes;
	private Set<String> funcoesGenericas;
	/**
	 * Public functions grouped by key as the DAO returns them; todasFuncoesPublicas is the
	 * flattened list of all their values.
	 */
	private Map<String, Collection<Funcao>> funcoesPublicas;
	private List<Funcao> todasFuncoesPublicas;
	/**
	 * Built by carregarFuncoesSistema: the key is a function URL with its parameters removed and a
	 * leading slash added, and the value is either that function alone or every function the DAO
	 * registers for that URL.
	 */
	private Map<String, Collection<Funcao>> funcoesSistema;
	private Map<String, Collection<Funcao>> funcoesAuxiliaresSistema;
	private Collection<Grupo> gruposSistema;
	private Collection<Funcao> arvoreFuncoesSistema;
	private Collection<IconeFuncao> barraIconesSistema;
	
	/**
	 * These hold active restrictions only, as returned by the DAO methods whose names end in
	 * Ativas.
	 */
	private Collection<RestricaoHorarioSistema> restricoesHorarioSistema;
	private Collection<RestricaoHorarioFuncao> restricoesHorarioFuncao;
	private Collection<RestricaoHorarioGrupo> restricoesHorarioGrupo;
	private Collection<RestricaoIPSistema> restricoesIPSistema;
	private Collection<RestricaoIPGrupoSistema> restricoesIPGrupo;
	/**
	 * Set only when the DAO returns a non-null object; the parameter getters near the end of the
	 * class need it to be non-null.
	 */
	private ParametrosConfig parametrosSistema;
	
	private boolean auditoriaAtivada;
	private static final Log logger = LogFactory.getLog(SistemaHospedeiro.class);
	/**
	 * Obtained once in the constructor and used by every loader except carregarParametrosSistema,
	 * which asks the factory for the administration DAO.
	 */
	private SegurancaDAO segurancaDao = null;
	/**
	 * Epoch milliseconds recorded at the end of the last reloadInformacoesSistema run in which no
	 * loader threw.
	 */
	private long timeLastReload;
	
	private ConfiguracaoXml configuracaoAutenticacao;
	private Map<String, String> configuracaoesPersistencia;
	
	/**
	 * Order matters: the DAO must exist before resolverSistema, and sistema must be resolved
	 * before the reload, because every loader reads getSistema().getCodSistema().
	 */
	private SistemaHospedeiro(HttpServletRequest request) throws SentinelaException {
		try {
			DAOFactory daoFactory = DAOFactory.getDAOFactory();
			segurancaDao =  daoFactory.getSegurancaDAO();
			
			logger.debug("iniciando inicializarSistemaHospedeiroContext");
			logger.info("SENTINELA CLIENT versão: 1.8.6");
			
			// In development mode the URL is swapped for the configured database URL only when it
			// equals the configured local URL exactly; any other URL is used unchanged.
			String url = getURLSistema(request);
			if(SentinelaConfig.getInstance().isDevelopment()){
				//caso a url que esteja chegando na requisicao seja a local, trocar ... caso contrario nao faz nada
				logger.info(new StringBuffer("Operando para troca de url.\nurl cliente: ").append(url).toString());
				if(url.equals(SentinelaConfig.getInstance().getUrlLocal())){
					logger.info("Trocando para: " + SentinelaConfig.getInstance().getUrlDB());
					url = SentinelaConfig.getInstance().getUrlDB();
				} else {
					logger.info("Não precisa trocar - requisição original considerada ");
				}
			}
			
			// A null system from the DAO, including one caused by a DAO exception, stops
			// construction here.
			if(!resolverSistema(url)) {
				throw new SentinelaException("Não pode resolver o sistema, pode ser que a base de dados esteja inoperante ou existam configurações incorretas");
			}
			reloadInformacoesSistema();
		} catch(SentinelaException e) {
			logger.info(e);
			throw e;
		} catch(Exception e) {
			logger.error(e);
			throw new SentinelaException("Não pode inicializar o sistema hospedeiro", e);
		}
	}

	/**
	 * Returns null until getInstance(request) has succeeded once.
	 */
	public static SistemaHospedeiro getInstance() {
		return _instance;
	}

	/**
	 * Later calls ignore the request and return the cached instance, so the URL of the first
	 * successful request decides which system is resolved.
	 */
	protected static SistemaHospedeiro getInstance(HttpServletRequest request) throws SentinelaException {
		if(_instance == null)
			_instance = new SistemaHospedeiro(request);
			
		return _instance;
	}
	
	/**
	 * Derives the base URL by cutting the servlet path out of the full request URL. With servlet
	 * path "/" the trailing slash is dropped, so .../app/ gives .../app; with an empty servlet
	 * path the URL is kept whole; with .../app/login.do and path /login.do the URL is cut at the
	 * first occurrence of the path, giving .../app; if the path is not found, only a trailing
	 * slash is removed.
	 */
	private String getURLSistema(HttpServletRequest request) {
		//Caso o contexto seja subcontexto... esta URL informa o endereço base do sistema.
		
		String urlSistema = request.getRequestURL().toString();
		
		if((request.getServletPath().equals("/")) || (request.getServletPath().equals(""))) {
			if (request.getServletPath().equals("/")) {
				urlSistema = urlSistema.substring(0, urlSistema.length()-1);
			}
		}
		else {
			int i = urlSistema.indexOf(new StringBuffer("").append(request.getServletPath()).toString());
			if (i < 0){
				char c = urlSistema.charAt(urlSistema.length()-1);
				if (c=='/') {
					urlSistema = urlSistema.substring(0, urlSistema.length()-1);
				}
			} else {
				urlSistema = urlSistema.substring(0, i);
			}
		}
		return urlSistema;
	}

	public boolean isAuditoriaAtivada() {
		return auditoriaAtivada;
	}

	public Set<String> getExcecoes() {
		return excecoes;
	}

	public Map<String, Collection<Funcao>> getFuncoesPublicas() {
		return funcoesPublicas;
	}
	
	public List<Funcao> getTodasFuncoesPublicas() {
		return todasFuncoesPublicas;
	}

	public Collection<Funcao> getArvoreFuncoesSistema() {
		return arvoreFuncoesSistema;
	}

	public Map<String, Collection<Funcao>> getFuncoesSistema() {
		return funcoesSistema;
	}

	public Map<String, Collection<Funcao>> getFuncoesAuxiliaresSistema() {
		return funcoesAuxiliaresSistema;
	}

	/**
	 * DAO exceptions are only logged; sistema then keeps its previous value, which is null during
	 * construction, so the method returns false.
	 */
	private boolean resolverSistema(String sURL) {
		try {
			sistema = segurancaDao.getSistema(sURL);
		} catch(Exception e) {
			logger.error(e);
		}
		
		if(sistema==null) {
			logger.info("Banco de dados não encontrou registro");
			return false;
		}

		logger.debug("Registro do sistema encontrado. Setando dados");
		logger.info(new StringBuffer("O Codigo deste sistema é: ").append(getSistema().getCodSistema()).toString());
		return true;
	}

	/**
	 * Builds a new ConfiguracaoXml keyed by the system sigla from the statically configured login
	 * modules. When there are none, one default REQUIRED entry for the JDBC login module is added,
	 * with the client data source JNDI name, the sigla and a prompt text as options. The field is
	 * replaced only after the new object is complete.
	 */
	private void carregarConfiguracoesAutenticacao() {
		ConfiguracaoXml configuracao = new ConfiguracaoXml();

		int modulos=0;
		//Obtendo das configuraçõe estáticas...
		for(AppConfigurationEntry modulo : SentinelaConfig.getInstance().getConfiguracoesAutenticacao()) {
			configuracao.addAppConfigurationEntry(getSistema().getSigla(), modulo);
			modulos++;
		}
		
		//Inserindo configuração default, caso não haja nenhum módulo...
		if(modulos<1) {
			logger.info("Nenhum módulo encontrado - Inicialização da configuração com valores padrão");
			/* Preenche o hashParametros com o parâmetro jndi-name e o seu nome */
			Map<String,String> hashParametros = new HashMap<String,String>();
			hashParametros.put("jndi-name",  SentinelaConfig.getInstance().getSentinelaClientDS());
			/* A sigla do sistema deve ser incluída neste parâmetro */ 
			hashParametros.put("sistema", getSistema().getSigla());
			hashParametros.put("textoAutenticacao", "Autenticação com login e senha do Sentinela");
			/* Cria uma nova entrada para a configuração e preenche com as informações necessárias */
			AppConfigurationEntry configuracoesAplicacao = new AppConfigurationEntry(
					/* Nome da classe que será utilizada para autenticar o usuário. */
					"gov.pr.celepar.autenticacao.jaas.module.JDBCLoginModule",
					/* Flag para determinar se a autenticação por esta classe é suficiente ou não */
					Configuracao.resolveControlFlag("REQUIRED"),
					/* Mapa com os parâmetros necessários para a configuração da classe informada */
					hashParametros
					);
			logger.info("Adicionando entrada à configuração - other");
			configuracao.addAppConfigurationEntry(getSistema().getSigla(), configuracoesAplicacao);
		}
		
		this.configuracaoAutenticacao = configuracao;
	}
	
	/**
	 * Stores whatever map SentinelaConfig returns, with no replacement for null.
	 */
	private void carregarConfiguracoesPersistencia() {
		configuracaoesPersistencia = SentinelaConfig.getInstance().getConfiguracoesPersistencia();
	}

	/**
	 * Runs every loader in a fixed order while holding the instance lock. A loader that throws
	 * stops the rest and the timestamp update, leaving earlier fields refreshed and later ones
	 * with their previous values.
	 */
	public void reloadInformacoesSistema() throws SentinelaException {
		synchronized(this) {
			carregarConfiguracoesAutenticacao();
			carregarConfiguracoesPersistencia();
			carregarExcecoes();
			carregarGrupos();
			carregarFuncoesPublicas();
			carregarFuncoesGenericas();
			carregarAuditoria();
			carregarFuncoesSistema();
			carregarBarraIconesSistema();
			carregarRestricoes();
			carregarParametrosSistema();
			setTimeLastReload(System.currentTimeMillis());
		}
	}

	/**
	 * Failures are logged and swallowed, and a null result keeps the previous parameters, so this
	 * loader never aborts a reload.
	 */
	private void carregarParametrosSistema() {
		logger.debug("Carregando parametros do Sentinela!");
		try {
			DAOFactory dao = DAOFactory.getDAOFactory();
			ParametrosConfig parametros = dao.getAdministracaoDAO().recuperaParametrosConfiguracao();

			if(parametros!=null) {
				setParametrosSistema(parametros);
			}
		} catch(Exception e) {
			logger.error("Problema ao configurar parametros a partir do banco.", e);
		}
	}

	/**
	 * Each of the five lookups is wrapped separately so the exception message names the
	 * restriction type that failed. The log line sums the three time counts and the two IP counts;
	 * for example, counts 2, 0, 1 and 3, 0 log 3 and 3.
	 */
	private void carregarRestricoes() throws SentinelaException {

		try {
			restricoesHorarioFuncao = segurancaDao.getRestricoesHorarioFuncaoAtivas(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as restrições de horário para funções", e);
		}

		if(restricoesHorarioFuncao==null) {
			restricoesHorarioFuncao = new ArrayList<RestricaoHorarioFuncao>();
		}

		try {
			restricoesHorarioGrupo = segurancaDao.getRestricoesHorarioGrupoAtivas(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as restrições de horário para grupos", e);
		}

		if(restricoesHorarioGrupo==null) {
			restricoesHorarioGrupo = new ArrayList<RestricaoHorarioGrupo>();
		}

		try {
			restricoesHorarioSistema = segurancaDao.getRestricoesHorarioSistemaAtivas(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as restrições de horário do sistema", e);
		}

		if(restricoesHorarioSistema==null) {
			restricoesHorarioSistema = new ArrayList<RestricaoHorarioSistema>();
		}

		try {
			restricoesIPGrupo = segurancaDao.getRestricoesIPGrupoAtivas(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as restrições de IP para grupos", e);
		}

		if(restricoesIPGrupo==null) {
			restricoesIPGrupo = new ArrayList<RestricaoIPGrupoSistema>();
		}

		try {
			restricoesIPSistema = segurancaDao.getRestricoesIPSistemaAtivas(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as restrições de IP do sistema", e);
		}

		if(restricoesIPSistema==null) {
			restricoesIPSistema = new ArrayList<RestricaoIPSistema>();
		}

		logger.info(new StringBuffer("Atualizada restrições de horário... carregadas = ") 
				.append(restricoesHorarioFuncao.size() + restricoesHorarioGrupo.size() + restricoesHorarioSistema.size())
				.append("\nAtualizada restrições de IP... carregadas = ")
				.append(restricoesIPGrupo.size() + restricoesIPSistema.size()).toString());
	}

	/**
	 * A DAO failure aborts the reload; a null result becomes an empty HashSet.
	 */
	private void carregarGrupos() throws SentinelaException {
		try {
			gruposSistema = segurancaDao.getTodosGrupos(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar os grupos do Sistema", e);
		}

		if(gruposSistema==null)
			gruposSistema = new HashSet<Grupo>();

		logger.info(new StringBuffer("Atualizado grupos do Sistema... carregados = ").append(gruposSistema.size()).toString());
	}

	/**
	 * Exceptions come back as a set of strings; a null result becomes an empty set so the getter
	 * never yields null after this runs.
	 */
	private void carregarExcecoes() throws SentinelaException {
		try {
			excecoes = segurancaDao.getExcecoes(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as exceções", e);
		}

		if(excecoes==null) {
			excecoes = new HashSet<String>();
		}

		logger.info(new StringBuffer("Atualizada exceções... carregadas = ").append(excecoes.size()).toString());
	}

	/**
	 * Only the keys of the map returned by the DAO are kept, copied into a new HashSet; the map
	 * values are discarded.
	 */
	@SuppressWarnings("unchecked")
	private void carregarFuncoesGenericas() throws SentinelaException {
		try {
			Map genericas = segurancaDao.getFuncoesGenericas(getSistema().getCodSistema());
			if (genericas!=null) {
				funcoesGenericas = new HashSet<String>(genericas.keySet());
			}
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as funções genéricas", e);
		}

		if(funcoesGenericas==null) {
			funcoesGenericas = new HashSet<String>();
		}

		logger.info(new StringBuffer("Atualizada funções genéricas... carregadas = ").append(funcoesGenericas.size()).toString());
	}

	/**
	 * Loads the function tree and the auxiliary functions, then indexes the tree by URL into a
	 * funcoesSistema map that is rebuilt from scratch on each call.
	 */
	private void carregarFuncoesSistema() throws SentinelaException {
		try {
			arvoreFuncoesSistema = segurancaDao.getArvoreClient(getSistema().getCodSistema());
			funcoesAuxiliaresSistema = segurancaDao.getFuncoesAuxiliares(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar a árvore de funções do sistema", e);
		}

		if(arvoreFuncoesSistema==null) {
			arvoreFuncoesSistema = new ArrayList<Funcao>();
		}
		
		if(funcoesAuxiliaresSistema==null) {
			funcoesAuxiliaresSistema = new HashMap<String, Collection<Funcao>>();
		}
		
		this.funcoesSistema = new HashMap<String, Collection<Funcao>>();
		Collection<Long> codFuncoesWithParametros = null;
		try {
			codFuncoesWithParametros = segurancaDao.getCodFuncoesWithParametros(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode carregar a listagem de código de funções com parametros identificadores cadastrados", e);
		}
		
		// Functions with a null or empty URL are skipped. For the others, the URL is passed
		// through SentinelaUtil.retiraParametrosURL, and the function code decides the value:
		// codes found in codFuncoesWithParametros make the DAO return every function for that URL,
		// others map to a one-element list.
		for(Funcao funcao : getArvoreFuncoesSistema()) {
			String keyURL = funcao.getUrl();
			if(keyURL==null || "".equals(keyURL)) {
				continue;
			}
			keyURL = SentinelaUtil.retiraParametrosURL(keyURL);
			
			if(!funcoesSistema.containsKey(keyURL)) {
				try {
					Collection<Funcao> funcoes = null;
					if(codFuncoesWithParametros.contains(funcao.getCodFuncao().longValue())) {
						funcoes = segurancaDao.getFuncoesParametrosByURL(keyURL, this.sistema.getCodSistema());
					} else {
						funcoes = new ArrayList<Funcao>();
						funcoes.add(funcao);
					}
					//ajustando formato da URL...
					keyURL = new StringBuffer("/").append(keyURL).toString();
					funcoesSistema.put(keyURL, funcoes);
				} catch (Exception e) {
					throw new SentinelaException("Problemas ao recuperar funções com a mesma URL, porém com diferentes parâmetros identificadores", e);
				}
			}
		}

		logger.info(new StringBuffer("Atualizada árvore de funções do sistema... carregadas = ").append(arvoreFuncoesSistema.size()).toString());
	}

	/**
	 * Copies every value collection of the public function map into one list, so a function listed
	 * under two keys appears twice in todasFuncoesPublicas.
	 */
	private void carregarFuncoesPublicas() throws SentinelaException {
		try {
			funcoesPublicas = segurancaDao.getFuncoesPublicas(getSistema().getCodSistema());
			if(funcoesPublicas==null) {
				funcoesPublicas = new HashMap<String, Collection<Funcao>>();
			}
			Collection<Collection<Funcao>> colColFuncoes = funcoesPublicas.values();
			List<Funcao> colFuncoes = new ArrayList<Funcao>();
			for(Collection<Funcao> colFuncoesTmp : colColFuncoes) {
				colFuncoes.addAll(colFuncoesTmp);
			}
			todasFuncoesPublicas = colFuncoes;
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as funções públicas", e);
		}

		if(funcoesPublicas==null) {
			funcoesPublicas = new HashMap<String, Collection<Funcao>>();
		}

		logger.info(new StringBuffer("Atualizada funções públicas... carregadas = ").append(funcoesPublicas.size()).toString());
	}

	/**
	 * A DAO failure aborts the reload; a null result becomes an empty list.
	 */
	private void carregarBarraIconesSistema() throws SentinelaException {
		try {
			barraIconesSistema = segurancaDao.getBarraIcones(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar a barra de icones do sistema", e);
		}

		if(barraIconesSistema==null) {
			barraIconesSistema = new ArrayList<IconeFuncao>();
		}

		logger.info(new StringBuffer("Atualizada barra de icones do sistema... icones carregados = ").append(barraIconesSistema.size()).toString());
	}

	/**
	 * A DAO failure aborts the reload and leaves the previous audit flag.
	 */
	private void carregarAuditoria() throws SentinelaException {
		try {
			auditoriaAtivada = segurancaDao.isAuditoriaAtivada(getSistema().getCodSistema());
		} catch(Exception e) {
			throw new SentinelaException("Não pode Carregar as configurações de auditoria", e);
		}

		logger.info("Atualizada informações de auditoria. ");
	}

	/**
	 * @return String: Telefone da central de atendimento
	 */
	public String getTelefoneCentralAtendimento() {
		// Like the other parameter getters below, this reads through getParametrosSistema, so
		// parameters must have been loaded at least once.
		return getParametrosSistema().getTelefoneCentralAtendimento();
	}

	/**
	 * @return int: Parâmetro de tentativas de senha errada.
	 */
	public int getTentativasSenhaErrada(){
		return getParametrosSistema().getMaximoSenhasErradas();
	}

	public int getTempoInatividadeChave() {
		return getParametrosSistema().getTempoBloqueioInatividade();
	}

	public int getTempoVigenciaSenha(){
		return getParametrosSistema().getTempoExpiracaoSenha();
	}

	public String getUrlSeloSentinela() {
		return getParametrosSistema().getUrlSeloSentinela();
	}

	public String getMensagemSeloSentinela() {
		return getParametrosSistema().getMensagemSeloSentinela();
	}
	
	/**
	 * The value set here lasts only until the next reload, which reassigns the icon bar from the
	 * DAO.
	 */
	public void setBarraIconesSistema (Collection<IconeFuncao> barraIcones) {
		this.barraIconesSistema = barraIcones;
	}

	public Collection<IconeFuncao> getBarraIconesSistema() {
		return barraIconesSistema;
	}

	public Sistema getSistema() {
		return sistema;
	}

	/**
	 * Every loader queries by getSistema().getCodSistema(), so the next reload loads the data of
	 * the system set here.
	 */
	public void setSistema(Sistema sistema) {
		this.sistema = sistema;
	}

	public Collection<Grupo> getGruposSistema() {
		return gruposSistema;
	}

	public Set<String> getFuncoesGenericas() {
		return funcoesGenericas;
	}

	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncao() {
		return restricoesHorarioFuncao;
	}

	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupo() {
		return restricoesHorarioGrupo;
	}

	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistema() {
		return restricoesHorarioSistema;
	}

	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupo() {
		return restricoesIPGrupo;
	}

	public Collection<RestricaoIPSistema> getRestricoesIPSistema() {
		return restricoesIPSistema;
	}

	public ParametrosConfig getParametrosSistema() {
		return parametrosSistema;
	}

	public void setParametrosSistema(ParametrosConfig parametrosSistema) {
		this.parametrosSistema = parametrosSistema;
	}

	public long getTimeLastReload() {
		return timeLastReload;
	}

	public void setTimeLastReload(long timeLastReload) {
		this.timeLastReload = timeLastReload;
	}

	/**
	 * The value set here lasts only until the next reload, which builds a new configuration.
	 */
	public void setConfiguracaoAutenticacao(ConfiguracaoXml configuracaoAutenticacao) {
		this.configuracaoAutenticacao = configuracaoAutenticacao;
	}

	public ConfiguracaoXml getConfiguracaoAutenticacao() {
	    
		return configuracaoAutenticacao;
	}

	public void setConfiguracaoesPersistencia(Map<String, String> configuracaoesPersistencia) {
		this.configuracaoesPersistencia = configuracaoesPersistencia;
	}

	public Map<String, String> getConfiguracaoesPersistencia() {
		return configuracaoesPersistencia;
	}
}
