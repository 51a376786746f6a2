package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Icone;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;

import java.util.Collection;

/**
 * Interface DAO referente à entidade IconeFuncao.
 *
 *
 */
public interface IconeFuncaoDAO {

	/**
	 * Lista todos os icones.
	 *
	 * @return Coleção de Icone.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Collection<Icone> listarIcones() throws Exception;

	/**
	 * Lista todas as Iconefuncao do sistema especificado.
	 *
	 * @param codigoSistema
	 *            Identificador do sistema do qual se deseja listar.
	 * @return Coleção de IconeFuncao
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Collection<IconeFuncao> listar(Long codigoSistema) throws Exception;

	/**
	 * Consulta o Icone do código especificado.
	 *
	 * @param codigoIcone
	 *            Identificador do Icone a ser consultado.
	 * @return Icone.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Icone consultarIcone(Integer codigoIcone) throws Exception;

	/**
	 * Consulta a IconeFuncao do código especificado.
	 *
	 * @param codigoSistema
	 *            Identificador do Sistema a ser consultado.
	 * @param codigoFuncao
	 *            Identificador da Função a ser consultado.
	 * @param codigoIcone
	 *            Identificador do Icone a ser consultado.
	 * @return IconeFuncao.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	IconeFuncao consultar(Long codigoSistema, Long codigoFuncao, Integer codigoIcone) throws Exception;

	/**
	 * @param iconeFuncao
	 *            IconeFuncao de referência.
	 * @return IconeFuncao anterior.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	IconeFuncao consultarAnterior(IconeFuncao iconeFuncao) throws Exception;

	/**
	 * @param iconeFuncao
	 *            IconeFuncao de referência.
	 * @return IconeFuncao posterior.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	IconeFuncao consultarPosterior(IconeFuncao iconeFuncao) throws Exception;

	/**
	 * Inclui um IconeFuncao.
	 *
	 * @param iconeFuncao
	 *            o qual será incluido.
	 * @return O indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Boolean incluir(IconeFuncao iconeFuncao) throws Exception;

	/**
	 * Exclui um IconeFuncao.
	 *
	 * @param iconeFuncao
	 *            o qual será excluido.
	 * @return O indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Boolean excluir(IconeFuncao iconeFuncao) throws Exception;

	/**
	 * Troca o Icone de ordem.
	 *
	 * @param iconeFuncao
	 *            Icone o qual será trocado.
	 * @param iconeFuncaoDestino
	 *            Icone a troca e consolidar.
	 * @return O indicador de sucesso da operação. True para sucesso, false para insucesso.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Boolean trocarOrdem(IconeFuncao iconeFuncao, IconeFuncao iconeFuncaoDestino) throws Exception;

}
