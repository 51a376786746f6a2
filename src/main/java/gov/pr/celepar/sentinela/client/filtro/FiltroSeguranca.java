package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;

import javax.servlet.http.HttpServletRequest;

/**
 * Filtro de segurança padrão a ser implementado.
 * 
 */
public interface FiltroSeguranca {
	/**
	 * Executa a validação dos parâmetros de segurança.
	 * @param request Objeto que contém a requisição do aplicativo cliente.
	 * @param login Objeto que contém informações do usuário autenticado pela aplicativo cliente.
	 */
	boolean verificaFiltro(HttpServletRequest request, Login login);
}
