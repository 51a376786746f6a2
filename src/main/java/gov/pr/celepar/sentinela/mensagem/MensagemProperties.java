/*
 * Resolves message keys to text from Struts MessageResources bundles. It looks first in an
 * application bundle, then in a framework bundle, and finally falls back to a default key. Both
 * bundles are loaded lazily on the first lookup that needs them and are then kept in fields.
 * setResource changes the application bundle name and loads it at once. The variant with arguments
 * reuses the plain lookup and fills placeholders with MessageFormat.
 */
package gov.pr.celepar.sentinela.mensagem;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;

public class MensagemProperties implements MensagemInterface {
	
	private MessageResources messageResources;
	private MessageResources frameworkMessageResources;
	private String properties = "gov.pr.celepar.sentinela.mensagem.Messages";
	private String frameworkProperties = "gov.pr.celepar.util.properties.FrameworkApplicationResources";
	private String padrao = "mensagem.padrao";
	
	private static Logger log = Logger.getLogger(MensagemProperties.class);

	public void setResource(Object properties) throws Exception {
		this.properties = (String)properties;
		try {
			this.messageResources = MessageResources.getMessageResources(this.properties);
			// With returnNull on, a missing key yields null instead of the Struts ???key???
			// marker, and the fallback chain in getMessage depends on that null.
			this.messageResources.setReturnNull(true);
		} catch(Exception e) {
			// Clearing the field makes the next getMessage try again to load the bundle under the
			// new name.
			this.messageResources = null;
			throw e;
		}
	}
	
	public String getMessage(String key) {
		String msg = null;
		if(this.messageResources == null) {
			try {
				this.messageResources = MessageResources.getMessageResources(this.properties);
				this.messageResources.setReturnNull(true);
			} catch(Exception e) {
				log.error("Não foi possível acessar arquivo de properties.", e);
				this.messageResources = null;
				// Returns empty text without trying the framework bundle or the default key.
				return "";
			}
		}
		
		msg = this.messageResources.getMessage(key);
		if(msg == null) {
			if(this.frameworkMessageResources == null) {
				try {
					// If loading fails, the field stays null, so every later miss tries the load
					// again.
					this.frameworkMessageResources = MessageResources.getMessageResources(this.frameworkProperties);
					this.frameworkMessageResources.setReturnNull(true);
				} catch(Exception e) {
					log.error("Não foi possível acessar arquivo de framework properties.", e);
					this.frameworkMessageResources = null;
				}
			}
			if(this.frameworkMessageResources != null) msg = this.frameworkMessageResources.getMessage(key);

			// Falls back to the default key once, and the equalsIgnoreCase guard stops the
			// recursion. Example: key X is missing everywhere, so this calls
			// getMessage(mensagem.padrao). If that key is missing too, its own lookup skips this
			// step and returns empty text.
			if(msg == null && !key.equalsIgnoreCase(this.padrao)) msg = this.getMessage(this.padrao);
		}
		
		return (msg == null) ? "" : msg;
	}

	public String getMessage(String key, String[] args) {
		String msg = this.getMessage(key);
		// Blank or empty results are returned unformatted.
		if(StringUtils.isBlank(msg)) return msg;
		
		// Placeholders take args by position. For example, the text Code {0} with args ["42"]
		// becomes Code 42.
		MessageFormat mf = new MessageFormat(msg);
		msg = mf.format(args);		
		return (msg == null) ? "" : msg;
	}

	/**
	 * Retorna a mensagem padrão.
	 * @return
	 */
	public String getMessageKeyPadrao(){
		return this.padrao;
	}
	
	/**
	 * Define a mensagem padrão a ser chamada quando a mensagem 
	 * requerida não estiver disponível no recurso.
	 * @param padrao
	 */
	public void setMessageKeyPadrao(String padrao){
		this.padrao = padrao;
	}
	
}
