/*
 * Extends RestricaoIP with the system code and name and the list of groups the restriction applies
 * to. These are plain properties with no checks, and grupos stays null until it is set.
 */
package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.pojo.Grupo;

import java.util.List;

/**
 * Restrição por endereço IP dos grupos de um sistema.
 */
public class RestricaoIPGrupoSistema extends RestricaoIP {

	private static final long serialVersionUID = 3547711209624981946L;

	private Long codSistema;
	private String nomeSistema;
	private List<Grupo> grupos;

	public Long getCodSistema() {
		return codSistema;
	}
	public void setCodSistema(Long codSistema) {
		this.codSistema = codSistema;
	}
	public String getNomeSistema() {
		return nomeSistema;
	}
	public void setNomeSistema(String nomeSistema) {
		this.nomeSistema = nomeSistema;
	}
	public List<Grupo> getGrupos() {
		return grupos;
	}
	public void setGrupos(List<Grupo> grupos) {
		this.grupos = grupos;
	}

}
