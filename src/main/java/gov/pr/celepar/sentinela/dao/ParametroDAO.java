package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;

import java.util.Collection;

/**
 * Access to the parameters registered for a system's functions.
 */
public interface ParametroDAO {

	public Collection<Parametro> listarParametrosByFuncao(Long codSistema, Long codFuncao) throws Exception;
	
	/**
	 * Altera os parâmetros das funções passadas por
	 * parâmetro.
	 * Se a versão da função for a mesma e o nome for 
	 * diferente, altera todos os parâmetros com o mesmo código
	 * Se a versão da função for diferente, insere uma nova função.
	 * 
	 * @param funcoes
	 * @throws Exception
	 */
	public void alterarParametrosFuncoes(Collection<Funcao> funcoes) throws Exception;
	
	/**
	 * Remove o parâmetro cuja url é igual a passada.
	 * @param codSistema
	 * @param url
	 * @throws Exception
	 */
	public void removerParametrosFuncoesByURL(Long codSistema, String url) throws Exception;
	
	/**
	 * Remove os parâmetros da função cujo código é igual ao passado.
	 * @param codSistema
	 * @param codFuncao
	 * @throws Exception
	 */
	public void removerParametrosByCodFuncao(Long codSistema, Long codFuncao) throws Exception;
}
