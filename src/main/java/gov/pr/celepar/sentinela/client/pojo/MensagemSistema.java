package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * @deprecated Evitar a utilização desta classe
 */
@Deprecated
public class MensagemSistema implements Serializable {
	/**
	 * Pairs a numeric code with the message text shown to the user.
	 */
	private static final long serialVersionUID = 1614878766648760083L;
	
	/** Código da mensagem. */
	private long codMensagem;
	/** Texto da mensagem de exibição. */ 
	private String mensagem;
	
	public long getCodMensagem() {
		return codMensagem;
	}
	public String getMensagem() {
		return mensagem;
	}
	public void setCodMensagem(final long codMensagem) {
		this.codMensagem = codMensagem;
	}	
	public void setMensagem(final String mensagem) {
		this.mensagem = mensagem;
	}
}
