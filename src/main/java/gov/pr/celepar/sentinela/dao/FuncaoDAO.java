package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoAuxiliar;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * DAO for the Funcao entity. The single-argument getArvore returns a List, while the overload
 * filtered by group codes returns a plain Collection and, per its own comment, is the one used to
 * check a user's access. incluir, alterar and excluir signal failure in two ways, a false return
 * or a thrown Exception, so callers must handle both. excluirOperacao is the only method here that
 * receives a Connection from its caller.
 */
@SuppressWarnings("InterfaceMayBeAnnotatedFunctional")
public interface FuncaoDAO {

	/**
	 * Retorna uma coleção de funções de um sistema.
	 *
	 * @param codigoSistema O sistema em que a função é vinculada.
	 * @throws Exception Exceção genérica.
	 */
	List<Funcao> getArvore(Long codigoSistema) throws Exception;

	/**
	 * Retorna uma coleção de funções dado os grupos. Esse método é utilizado
	 * para validar o acesso de um usuário na função.
	 *
	 * @param codigosGrupos Os grupos os quais as funções são vinculadas.
	 * @param codigoSistema O sistema que as funções são vinculadas.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Funcao> getArvore(Long[] codigosGrupos, Long codigoSistema) throws Exception;

	/**
	 * Lista as funções auxiliares da função.
	 *
	 * @param codigoSistema Identificador do sistema da função.
	 * @param codigoFuncao  Identificador da função a ser gerado as auxiliares.
	 * @return Coleção de Funções auxiliares.
	 * @throws Exception Exceção genérica.
	 */
	Collection<FuncaoAuxiliar> getFuncoesAuxiliares(Long codigoSistema, Long codigoFuncao) throws Exception;

	/**
	 * Exclui a função auxiliar.
	 *
	 * @param funcaoAux Função auxiliar a ser excluida.
	 * @throws Exception Exceção genérica.
	 */
	void excluirFuncaoAuxiliar(FuncaoAuxiliar funcaoAux) throws Exception;

	/**
	 * Altera uma função auxiliar.
	 *
	 * @param funcaoAux Função auxiliar a ser alterada.
	 * @throws Exception Exceção genérica.
	 */
	void alterarFuncaoAuxiliar(FuncaoAuxiliar funcaoAux) throws Exception;

	/**
	 * Inclui a função auxiliar.
	 *
	 * @param funcaoAux Função auxiliar a ser incluida.
	 * @throws Exception Exceção genérica.
	 */
	void incluirFuncaoAuxiliar(FuncaoAuxiliar funcaoAux) throws Exception;

	/**
	 * Traz uma lista de funções genéricas.
	 *
	 * @param codigoSistema O sistema que a função será incluida.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Funcao> getFuncoesGenericas(Long codigoSistema) throws Exception;

	/**
	 * Inclui uma função
	 *
	 * @param funcao    A função a ser incluida.
	 * @return O indicador de sucesso da operação. True para sucesso, false para
	 * insucesso
	 * @throws Exception Exceção genérica.
	 */
	boolean incluir(Funcao funcao) throws Exception;

	/**
	 * Altera uma função
	 *
	 * @param funcao    A função a ser alterada
	 * @return O indicador de sucesso da operação. True para sucesso, false para
	 * insucesso
	 * @throws Exception Exceção genérica.
	 */
	boolean alterar(Funcao funcao) throws Exception;

	/**
	 * Consulta a função especificada.
	 *
	 * @param codigoSistema Identificador do sistema da função.
	 * @param codigoFuncao  Identificador da função a ser consultada.
	 * @return A função especificada.
	 * @throws Exception Exceção genérica.
	 */
	Funcao consultar(Long codigoSistema, Long codigoFuncao) throws Exception;

	/**
	 * Exclui a função
	 *
	 * @param funcao A função a ser excluida.
	 * @return true se a função for excluida, false caso contrário
	 * @throws Exception Exceção genérica.
	 */
	boolean excluir(Funcao funcao) throws Exception;

	/**
	 * Exclui o operação.
	 *
	 * @param operacao  Operação a ser excluida.
	 * @param conexao   Conexão a ser utilizada.
	 * @throws Exception Exceção genérica.
	 */
	@SuppressWarnings("JavaDoc")
	void excluirOperacao(Operacao operacao, Connection conexao) throws Exception;

	/**
	 * Traz a lista de grupos de uma função
	 *
	 * @param codigoSistema Identificador do sistema da função.
	 * @param codigoFuncao  Identificaodr da função a ser listado os grupos.
	 * @return Coleção de grupos vinculados à função.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Grupo> listarGruposByFuncao(Long codigoSistema, Long codigoFuncao) throws Exception;

	/**
	 * Traz a lista das funções a partir da URL.
	 *
	 * @param codigoSistema Identificador do sistema da função.
	 * @param url           Url da função.
	 * @return Coleção das funções vinculadas à url informada.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Funcao> listarFuncoesByURLFuncao(Long codigoSistema, String url) throws Exception;

	/**
	 * Traz a lista dos parâmetros da função especificada.
	 *
	 * @param codigoSistema Identificador do sistema da função.
	 * @param codigoFuncao  Identificador da função a ser consultada.
	 * @return Coleção de parametros da função.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Parametro> getParametrosByFuncao(Long codigoSistema, Long codigoFuncao) throws Exception;

	/**
	 * Lista as funções do usuário autenticado.
	 *
	 * @param matricula  A matricula do usuário.
	 * @param codigoSistema O sistema.
	 * @return A coleção de funções.
	 * @throws Exception Exceção genérica.
	 */
	Collection<Funcao> listarFuncoesUsuarioAutenticado(long matricula, long codigoSistema) throws Exception;

}
