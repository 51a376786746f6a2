/*
 * Intercepts each request to the host application and decides whether it is served, handled by the
 * security library itself, or forwarded to the login or error page. doFilter first makes sure the
 * shared SistemaHospedeiro instance exists. It then finds or creates the session's Login, storing
 * it and a fresh security code in the session, and tries a fixed sequence of handlers. The first
 * handler that returns true has already completed the response: handlers that allow access call
 * chain.doFilter, and the others forward through the request dispatcher. Page paths and filter
 * lists come from the SentinelaConfig singleton, which init fills before requests arrive.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.facade.ClientFacade;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filtro para o Sentinela.
 */
public final class SegurancaFilter implements Filter {

	/**
	 * Shared singleton; its page paths and filter lists stay null until init calls loadValues.
	 */
	private final SentinelaConfig sentinelaConfig = SentinelaConfig.getInstance();

	private static final Log logger = LogFactory.getLog(SegurancaFilter.class);

	public void init(FilterConfig config) throws ServletException {
		sentinelaConfig.loadValues(config.getServletContext());
	}

	public void destroy() {
		logger.info("SentinelaFilter destroy....");
	}

	public void doFilter(ServletRequest ssrequest, ServletResponse ssresponse, FilterChain chain) throws java.io.IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) ssrequest;
		HttpServletResponse response = (HttpServletResponse) ssresponse;

		String sentinelaParam = request.getParameter("SENTINELA");
		String pageFuncao = request.getServletPath();

		logger.debug("*** sentinelaParam = " + sentinelaParam + "***\n");
		logger.info("Chamada efetuada : ..." + pageFuncao);
		// verificando se já existe uma instancia do hospedeiro
		if (SistemaHospedeiro.getInstance() == null) {
			logger.debug("*** criando nova instancia do sistema hospedeiro ***\n");
			try {
				// Creation runs under this filter's lock, using the overload that takes the
				// current request.
				synchronized (this) {
					SistemaHospedeiro.getInstance(request);
				}
			} catch (SentinelaException e) {
				// On failure the error page receives the formatted message in the
				// SENTINELA_MENSAGEM request attribute, and the chain is not continued.
				request.setAttribute("SENTINELA_MENSAGEM", Mensagem.getInstance().getMessage("MSG_ERRO_INIT_SISTEMA_HOSPEDEIRO", new String[] {e.toString()}));
				request.getRequestDispatcher(sentinelaConfig.getPageError()).forward(request, response);
				logger.info(e);
				return;
			}
		}
		logger.debug("*** instancia do hospedeiro = " + SistemaHospedeiro.getInstance() + "***\n");

		Login login;
		login = (Login) request.getSession().getAttribute("SENTINELA_LOGIN");
		
		if (login != null) {
			logger.debug("*** Sentinela_Login = " + login + "***\n");
		} else {
			logger.debug("*** instancia de login null ***\n");
		}

		if (login == null) {
			// A new Login and security code are stored once per session, so later requests in the
			// same session reuse them until the session attribute is removed.
			HttpSession session = request.getSession();
			logger.debug("CRIANDO INSTANCIA Login");
			login = new Login();

			Criptografia criptografia = new Criptografia();
			String code = criptografia.generateSecurityCode();
			session.setAttribute("SENTINELA_SECURITY_CODE", code);

			session.setAttribute("SENTINELA_LOGIN", login);
		}

		logger.debug("*** dados de login ***\n");
		if (login.getUsuario() != null) {
			logger.debug("***    usuario autenticado: " + login.getUsuario().getLogin() + "***\n");
		}
		// Errors from the previous request are cleared before any handler runs, so only messages
		// added during this request reach the page.
		login.resetError();
		// The handlers below run in a fixed order. The Sentinela parameter is checked first, so
		// image, login and logoff actions work on any path. Error and exception pages are checked
		// before the login test, so they stay reachable without a logged-in user.
		logger.debug("*** resetando erros da sessao de login ***\n");
		
		/*
		 * Trata parâmetros Sentinela
		 */
		if (handleSentinelaParam(sentinelaParam, request, response, login)) {
			logger.debug("*** tratou parametros ***\n");
			return;
		}

		/*
		 * Trata página de Login
		 */
		if (handleLoginRequest(pageFuncao, request, response, login)) {
			logger.debug("*** tratou requisições de login ***\n");
			return;
		}
		/*
		 * Trata páginas de Erro
		 */
		if (handlePageError(pageFuncao, chain, request, response)) {
			logger.debug("*** tratou paginas de erro ***\n");
			return;
		}
		
		/*
		 * Trata exceções
		 */
		if (handleException(pageFuncao, chain, request, response)) {
			logger.debug("*** tratou excecoes ***\n");
			return;
		}

		/*
		 * Trata Funções Publicas
		 */
		if (handlePublicFunction(login, pageFuncao, chain, request, response)) {
			logger.debug("*** tratou funcoes publicas ***\n");
			return;
		}

		/*
		 * Verificar se está logado normalmente.
		 */
		if (handleLogin(login, pageFuncao, chain, request, response)) {
			logger.debug("*** tratou se está logado normalmente ***\n");
			return;
		}

		logger.debug("*** valor da pageFuncao = " + pageFuncao + " ***\n");
		// Reaching here means no handler took the request. The expired-session message is skipped
		// only for the root path, which handleLoginRequest already takes whenever a login page is
		// configured, so in practice this happens only when that page is empty.
		if (!"/".equals(pageFuncao)) {
			logger.info("Requisição BLOQUEADA! A chamada será redirecionada para o login");
			logger.debug("...........................EXPIROU......................................");
			login.addMessage(Mensagem.getInstance().getMessage("MSG_SESSAO_EXPIRADA"), request);
		}

		/*
		 * Não está logado ou a página não foi encontrada.
		 */
		logger.info("Redirecionando para tela de login");
		// The login page is the fallback both for users who are not logged in and for paths no
		// handler matched.
		request.getRequestDispatcher(sentinelaConfig.getPageLogin()).forward(request, response);
	}

	/**
	 * Verifica se está logado normalmente.
	 * 
	 * @param login
	 * @param pageFuncao
	 * @param chain
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	private boolean handleLogin(Login login, String pageFuncao, FilterChain chain, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		String pageHome;
		boolean bAcessoPermitido;

		// Returns false only when the user is not logged in; every logged-in request is completed
		// here, either passed down the chain or forwarded.
		if (login.isLogado()) {
			// Profile selection is checked before operation selection, so when both are enabled
			// and neither is chosen, the profile prompt comes first.
			if (SentinelaConfig.getInstance().isEnableSelectProfile() && !login.isSelectedProfile()) {
				this.handleProfileNotSelected(request, response);
				return true;
			} else if (SentinelaConfig.getInstance().isEnableSelectOperation() && !login.isSelectedOperation()) {
				this.handleOperationNotSelected(request, response);
				return true;
			}

			pageHome = sentinelaConfig.getPageAfterLogin();

			// The query part is cut off because a servlet path never contains one; for example
			// /inicio.do?x=1 becomes /inicio.do. A '?' at index 0 is left as is.
			if (pageHome.indexOf("?") > 0) {
				pageHome = pageHome.substring(0, pageHome.indexOf("?"));// .. caso tenha parametros faz split :(

			}
			
			// The after-login home page skips the information reload, the post-login filters and
			// the access log.
			if (pageHome.equals(pageFuncao)) {
				login.setLastFuncao(null);
				logger.info("Página inicial, acesso autorizado.");
				chain.doFilter(request, response);
				return true;
			} else {
				
				// Other pages first refresh the session's information through the facade. Then
				// every post-login filter must accept the request, and the loop stops at the first
				// refusal, so later filters are not called.
				ClientFacade.reloadInformacoes(request);
				bAcessoPermitido = true;

				for (int i = 0; i < sentinelaConfig.getPosLoginFilters().size() && bAcessoPermitido; i++) {

					FiltroSeguranca filtro = sentinelaConfig.getPosLoginFilters().get(i);

					if (!filtro.verificaFiltro(request, login)) {
						bAcessoPermitido = false;
					}
				}
				
				// Both outcomes are written to the access log, false for refusal and true for
				// acceptance, before the response is produced.
				if (!bAcessoPermitido) {
					login.setLastFuncao(null);
					logger.info("Redirecionando para tela de erro");
					ClientFacade.addLogAcesso(login, false);
					request.getRequestDispatcher(sentinelaConfig.getPageError()).forward(request, response);
					return true;
				} else {
					logger.info("Finalizou tarefa de Segurança, passando controle para a aplicação!");
					ClientFacade.addLogAcesso(login, true);
					chain.doFilter(request, response);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Forwards to the configured login page with SENTINELA=SENTINELA_REQUEST_SELECT_OPERATION
	 * added, the same value handleSentinelaParam maps to handleRequestProfile. Example: /login.jsp
	 * becomes /login.jsp?&SENTINELA=SENTINELA_REQUEST_SELECT_OPERATION, and /login.jsp?a=1 becomes
	 * /login.jsp?a=1&SENTINELA=SENTINELA_REQUEST_SELECT_OPERATION.
	 */
	private void handleOperationNotSelected(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		logger.info("redirecionando para tela se seleção de operação...");

		StringBuilder telaLogin = new StringBuilder(SentinelaConfig.getInstance().getPageLogin());
		StringBuilder parameters = new StringBuilder("&");
		parameters.append("SENTINELA").append("=").append("SENTINELA_REQUEST_SELECT_OPERATION");
		
		if (telaLogin.toString().contains("?")) {
			telaLogin.append(parameters.toString());
		} else {
			telaLogin.append("?").append(parameters.toString());
		}
		
		request.getRequestDispatcher(telaLogin.toString()).forward(request, response);
	}

	/**
	 * Builds the URL the same way as handleOperationNotSelected, with
	 * SENTINELA_REQUEST_SELECT_PROFILE as the value.
	 */
	private void handleProfileNotSelected(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		logger.info("redirecionando para tela de seleção de perfil...");
		
		StringBuilder telaLogin = new StringBuilder(SentinelaConfig.getInstance().getPageLogin());
		StringBuilder parameters = new StringBuilder("&");
		parameters.append("SENTINELA").append("=").append("SENTINELA_REQUEST_SELECT_PROFILE");
		
		if (telaLogin.toString().contains("?")) {
			telaLogin.append(parameters.toString());
		} else {
			telaLogin.append("?").append(parameters.toString());
		}
		
		request.getRequestDispatcher(telaLogin.toString()).forward(request, response);
	}

	/**
	 * Trata Funções Publicas
	 * 
	 * @param login
	 * @param pageFuncao
	 * @param chain
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	private boolean handlePublicFunction(Login login, String pageFuncao, FilterChain chain, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		Funcao publica;

		// The facade matches the path together with the request parameters against the public
		// functions; a non-null result lets the request through without any login check.
		publica = ClientFacade.isPublica(pageFuncao, recoverRequestParam(request));
		if (publica != null) {
			// A public function flagged as a menu junction becomes the session's last function;
			// any other clears it and marks the last call as public.
			if (publica.isJuncaoMenus()) {
				login.setLastFuncao(publica);
			} else {
				login.setLastFuncao(null);
				login.setUltimaFuncaoPublica(true);
			}
			chain.doFilter(request, response);
			return true;
		}
		return false;
	}
	
	/**
	 * Recupera parametros passados em um request
	 * @param request
	 * @return
	 */
	private Collection<Parametro> recoverRequestParam(HttpServletRequest request){
		Collection<Parametro> parametros = new ArrayList<Parametro>();
		Enumeration<?> parameterNames = request.getParameterNames();
        Parametro parametro = null;
        
		while(parameterNames.hasMoreElements()){
        	String paramName = (String) parameterNames.nextElement();
        	parametro = new Parametro(paramName, request.getParameterValues(paramName)[0]);
        	parametros.add(parametro);  
        }
		return parametros;
	}

	/**
	 * 
	 * @param pageFuncao
	 * @param chain
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	private boolean handleException(String pageFuncao, FilterChain chain, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Paths the facade lists as exceptions go straight down the chain, ahead of the
		// public-function and login checks.
		if (ClientFacade.isExcecao(pageFuncao)) {
			chain.doFilter(request, response);
			return true;
		}
		return false;
	}

	/*
	 * Autoriza Páginas de Erro
	 * 
	 * @param pageFuncao
	 * 
	 * @param chain
	 * 
	 * @param request
	 * 
	 * @param response
	 * 
	 * @return
	 * 
	 * @throws IOException
	 * 
	 * @throws ServletException
	 */
	private boolean handlePageError(String pageFuncao, FilterChain chain, HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {

		// As with the home page, the query part of the configured error page is dropped before the
		// comparison, so /erro.jsp?cod=1 matches a request for /erro.jsp.
		String pageError = sentinelaConfig.getPageError();
		if (pageError.indexOf("?") > 0) {
			pageError = pageError.substring(0, pageError.indexOf("?"));
		}
		if (pageError.equals(pageFuncao)) {
			logger.info("Página de erro, acesso autorizado.");
			chain.doFilter(request, response);
			return true;
		}
		return false;
	}

	/*
	 * Trata página de Login
	 */
	private boolean handleLoginRequest(String pageFuncao, HttpServletRequest request, HttpServletResponse response, Login login)
			throws ServletException, IOException {

		String loginFuncao = sentinelaConfig.getPageLogin();
		// With no login page configured, this handler never matches, not even for the root path.
		if (StringUtils.isNotEmpty(loginFuncao)) {
			if (loginFuncao.indexOf("?") > 0) {
				loginFuncao = loginFuncao.substring(0, loginFuncao.indexOf("?"));
			}
			// Requests for the login page or the root path go to the facade's logoff handler,
			// which is left to produce the response; the chain is not called here.
			if (loginFuncao.equals(pageFuncao) || "/".equals(pageFuncao)) {
				ClientFacade.handleRequestLogoff(request, response, login);
				logger.info("Página de login, acesso autorizado.");
				return true;
			}
		}
		return false;
	}

	/**
	 * Trata parâmetros do Sentinela
	 * 
	 * @param sentinelaParam
	 * @param request
	 * @param response
	 * @param login
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	private boolean handleSentinelaParam(String sentinelaParam, HttpServletRequest request, HttpServletResponse response, Login login)
			throws IOException, ServletException {

		boolean retorno = false;
		// Null means there is no Sentinela action. Unknown values also return false, so the
		// request continues to the other handlers.
		if (sentinelaParam != null) {
			if (sentinelaParam.equals("SENTINELA_REQUEST_IMAGE")) {
				ClientFacade.handleRequestImage(request, response);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_LOGOFF")) {
				ClientFacade.handleRequestLogoff(request, response, login);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_LOGIN")) {
				ClientFacade.handleRequestLogin(request, response, login);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_SELECT_PROFILE") || sentinelaParam.equals("SENTINELA_REQUEST_SELECT_OPERATION")) {
				ClientFacade.handleRequestProfile(request, response, login);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_CHANGE_PASSWORD") && login.isLogado()) {
				ClientFacade.handleChangePassword(request, response, login);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN")) {
				ClientFacade.handleChangePasswordLogin(request, response, login);

				retorno = true;
			} else if (sentinelaParam.equals("SENTINELA_REQUEST_LOST_PASSWORD")) {
				ClientFacade.handleLostPassword(request, response, login);

				retorno = true;
			}
		}
		return retorno;
	}
}
