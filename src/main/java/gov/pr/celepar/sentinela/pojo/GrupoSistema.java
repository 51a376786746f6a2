/*
 * Serializable link between a group code and a system code, carrying a block flag and a user limit
 * for that pairing.
 */
package gov.pr.celepar.sentinela.pojo;

import java.io.Serializable;

public class GrupoSistema implements Serializable {
	private static final long serialVersionUID = -3827962915400911619L;
	
	private Integer limiteUsuarios;
	private Boolean bloqueio;
	private Long codSistema;
	private Long codGrupo;

	public void setCodSistema(Long sistema) {
		this.codSistema = sistema;
	}
	public Long getCodSistema() {
		return this.codSistema;
	}
	
	public long getCodGrupo(){
		// Returns a primitive long by unboxing codGrupo, so a non-null code must have been set
		// first or a NullPointerException is thrown.
		return this.codGrupo;
	}
	
	public void setCodGrupo(Long grupo) {
		this.codGrupo = grupo;
	}
	
	public Boolean getBloqueio(){
		return this.bloqueio;
	}
	
	public void setBloqueio(Boolean bloqueio){
		this.bloqueio = bloqueio;
	}
	
	public Integer getLimiteUsuarios() {
		return limiteUsuarios;
	}
	
	public void setLimiteUsuarios(Integer limiteUsuarios) {
		this.limiteUsuarios = limiteUsuarios;
	}	
}
