package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.autenticacao.jaas.exception.AutenticacaoException;
import gov.pr.celepar.autenticacao.jaas.exception.VigenciaDeSenhaUltrapassadaException;
import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.filtro.FiltroSeguranca;
import gov.pr.celepar.sentinela.client.imagem.SentinelaImagem;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.NenhumGrupoSelecionado;
import gov.pr.celepar.sentinela.excecao.NenhumaOperacaoSelecionada;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarefas do SegurancaFilter: login, logoff, seleção de perfil e de operação, troca e recuperação
 * de senha, imagens, funções públicas, exceções, recarga de informações e log de acesso.
 */
public class ClientFacade {

	private static final Log logger = LogFactory.getLog(ClientFacade.class);

	/**
	 * Únicas imagens servidas (pela extensão), com o tipo de conteúdo de cada uma.
	 */
	private static final Map<String, String> TIPOS_IMAGEM = new HashMap<String, String>();
	static {
		TIPOS_IMAGEM.put("png", "image/png");
		TIPOS_IMAGEM.put("gif", "image/gif");
		TIPOS_IMAGEM.put("jpg", "image/jpeg");
		TIPOS_IMAGEM.put("jpeg", "image/jpeg");
	}

	/**
	 * Recarrega o sistema hospedeiro depois de tempoRecargaContexto e os direitos do usuário da
	 * sessão depois de tempoRecargaFuncoes (milissegundos). Uma falha só vai para o log: a
	 * requisição segue com as informações anteriores, e a recarga é tentada de novo na próxima.
	 */
	public static void reloadInformacoes(HttpServletRequest request) throws IOException, ServletException {
		SentinelaConfig config = SentinelaConfig.getInstance();
		SistemaHospedeiro hospedeiro = SistemaHospedeiro.getInstance();
		long agora = System.currentTimeMillis();
		if (agora - hospedeiro.getTimeLastReload() > config.getTimeRefreshContext()) {
			try {
				hospedeiro.reloadInformacoesSistema();
			} catch (SentinelaException e) {
				logger.error("Não foi possível recarregar o sistema hospedeiro", e);
			}
		}
		Login login = (Login) request.getSession().getAttribute(Constants.SESSION_SENTINELA_LOGIN);
		// The host system is reloaded first, so the user's menu and icons are rebuilt from the
		// fresh function tree and icon bar. The timestamp moves only after a successful reload.
		if (login != null && login.isLogado() && agora - login.getTimeLastReload() > config.getTimeRefreshSession()) {
			try {
				carregarUsuario(login.getUsuario());
				login.setTimeLastReload(agora);
			} catch (Exception e) {
				logger.error("Não foi possível recarregar os direitos do usuário", e);
			}
		}
	}

	/**
	 * Grava o acesso à última função no log de auditoria, só quando a auditoria do sistema está
	 * ligada.
	 */
	public static void addLogAcesso(Login login, boolean acessoPermitido) {
		SistemaHospedeiro hospedeiro = SistemaHospedeiro.getInstance();
		if (hospedeiro.isAuditoriaAtivada()) {
			// With no last function, the access is logged with a null URL.
			String url = login.getLastFuncao() == null ? null : login.getLastFuncao().getUrl();
			DAOFactory.getDAOFactory().getSegurancaDAO().addLogAuditoria(login.getUsuario().getCodUsuario(),
					hospedeiro.getSistema().getCodSistema(), acessoPermitido, url);
		}
	}

	/**
	 * Função pública do caminho: entre as de mesma URL, a primeira cujos parâmetros identificadores
	 * coincidem com algum da requisição; senão a primeira sem parâmetros; senão null.
	 */
	public static Funcao isPublica(String path, Collection<Parametro> parametros) {
		// A path with no public functions yields null, and the method then returns null.
		Collection<Funcao> funcoes = SistemaHospedeiro.getInstance().getFuncoesPublicas().get(path);
		Funcao semParametros = null;
		if (funcoes != null) {
			for (Funcao funcao : funcoes) {
				// Null and empty parameter lists both count as "no parameters". Only the first
				// such function is kept, and a function whose parameters match wins even if it
				// comes later in the list.
				if (funcao.getParametros() == null || funcao.getParametros().isEmpty()) {
					if (semParametros == null) {
						semParametros = funcao;
					}
				} else if (funcao.compararParametros(parametros)) {
					return funcao;
				}
			}
		}
		return semParametros;
	}

