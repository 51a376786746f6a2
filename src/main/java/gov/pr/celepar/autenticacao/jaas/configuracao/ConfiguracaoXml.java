/*
 * Keeps JAAS login-module entries per application name in an instance map and serves them to the
 * login framework, falling back to the "other" entry when a name has none. Entries reach the map
 * only through addAppConfigurationEntry. refresh() is empty, and the XML path is only stored and
 * read back, so nothing here loads a file. resolveControlFlag turns flag text into a control flag.
 */
package gov.pr.celepar.autenticacao.jaas.configuracao;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe que recupera as configurações de um arquivo xml para autenticação.
 */
public class ConfiguracaoXml extends Configuration {

	/**
	 * Classe para Log
	 */
	protected static final Log logger = LogFactory.getLog(Configuracao.class);
	
	/**
	 * HashMap que mantem as configs de autenticação por aplicação.
	 */
	protected Map<String, AppConfigurationEntry[]> configuracoesAutenticacaoAplicacao = new HashMap<String, AppConfigurationEntry[]>();

	/**
	 * 
	 * @param	name
	 * @return	FLAG
	 */
	static LoginModuleControlFlag resolveControlFlag( String name )
	{
		
		// A null name is rejected with IllegalArgumentException instead of falling through to the
		// OPTIONAL default.
		if( name == null )
		{
			throw new IllegalArgumentException( "Flag de controle nulo!" );
		}
		
		// Upper-casing makes the match case-insensitive, so "Sufficient" and "sufficient" both
		// return SUFFICIENT.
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
			// Any unrecognized text falls back to OPTIONAL; for example "mandatory" yields
			// OPTIONAL.
			return LoginModuleControlFlag.OPTIONAL;
		}
		
	}

	/**
	 * Because refresh is empty, a call to it leaves the map exactly as it was.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Caminho absoluto do arquivo Xml de autenticação.
	 */
	private String caminhoDoArquivoXml;

	/**
	 * 
	 * @return Caminho do arquivo xml
	 */
	public String getCaminhoDoArquivoXml() {
		return this.caminhoDoArquivoXml;
	}

	/**
	 * Seta o caminho do arquivo xml.
	 * @param caminhoDoArquivo String com caminho absoluto do arquivo xml.
	 */
	public void setCaminhoDoArquivoXml(String caminhoDoArquivo) {
		this.caminhoDoArquivoXml = caminhoDoArquivo;
	}

	/**
	 * 
	 * @param applicationName
	 * @return Config de autenticação
	 */
	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) {
				
		// The lookup is an exact, case-sensitive key match. A name with no entry gets the "other"
		// array, and the result is null when "other" is also absent.
		AppConfigurationEntry[] configuracoes = configuracoesAutenticacaoAplicacao.get(applicationName);
		
		if (configuracoes == null) {
			configuracoes = configuracoesAutenticacaoAplicacao.get("other");
		}

		return configuracoes;
	}

	public void addAppConfigurationEntry(String nomeAplicacao, AppConfigurationEntry parametrosAplicacao) {
		
		// A null, empty or whitespace-only name is filed under "other", so these entries become
		// the fallback for every application without its own.
		if (StringUtils.isBlank(nomeAplicacao)) {
			nomeAplicacao = "other";
		}
		AppConfigurationEntry[] configuracoesAtuaisAplicacao = configuracoesAutenticacaoAplicacao.get(nomeAplicacao);
		
		AppConfigurationEntry[] novasConfiguracoesAplicacao = null;
	
		// The existing array is copied into one that is one longer, with the new entry placed
		// last. For example, two entries become a length-3 array with the new one at index 2, so
		// modules keep the order in which they were added. Arrays returned earlier are left
		// unchanged, and the same module added twice appears twice.
		if (configuracoesAtuaisAplicacao != null) 
		{
			novasConfiguracoesAplicacao = new AppConfigurationEntry[configuracoesAtuaisAplicacao.length + 1];
			
			System.arraycopy(configuracoesAtuaisAplicacao, 0, novasConfiguracoesAplicacao, 0, configuracoesAtuaisAplicacao.length);

			novasConfiguracoesAplicacao[ novasConfiguracoesAplicacao.length - 1 ] = parametrosAplicacao;

		} else {
			novasConfiguracoesAplicacao = new AppConfigurationEntry[1]; 
			novasConfiguracoesAplicacao[0] =parametrosAplicacao;
		}

		// put replaces the previous array for this name with the extended copy.
		this.configuracoesAutenticacaoAplicacao.put(nomeAplicacao, novasConfiguracoesAplicacao);
	}


}
