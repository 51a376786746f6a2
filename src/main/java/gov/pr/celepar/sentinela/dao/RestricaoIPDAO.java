/*
 * Declares storage operations for IP restrictions of a system (RestricaoIPSistema) and of a group
 * in a system (RestricaoIPGrupoSistema). Both list methods take only codSistema and return the
 * common RestricaoIP type, while incluir, alterar and excluir are overloaded by concrete type.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.RestricaoIP;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;

import java.util.Collection;

public interface RestricaoIPDAO {

	public Collection<RestricaoIP> listarRestricoesIPSistema (Long codSistema) throws Exception;
	public Collection<RestricaoIP> listarRestricoesIPGrupoSistema (Long codSistema) throws Exception;
	
	public void incluir(RestricaoIPSistema restricao) throws Exception;
	public RestricaoIPSistema obterRestricaoIPSistema(Long codSistema, Long codRestricao) throws Exception;
	public void alterar(RestricaoIPSistema restricao) throws Exception;
	public void excluir(RestricaoIPSistema restricao) throws Exception;

	
	public void incluir(RestricaoIPGrupoSistema restricao) throws Exception;
	/**
	 * Finds the entry by system and group code, whereas obterRestricaoIPSistema uses a restriction
	 * code.
	 */
	public RestricaoIPGrupoSistema obterRestricaoIPGrupo(Long codSistema, Long codGrupo) throws Exception;
	public void alterar(RestricaoIPGrupoSistema restricao) throws Exception;
	public void excluir(RestricaoIPGrupoSistema restricao) throws Exception;
	
	
}
