/*
 * Holds the security settings read from sentinela.xml as one shared instance: page paths, refresh
 * intervals, data source names, feature switches, authentication modules, persistence settings and
 * two ordered lists of security filters. getInstance creates the object lazily with the field
 * defaults. loadValues, called with the servlet context, then overwrites those defaults with
 * entries fetched through SentinelaXml.recupera. Until loadValues runs, the page paths and filter
 * lists are null. Callers read and change values through plain getters and setters that do no
 * checking.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.filtro.FiltroHorario;
import gov.pr.celepar.sentinela.client.filtro.FiltroIP;
import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;
import gov.pr.celepar.sentinela.client.filtro.FiltroUsuario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SentinelaConfig implements Serializable {

	private static final long serialVersionUID = -218913361171224691L;


	private static final Log logger = LogFactory.getLog(SentinelaConfig.class);
	
	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static SentinelaConfig _instance = null;
	private List<AppConfigurationEntry> configuracoesAutenticacao;
	private Map<String, String> configuracoesPersistencia;
	/**
	 * Set only from the redirect entry; Boolean.valueOf gives false when that entry is missing or
	 * is not "true" in any case.
	 */
	private boolean redirect;
	
	
	/**
	 * Retorna uma instancia do SentinelaConfig. O pattern para Singleton pode
	 * variar, o correto seria este mostrado aqui abaixo.
	 * @return Uma instancia SentinelaConfig.
	 */
	public synchronized static SentinelaConfig getInstance() {
		if (_instance == null) {
			_instance = new SentinelaConfig();
		}
		return _instance;
	}
	/**
	 * Construtor private, para Singleton
	 */
	private SentinelaConfig() {
		redirect = false;
	}
	/**
	 * Carrega os valores do SentinelaConfig do arquivo xml
	 * presente no servletContext.
	 */
	protected void loadValues(ServletContext servletContext) {
		
		try {
			SentinelaXml sentinelaXml = SentinelaXml.getInstance(servletContext);
			
			this.setPageError(sentinelaXml.recupera("paginaErro"));
			this.setPageLogin(sentinelaXml.recupera("paginaLogin"));
			this.setPageAfterLogin(sentinelaXml.recupera("paginaPosLogin"));
			this.setRedirect(Boolean.valueOf(sentinelaXml.recupera("redirect")));
			
			try {
				// A missing or non-numeric entry makes parseLong throw, so the 120000 default is
				// kept.
				this.setTimeRefreshContext(Long.parseLong(sentinelaXml.recupera("tempoRecargaContexto")));
			} catch (Exception e) {
				logger.info("timeRefreshContext - assumindo valor padrão!!");
			}
			try {
				this.setTimeRefreshSession(Long.parseLong(sentinelaXml.recupera("tempoRecargaFuncoes")));
			} catch (Exception e) {
				logger.info("timeRefreshSession - assumindo valor padrão!!");
			}
			// Development mode is on only for "sim" or "true", ignoring case; any other value or a
			// missing entry turns it off.
			String strTmp = sentinelaXml.recupera("emDesenvolvimento");
			if (strTmp != null) {
				this.setDevelopment(
						strTmp.equalsIgnoreCase("sim") ||
						strTmp.equalsIgnoreCase("true"));
			} else {
				this.setDevelopment(false);
			}
			this.setUrlLocal(sentinelaXml.recupera("urlLocal"));
			this.setUrlDB(sentinelaXml.recupera("urlDB"));
			
			// When absent, encryption defaults to on and profile and operation selection default
			// to off. A present value other than "true" in any case gives false.
			if (sentinelaXml.recupera("enableEncript") != null) {
                this.setEnableEncript(new Boolean(sentinelaXml.recupera("enableEncript")));
            } else {
                this.setEnableEncript(new Boolean("true"));
            }
			
			if (sentinelaXml.recupera("enableSelectProfile") != null) {
                this.setEnableSelectProfile(new Boolean(sentinelaXml.recupera("enableSelectProfile")));
            } else {
                this.setEnableSelectProfile(new Boolean("false"));
            }
			
			if (sentinelaXml.recupera("enableSelectOperation") != null) {
                this.setEnableSelectOperation(new Boolean(sentinelaXml.recupera("enableSelectOperation")));
            } else {
                this.setEnableSelectOperation(new Boolean("false"));
            }
			
			if (sentinelaXml.recupera("sentinelaAdminDS") != null) {
                this.setSentinelaAdminDS(sentinelaXml.recupera("sentinelaAdminDS"));
            } else {
                this.setSentinelaAdminDS(null);
            }
			
			// The client data source falls back to jdbc/SentinelaClientDS, the same as its field
			// default, while a missing admin entry sets null.
			if (sentinelaXml.recupera("sentinelaClientDS") != null) {
				this.setSentinelaClientDS(sentinelaXml.recupera("sentinelaClientDS"));
			} else {
				this.setSentinelaClientDS("jdbc/SentinelaClientDS");
			}
			
			this.configuracoesAutenticacao = sentinelaXml.getModulos();
			
			this.setConfiguracoesPersistencia(sentinelaXml.getConfiguracoesPersistencia());
			
			logger.info("Modo de Inicialização: " + 
					(isDevelopment() ? "DESENVOLVIMENTO" : "NORMAL")+" (WEB-INF/sentinela.xml)");
			
		} catch (Exception e) {
			logger.error("Erro ao tentar coletar informações do sentinela.xml", e);
		}
		
		// The login list holds FiltroIP, FiltroHorario and FiltroUsuario in that order. The
		// post-login list holds new instances of the same three followed by FiltroFuncao, and
		// SegurancaFilter walks that list in this order.
		this.setPosLoginFilters(new ArrayList<FiltroSeguranca>());
		this.setLoginFilters(new ArrayList<FiltroSeguranca>());

		this.getLoginFilters().add(new FiltroIP());
		this.getLoginFilters().add(new FiltroHorario());
		this.getLoginFilters().add(new FiltroUsuario());
		this.getPosLoginFilters().add(new FiltroIP());
		this.getPosLoginFilters().add(new FiltroHorario());
		this.getPosLoginFilters().add(new FiltroUsuario());
		this.getPosLoginFilters().add(new FiltroFuncao());
	}


	/**
	 * Field initializers run at construction, before loadValues, so these are the values that
	 * remain when an entry cannot be read.
	 */
	private boolean development = false;
	private String urlLocal;
	private String urlDB;
	private boolean enableEncript = true;
	/**
	 * Both intervals default to 120000 and are replaced only by parsable tempoRecargaContexto and
	 * tempoRecargaFuncoes entries.
	 */
	private long timeRefreshContext = 120000;
	private long timeRefreshSession = 120000;
	private String pageError;
	private String pageLogin;
	private String pageAfterLogin;
	private boolean enableSelectProfile;
	private boolean enableSelectOperation;
	private String sentinelaClientDS = "jdbc/SentinelaClientDS";
	private String sentinelaAdminDS;

	/**
	 * filtros totais a serem utilizados.
	 */
	private List<FiltroSeguranca> posLoginFilters;
	private List<FiltroSeguranca> loginFilters;

	public boolean isDevelopment() {
		return development;
	}
	public void setDevelopment(boolean development) {
		this.development = development;
	}
	/**
	 * Returns the stored list itself, so changes made by a caller affect every later request that
	 * walks it.
	 */
	public List<FiltroSeguranca> getPosLoginFilters() {
		return posLoginFilters;
	}
	public void setPosLoginFilters(List<FiltroSeguranca> filters) {
		this.posLoginFilters = filters;
	}
	public List<FiltroSeguranca> getLoginFilters() {
		return loginFilters;
	}
	public void setLoginFilters(List<FiltroSeguranca> loginFilters) {
		this.loginFilters = loginFilters;
	}
	public String getPageAfterLogin() {
		return pageAfterLogin;
	}
	public void setPageAfterLogin(String pageAfterLogin) {
		this.pageAfterLogin = pageAfterLogin;
	}
	public String getPageError() {
		return pageError;
	}
	public void setPageError(String pageError) {
		this.pageError = pageError;
	}
	
	public String getPageLogin() {
		return pageLogin;
	}
	public void setPageLogin(String pageLogin) {
		this.pageLogin = pageLogin;
	}
	public long getTimeRefreshContext() {
		return timeRefreshContext;
	}

	public void setTimeRefreshContext(long timeRefreshContext) {
		this.timeRefreshContext = timeRefreshContext;
	}

	public long getTimeRefreshSession() {
		return timeRefreshSession;
	}

	public void setTimeRefreshSession(long timeRefreshSession) {
		this.timeRefreshSession = timeRefreshSession;
	}
	public String getUrlDB() {
		return urlDB;
	}

	public void setUrlDB(String urlDB) {
		this.urlDB = urlDB;
	}

	public String getUrlLocal() {
		return urlLocal;
	}

	public void setUrlLocal(String urlLocal) {
		this.urlLocal = urlLocal;
	}

	public boolean isEnableEncript() {
		return enableEncript;
	}

	public void setEnableEncript(boolean enableEncript) {
		this.enableEncript = enableEncript;
	}

	public String getSentinelaClientDS() {
		return sentinelaClientDS;
	}

	public void setSentinelaClientDS(String sentinelaClientDS) {
		this.sentinelaClientDS = sentinelaClientDS;
	}
	
	public String getSentinelaAdminDS() {
		return sentinelaAdminDS;
	}

	public void setSentinelaAdminDS(String sentinelaAdminDS) {
		this.sentinelaAdminDS = sentinelaAdminDS;
	}
	public boolean isEnableSelectProfile() {
		return enableSelectProfile;
	}
	public void setEnableSelectProfile(boolean enableSelectProfile) {
		this.enableSelectProfile = enableSelectProfile;
	}
	public boolean isEnableSelectOperation() {
		return enableSelectOperation;
	}
	public void setEnableSelectOperation(boolean enableSelectOperation) {
		this.enableSelectOperation = enableSelectOperation;
	}
	/**
	 * Set only inside loadValues, from SentinelaXml.getModulos; it stays null if reading fails
	 * before that step.
	 */
	public List<AppConfigurationEntry> getConfiguracoesAutenticacao() {
		return this.configuracoesAutenticacao;
	}
	public void setConfiguracoesPersistencia(Map<String, String> configuracoesPersistencia) {
		this.configuracoesPersistencia = configuracoesPersistencia;
	}
	public Map<String, String> getConfiguracoesPersistencia() {
		return configuracoesPersistencia;
	}
	public boolean isRedirect() {
		return redirect;
	}
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}
	
}
