package gov.pr.celepar.autenticacao.jaas.configuracao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Super classe de configurações gerais de autenticação.
 */
public abstract class Configuracao extends Configuration {

	/**
	 * Classe para Log
	 */
	protected static final Log logger = LogFactory.getLog(Configuracao.class);
	
	/**
	 * Configurações de autenticação por aplicação.
	 */
	protected static Map<String, AppConfigurationEntry[]> configuracoesAutenticacaoAplicacao;


	/**
	 * Inicializa as configurações de que a aplicação necessita.
	 *  
	 * @param nomeClasseConfiguracao
	 * @param configuracoesDeInicializacao - Configs de inicialização
	 * @throws InstantiationException
	 * @throws IllegalAccessException 
	 */
	public static void init(String nomeClasseConfiguracao, Map configuracoesDeInicializacao) throws InstantiationException, IllegalAccessException {

		logger.info("Inicializando configurações gerais de autenticação");		

		logger.info("Tentando recuperar classe de configuração: " + nomeClasseConfiguracao);
		Class definicaoClasseConfiguracao = recuperaClasse(nomeClasseConfiguracao);
		
		// Each call replaces the map, so entries added before this init are dropped; entries must
		// be added after it.
		configuracoesAutenticacaoAplicacao = new HashMap<String, AppConfigurationEntry[]>();
		
		// Atualizando variáveis caso tenha que utilizar a default
		if (definicaoClasseConfiguracao == null) {
			logger.info("Classe não recuperada, utilizando classe padrão: gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml");
			definicaoClasseConfiguracao = recuperaClasse("gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml");
			configuracoesDeInicializacao = null;
		}
		// Instanciando a classe de configuração
		logger.info("Instanciando classe de configuração: " + definicaoClasseConfiguracao.getName());
		// The chosen class needs a public no-argument constructor, and it must extend Configuration
		// (as ConfiguracaoXml does) or the cast throws ClassCastException.
		Configuration tmpConf = (Configuration)definicaoClasseConfiguracao.newInstance();
	
		logger.info("Classe de configuração Recuperada e instanciada");
		
		Configuracao.init(configuracoesDeInicializacao);
		
		// seta a nova configuração
		Configuration.setConfiguration(tmpConf);

	}

	/**
	 * Inicia a superclasse.
	 * 
	 * @param configuracoesDeInicializacao - Configs de inicialização
	 */
	public static void init(Map configuracoesDeInicializacao) {
		logger.info("Inicializando superclasse Configuracao.java");
	}
	
	/**
	 * Turns ClassNotFoundException into null so that init can choose the default class.
	 */
	private static Class recuperaClasse(String nomeClasseConfiguracao) {
		try {
			return Class.forName(nomeClasseConfiguracao);
		} catch (ClassNotFoundException cnfe) {
			return null;
		}
	}

