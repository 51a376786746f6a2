/*
 * Adds a group code to RestricaoHorario; because it is a primitive long, it reads 0 until set and
 * is never null.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class RestricaoHorarioGrupo extends RestricaoHorario implements Serializable{

	private static final long serialVersionUID = 2587999846716319682L;

	private long codGrupo;

	public long getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(long codGrupo) {
		this.codGrupo = codGrupo;
	}
	
}
