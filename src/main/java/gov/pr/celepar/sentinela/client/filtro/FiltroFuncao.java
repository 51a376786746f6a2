package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verifica se o usuário autenticado tem direito à função requisitada e a registra como a última
 * função do login, com as operações que os grupos do usuário concedem a ela.
 */
public class FiltroFuncao implements FiltroSeguranca {
	/** Referência ao logger. */
	private static final Log logger = LogFactory.getLog(FiltroFuncao.class);

	/**
	 * A função é procurada pelo caminho entre as funções do sistema (escolhendo a variante pelos
	 * parâmetros da requisição) e depois entre as auxiliares; um caminho de função genérica passa
	 * sem registro. Caminho desconhecido, função bloqueada ou sem direito são recusados.
	 */
	public boolean verificaFiltro(final HttpServletRequest request, final Login login) {
		SistemaHospedeiro hospedeiro = SistemaHospedeiro.getInstance();
		String path = request.getServletPath();
		UsuarioAutenticado user = login.getUsuario();

		Funcao funcao = null;
		Collection<Funcao> candidatas = hospedeiro.getFuncoesSistema().get(path);
		if (candidatas != null) {
			funcao = escolherPorParametros(candidatas, getParametros(request));
		} else {
			candidatas = hospedeiro.getFuncoesAuxiliaresSistema().get(path);
			if (candidatas != null) {
				// Uma função auxiliar vale pela primeira das funções a que pertence que o usuário
				// pode acessar.
				for (Funcao candidata : candidatas) {
					if (funcao == null) {
						funcao = candidata;
					}
					if (isAutorizada(user, candidata)) {
						funcao = candidata;
						break;
					}
				}
			} else if (hospedeiro.getFuncoesGenericas().contains(path)) {
				logger.debug("Função genérica, não gerenciada: " + path);
				return true;
			}
		}
		funcao = getFuncaoCompleta(hospedeiro, funcao);

		if (funcao != null && BooleanUtils.isTrue(funcao.isBloqueado())) {
			login.addMessage(Mensagem.getInstance().getMessage(Mensagem.MSG_FUNCAO_BLOQUEADA), request);
			return false;
		}
		if (funcao == null || !isAutorizada(user, funcao)) {
			String chave = login.isSelectedProfile() ? Mensagem.MSG_GRUPO_SEM_ACESSO_FUNCAO : Mensagem.MSG_USUARIO_SEM_ACESSO_FUNCAO;
			login.addMessage(Mensagem.getInstance().getMessage(chave), request);
			logger.debug("Sem acesso à função: " + path);
			return false;
		}

		Funcao ultima = funcao.clone();
		ultima.setOperacoesGrupo(getOperacoes(user, funcao));
		login.setLastFuncao(ultima);
		return true;
	}

	/**
	 * Entre as variantes de um mesmo caminho vale a primeira cujos parâmetros identificadores
	 * aparecem na requisição; sem essa, a primeira variante sem parâmetros.
	 */
	static Funcao escolherPorParametros(final Collection<Funcao> candidatas, final Collection<Parametro> parametros) {
		Funcao semParametros = null;
		for (Funcao candidata : candidatas) {
			if (candidata.getParametros() == null || candidata.getParametros().isEmpty()) {
				if (semParametros == null) {
					semParametros = candidata;
				}
			} else if (candidata.compararParametros(parametros)) {
				return candidata;
			}
		}
		return semParametros;
	}

	/**
	 * As variantes por parâmetros trazem só código, nome, URL e parâmetros; os demais dados
	 * (bloqueio, pai...) estão na árvore de funções do sistema.
	 */
	private Funcao getFuncaoCompleta(final SistemaHospedeiro hospedeiro, final Funcao funcao) {
		if (funcao != null) {
			for (Funcao completa : hospedeiro.getArvoreFuncoesSistema()) {
				if (completa.equals(funcao)) {
					return completa;
				}
			}
		}
		return funcao;
	}

	static boolean isAutorizada(final UsuarioAutenticado user, final Funcao funcao) {
		return user.getIdFuncoesAutorizadas() != null && user.getIdFuncoesAutorizadas().contains(funcao.getCodFuncao());
	}

	/**
	 * Junta as operações que os grupos do usuário concedem à função (mapa por código da função).
	 */
	private String getOperacoes(final UsuarioAutenticado user, final Funcao funcao) {
		StringBuilder operacoes = new StringBuilder();
		if (user.getFuncoesOperacoesAutorizadas() != null) {
			Collection<OperacoesFuncao> daFuncao = user.getFuncoesOperacoesAutorizadas().get(String.valueOf(funcao.getCodFuncao()));
			if (daFuncao != null) {
				for (OperacoesFuncao op : daFuncao) {
					operacoes.append(StringUtils.defaultString(op.getOperacoes()));
				}
			}
		}
		return operacoes.toString();
	}

	/**
	 * Parâmetros da requisição, só o primeiro valor de cada nome, como o SegurancaFilter os monta.
	 */
	static Collection<Parametro> getParametros(final HttpServletRequest request) {
		Collection<Parametro> parametros = new ArrayList<Parametro>();
		Enumeration<?> nomes = request.getParameterNames();
		while (nomes != null && nomes.hasMoreElements()) {
			String nome = (String) nomes.nextElement();
			parametros.add(new Parametro(nome, request.getParameterValues(nome)[0]));
		}
		return parametros;
	}
}
