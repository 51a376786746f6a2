/*
 * Fixed values for the JAAS login setup: the configuration and login-module class names, the login
 * entry name and control flag, the XML file path, a system sigla and a message text.
 */
package gov.pr.celepar.autenticacao.jaas.util;

public class Constantes {
	
	public static final String classeConfiguracao				= "gov.pr.celepar.autenticacao.jaas.configuracao.ConfiguracaoXml"; 
	public static final String nomeAutenticacao 				= "autenticacaoBanco"; 
	public static final String classeAutenticacao				= "gov.pr.celepar.autenticacao.jaas.module.JDBCLoginModule";
	public static final String flagControle						= "REQUIRED";
	public static final String caminhoArquivoXml 				= "WEB-INF/sentinela.xml";
	public static final String siglaSentinela					= "SEN";
	public static final String mensagemAutenticacao 			= "Autenticação com login e senha do Sentinela";
}
