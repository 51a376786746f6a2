/*
 * Loads the settings of the web application's /WEB-INF/sentinela.xml and keeps them in one
 * process-wide instance. Code must first call getInstance with the ServletContext; the no-argument
 * getInstance throws until that has happened. Loading is lazy: the first recupera call while the
 * general map is null opens the file afresh for each reader, filling the general attribute map
 * through the digester, the JAAS login module entries and the merged persistence parameters. Until
 * that call, getConfiguracoes, getModulos and getConfiguracoesPersistencia return null. The two
 * DOM readers parse with external entities turned off, and each one logs and skips an element that
 * fails.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.digester.Atributo;
import gov.pr.celepar.sentinela.client.digester.Config;
import gov.pr.celepar.sentinela.client.digester.LoadSentinelaXmlDigester;
import gov.pr.celepar.sentinela.excecao.SentinelaException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe que carrega as informações do arquivo sentinela.xml.
 *
 */
public class SentinelaXml{
	/**
	 * Created once by getInstance(ServletContext); any context passed on later calls is ignored.
	 */
	private static SentinelaXml _instance = null;
    /**
     * General name/value pairs from the digester. recupera treats null as "not loaded yet", so it
     * stays null until carregaConfiguracoes gets far enough to create it.
     */
    private Map<String,String> configuracoes = null;
    private ServletContext context = null;
    private static final Log logger = LogFactory.getLog(SentinelaXml.class);
    /**
     * JAAS login module entries in file order, filled only by carregaConfiguracoes.
     */
    private List<AppConfigurationEntry>  modulos = null;
    private Map<String, String> configuracoesPersistencia = null;

    /**
     * Constructor
     * @param context
     */
    private SentinelaXml(ServletContext context){
    	this.context = context;
    }

    /**
     * Retorna a instancia singleton
     * @return instancia singleton da classe.
     */
    public synchronized static SentinelaXml getInstance() throws SentinelaException{
    	// Requires the context-taking overload to have run first; otherwise the missing setup is
    	// reported as a SentinelaException rather than returning null.
    	if(_instance == null)
    		throw new SentinelaException("Filtro do Contexto não foi configurado corretamente.");
    	return _instance;
    }

    /**
     * Se instancia se ainda não há instancia senão retorna instancia existente
     * @param sc
     * @return instancia da classe
     */
    public synchronized static SentinelaXml getInstance(ServletContext sc){
    	if(_instance == null){
    		logger.debug("instanciando SentinelaXml");
    		_instance = new SentinelaXml(sc);
    	}
    	return _instance;
    }

    /**
     * Método lê as configurações do arquivo sentinela.xml e carrega em mémoria
     */
    private void carregaConfiguracoes(){
    	// Every exception, such as a missing file or unreadable XML, is only logged. Fields
    	// assigned before the failure keep their values and later ones stay null, so a digester
    	// failure leaves configuracoes null and the next recupera tries the whole load again.
    	try{
	    	logger.info("***** carregando configurações *****");
	    	InputStream is = context.getResourceAsStream("/WEB-INF/sentinela.xml");
	    	LoadSentinelaXmlDigester cxml = new LoadSentinelaXmlDigester(is);
	    	Config config = cxml.getConfig();
	    	configuracoes = configuracoes == null ? new HashMap<String, String>() : configuracoes;
	    	// When two attributes share a name, the later one in the list overwrites the earlier.
	    	for(Atributo atr : config.getAtributos().getAtributos()){
	    		logger.info("Atribute: "+atr.getName()+" value: "+atr.getValor());
	    		configuracoes.put(atr.getName(), atr.getValor());
	    	}
	    	logger.info("**** configurações gerais carregadas *****");

	    	Map<String, Object> parametro = new HashMap<String, Object>();
			parametro.put("inputStreamXml", context.getResourceAsStream("/WEB-INF/sentinela.xml"));

	    	// Each DOM reader consumes its stream to the end, so the resource is opened again for
	    	// each reader.
	    	modulos = carregarModulos(context.getResourceAsStream("/WEB-INF/sentinela.xml"));
	    	setConfiguracoesPersistencia(carregarConfiguracoesPersistencia(context.getResourceAsStream("/WEB-INF/sentinela.xml")));
    	}catch(Exception e){
    		logger.error("**** Erro ao carregar configurações de /WEB-INF/sentinela.xml ****",e);
    	}
    }

