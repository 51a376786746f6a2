package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Metodo;
import gov.pr.celepar.sentinela.client.pojo.MetodoGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.MetodoSistema;

import java.util.Collection;

/**
 * Interface DAO referente à entidade Metodo.
 *
 *
 */
public interface MetodoDAO {

	/**
	 * Traz a lista de Métodos pela letra especificada.
	 *
     * @param letra
     *            letra a ser usado para filtrar os métodos.
	 * @return Coleção de métodos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Metodo> getMetodos(char letra) throws Exception;

	/**
	 * Traz uma coleção de métodos obrigados pelos grupo do sistema especificado.
	 *
     * @param codigoSistema
     *            Código do sistema.
     * @param codigoGrupo
     *            Códigos do grupo.
	 * @return MetodoGrupoSistema.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<MetodoGrupoSistema> listarMetodosGrupoSistema(Long codigoSistema, Long codigoGrupo) throws Exception;

	/**
	 * Traz uma coleção de métodos obrigados pelo sistema.
	 *
     * @param codigoSistema
     *            Código do sistema.
	 * @return MetodoSistema.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<MetodoSistema> listarMetodosSistema(Long codigoSistema) throws Exception;

	/**
	 * Insere um método vinculado a um grupo.
	 *
     * @param codigoSistema
     *            Código do sistema.
	 * @param codigoMetodo
     *            Código do método.
	 * @param codigoGrupo
     *            Código do Grupo.
     * @param codigoSistema2
     *            Código do sistema.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
     *            Exceção genérica.
	 */
	boolean vincularMetodoGrupoSistema(Long codigoMetodo, Long codigoGrupo, Long codigoSistema, Long codigoSistema2) throws Exception;

	/**
	 * Remove um método vinculado a um grupo.
	 *
     * @param codigoSistema
     *            Código do sistema.
	 * @param codigoMetodo
     *            Código do método.
	 * @param codigoGrupo
     *            Código do Grupo.
     * @param codigoMetodo2
     *            Código do método.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
     *            Exceção genérica.
	 */
	boolean desvincularMetodoGrupoSistema(Long codigoMetodo, Long codigoGrupo, Long codigoSistema, Long codigoMetodo2) throws Exception;

	/**
     * Vincula um método ao sistema.
	 *
     * @param codigoSistema
     *            Código do sistema.
	 * @param codigoMetodo
     *            Código do método.
	 * @param codigoMetodo2
     *            Código do método.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
     *            Exceção genérica.
	 */
	boolean vincularMetodoSistema(Long codigoMetodo, Long codigoSistema, Long codigoMetodo2) throws Exception;
	
	/**
	 * Remove um método vinculado ao sistema.
	 *
     * @param codigoSistema
     *            Código do sistema.
	 * @param codigoMetodo
     *            Código do método.
	 * @param codigoSistema2
     *            Código do sistema.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
     *            Exceção genérica.
	 */
	boolean desvincularMetodoSistema(Long codigoMetodo, Long codigoSistema, Long codigoSistema2) throws Exception;
}