	/**
	 * Retorna configuração pela aplicação,
	 * Caso não exista, retorna configuração padrão, other.
	 * 
	 * @param applicationName
	 */
	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) {
		// Falls back to the "other" entry and returns null when neither name is present.
		AppConfigurationEntry[] configuracoes = configuracoesAutenticacaoAplicacao.get(applicationName);
		
		if (configuracoes == null) {
			configuracoes = configuracoesAutenticacaoAplicacao.get("other");
		}

		return configuracoes;
	}

	/**
	 * Adiciona a configuração para o nome da aplicação informada.
	 * Caso o nome seja nulo ou vazio, a configuração é posta como padrão, value = "other".
	 * 
	 * @param nomeAplicacao
	 * @param parametrosAplicacao
	 */
	public static void addAppConfigurationEntry(String nomeAplicacao, AppConfigurationEntry parametrosAplicacao) {
		// A null, empty or whitespace-only name is stored under "other", the same key the lookup
		// falls back to.
		if (StringUtils.isBlank(nomeAplicacao)) {
			nomeAplicacao = "other";
		}
		AppConfigurationEntry[] configuracoesAtuaisAplicacao = configuracoesAutenticacaoAplicacao.get(nomeAplicacao);
		
		AppConfigurationEntry[] novasConfiguracoesAplicacao = null;
	
		// Arrays are copied and grown by one, so modules keep the order in which they were added;
		// this order drives how JAAS applies the control flags. For example, two existing entries
		// give a new array of length 3, with the new entry at index 2.
		if (configuracoesAtuaisAplicacao != null) 
		{
			novasConfiguracoesAplicacao = new AppConfigurationEntry[configuracoesAtuaisAplicacao.length + 1];
			
			System.arraycopy(configuracoesAtuaisAplicacao, 0, novasConfiguracoesAplicacao, 0, configuracoesAtuaisAplicacao.length);

			novasConfiguracoesAplicacao[ novasConfiguracoesAplicacao.length - 1 ] = parametrosAplicacao;

		} else {
			novasConfiguracoesAplicacao = new AppConfigurationEntry[1]; 
			novasConfiguracoesAplicacao[0] =parametrosAplicacao;
		}

		configuracoesAutenticacaoAplicacao.put(nomeAplicacao, novasConfiguracoesAplicacao);
	}


	/**
	 * Adiciona uma nova opção à uma configuração de aplicação previamente adicionada.
	 * 
	 * @param nomeAplicacao - Mesma utilizada na addAppConfigurationEntry
	 * @param loginModuleName - Nome do módulo ao qual deseja alterar os parâmetros
	 * @param opcoes
	 */
	public static void addAppConfigurationEntryOption(String nomeAplicacao, String loginModuleName, Map opcoes) {
		// The application name follows the same blank-to-"other" rule as addAppConfigurationEntry,
		// so both methods refer to the same key.
		if (StringUtils.isBlank(nomeAplicacao)) {
			nomeAplicacao = "other";
		}
		
		// A blank module name cannot match any entry, so nothing changes.
		if (StringUtils.isBlank(loginModuleName)) {
			return;
		}
		
		AppConfigurationEntry[] configuracoesAplicacao = configuracoesAutenticacaoAplicacao.get(nomeAplicacao);
		
		// If the application or module is unknown, the options are ignored and no entry is
		// created.
		if (configuracoesAplicacao != null) {
			for (int i= 0; i<configuracoesAplicacao.length; i++) {
				AppConfigurationEntry entradaDeConfiguracao =  configuracoesAplicacao[i];
				
				if ( StringUtils.equals( loginModuleName, entradaDeConfiguracao.getLoginModuleName() ) ) {
					// getOptions() devolve um mapa não modificável
					Map opcoesNovas = new HashMap(entradaDeConfiguracao.getOptions());
					
					Set<String> chaves = opcoes.keySet();
					// opcoes must not be null. Null keys are skipped, and a new value for an
					// existing key replaces the old one.
					for (String chave : chaves) {
						if (chave != null) {
							opcoesNovas.put( chave, opcoes.get(chave));
						}
					}
					
					// The entry is rebuilt with the same module name and control flag, because
					// AppConfigurationEntry has no setter for its options.
					entradaDeConfiguracao = new AppConfigurationEntry(configuracoesAplicacao[i].getLoginModuleName(), configuracoesAplicacao[i].getControlFlag(), opcoesNovas);
					
					// substitui a entrada existente em vez de duplicar o módulo
					configuracoesAplicacao[i] = entradaDeConfiguracao;
					// Only the first entry with this module name is updated.
					return;
				}
			}
		}
	}

	/**
	 * Maps a flag back to its name; null or unrecognized flags give "OPTIONAL", matching the
	 * default used by resolveControlFlag.
	 */
	static String controlFlagString(LoginModuleControlFlag flag) {
		if (LoginModuleControlFlag.REQUIRED.equals(flag)) 
		{
			return "REQUIRED";
		} 
		else if (LoginModuleControlFlag.REQUISITE.equals(flag) )
		{
			return "REQUISITE";
		}
		else if (LoginModuleControlFlag.SUFFICIENT.equals(flag) )
		{
			return "SUFFICIENT";
		}
		else if (LoginModuleControlFlag.OPTIONAL.equals(flag) )
		{
			return "OPTIONAL";
		}
		else // Adotando optional como padrão
		{
			return "OPTIONAL";
		}
	}
	
	/**
	 * Método para retornar as flags a partir de String.
	 * @param name
	 * @return Flag de controle de acordo com, REQUIRED, REQUISITE, SUFFICIENT ou OPTIONAL, sendo esse o default. A variação case-insensitive é filtrada.
	 */
	public static LoginModuleControlFlag resolveControlFlag( String name )
	{
		// A null name is rejected, while any other unknown text falls through to OPTIONAL.
		if( name == null )
		{
			throw new IllegalArgumentException( "Flag de controle nulo!" );
		}
		
		// Upper-casing makes "required" and "Required" both resolve to REQUIRED.
		String uppedName = name.toUpperCase();
		
		if( "REQUIRED".equals( uppedName ) )
		{
			return LoginModuleControlFlag.REQUIRED;
		}
		else if( "REQUISITE".equals( uppedName ) )
		{
			return LoginModuleControlFlag.REQUISITE;
		}
		else if( "SUFFICIENT".equals( uppedName ) )
		{
			return LoginModuleControlFlag.SUFFICIENT;
		}
		else if( "OPTIONAL".equals( uppedName ) )
		{
			return LoginModuleControlFlag.OPTIONAL;
		}
		else 
		{
			// Unknown names become OPTIONAL rather than an error, so a misspelled flag lowers the
			// module's weight in the login decision.
			return LoginModuleControlFlag.OPTIONAL;
		}
		
	}

}