	/**
	 * Lê os elementos modulo-autenticacao do XML e monta as entradas de configuração JAAS.
	 */
	private List<AppConfigurationEntry> carregarModulos(InputStream ip) throws Exception{
		List<AppConfigurationEntry> modulosAplicacao = new ArrayList<AppConfigurationEntry>();

		Document doc = null;

		try{
			logger.info("Lendo XML de uma InputStream");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external general and parameter entities, so the parser does not fetch
			// outside content referenced from the file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			doc = db.parse(ip);
			doc.getDocumentElement().normalize();
		}catch (Exception e) {
			logger.error("Erro ao interpretar arquivo XML.", e);
			throw e;
		}

		logger.info("Buscando por módulos de autenticação...");
		// Matches are searched across the whole tree and returned in document order, so the
		// resulting list keeps the file's order, which JAAS follows when stacking modules.
		NodeList nodeLst = doc.getElementsByTagName("modulo-autenticacao");

		logger.info("Número de módulos encontrados: " + nodeLst.getLength());

		int configuracoesBemSucedidas=0;
		for(int i=0; i<nodeLst.getLength(); i++){
			Element modulo = (Element)nodeLst.item(i);

			logger.info("Processando módulo: " + modulo.getAttribute("nome"));
			try {
				NodeList parametros = modulo.getChildNodes();
				Map<String,String> hashParametros = new HashMap<String, String>();
				// Only element children become options; text and comment nodes are skipped. For
				// example, <modulo-autenticacao classe="x.Ldap"
				// controle="required"><host>h</host></modulo-autenticacao> yields class x.Ldap,
				// flag REQUIRED and options {host=h}. A repeated child name keeps the last value.
				for(int j=0; j<parametros.getLength(); j++){
					Node parametro = parametros.item(j);
					if(parametro.getNodeType() == Node.ELEMENT_NODE){
						logger.info(parametro.getNodeName() + ": " + parametro.getTextContent());
						hashParametros.put(parametro.getNodeName(), parametro.getTextContent());
					}
				}


				configuracoesBemSucedidas++;
				logger.info("Configurações do módulo " + modulo.getAttribute("nome") + " carregadas com sucesso.\n"+"Controle: "+modulo.getAttribute("controle")+
					"\nAdicionando módulo à configuração do aplicativo");

				AppConfigurationEntry conf = new AppConfigurationEntry(modulo.getAttribute("classe"),
						resolveControlFlag(modulo.getAttribute("controle")),
						hashParametros);

				modulosAplicacao.add(conf);
				logger.info("Módulo " + modulo.getAttribute("nome") + " configurado ");
			}catch (Exception e) {
				logger.error("Erro na carga das configurações do módulo " + modulo.getAttribute("nome"), e);
			}
		}

		// With no successful module the method still returns an empty list, never null.
		if(configuracoesBemSucedidas>0)
			logger.info("Processamento do arquivo terminado. Número configurações carregadas: " + configuracoesBemSucedidas);
		else{
			logger.info("Nenhuma configuração encontrada");
			modulosAplicacao = new ArrayList<AppConfigurationEntry>();
		}

		return modulosAplicacao;
	}

