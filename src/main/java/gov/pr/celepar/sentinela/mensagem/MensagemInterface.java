package gov.pr.celepar.sentinela.mensagem;

/**
 * Contract for message lookup by key, with a fallback key used when a key is missing.
 */
public interface MensagemInterface {
	
	/**
	 * Define recurso base para mensagens.
	 * @param resource
	 * @throws Exception
	 */
	public void setResource(Object resource) throws Exception;
	
	/**
	 * Retorna a mensagem correspondente a uma chave.
	 * @param messageKey
	 * @return
	 */
	public String getMessage(String messageKey);
	
	/**
	 * Retorna a mensagem correspondente a uma chave, passando os parâmetros da mensagem.
	 * @param messageKey
	 * @return
	 */
	public String getMessage(String messageKey, String[] args);
	
	/**
	 * Define a mensagem padrão a ser chamada quando a mensagem 
	 * requerida não estiver disponível no recurso.
	 * @param padrao
	 */
	public void setMessageKeyPadrao(String padrao);
	
	/**
	 * Retorna a mensagem padrão.
	 * @return
	 */
	public String getMessageKeyPadrao();
}
