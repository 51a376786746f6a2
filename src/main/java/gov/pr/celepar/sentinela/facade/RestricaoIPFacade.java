/*
 * Exposes IP-based and time-based access restrictions as static pass-throughs to the DAOs from
 * DAOFactory.getDAOFactory(). IP restrictions are listed, fetched by restriction and system code,
 * inserted, updated and deleted with no checks of their own. Time-based restrictions of the
 * function, group and system kinds are counted and paged under one scoping rule: a root
 * SentinelaInterface sees every record, and any other caller sees only those tied to its
 * getIdGrupos() ids. Each paged list then has its Sistema replaced by the full record read from
 * SistemaDAO before it is returned.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.pojo.RestricaoIP;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.dao.RestricaoHorarioDAO;
import gov.pr.celepar.sentinela.dao.RestricaoIPDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public class RestricaoIPFacade {
	/**
	 * Returns the DAO's collection unchanged; no filtering happens here.
	 */
	public static Collection<RestricaoIP> getRestricoesIPSistema(Long codSistema) throws Exception{
		RestricaoIPDAO restricaoDao = DAOFactory.getDAOFactory().getRestricaoIPDAO();
		Collection<RestricaoIP> restricoes = restricaoDao.listarRestricoesIPSistema(codSistema);
		return restricoes;
	}

	/**
	 * Uses the same DAO as getRestricoesIPSistema but a different query,
	 * listarRestricoesIPGrupoSistema, keyed by the same system code.
	 */
	public static Collection<RestricaoIP> getRestricoesIPGrupo(Long codSistema) throws Exception{
		RestricaoIPDAO restricaoDao = DAOFactory.getDAOFactory().getRestricaoIPDAO();
		Collection<RestricaoIP> restricoes = restricaoDao.listarRestricoesIPGrupoSistema(codSistema);
		return restricoes;
	}

	public static void salvar(RestricaoIPSistema restricaoIPSistema) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().incluir(restricaoIPSistema);
	}

	/**
	 * Both codes are passed to the DAO, so a restriction is looked up within a given system rather
	 * than by its own code alone.
	 */
	public static RestricaoIPSistema getRestricaoIPSistema(Long codRestricao, Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoIPDAO().obterRestricaoIPSistema(codRestricao, codSistema);
	}

	public static void alterar(RestricaoIPSistema restricaoIPSistema) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().alterar(restricaoIPSistema);
	}

	public static void excluir(RestricaoIPSistema restricaoIPSistema) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().excluir(restricaoIPSistema);
	}

	public static void salvar(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().incluir(restricaoIPGrupo);
	}

	public static RestricaoIPGrupoSistema getRestricaoIPGrupo(Long codRestricao, Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoIPDAO().obterRestricaoIPGrupo(codRestricao, codSistema);
	}

	public static void alterar(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().alterar(restricaoIPGrupo);
	}

	public static void excluir(RestricaoIPGrupoSistema restricaoIPGrupo) throws Exception {
		DAOFactory.getDAOFactory().getRestricaoIPDAO().excluir(restricaoIPGrupo);
	}

	/**
	 * Uses the same root-or-groups choice as listarRestricaoFuncao, so the count matches the rows
	 * that paging can reach for the same caller.
	 */
	public static long contarRestricaoFuncao(SentinelaInterface sentinelaI) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		return sentinelaI.isRoot() ? br.contarRestricoesFuncao() : br.contarRestricoesFuncaoByGrupos(sentinelaI.getIdGrupos());
	}

	public static Collection<RestricaoHorarioSistema> listarRestricaoFuncao(SentinelaInterface sentinelaI, int numPag) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		// numPag is handed to the DAO unchanged; the page size and whether pages start at zero or
		// one are decided there.
		Collection<RestricaoHorarioSistema> dados = sentinelaI.isRoot() ? br.listarRestricoesFuncao(numPag) : br.listarRestricoesFuncaoByGrupos(numPag, sentinelaI.getIdGrupos());

		// CollectionUtils.size returns 0 for a null collection, so a null result from the DAO
		// skips enrichment and is returned as null.
		if(CollectionUtils.size(dados) > 0) {
			SistemaDAO bs = daof.getSistemaDAO();
			for(RestricaoHorarioSistema rg: dados) {
				// Replaces the Sistema the DAO attached with the full record, using one
				// SistemaDAO.consultar call per row. Each row must already carry a Sistema with
				// its code, or this line throws NullPointerException.
				rg.setSistema(bs.consultar(rg.getSistema().getCodSistema()));
			}
		}
		return dados;
	}

	public static long contarRestricaoGrupo(SentinelaInterface sentinelaI) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		return sentinelaI.isRoot() ? br.contarRestricoesGrupo(): br.contarRestricoesGrupoByGrupos(sentinelaI.getIdGrupos());
	}

	public static Collection<RestricaoHorarioSistema> listarRestricaoGrupo(SentinelaInterface sentinelaI, int numPag) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		Collection<RestricaoHorarioSistema> dados = sentinelaI.isRoot()? br.listarRestricoesGrupo(numPag) : br.listarRestricoesGrupoByGrupos(numPag, sentinelaI.getIdGrupos());

		if(CollectionUtils.size(dados) > 0) {
			SistemaDAO bs = daof.getSistemaDAO();
			for(RestricaoHorarioSistema rg: dados) {
				rg.setSistema(bs.consultar(rg.getSistema().getCodSistema()));
			}
		}
		return dados;
	}

	/**
	 * Returns null unless the caller is root, both id arrays are non-empty and they share at least
	 * one group. Only the shared ids are queried: with getIdGrupos() of {1, 2, 3} and codGrupos of
	 * {2, 5}, the DAO is asked for group 2 alone. A non-root caller always gets null here,
	 * whatever codGrupos holds.
	 */
	public static Collection<RestricaoHorarioSistema> listarRestricaoGrupo(SentinelaInterface sentinelaI, Long[] codGrupos, int numPag) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		Collection<RestricaoHorarioSistema> dados = null;
		if(sentinelaI.isRoot()){
			Long[] idGruposSistAut = sentinelaI.getIdGrupos();
			if(idGruposSistAut!=null && idGruposSistAut.length>0 && codGrupos!=null && codGrupos.length>0){
				Collection<Long> colIdGruposSistAut = new ArrayList<Long>();
				Collection<Long> colCodGrupos = new ArrayList<Long>();
				Collection<Long> codComunsGruposSistema = null;
				CollectionUtils.addAll(colIdGruposSistAut, idGruposSistAut);
				CollectionUtils.addAll(colCodGrupos, codGrupos);

				// CollectionUtils.intersection keeps each common value as many times as its lower
				// count in the two inputs, so an id repeated in both arrays reaches the DAO
				// repeated.
				codComunsGruposSistema = CollectionUtils.intersection(colIdGruposSistAut, colCodGrupos);
				if(CollectionUtils.size(codComunsGruposSistema)>0){
					// Reuses the non-root group query, passing the intersection instead of every
					// group the caller holds.
					dados = br.listarRestricoesGrupoByGrupos(numPag,codComunsGruposSistema.toArray(new Long[codComunsGruposSistema.size()])); 
				}
			}
		}
		if(CollectionUtils.size(dados) > 0) {
			SistemaDAO bs = daof.getSistemaDAO();
			for(RestricaoHorarioSistema rg: dados) {
				rg.setSistema(bs.consultar(rg.getSistema().getCodSistema()));
			}
		}
		return dados;
	}

	public static long contarRestricaoSistema(SentinelaInterface sentinelaI) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		return sentinelaI.isRoot() ? br.contarRestricoesSistema() : br.contarRestricoesSistemaByGrupos(sentinelaI.getIdGrupos());
	}

	public static Collection<RestricaoHorarioSistema> listarRestricaoSistema(SentinelaInterface sentinelaI, int numPag) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO br = daof.getRestricaoDAO();

		Collection<RestricaoHorarioSistema> dados = sentinelaI.isRoot() ? br.listarRestricoesSistema(numPag) : br.listarRestricoesSistemaByGrupos(numPag, sentinelaI.getIdGrupos());

		if(CollectionUtils.size(dados) > 0) {
			SistemaDAO bs = daof.getSistemaDAO();
			for(RestricaoHorarioSistema rg: dados) {
				rg.setSistema(bs.consultar(rg.getSistema().getCodSistema()));
			}
		}
		return dados;
	}

	/**
	 * Returns the same instance it received, after the DAO call, so whatever the DAO changed on it
	 * is what the caller sees; no new object is created.
	 */
	public static RestricaoHorarioSistema novaRestricaoGeral(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.incluirRestricaoGeral(restricao);
		return restricao;
	}

	public static RestricaoHorarioSistema novaRestricaoFuncao(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.incluirRestricaoFuncao(restricao);
		return restricao;
	}

	public static RestricaoHorarioSistema novaRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.incluirRestricaoGrupo(restricao);
		return restricao;
	}

	public static RestricaoHorarioSistema novaRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.incluirRestricaoSistema(restricao);
		return restricao;
	}

	/**
	 * Each excluir variant is tied to one DAO method by kind, and none checks the restriction's
	 * kind here, so the caller must pick the matching variant.
	 */
	public static void excluirRestricaoFuncao(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.excluirRestricaoFuncao(restricao);
	}

	public static void excluirRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.excluirRestricaoGrupo(restricao);
	}

	public static void excluirRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.excluirRestricaoSistema(restricao);
	}

	/**
	 * Removes through the DAO's generic excluir, the one deletion path here that is not split by
	 * kind.
	 */
	public static void excluirRestricaoGeral(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.excluir(restricao);
	}

	/**
	 * Each alterar variant forwards to its own DAO method with no validation, unlike
	 * RestricaoFacade.alterar, which runs validarRestricao first.
	 */
	public static void alterarRestricaoFuncao(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.alterarRestricaoFuncao(restricao);
	}

	public static void alterarRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.alterarRestricaoGrupo(restricao);
	}

	public static void alterarRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception {
		DAOFactory daof = DAOFactory.getDAOFactory();
		RestricaoHorarioDAO rest = daof.getRestricaoDAO();
		rest.alterarRestricaoSistema(restricao);
	}

	/**
	 * Looks a restriction up by its code alone; the result's Sistema is not re-read here as it is
	 * in the paged lists.
	 */
	public static RestricaoHorarioSistema obterRestricaoFuncao(Long codRestricao) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().consultarRestricaoFuncao(codRestricao);
	}

	public static RestricaoHorarioSistema obterRestricaoGrupo(Long codRestricao) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().consultarRestricaoGrupo(codRestricao);
	}

	public static RestricaoHorarioSistema obterRestricaoSistema(Long codRestricao) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().consultarRestricaoSistema(codRestricao);
	}

}