	/**
	 * Lê os elementos classe-persistencia do XML e junta seus parâmetros num único mapa.
	 */
	private Map<String, String> carregarConfiguracoesPersistencia(InputStream ip) throws Exception{
		Map<String, String> configuracoesPersistencia = new HashMap<String, String>();

		Document doc = null;

		try{
			logger.info("Lendo XML de uma InputStream");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			doc = db.parse(ip);
			doc.getDocumentElement().normalize();
		}catch (Exception e) {
			logger.error("Erro ao interpretar arquivo XML.", e);
			throw e;
		}

		logger.info("Buscando por informações de persistência...");
		// Unlike the modules, all classe-persistencia elements are merged into one map. The nome
		// attribute is only logged.
		NodeList nodeLst = doc.getElementsByTagName("classe-persistencia");

		logger.info("Número de classes de persistência personalizadas encontradas: " + nodeLst.getLength());

		int configuracoesBemSucedidas=0;
		for(int i=0; i<nodeLst.getLength(); i++){
			Element modulo = (Element)nodeLst.item(i);

			logger.info("Processando classe: " + modulo.getAttribute("nome"));
			try {
				NodeList parametros = modulo.getChildNodes();
				// A parameter name that appears under two classes keeps the value from the later
				// class in the file.
				for(int j=0; j<parametros.getLength(); j++){
					Node parametro = parametros.item(j);
					if(parametro.getNodeType() == Node.ELEMENT_NODE){
						logger.info(parametro.getNodeName() + ": " + parametro.getTextContent());
						configuracoesPersistencia.put(parametro.getNodeName(), parametro.getTextContent());
					}
				}

				configuracoesBemSucedidas++;
				logger.info("Configurações da classe " + modulo.getAttribute("nome") + " carregadas com sucesso.");
			}catch (Exception e) {
				logger.error("Erro na carga das configurações de persistência " + modulo.getAttribute("nome"), e);
			}
		}

		// With no successful class the method returns an empty map, never null.
		if(configuracoesBemSucedidas>0)
			logger.info("Processamento do arquivo terminado. Número configurações carregadas: " + configuracoesBemSucedidas);
		else{
			logger.info("Nenhuma configuração de persistência encontrada, utilizando classes padrão");
			configuracoesPersistencia = new HashMap<String, String>();
		}

		return configuracoesPersistencia;
	}

	/**
	 * Matches the four JAAS flag names case-insensitively, so "Sufficient" gives SUFFICIENT. Any
	 * other text falls back to OPTIONAL, including the empty string DOM returns for an absent
	 * controle attribute. Null throws IllegalArgumentException, which the per-module catch in
	 * carregarModulos would log.
	 */
	private static AppConfigurationEntry.LoginModuleControlFlag resolveControlFlag(String name){
		if(name==null)
			throw new IllegalArgumentException("Flag de controle nulo!");

		String uppedName = name.toUpperCase();

		if ("REQUIRED".equals(uppedName))
			return AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;

		if ("REQUISITE".equals(uppedName))
			return AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;

		if ("SUFFICIENT".equals(uppedName))
			return AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;

		if ("OPTIONAL".equals(uppedName))
			return AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;

		return AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
	}

	/**
	 * Método retorna a configuração em formato string.
	 * Se a variável configuracoes estiver nula ele a recarrega
	 * @param key
	 * @return Retorna o valor correspondente à chave
	 */
    public synchronized String recupera(String key){
    	String obj = null;
    	// The first lookup triggers the full load. While the map remains null, every call retries
    	// it.
    	if(configuracoes == null)
    		carregaConfiguracoes();
    	// If loading failed before the map was created, get throws NullPointerException, and the
    	// caller receives an empty string instead. A key that is merely missing returns null.
    	try{
    		obj =  configuracoes.get(key);
    	}catch(Exception e){
    		return "";
    	}
    	return obj;
    }

    /**
     * Método retorna o Mapa das configurações do portal sentinela.
     * @return configuracoes Mapa de configuracoes
     */
	public Map<String,String> getConfiguracoes() {
		// Returns the live map, not a copy, and null until recupera has loaded it.
		return configuracoes;
	}

	public List<AppConfigurationEntry> getModulos() {
		return modulos;
	}

	/**
	 * @param configuracoesPersistencia the configuracoesPersistencia to set
	 */
	public void setConfiguracoesPersistencia(Map<String, String> configuracoesPersistencia) {
		// Called by carregaConfiguracoes with the merged map, which is empty but not null when the
		// file has no persistence classes.
		this.configuracoesPersistencia = configuracoesPersistencia;
	}

	/**
	 * @return the configuracoesPersistencia
	 */
	public Map<String, String> getConfiguracoesPersistencia() {
		return configuracoesPersistencia;
	}
}