	public static boolean isExcecao(String path) {
		// The path must match an exception entry exactly.
		return SistemaHospedeiro.getInstance().getExcecoes().contains(path);
	}

	/**
	 * Devolve a imagem do parâmetro IMAGEM, achada por SentinelaImagem (relativa ao pacote dele ou
	 * absoluta no classpath). Qualquer outro recurso, ou imagem inexistente, recebe 404.
	 */
	public static void handleRequestImage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String imagem = request.getParameter(Constants.SENTINELA_IMAGE_PARAMETER);
		// substringAfterLast returns "" when there is no dot, which is not a key, so the request
		// gets 404. The extension is lower-cased before lookup. For example, "logo.PNG" gives
		// "png" and image/png, while "a.tar.gz" gives "gz" and 404.
		String tipo = imagem == null ? null : TIPOS_IMAGEM.get(StringUtils.substringAfterLast(imagem, ".").toLowerCase());
		URL url = null;
		if (tipo != null) {
			try {
				url = SentinelaImagem.getURL(imagem);
			} catch (SentinelaException e) {
				// A missing image is only logged at info level and gets 404.
				logger.info(e.getMessage());
			}
		}
		if (url == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(tipo);
		InputStream in = url.openStream();
		try {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop. With a 4096-byte buffer it
			// never returns 0.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Only the resource stream is closed here. The response stream is left to the
			// container.
			in.close();
		}
	}

	/**
	 * Desconecta como SentinelaComunicacao.desconectar e mostra a página de login. O mesmo Login,
	 * já limpo, volta à sessão: o código de segurança que a página de login imprime continua o da
	 * sessão, e o próximo envio do formulário é conferido com ele.
	 */
	public static void handleRequestLogoff(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		SentinelaComunicacao.getInstance(request).desconectar();
		request.getSession().setAttribute(Constants.SESSION_SENTINELA_LOGIN, login);
		request.getRequestDispatcher(SentinelaConfig.getInstance().getPageLogin()).forward(request, response);
	}

	/**
	 * Login: autentica CHAVE e CHAVE_ENCRIPT nos módulos JAAS (com o código de segurança da sessão
	 * quando a criptografia está ligada), completa o usuário com o cadastro e os direitos no
	 * sistema, confere bloqueios e os filtros de login e, aceito, marca o login, grava o log e segue
	 * para a seleção de perfil/operação ou para a página pós-login. Recusado, volta à página de
	 * login com a mensagem; senha vencida volta com o status STATUS_EXPIRED_PASSWORD, que faz a tag
	 * de login mostrar a troca de senha.
	 */
	public static void handleRequestLogin(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		SentinelaConfig config = SentinelaConfig.getInstance();
		long codSistema = SistemaHospedeiro.getInstance().getSistema().getCodSistema();
		SegurancaDAO dao = DAOFactory.getDAOFactory().getSegurancaDAO();
		// Clears anything left from an earlier attempt before the new CHAVE and CHAVE_ENCRIPT are
		// stored.
		login.reset();
		login.setChave(request.getParameter(Constants.SENTINELA_CHAVE_PARAMETER));
		login.setChaveEncript(request.getParameter(Constants.SENTINELA_CHAVE_ENCRIPT_PARAMETER));
		// The session's security code is passed only when encryption is on, otherwise null.
		String codigo = config.isEnableEncript() ? (String) request.getSession().getAttribute(Constants.SENTINELA_SECURITY_CODE) : null;
		boolean permitido = false;
		try {
			UsuarioAutenticado usuario = AutenticacaoFacade.autenticarUsuario(login, codigo);
			// A null user is turned into a LoginException, so it takes the usual refusal path and
			// is not logged as an error.
			if (usuario == null) {
				throw new LoginException();
			}
			usuario.setIpUsuario(request.getRemoteAddr());
			carregarUsuario(usuario);
			// The user goes into Login before the block check and the filters. A refusal from
			// either is then logged as a failed login for that user. A failed authentication
			// leaves no user, because reset ran first, so nothing is logged.
			login.setUsuario(usuario);
			AutorizacaoFacade.verificaBloqueios(usuario, SistemaHospedeiro.getInstance().getSistema());
			// Cada filtro recusado já deixa a sua mensagem.
			permitido = true;
			// The filters run in configuration order and stop at the first refusal.
			for (int i = 0; permitido && i < config.getLoginFilters().size(); i++) {
				permitido = config.getLoginFilters().get(i).verificaFiltro(request, login);
			}
			if (permitido) {
				login.setLogado(true);
				// Starts the rights-reload clock at login.
				login.setTimeLastReload(System.currentTimeMillis());
				dao.addLogLogin(usuario.getCodUsuario(), codSistema, true);
				dao.updateUltimoAcesso(codSistema, usuario.getCodUsuario(), usuario.getIpUsuario(), usuario.getCodUsuario());
			}
		} catch (VigenciaDeSenhaUltrapassadaException e) {
			request.setAttribute(Constants.SENTINELA_STATUS, Constants.STATUS_EXPIRED_PASSWORD);
			login.addMessage(mensagem(e), request);
		} catch (Exception e) {
			// An exception can come after permitido was set true, from a filter or from the DAO
			// calls after setLogado. Resetting it here sends the request down the refusal path,
			// where reset clears the logado flag.
			permitido = false;
			login.addMessage(mensagem(e), request);
		}
		if (permitido) {
			encaminharPosLogin(request, response, login);
			return;
		}
		if (login.getUsuario() != null) {
			dao.addLogLogin(login.getUsuario().getCodUsuario(), codSistema, false);
		}
		// Nothing from a refused attempt, such as the user or the logado flag, stays in the
		// session's Login.
		login.reset();
		request.getRequestDispatcher(config.getPageLogin()).forward(request, response);
	}

