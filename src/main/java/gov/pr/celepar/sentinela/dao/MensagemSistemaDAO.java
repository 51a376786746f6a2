package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.MensagemSistema;

import java.util.Collection;

/**
 * Interface DAO referente à entidade MensagemSistema.
 *
 *
 */
@Deprecated
public interface MensagemSistemaDAO {
	/**
	 * Lista todas as mensagens vinculadas ao sistena especificado.
	 *
     * @param codigoSistema
     *            Código do sistema a ser buscado as mensagens.
	 * @return Coleção de MensagemSistema.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<MensagemSistema> getMensagensSistema(long codigoSistema) throws Exception;

	/**
	 * Lista todas as mensagens vinculadas ao sistema especificado nos grupos especificados.
	 *
     * @param codigoSistema
     *            Código do sistema a ser buscado as mensagens.
     * @param codigosGrupos
     *            Grupos os quais devem estar vinculados as mensagens.
	 * @return Coleção de MensagemSistema.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<MensagemSistema> getMensagensGrupos(long codigoSistema, Long[] codigosGrupos) throws Exception;
}
