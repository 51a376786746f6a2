/*
 * Shared constants for the Sentinela client: keys for session and request attributes, cookies and
 * request parameters, values that mark each kind of request, and formats for dates, grids and HTML
 * display.
 */
package gov.pr.celepar.sentinela;

public class Constants {
	
	public static final String SENTINELA_VERSAO							= "1.8.6";
	/**
	 * Name of the client data source, in the jdbc/ form used for JNDI lookups.
	 */
	public static final String DS_SENTINELA_CLIENT 						= "jdbc/SentinelaClientDS";
	/**
	 * Each of these values equals its own constant name, so a string found in a request or session
	 * shows which constant set it.
	 */
	public static final String SESSION_SENTINELA_LOGIN 					= "SENTINELA_LOGIN";
	public static final String SELO_SENTINELA_IMAGE						= "selo_sentinela.png";
	public static final String SENTINELA_PARAMETER 						= "SENTINELA";
	public static final String SENTINELA_STATUS 						= "SENTINELA_STATUS";
	public static final String SENTINELA_STATUS_LOST_PASSWORD_OK		= "SENTINELA_STATUS_LOST_PASSWORD_OK";
	public static final String SENTINELA_STATUS_CHANGE_PASSWORD_OK		= "SENTINELA_STATUS_CHANGE_PASSWORD_OK";
	public static final String STATUS_EXPIRED_PASSWORD					= "STATUS_EXPIRED_PASSWORD";
	public static final String SENTINELA_REQUEST_LOGIN 					= "SENTINELA_REQUEST_LOGIN";
	public static final String SENTINELA_REQUEST_LOGOFF 				= "SENTINELA_REQUEST_LOGOFF";
	public static final String SENTINELA_REQUEST_IMAGE 					= "SENTINELA_REQUEST_IMAGE";
	public static final String SENTINELA_REQUEST_CHANGE_PASSWORD 		= "SENTINELA_REQUEST_CHANGE_PASSWORD";
	public static final String SENTINELA_REQUEST_LOST_PASSWORD 			= "SENTINELA_REQUEST_LOST_PASSWORD";
	public static final String SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN	= "SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN";
	public static final String SENTINELA_REQUEST_SELECT_PROFILE			= "SENTINELA_REQUEST_SELECT_PROFILE";
	public static final String SENTINELA_REQUEST_SELECT_OPERATION		= "SENTINELA_REQUEST_SELECT_OPERATION";
	public static final String SENTINELA_COOKIE_LOGIN 					= "SENTINELA_COOKIE_LOGIN";
	
	/**
	 * Request parameter names; unlike the keys above, these values differ from their constant
	 * names.
	 */
	public static final String SENTINELA_GRUPO_SELECIONADO_PARAMETER	= "GRUPO_SELECIONADO";
	public static final String SENTINELA_OPERACAO_SELECIONADA_PARAMETER	= "OPERACAO_SELECIONADA";
	public static final String SENTINELA_CHAVE_PARAMETER				= "CHAVE";
	public static final String SENTINELA_CHAVE_ENCRIPT_PARAMETER		= "CHAVE_ENCRIPT";
	public static final String SENTINELA_CPF_PARAMETER 					= "CPF";
	public static final String SENTINELA_PASSWORD_ATUAL_PARAMETER		= "SENHA_ATUAL";
	public static final String SENTINELA_NEW_PASSWORD_PARAMETER			= "NEW_SENHA";
	public static final String SENTINELA_NEW_PASSWORD_CONFIRM_PARAMETER	= "NEW_SENHA_CONF";
	public static final String SENTINELA_IMAGE_PARAMETER				= "IMAGEM";
	/**
	 * Patterns in java.text.SimpleDateFormat syntax: day/month/four-digit year, and the second
	 * adds a 24-hour time.
	 */
	public static final String FORMATO_DATA								= "dd/MM/yyyy";
	public static final String FORMATO_DATA_HORA						= "dd/MM/yyyy HH:mm:ss";
	/**
	 * Parsed once from the string into a boxed Integer when the class initializes, giving 30.
	 */
	public static final Integer QUANTIDADE_REGISTROS_GRID				= Integer.valueOf("30");
	/**
	 * Four non-breaking space entities, so browsers show a visible indent that whitespace
	 * collapsing would otherwise remove.
	 */
	public static final String TAB_HTML									= "&nbsp;&nbsp;&nbsp;&nbsp;";
	/**
	 * Joins ancestor names in ArvoreFuncoesMenu.getPathFuncao, giving for example "Cadastro >
	 * Relatórios".
	 */
	public static final String PATH_SEPARATOR							= " > ";
	
	public static final String SENTINELA_MENSAGEM						= "SENTINELA_MENSAGEM";
	public static final String SENTINELA_SECURITY_CODE					= "SENTINELA_SECURITY_CODE";
	
	public static final long FUNCAO_PRINCIPAL							= -1;
	public static final long FUNCAO_AUXILIAR							= -2;
	
	public static final String SENTINELA_INTERFACE_CLIENT		= "SENTINELA_INTERFACE_CLIENT";
	public static final String SENTINELA_INTERFACE_ADMIN		= "SENTINELA_INTERFACE_ADMIN";

}