	/**
	 * Seleção de perfil (GRUPO_SELECIONADO, entre os grupos autorizados) e/ou de operação
	 * (OPERACAO_SELECIONADA, tipos das operações do sistema), conforme o que foi enviado ou ainda
	 * está pendente. Os direitos passam a ser os dos grupos escolhidos. Sem escolha válida, a mesma
	 * tela volta com a mensagem.
	 */
	public static void handleRequestProfile(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		// A request that is not logged in is handled as a logoff.
		if (!login.isLogado()) {
			handleRequestLogoff(request, response, login);
			return;
		}
		SentinelaConfig config = SentinelaConfig.getInstance();
		UsuarioAutenticado usuario = login.getUsuario();
		String[] codGrupos = request.getParameterValues(Constants.SENTINELA_GRUPO_SELECIONADO_PARAMETER);
		String[] tipos = request.getParameterValues(Constants.SENTINELA_OPERACAO_SELECIONADA_PARAMETER);
		try {
			// && binds tighter than ||, so this runs when groups were sent, or when profile
			// selection is on and still pending. A pending selection with no GRUPO_SELECIONADO
			// sent ends in NenhumGrupoSelecionado, because ArrayUtils.contains is false for a null
			// array.
			if (codGrupos != null || config.isEnableSelectProfile() && !login.isSelectedProfile()) {
				Collection<Grupo> grupos = new ArrayList<Grupo>();
				for (Grupo grupo : usuario.getGruposAutorizados()) {
					if (ArrayUtils.contains(codGrupos, String.valueOf(grupo.getCodigo()))) {
						grupos.add(grupo);
					}
				}
				if (grupos.isEmpty()) {
					throw new NenhumGrupoSelecionado();
				}
				// The selected groups must be set before carregarFuncoes, which reads them. The
				// profile counts as selected only after both steps succeed.
				usuario.setGruposSelecionados(grupos);
				carregarFuncoes(usuario);
				login.setSelectedProfile(true);
			}
			if (tipos != null || config.isEnableSelectOperation() && !login.isSelectedOperation()) {
				Collection<Operacao> operacoes = new ArrayList<Operacao>();
				// Only operation types of the host system are accepted. A submitted type that
				// matches none is ignored.
				for (Operacao operacao : DAOFactory.getDAOFactory().getSegurancaDAO().getTodosOperacao(SistemaHospedeiro.getInstance().getSistema().getCodSistema())) {
					if (ArrayUtils.contains(tipos, String.valueOf(operacao.getTipo()))) {
						operacoes.add(operacao);
					}
				}
				if (operacoes.isEmpty()) {
					throw new NenhumaOperacaoSelecionada();
				}
				usuario.setOperacoesSelecionadas(operacoes);
				login.setSelectedOperation(true);
			}
		} catch (Exception e) {
			login.addMessage(mensagem(e), request);
			request.getRequestDispatcher(config.getPageLogin()).forward(request, response);
			return;
		}
		encaminharPosLogin(request, response, login);
	}

