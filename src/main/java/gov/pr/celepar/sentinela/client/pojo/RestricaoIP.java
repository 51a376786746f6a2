/*
 * Abstract base holding an IP restriction's code, address string and active flag, for subclasses
 * to extend.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public abstract class RestricaoIP implements Serializable {

	private static final long serialVersionUID = 6411861611297023617L;
	
	/**
	 * This field is primitive, so a new instance has code 0, whereas ativa is a Boolean and starts
	 * as null.
	 */
	private long codRestricao;
	private String enderecoIP;
	private Boolean ativa;

	public long getCodRestricao() {
		return codRestricao;
	}
	public void setCodRestricao(long codRestricao) {
		this.codRestricao = codRestricao;
	}
	public String getEnderecoIP() {
		return enderecoIP;
	}
	public void setEnderecoIP(String enderecoIP) {
		this.enderecoIP = enderecoIP;
	}
	public Boolean getAtiva() {
		return ativa;
	}
	public void setAtiva(Boolean ativa) {
		this.ativa = ativa;
	}

}
