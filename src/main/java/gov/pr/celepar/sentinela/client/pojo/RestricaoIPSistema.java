/*
 * RestricaoIP variant that records only the system, by code and name, as plain properties; unlike
 * RestricaoIPGrupoSistema, it carries no groups.
 */
package gov.pr.celepar.sentinela.client.pojo;

/**
 * Restrição por endereço IP de um sistema.
 */
public class RestricaoIPSistema extends RestricaoIP {

	private static final long serialVersionUID = -6871047251730960357L;

	private Long codSistema;
	private String nomeSistema;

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

}
