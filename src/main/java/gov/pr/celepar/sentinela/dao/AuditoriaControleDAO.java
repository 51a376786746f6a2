package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.AuditoriaControle;

import java.util.Collection;

/**
 * Interface DAO referente à entidade AuditoriaControle.
 *
 *
 */
public interface AuditoriaControleDAO {
    
    /**
     * Altera a auditoria especificada endereçando o valor especificado.
     * 
     * @param codigoAuditoria
     *          Código da auditoria a ser alterada.
     * @param codigoUsuarioAutenticado
     *          Usuário autenticado no sistema.
     * @param endereco
     *          Endereço a ser endereçado na auditoria.
     * @throws Exception
     *          Exceção genérica.
     */
    public void alterarAuditoriaSistema(Long codigoAuditoria, Long codigoUsuarioAutenticado, Boolean endereco) throws Exception;
    
	/**
	 * Lista todas as auditorias.
	 *
     * @param codigoSistema
     *            Indica o sistema a ser listado.
	 * @return A coleção de AuditoriaControle
	 * @throws Exception
	 *             Exceção genérica.
	 */
	public Collection<AuditoriaControle> listarAuditoriaControle(Long codigoSistema) throws Exception;
}