	/**
	 * Troca de senha do usuário logado (tag changePassword). A página que recebeu o formulário é
	 * mostrada de novo com a mensagem, passando antes pelos filtros pós-login como qualquer outra
	 * (menos a página pós-login, que o filtro também libera); recusada, vai a página de erro. O
	 * formulário enviado a "/" (a ação padrão da tag, ./, na raiz) mostra a página pós-login.
	 */
	public static void handleChangePassword(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		SentinelaConfig config = SentinelaConfig.getInstance();
		String erro = trocarSenha(request, login, login.getUsuario().getLogin());
		request.setAttribute(Constants.SENTINELA_MENSAGEM, erro != null ? erro : Mensagem.getInstance().getMessage(Mensagem.MSG_SUCESSO_TROCA_SENHA));
		String pagina = request.getServletPath();
		// A form posted to "/" is treated as the after-login page.
		if (pagina.equals("/")) {
			// Drops the query string. For example, "/inicio.jsp?x=1" becomes "/inicio.jsp", and a
			// value without "?" is kept whole.
			pagina = StringUtils.substringBefore(config.getPageAfterLogin(), "?");
		}
		// The after-login page is compared without its query string and skips the filters. Any
		// other page goes to the error page at the first filter that refuses.
		if (!pagina.equals(StringUtils.substringBefore(config.getPageAfterLogin(), "?"))) {
			for (FiltroSeguranca filtro : config.getPosLoginFilters()) {
				if (!filtro.verificaFiltro(request, login)) {
					pagina = config.getPageError();
					break;
				}
			}
		}
		request.getRequestDispatcher(pagina).forward(request, response);
	}

	/**
	 * Troca de senha pela página de login (CHAVE e os campos de senha), também a da senha vencida.
	 * Trocada, a página de login volta com o status SENTINELA_STATUS_CHANGE_PASSWORD_OK (tela de
	 * login); senão volta à tela de troca com a mensagem. Sem os campos de senha nova (o link da
	 * tela de login), só mostra a tela.
	 */
	public static void handleChangePasswordLogin(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		// Changing the password from the login page ends any session login.
		login.reset();
		// Without the new-password field, only the change screen is shown.
		if (request.getParameter(Constants.SENTINELA_NEW_PASSWORD_PARAMETER) == null) {
			request.getRequestDispatcher(SentinelaConfig.getInstance().getPageLogin()).forward(request, response);
			return;
		}
		String mensagem = trocarSenha(request, login, request.getParameter(Constants.SENTINELA_CHAVE_PARAMETER));
		if (mensagem == null) {
			request.setAttribute(Constants.SENTINELA_STATUS, Constants.SENTINELA_STATUS_CHANGE_PASSWORD_OK);
			mensagem = Mensagem.getInstance().getMessage(Mensagem.MSG_SUCESSO_TROCA_SENHA);
		}
		login.addMessage(mensagem, request);
		request.getRequestDispatcher(SentinelaConfig.getInstance().getPageLogin()).forward(request, response);
	}

