/*
 * Extends Metodo with a system code and a group code; toString joins the inherited codMetodo with
 * both into one comma-separated line.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class MetodoGrupoSistema extends Metodo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long codSistema;
	private Long codGrupo;

	public Long getCodGrupo() {
		return codGrupo;
	}
	/**
	 * Takes a primitive long, so once set the field cannot go back to null; before the first call
	 * the getter returns null.
	 */
	public void setCodGrupo(long codGrupo) {
		this.codGrupo = codGrupo;
	}
	public Long getCodSistema() {
		return codSistema;
	}
	public void setCodSistema(long codSistema) {
		this.codSistema = codSistema;
	}
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("codMetodo=")
		 .append(this.getCodMetodo())
		 .append(", codGrupo=")
		 .append(this.getCodGrupo())
		 .append(", codSistema=")
		 .append(this.getCodSistema());
		return s.toString();
	}
}
