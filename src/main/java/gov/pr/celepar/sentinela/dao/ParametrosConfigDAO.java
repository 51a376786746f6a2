/*
 * Declares how the ParametrosConfig settings object is read without a key and written back.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;

public interface ParametrosConfigDAO {

	public ParametrosConfig getParametros () throws Exception;
	
	public void atualizarParametros (ParametrosConfig parametros) throws Exception;
}
