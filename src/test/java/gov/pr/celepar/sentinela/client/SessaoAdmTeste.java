package gov.pr.celepar.sentinela.client;

import static gov.pr.celepar.sentinela.BancoTeste.sql;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import gov.pr.celepar.sentinela.BancoTeste;
import gov.pr.celepar.sentinela.client.filtro.FiltroFuncao;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.facade.AutorizacaoFacade;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.security.auth.login.AppConfigurationEntry;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Requisição simulada de http://localhost:8080/exemplo{path}: resolve o sistema hospedeiro pela URL
 * e, se houver login, deixa na sessão o client.Login como o filtro o deixa após o login e após
 * passar pela função do path.
 */
public class SessaoAdmTeste {

	public static HttpServletRequest requisicao(String login, String path) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(request.getSession()).thenReturn(session);
		when(request.getScheme()).thenReturn("http");
		when(request.getServerName()).thenReturn("localhost");
		when(request.getServerPort()).thenReturn(8080);
		when(request.getContextPath()).thenReturn("/exemplo");
		when(request.getServletPath()).thenReturn(path);
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8080/exemplo" + path));
		when(request.getRemoteAddr()).thenReturn("127.0.0.1");
		// Resolves and caches the host system from the stubbed URL and paths, which must happen
		// before logar reads it.
		SistemaHospedeiro.getInstance(request);
		if (login != null) {
			Login logado = logar(login, request);
			// When login is null this stub is never set, so Mockito returns null for the attribute
			// and the request counts as anonymous.
			when(session.getAttribute("SENTINELA_LOGIN")).thenReturn(logado);
		}
		return request;
	}

	/**
	 * Recarrega o banco (dados-exemplo.sql e os arquivos dados) e descarta o sistema hospedeiro, que o
	 * próximo pedido carrega de novo. Sem sentinela.xml lido, a lista de módulos de autenticação
	 * fica nula: vazia, vale o módulo padrão.
	 */
	public static void iniciar(String... dados) throws Exception {
		BancoTeste.getDataSource();
		BancoTeste.recarregar();
		for (String arquivo : dados) {
			BancoTeste.executar(arquivo);
		}
		// The field is private, so reflection is used, and it is replaced only when null so that a
		// list already loaded is kept.
		Field modulos = SentinelaConfig.class.getDeclaredField("configuracoesAutenticacao");
		modulos.setAccessible(true);
		if (modulos.get(SentinelaConfig.getInstance()) == null) {
			modulos.set(SentinelaConfig.getInstance(), new ArrayList<AppConfigurationEntry>());
		}
		// The singleton field is static, so set(null, null) clears it and the next
		// getInstance(request) reloads the system from the fresh data.
		Field instancia = SistemaHospedeiro.class.getDeclaredField("_instance");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	private static Login logar(String chave, HttpServletRequest request) throws Exception {
		SegurancaDAO dao = DAOFactory.getDAOFactory().getSegurancaDAO();
		Sistema sistema = SistemaHospedeiro.getInstance().getSistema();
		UsuarioAutenticado usuario = new UsuarioAutenticado();
		usuario.copiar(dao.getUsuarioByLogin(chave));
		usuario.setIpUsuario(request.getRemoteAddr());
		AutorizacaoFacade.carregarDefinicoesUsuarioSistema(usuario, sistema);
		AutorizacaoFacade.verificaBloqueios(usuario, sistema);
		// Collects the codes of the selected groups; with no groups the array is empty, and in the
		// shown data an empty array authorizes no function.
		long[] grupos = new long[usuario.getGruposSelecionados().size()];
		int i = 0;
		for (Grupo g : usuario.getGruposSelecionados()) {
			grupos[i++] = g.getCodigo();
		}
		usuario.setIdFuncoesAutorizadas(dao.getIdFuncoesAutorizadasByGrupo(sistema.getCodSistema(), grupos));
		usuario.setFuncoesOperacoesAutorizadas(dao.getFuncoesOperacoesAutorizadasByGrupo(sistema.getCodSistema(), grupos));
		// Only functions of the system tree whose code is among the authorized ids go into the
		// menu.
		for (Funcao f : SistemaHospedeiro.getInstance().getArvoreFuncoesSistema()) {
			if (usuario.getIdFuncoesAutorizadas().contains(f.getCodFuncao())) {
				usuario.getFuncoesMenu().incluir(f);
			}
		}
		Login login = new Login();
		login.setUsuario(usuario);
		login.setLogado(true);
		// Running the function filter on the mocked request sets the current function for the
		// path, for example "Protegida" for /protegida.jsp.
		new FiltroFuncao().verificaFiltro(request, login);
		return login;
	}

}
