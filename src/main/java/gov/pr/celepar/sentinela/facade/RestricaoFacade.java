/*
 * Validates and stores time-of-access restrictions and reads them back, all through static methods
 * with no shared state. validarRestricao runs a fixed chain of checks and throws a distinct
 * exception at the first failure. incluirRestricaoHorario and alterar call it first, then pick the
 * DAO overload from the restriction's runtime subtype: system, group or function. The listing and
 * lookup methods pass straight through to the DAO returned by DAOFactory.getDAOFactory().
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.AutorNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.DataInicialNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoSemFuncaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoSemGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.RestricaoSemHorasException;
import gov.pr.celepar.sentinela.excecao.RestricaoSemTipoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;

import org.apache.commons.lang.BooleanUtils;

public class RestricaoFacade {

	/**
	 * Checks run in this order and stop at the first failure: author, restriction, type, start
	 * date, the author's privilege, system, hours, then the subtype's own group or function. The
	 * privilege check sits after the null checks, so an unprivileged author who passes a null
	 * restriction gets RestricaoNulaSentinelaException, not the permission error.
	 */
	private static void validarRestricao(Restricao rg, UsuarioAutenticado autor) throws Exception {
		if (autor == null) {
			throw new AutorNuloSentinelaException();
		}
		if (rg == null) {
			throw new RestricaoNulaSentinelaException();
		}
		if (rg.getTipo() == null) {
			throw new RestricaoSemTipoSentinelaException();
		}
		if (rg.getDataInicio() == null) {
			throw new DataInicialNulaSentinelaException();
		}
		// BooleanUtils.isTrue treats a null flag as false, so an author whose
		// privileged-information flag was never set is refused.
		if (!BooleanUtils.isTrue(autor.getInformacoesPrivilegiadas())) {
			throw new SemPermissaoAoMetodoSentinelaException();
		}
		if (rg.getSistema() == null) {
			throw new SistemaNuloSentinelaException();
		}
		// An empty hour list is rejected the same way as a missing one.
		if (rg.getHoras() == null || rg.getHoras().size() == 0) {
			throw new RestricaoSemHorasException();
		}
		if (rg instanceof RestricaoHorarioGrupo) {
			RestricaoHorarioGrupo rhg = (RestricaoHorarioGrupo) rg;
			if (rhg.getGrupo() == null) {
				throw new RestricaoSemGrupoSentinelaException();
			}
		}
		if (rg instanceof RestricaoHorarioFuncao) {
			RestricaoHorarioFuncao rhf = (RestricaoHorarioFuncao) rg;
			if (rhf.getFuncao() == null) {
				throw new RestricaoSemFuncaoSentinelaException();
			}
		}
	}

	/**
	 * Forces the restriction to active before saving, overriding whatever the caller set. A
	 * Restricao that is none of the three subtypes passes validation and is marked active but
	 * reaches no DAO call.
	 */
	public static void incluirRestricaoHorario(Restricao rg, UsuarioAutenticado autor) throws Exception {
		validarRestricao(rg, autor);

		rg.setAtivo(true);

		if (rg instanceof RestricaoHorarioSistema) {
			RestricaoHorarioSistema rhs = (RestricaoHorarioSistema) rg;
			DAOFactory.getDAOFactory().getRestricaoDAO().incluirRestricaoHorario(rhs);
		} else if (rg instanceof RestricaoHorarioGrupo) {
			RestricaoHorarioGrupo rhg = (RestricaoHorarioGrupo) rg;
			DAOFactory.getDAOFactory().getRestricaoDAO().incluirRestricaoHorario(rhg);
		} else if (rg instanceof RestricaoHorarioFuncao) {
			RestricaoHorarioFuncao rhf = (RestricaoHorarioFuncao) rg;
			DAOFactory.getDAOFactory().getRestricaoDAO().incluirRestricaoHorario(rhf);
		}

	}

	/**
	 * The three listarRestricoes overloads are chosen at compile time by the argument's declared
	 * type, and each returns a list typed to the matching restriction kind.
	 */
	public static ArrayList<RestricaoHorarioGrupo> listarRestricoes(Grupo grupo) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().listarRestricoes(grupo);
	}

	public static ArrayList<RestricaoHorarioFuncao> listarRestricoes(Funcao funcao) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().listarRestricoes(funcao);
	}

	public static ArrayList<RestricaoHorarioSistema> listarRestricoes(Sistema sistema) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().listarRestricoes(sistema);
	}

	public static RestricaoHorarioGrupo obter(RestricaoHorarioGrupo rgh) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().obter(rgh);
	}

	public static RestricaoHorarioFuncao obter(RestricaoHorarioFuncao rhf) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().obter(rhf);
	}

	public static RestricaoHorarioSistema obter(RestricaoHorarioSistema rh) throws Exception {
		return DAOFactory.getDAOFactory().getRestricaoDAO().obter(rh);
	}

	/**
	 * Unlike incluirRestricaoHorario, this does not reset the active flag, so whatever value the
	 * caller set is what reaches the DAO.
	 */
	public static void alterar(Restricao restricao, UsuarioAutenticado autor) throws Exception {
		validarRestricao(restricao, autor);
		if (restricao instanceof RestricaoHorarioGrupo) {
			RestricaoHorarioGrupo rhg = (RestricaoHorarioGrupo) restricao;
			DAOFactory.getDAOFactory().getRestricaoDAO().alterar(rhg);
		} else if (restricao instanceof RestricaoHorarioFuncao) {
			RestricaoHorarioFuncao rhf = (RestricaoHorarioFuncao) restricao;
			DAOFactory.getDAOFactory().getRestricaoDAO().alterar(rhf);
		} else if (restricao instanceof RestricaoHorarioSistema) {
			RestricaoHorarioSistema rhs = (RestricaoHorarioSistema) restricao;
			DAOFactory.getDAOFactory().getRestricaoDAO().alterar(rhs);
		}
	}

}
