package gov.pr.celepar.sentinela.client.filtro;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorario;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.Grupo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Responsável por determinar se a requisição acontece dentro das faixas de horário que o Sentinela
 * estabelece para o sistema, para os grupos do usuário e para a função requisitada.
 */
public class FiltroHorario implements FiltroSeguranca {
	/** Referência ao logger. */
	private static final Log logger = LogFactory.getLog(FiltroHorario.class);

	/**
	 * Sistema, grupos e função são verificados nessa ordem e só a mensagem da primeira recusa é
	 * registrada. Num nível sem restrições tudo é permitido; com restrições, o momento atual precisa
	 * cair em alguma das suas faixas. Basta um grupo do usuário liberado.
	 */
	public boolean verificaFiltro(final HttpServletRequest request, final Login login) {
		SistemaHospedeiro hospedeiro = SistemaHospedeiro.getInstance();
		Calendar agora = Calendar.getInstance();

		if (!permite(hospedeiro.getRestricoesHorarioSistema(), agora)) {
			return recusa(Mensagem.MSG_ERRO_RESTRICAO_HORARIO_SISTEMA, request, login);
		}

		Collection<RestricaoHorarioGrupo> restricoesGrupo = hospedeiro.getRestricoesHorarioGrupo();
		if (restricoesGrupo != null && !restricoesGrupo.isEmpty() && login.getUsuario().getGruposAutorizados() != null) {
			boolean algumGrupoLiberado = false;
			for (Grupo grupo : login.getUsuario().getGruposAutorizados()) {
				Collection<RestricaoHorario> doGrupo = new ArrayList<RestricaoHorario>();
				for (RestricaoHorarioGrupo restricao : restricoesGrupo) {
					if (grupo.getCodigo() != null && restricao.getCodGrupo() == grupo.getCodigo().longValue()) {
						doGrupo.add(restricao);
					}
				}
				// The mark is recomputed on every request, since the time of day changes.
				grupo.setBloqueadoHorario(!permite(doGrupo, agora));
				algumGrupoLiberado = algumGrupoLiberado || !grupo.isBloqueadoHorario();
			}
			if (!algumGrupoLiberado) {
				return recusa(Mensagem.MSG_ERRO_RESTRICAO_HORARIO_GRUPO, request, login);
			}
		}

		// A função requisitada é a que o FiltroFuncao escolhe: a variante pelos parâmetros ou, num
		// caminho auxiliar, a primeira das suas funções a que o usuário tem direito.
		Collection<RestricaoHorario> daFuncao = new ArrayList<RestricaoHorario>();
		Collection<Funcao> candidatas = hospedeiro.getFuncoesSistema().get(request.getServletPath());
		Funcao funcao = candidatas == null ? null : FiltroFuncao.escolherPorParametros(candidatas, FiltroFuncao.getParametros(request));
		if (candidatas == null && hospedeiro.getFuncoesAuxiliaresSistema().get(request.getServletPath()) != null) {
			for (Funcao candidata : hospedeiro.getFuncoesAuxiliaresSistema().get(request.getServletPath())) {
				if (funcao == null) {
					funcao = candidata;
				}
				if (FiltroFuncao.isAutorizada(login.getUsuario(), candidata)) {
					funcao = candidata;
					break;
				}
			}
		}
		if (funcao != null && hospedeiro.getRestricoesHorarioFuncao() != null) {
			for (RestricaoHorarioFuncao restricao : hospedeiro.getRestricoesHorarioFuncao()) {
				if (StringUtils.equals(restricao.getChamadaFuncao(), funcao.getUrl())) {
					daFuncao.add(restricao);
				}
			}
		}
		if (!permite(daFuncao, agora)) {
			return recusa(Mensagem.MSG_ERRO_RESTRICAO_HORARIO_FUNCAO, request, login);
		}
		return true;
	}

	private boolean recusa(final String chave, final HttpServletRequest request, final Login login) {
		login.addMessage(Mensagem.getInstance().getMessage(chave), request);
		logger.debug(Mensagem.getInstance().getMessage(chave));
		return false;
	}

	/**
	 * Sem restrições, permite. Com restrições, permite quando alguma faixa vale para o tipo de dia
	 * de hoje (dia útil, sábado ou domingo) e contém o minuto atual; uma faixa com início depois do
	 * fim atravessa a meia-noite. Dia marcado sem horas é dia bloqueado.
	 */
	private boolean permite(final Collection<? extends RestricaoHorario> restricoes, final Calendar agora) {
		if (restricoes == null || restricoes.isEmpty()) {
			return true;
		}
		int minuto = agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE);
		int diaSemana = agora.get(Calendar.DAY_OF_WEEK);
		for (RestricaoHorario restricao : restricoes) {
			if (restricao.getHoras() == null) {
				continue;
			}
			for (RestricaoHora faixa : restricao.getHoras()) {
				boolean dia = diaSemana == Calendar.SATURDAY ? BooleanUtils.isTrue(faixa.getSabado())
						: diaSemana == Calendar.SUNDAY ? BooleanUtils.isTrue(faixa.getDomingo()) : BooleanUtils.isTrue(faixa.getDiaNormal());
				if (!dia || faixa.getHoraInicio() == null || faixa.getHoraFim() == null) {
					continue;
				}
				int inicio = faixa.getHoraInicio();
				int fim = faixa.getHoraFim();
				if (inicio <= fim ? (minuto >= inicio && minuto <= fim) : (minuto >= inicio || minuto <= fim)) {
					return true;
				}
			}
		}
		return false;
	}
}
