/*
 * Package-private lookups of systems, groups and users, reached from FacadeSentinela, which adds
 * the system-access check where it is needed.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.Collection;

@Deprecated
class DireitosFacade {
	
	public static Collection<Grupo> listarGruposVinculadosSistema(Long codSistema, Long codUsuario, Long[] gruposParam) throws Exception{
		
		SistemaDAO bs = DAOFactory.getDAOFactory().getSistemaDAO();		
		Collection<Grupo> grupos = bs.getGruposVinculados(codSistema, codUsuario, gruposParam);
		return grupos;
	}	
	
	public static Collection<Usuario> listarUsuariosByGrupo(Long codGrupo) throws Exception{
		
		UsuarioDAO userDao =  DAOFactory.getDAOFactory().getUsuarioDAO();
		Collection<Usuario> usuarios = userDao.getUsuariosByGrupo(codGrupo);
		return usuarios;
	}
	
	/**
	 * Sentinela administrators see every system. Other users see only the systems bound to the
	 * groups in their communication object, using listarByGrupos with its flag set to false.
	 */
	public static Collection<Sistema> listarSistemasAutorizados(SentinelaInterface comunicacao) throws Exception{
		
		SistemaDAO sistemaDao = DAOFactory.getDAOFactory().getSistemaDAO();		
		Collection<Sistema> sistemas =null;						
		
		if (comunicacao.getUser().isAdministradorSentinela()){
			sistemas = sistemaDao.listar();
		} else {	
			Long[] codGrupos = comunicacao.getIdGrupos();
			sistemas = sistemaDao.listarByGrupos(codGrupos,false);
		}
		return sistemas;

	}	

	
}
