/*
 * Extends Metodo with a system code; toString prints the inherited codMetodo and then codSistema,
 * separated by a comma.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class MetodoSistema extends Metodo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long codSistema;

	public Long getCodSistema() {
		return codSistema;
	}
	/**
	 * Boxes the primitive argument, so codSistema stays null only until this is first called.
	 */
	public void setCodSistema(long codSistema) {
		this.codSistema = codSistema;
	}
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("codMetodo=")
		.append(this.getCodMetodo())
		.append(", codSistema=")
		.append(this.getCodSistema());
		return s.toString();
	}

}
