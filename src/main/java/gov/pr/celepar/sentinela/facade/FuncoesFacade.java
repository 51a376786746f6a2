/*
 * Lists the functions of a system available to an authenticated user through FuncaoDAO.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Collection;

public class FuncoesFacade {
	
	public static Collection<Funcao> listarFuncoesVinculadas(Grupo grupoOrigem, UsuarioAutenticado autor){
		return null;
	}
	
	/**
	 * The user is identified by getCodigo and the system by its code. The DAO's collection is
	 * returned as is, and any exception is wrapped in SentinelaException, so the empty list
	 * assigned first is never returned on failure.
	 */
	public static Collection<Funcao> listarFuncoesUsuarioAutenticado(UsuarioAutenticado usuarioAutenticado, Sistema sistema) 
			throws SentinelaException {
		Collection<Funcao> result = new ArrayList<Funcao>(0);
		try {
			result = DAOFactory.getDAOFactory()
							   .getFuncaoDAO()
							   .listarFuncoesUsuarioAutenticado(usuarioAutenticado.getCodigo(), sistema.getCodSistema());
		} catch (Exception e) {
			throw new SentinelaException(e);
		}
		return result;
	}  
}
