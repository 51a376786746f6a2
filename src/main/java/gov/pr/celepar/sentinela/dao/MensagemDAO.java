package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Sistema;

import java.util.Collection;

/**
 * Interface DAO referente à entidade Mensagem.
 *
 *
 */
public interface MensagemDAO {

	/**
	 * Lista todos os sistemas relacionados a mensagem.
	 *
     * @param codigoMensagem
     *            Código da mensagem.
	 * @return Coleção de Sistemas.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Sistema> getSistemasByMensagem(Long codigoMensagem) throws Exception;

	/**
	 * Lista todos os grupos relacionados a mensagem.
	 *
     * @param codigoMensagem
     *            Código da mensagem.
	 * @return Coleção de Grupos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Grupo> getGruposByMensagem(Long codigoMensagem) throws Exception;

	/**
	 * Lista paginadamente todas as mensagens.
	 *
     * @param pagina
     *            Indica a página que será listada.
	 * @return Coleção de Mensagem.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Mensagem> listarPaginado(Integer pagina) throws Exception;

	/**
	 * Lista paginadamente as mensagens vinculadas aos grupos.
	 *
     * @param pagina
     *            Indica a página que será listada.
     * @param numero
     *            Número de mensagens vinculadas aos grupos.
	 * @param codigosGrupos
     *            Vetor de todos os grupos que devem possuir as mensagens.
	 * @return Coleção de Mensagem que estão vinculadas aos grupos
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Mensagem> listarPaginadoByGrupos(Integer pagina, Integer numero, Long[] codigosGrupos) throws Exception;

	/**
	 * Conta todas as mensagens vinculadas aos grupos.
	 *
     * @param codigosGrupos
     *            Vetor de todos os grupos que devem possuir as mensagens.
	 * @return Número de mensagens.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long contarByGrupos(Long[] codigosGrupos) throws Exception;

	/**
	 * Inclui a mensagem.
	 *
     * @param mensagem
     *            Mensagem a ser incluida.
	 * @return Código da mensagem.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long incluir(Mensagem mensagem) throws Exception;

	/**
	 * Altera a mensagem.
	 *
     * @param mensagem
     *            Mensagem a ser alterada.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
     *            Exceção genérica.
	 */
	boolean alterar(Mensagem mensagem) throws Exception;

	/**
	 * Consulta a mensagem.
	 *
     * @param codigoMensagem
     *            Código da mensagem a ser consultada.
	 * @return Mensagem.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Mensagem consultar(Long codigoMensagem) throws Exception;

	/**
	 * Exclui a mensagem.
	 *
     * @param mensagem
     *            Mensagem a ser excluida.
	 * @return Indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	boolean excluir(Mensagem mensagem) throws Exception;

	/**
	 * Lista todas as mensagens de um sistema especificado.
	 *
	 * @param sistema
     *            Sistema referente à mensagem.
     * @return Coleção de mensagens
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Mensagem> listarMensagens(Sistema sistema) throws Exception;

	/**
     * Lista as mensagens do sistema filtradas pelos grupos.
	 *
     * @param sistema
     *            Sistema ao qual as mensagens estão vinculadas.
     * @param grupos
     *            Grupos do qual a mensagem deverá conter.
     * @return Coleção de Mensagem.
	 * @throws Exception
     *            Exceção genérica.
     */
    Collection<Mensagem> listarMensagens(Sistema sistema, Collection<Grupo> grupos) throws Exception;

    /**
     * Obter a mensagem do código especificado.
     *
     * @param codigoMensagem Identificador da mensagem a ser obtida.
     * @return Mensagem obtida.
     * @throws Exception Exceção genérica.
     */
    Mensagem obter(Long codigoMensagem) throws Exception;


    /**
     * Pesquisa mensagens a partir do filtro especificado.
     *
     * @param mensagemPesquisa Mensagem utilizada como filtro.
     * @return Coleção de Mensagem.
     * @throws Exception Exceção genérica.
     */
    Collection<Mensagem> pesquisar(Mensagem mensagemPesquisa) throws Exception;

    /**
     * Lista as mensagens para manutenção de forma paginada.
     *
     * @param pagina        Identificador da página a ser listada.
     * @param tamanhoPagina Quantidade de registros a ser listado na página.
     * @param codigosGrupos Grupos do qual a mensagem deverá conter.
     * @return Coleção de Mensagem.
     * @throws Exception Exceção genérica.
     */
    Collection<Mensagem> listarMensagensManutencaoPaginado(Integer pagina, Integer tamanhoPagina, Long[] codigosGrupos) throws Exception;

    /**
     * Lista as mensagens para manutenção de forma paginada.
     *
     * @param pagina        Identificador da página a ser listada.
     * @param tamanhoPagina Quantidade de registros a ser listado na página.
     * @param grupos        Grupos do qual a mensagem deverá conter.
     * @return Coleção de Mensagem.
     * @throws Exception Exceção genérica.
     */
    Collection<Mensagem> listarMensagensManutencaoPaginado(Integer pagina, Integer tamanhoPagina, Collection<Grupo> grupos) throws Exception;

    /**
     * Traz o total de mensagens para manutenção do grupo especificio.
     *
     * @param grupos Grupos do qual a mensagem deverá conter.
     * @return Total de mensagens.
     * @throws Exception Exceção genérica.
     */
    long contarMensagensManutecao(Collection<Grupo> grupos) throws Exception;
}
