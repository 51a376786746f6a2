package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.dao.MensagemDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataAtualSentinelaException;
import gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataInicialSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemNomeVazioSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.MensagemTextoVaziaSentinelaException;
import gov.pr.celepar.sentinela.excecao.NenhumSistemaOuGrupoSelecionadoSentinelaException;
import gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosGruposSentinelaException;
import gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeNomeDaMensagemInvalidoSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.MensagemCodeSort;
import gov.pr.celepar.sentinela.pojo.ReverseDateSort;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Fachada estática das mensagens do Sentinela, sobre o MensagemDAO. Os grupos que o autor pode
 * usar são os que ele mantém (GrupoFacade), e o único sistema permitido é aquele por onde ele
 * autenticou.
 */
public class MensagemFacade {

	/** Tamanho máximo do nome da mensagem. */
	private static final int TAMANHO_MAXIMO_NOME = 127;

	private static MensagemDAO getDAO() {
		return DAOFactory.getDAOFactory().getMensagemDAO();
	}

	/**
	 * Lista as mensagens ativas do sistema e dos grupos do usuário (quando houver usuário) cujo
	 * período inclui o dia de hoje. Cada mensagem aparece uma vez, das mais novas às mais antigas.
	 */
	public static Collection<Mensagem> listarMensagensValidas(Sistema sistema, UsuarioAutenticado usuario) throws Exception {
		MensagemDAO dao = getDAO();
		// Deduplicates through the comparator rather than equals, so a message returned by both
		// the system query and the group query is kept once.
		Set<Mensagem> unicas = new TreeSet<Mensagem>(new MensagemCodeSort());
		unicas.addAll(dao.listarMensagens(sistema));
		// A null user, or one with no authorized groups, sees only the messages of the system.
		if (usuario != null && usuario.getGruposAutorizados() != null && !usuario.getGruposAutorizados().isEmpty()) {
			unicas.addAll(dao.listarMensagens(sistema, usuario.getGruposAutorizados()));
		}

		// The start date is compared with the current instant and the end date with midnight
		// today, so a message ending today stays valid until the day is over.
		Date agora = new Date();
		Date hoje = getHoje();
		List<Mensagem> validas = new ArrayList<Mensagem>();
		for (Mensagem mensagem : unicas) {
			// As datas vêm do banco sem a hora, então a data final vale até o fim daquele dia.
			if (BooleanUtils.isTrue(mensagem.isAtivo()) && mensagem.getDataInicial() != null
					&& !mensagem.getDataInicial().after(agora)
					&& (mensagem.getDataFinal() == null || !mensagem.getDataFinal().before(hoje))) {
				validas.add(mensagem);
			}
		}
		// The TreeSet order only serves deduplication, so the date order is applied after
		// filtering.
		Collections.sort(validas, new ReverseDateSort());
		return validas;
	}

	/**
	 * Inclusão feita pelo próprio sistema (sem usuário): o sistema precisa de permissão ao método e
	 * os grupos da mensagem precisam estar vinculados a ele.
	 */
	public static void sistemaIncluirMensagem(Mensagem mensagem, Sistema sistema) throws Exception {
		if (sistema == null) {
			throw new SistemaNuloSentinelaException();
		}
		// The permission check runs before validation, so a system without permission gets the
		// permission error even for an invalid message.
		SistemaFacade.checkPermission(sistema, "sistemaIncluirMensagem");
		validar(mensagem, sistema);
		// A null group list skips the link check; validar has already required at least one system
		// or group.
		if (mensagem.getGrupos() != null) {
			for (Grupo grupo : mensagem.getGrupos()) {
				if (!GrupoFacade.hasVinculo(grupo, sistema)) {
					throw new ProibidaInclusaoMensagemEmOutrosGruposSentinelaException();
				}
			}
		}
		getDAO().incluir(mensagem);
	}