	/**
	 * Nova senha por e-mail para CHAVE e CPF. Enviada, a página de login volta com o status
	 * SENTINELA_STATUS_LOST_PASSWORD_OK (tela de login); senão volta à tela de recuperação com a
	 * mensagem. Sem o campo CPF (o link da tela de login), só mostra a tela.
	 */
	public static void handleLostPassword(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		if (request.getParameter(Constants.SENTINELA_CPF_PARAMETER) == null) {
			request.getRequestDispatcher(SentinelaConfig.getInstance().getPageLogin()).forward(request, response);
			return;
		}
		login.setChave(request.getParameter(Constants.SENTINELA_CHAVE_PARAMETER));
		try {
			AutenticacaoFacade.solicitarNovaSenha(login, SistemaHospedeiro.getInstance().getSistema(), request.getParameter(Constants.SENTINELA_CPF_PARAMETER));
			request.setAttribute(Constants.SENTINELA_STATUS, Constants.SENTINELA_STATUS_LOST_PASSWORD_OK);
			login.addMessage(Mensagem.getInstance().getMessage(Mensagem.MSG_SENHA_ENVIADA_EMAIL), request);
		} catch (Exception e) {
			login.addMessage(mensagem(e), request);
		}
		// solicitarNovaSenha deixa no Login o usuário, que não está logado.
		login.reset();
		request.getRequestDispatcher(SentinelaConfig.getInstance().getPageLogin()).forward(request, response);
	}

	/**
	 * Confere os campos e pede a troca aos módulos de autenticação, que conferem a senha atual de
	 * chave (sem a vigência: a senha vencida é a que se troca). Devolve null se trocou, senão a
	 * mensagem.
	 */
	private static String trocarSenha(HttpServletRequest request, Login login, String chave) {
		String atual = request.getParameter(Constants.SENTINELA_PASSWORD_ATUAL_PARAMETER);
		String nova = request.getParameter(Constants.SENTINELA_NEW_PASSWORD_PARAMETER);
		String confirmacao = request.getParameter(Constants.SENTINELA_NEW_PASSWORD_CONFIRM_PARAMETER);
		// isBlank rejects null, empty and whitespace-only values alike.
		if (StringUtils.isBlank(chave) || StringUtils.isBlank(atual) || StringUtils.isBlank(nova) || StringUtils.isBlank(confirmacao)) {
			return Mensagem.getInstance().getMessage(Mensagem.MSG_VALORES_VAZIOS_TROCA_SENHA);
		}
		// The comparison is exact and case-sensitive.
		if (!nova.equals(confirmacao)) {
			return Mensagem.getInstance().getMessage(Mensagem.MSG_SENHAS_NOVAS_DIFERENTES);
		}
		login.setChave(chave);
		// The authentication modules read the current password from chaveEncript.
		login.setChaveEncript(atual);
		try {
			if (!AutenticacaoFacade.trocarSenha(login, SistemaHospedeiro.getInstance().getSistema(), nova, null)) {
				return Mensagem.getInstance().getMessage(Mensagem.MSG_IMPOSSIVEL_TROCA_SENHA);
			}
			return null;
		} catch (LoginException e) {
			return mensagem(e);
		} finally {
			// Runs on every outcome, so the current password never stays in the Login kept in the
			// session.
			login.setChaveEncript(null);
		}
	}

	/**
	 * Completa o usuário autenticado com o cadastro do Sentinela (achado pelo CPF, que todo módulo
	 * de autenticação informa), suas definições e grupos no sistema hospedeiro, e os direitos dos
	 * grupos selecionados.
	 */
	private static void carregarUsuario(UsuarioAutenticado usuario) throws Exception {
		// The Sentinela record is found by CPF. A missing record refuses the user.
		Usuario cadastro = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarioByCPF(usuario.getCpf());
		if (cadastro == null) {
			throw new UsuarioNaoExistenteSentinelaException();
		}
		usuario.copiar(cadastro);
		AutorizacaoFacade.carregarDefinicoesUsuarioSistema(usuario, SistemaHospedeiro.getInstance().getSistema());
		// Runs after the user is filled, since it reads the selected groups.
		carregarFuncoes(usuario);
	}