	public static Long incluir(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception {
		validar(mensagem, sistema);
		validarGrupos(mensagem, autor, sistema);
		// The author always overwrites usuarioCadastro, whatever the caller set.
		mensagem.setUsuarioCadastro(autor);
		return getDAO().incluir(mensagem);
	}

	public static void alterar(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception {
		validar(mensagem, sistema);
		validarGrupos(mensagem, autor, sistema);
		// On every change the last author replaces the original registrant.
		mensagem.setUsuarioCadastro(autor);
		getDAO().alterar(mensagem);
	}

	public static void excluir(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception {
		if (mensagem == null) {
			throw new MensagemNulaSentinelaException();
		}
		// Deletion skips validar, so a blank name or a past end date does not block it. An empty
		// system list passes the loop unchanged.
		if (mensagem.getSistemas() != null) {
			validarSistemas(mensagem, sistema);
		}
		validarGrupos(mensagem, autor, sistema);
		getDAO().excluir(mensagem);
	}

	public static Mensagem obter(Long codigo) throws Exception {
		return getDAO().obter(codigo);
	}

	/**
	 * Conta as mensagens dos grupos mantidos pelo autor no sistema; -1 quando ele não mantém grupo.
	 */
	public static long contarMensagens(UsuarioAutenticado autor, Sistema sistema) throws Exception {
		return getDAO().contarByGrupos(getCodigos(listarGruposMantidos(autor, sistema)));
	}

	/**
	 * Página das mensagens dos grupos mantidos pelo autor no sistema. Página nula é a primeira e
	 * quantidade nula é o tamanho padrão da grade.
	 */
	public static Collection<Mensagem> listarPaginado(Integer pagina, Integer quantidade, UsuarioAutenticado autor, Sistema sistema) throws Exception {
		return getDAO().listarPaginadoByGrupos(pagina == null ? 1 : pagina,
				quantidade == null ? Constants.QUANTIDADE_REGISTROS_GRID : quantidade,
				getCodigos(listarGruposMantidos(autor, sistema)));
	}

	/**
	 * Página das mensagens cujo grupo de manutenção é mantido pelo autor.
	 */
	public static Collection<Mensagem> listarMensagensManutencaoPaginado(Integer pagina, Integer quantidade, UsuarioAutenticado autor) throws Exception {
		return getDAO().listarMensagensManutencaoPaginado(pagina == null ? 1 : pagina,
				quantidade == null ? Constants.QUANTIDADE_REGISTROS_GRID : quantidade,
				listarGruposMantidos(autor, null));
	}

	/**
	 * Conta as mensagens cujo grupo de manutenção é mantido pelo autor; -1 quando ele não mantém
	 * grupo.
	 */
	public static long contarMensagensManutencao(UsuarioAutenticado autor) throws Exception {
		return getDAO().contarMensagensManutecao(listarGruposMantidos(autor, null));
	}

	/**
	 * Verificações da mensagem em si, na ordem: nula, nome, tamanho do nome, texto, datas, destino
	 * escolhido e sistemas (só o sistema atual).
	 */
	private static void validar(Mensagem mensagem, Sistema sistema) throws Exception {
		if (mensagem == null) {
			throw new MensagemNulaSentinelaException();
		}
		if (StringUtils.isBlank(mensagem.getNome())) {
			throw new MensagemNomeVazioSentinelaException();
		}
		// A name of exactly 127 characters is accepted; one of 128 is rejected.
		if (mensagem.getNome().length() > TAMANHO_MAXIMO_NOME) {
			throw new TamanhoDeNomeDaMensagemInvalidoSentinelaException(new String[] {String.valueOf(TAMANHO_MAXIMO_NOME)});
		}
		if (StringUtils.isBlank(mensagem.getMensagem())) {
			throw new MensagemTextoVaziaSentinelaException();
		}
		if (mensagem.getDataFinal() != null) {
			// With no start date, only the comparison with today applies.
			if (mensagem.getDataInicial() != null && mensagem.getDataFinal().before(mensagem.getDataInicial())) {
				throw new DataFinalMenorQueDataInicialSentinelaException();
			}
			// An end date of today at midnight is not before getHoje(), so it is accepted.
			if (mensagem.getDataFinal().before(getHoje())) {
				throw new DataFinalMenorQueDataAtualSentinelaException();
			}
		}
		boolean semSistemas = mensagem.getSistemas() == null || mensagem.getSistemas().isEmpty();
		boolean semGrupos = mensagem.getGrupos() == null || mensagem.getGrupos().isEmpty();
		if (semSistemas && semGrupos) {
			throw new NenhumSistemaOuGrupoSelecionadoSentinelaException();
		}
		// An empty system list skips this check, and the groups then carry the message.
		if (!semSistemas) {
			validarSistemas(mensagem, sistema);
		}
	}

	/**
	 * Os sistemas da mensagem só podem ser o sistema atual.
	 */
	private static void validarSistemas(Mensagem mensagem, Sistema sistema) throws Exception {
		for (Sistema sis : mensagem.getSistemas()) {
			// A null entry, a null current system or a null code is rejected. A message with
			// systems therefore cannot be saved without a current system.
			if (sis == null || sistema == null || sis.getCodSistema() == null || !sis.getCodSistema().equals(sistema.getCodSistema())) {
				throw new ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException();
			}
		}
	}

	/**
	 * Os grupos da mensagem precisam estar entre os mantidos pelo autor no sistema.
	 */
	private static void validarGrupos(Mensagem mensagem, UsuarioAutenticado autor, Sistema sistema) throws Exception {
		if (mensagem.getGrupos() == null || mensagem.getGrupos().isEmpty()) {
			return;
		}
		// Relies on Grupo equality. Every group of the message must be maintained by the author,
		// and an empty group list returned early above.
		if (!listarGruposMantidos(autor, sistema).containsAll(mensagem.getGrupos())) {
			throw new ProibidaInclusaoMensagemEmOutrosGruposSentinelaException();
		}
	}

	/**
	 * Todos os grupos mantidos pelo autor, sem filtro de informações privilegiadas ou de
	 * administração, como em GrupoFacade.usuarioTemPermissaoDeManutencaoAoGrupo.
	 */
	private static Collection<Grupo> listarGruposMantidos(UsuarioAutenticado autor, Sistema sistema) throws Exception {
		Grupo filtro = new Grupo();
		filtro.setInformacoesPrivilegiadas(null);
		filtro.setAdministrador(null);
		return GrupoFacade.listar(filtro, autor, sistema);
	}

	private static Long[] getCodigos(Collection<Grupo> grupos) {
		// Codes follow the collection's iteration order. An empty collection gives an empty array.
		Long[] codigos = new Long[grupos.size()];
		int i = 0;
		for (Grupo grupo : grupos) {
			codigos[i++] = grupo.getCodigo();
		}
		return codigos;
	}

	/** Hoje à zero hora. */
	private static Date getHoje() {
		// Midnight in the JVM default time zone, so "today" depends on the server's zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