	/**
	 * Funções autorizadas (ids e operações), menu e ícones dos grupos selecionados, exceto os
	 * bloqueados no sistema. Menu e ícones saem da árvore e da barra do sistema hospedeiro.
	 */
	private static void carregarFuncoes(UsuarioAutenticado usuario) throws Exception {
		SistemaHospedeiro hospedeiro = SistemaHospedeiro.getInstance();
		long codSistema = hospedeiro.getSistema().getCodSistema();
		List<Long> codGrupos = new ArrayList<Long>();
		// No selected groups, or only groups blocked in the system, give an empty code array.
		if (usuario.getGruposSelecionados() != null) {
			for (Grupo grupo : usuario.getGruposSelecionados()) {
				if (!grupo.isBloqueadoSistema()) {
					codGrupos.add(grupo.getCodigo());
				}
			}
		}
		// For example, [3L, 7L] becomes {3, 7}.
		long[] grupos = ArrayUtils.toPrimitive(codGrupos.toArray(new Long[codGrupos.size()]));
		SegurancaDAO dao = DAOFactory.getDAOFactory().getSegurancaDAO();
		List<Long> ids = dao.getIdFuncoesAutorizadasByGrupo(codSistema, grupos);
		usuario.setIdFuncoesAutorizadas(ids);
		usuario.setFuncoesOperacoesAutorizadas(dao.getFuncoesOperacoesAutorizadasByGrupo(codSistema, grupos));
		// A árvore vem em pré-ordem, cada pai antes dos filhos, como incluir exige.
		ArvoreFuncoesMenu menu = new ArvoreFuncoesMenu();
		for (Funcao funcao : hospedeiro.getArvoreFuncoesSistema()) {
			// Only authorized functions enter the menu, and icons follow the same rule.
			if (ids.contains(funcao.getCodFuncao())) {
				menu.incluir(funcao);
			}
		}
		usuario.setFuncoesMenu(menu);
		Collection<IconeFuncao> icones = new ArrayList<IconeFuncao>();
		for (IconeFuncao icone : hospedeiro.getBarraIconesSistema()) {
			if (ids.contains(icone.getFuncao().getCodFuncao())) {
				icones.add(icone);
			}
		}
		usuario.setIcones(icones);
	}

	/**
	 * Depois do login ou da seleção: a tela de seleção de perfil ou de operação ainda pendente
	 * (página de login com SENTINELA=SENTINELA_REQUEST_SELECT_...), senão a página pós-login, por
	 * redirecionamento ou encaminhamento conforme SentinelaConfig.isRedirect.
	 */
	private static void encaminharPosLogin(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException {
		SentinelaConfig config = SentinelaConfig.getInstance();
		String selecao = null;
		// Profile selection comes before operation selection. The operation screen appears only
		// once the profile is chosen or not required.
		if (config.isEnableSelectProfile() && !login.isSelectedProfile()) {
			selecao = Constants.SENTINELA_REQUEST_SELECT_PROFILE;
		} else if (config.isEnableSelectOperation() && !login.isSelectedOperation()) {
			selecao = Constants.SENTINELA_REQUEST_SELECT_OPERATION;
		}
		if (selecao != null) {
			String pagina = config.getPageLogin();
			// Uses "&" when the login page already has a query. For example, "/login.jsp" gives
			// "/login.jsp?" + SENTINELA_PARAMETER + "=" + selecao, and "/login.jsp?a=1" gets "&"
			// instead.
			pagina += (pagina.indexOf('?') < 0 ? "?" : "&") + Constants.SENTINELA_PARAMETER + "=" + selecao;
			request.getRequestDispatcher(pagina).forward(request, response);
		} else if (config.isRedirect()) {
			// sendRedirect needs the context path, while the forward below takes the
			// context-relative path.
			response.sendRedirect(request.getContextPath() + config.getPageAfterLogin());
		} else {
			request.getRequestDispatcher(config.getPageAfterLogin()).forward(request, response);
		}
	}

	/**
	 * Texto de uma exceção: o já resolvido das SentinelaException; para as demais, o do nome da
	 * classe no arquivo de mensagens, com os parâmetros das de autenticação.
	 */
	private static String mensagem(Exception e) {
		if (e instanceof SentinelaException) {
			return e.getMessage();
		}
		// LoginException and its subclasses are expected refusals, so they are not logged. Every
		// other exception is logged with its stack trace.
		if (!(e instanceof LoginException)) {
			logger.error("", e);
		}
		String[] parametros = e instanceof AutenticacaoException ? ((AutenticacaoException) e).getParametros() : null;
		// The message key is the exception's fully qualified class name.
		return Mensagem.getInstance().getMessage(e.getClass().getName(), parametros);
	}
}
