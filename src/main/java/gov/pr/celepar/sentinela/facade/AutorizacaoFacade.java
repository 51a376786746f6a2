/*
 * Decides whether an authenticated user may enter a system and loads the data that decision needs.
 * carregarDefinicoesUsuarioSistema fills the user's last-access dates and authorized groups
 * through SegurancaDAO. verificaBloqueios reads those fields and throws a specific exception for
 * the first rule that fails. Only the general inactivity rule has a side effect:
 * bloquearLoginUsuario marks the user blocked and persists the block before the exception is
 * thrown. The inactivity limit comes from the SistemaHospedeiro singleton and is counted in days.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.InatividadeTempoSentinelaException;
import gov.pr.celepar.sentinela.excecao.TodosGruposBloqueadosSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoParaSistemaException;
import gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioInativoException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoSistemaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutorizacaoFacade {
	
	private static final Log logger = LogFactory.getLog(AutorizacaoFacade.class);
	
	
	
	/**
	 * Checks run in a fixed order, so the exception type tells which rule failed first: inactive,
	 * blocked, idle too long, blocked for this system, no groups, then all groups blocked. The
	 * last access date and the group list are read from fields that
	 * carregarDefinicoesUsuarioSistema sets.
	 */
	public static void verificaBloqueios(UsuarioAutenticado usuario, Sistema sistema) throws Exception{
		
		if (! usuario.isAtivo() ){
			throw new UsuarioInativoException();
		}	
		
		if (usuario.isBloqueado() ){
			throw new UsuarioBloqueadoSentinelaException();
		}

		// The block is written before throwing. bloquearLoginUsuario logs and swallows its own
		// errors, so InatividadeTempoSentinelaException is thrown even if the write fails. The
		// user is passed as both target and author.
		if(verificarInatividadeGeral(usuario)){
			bloquearLoginUsuario(usuario, usuario, sistema);						
			throw new InatividadeTempoSentinelaException();
		}			
		
		if ( usuario.isBloqueadoSistema() ){
			throw new UsuarioBloqueadoParaSistemaException();
		}
		
		int numGruposSistema = 0;
		boolean bGrupoBloqueado = true;
		if(usuario.getGruposAutorizados() != null){
			Iterator<Grupo> i = usuario.getGruposAutorizados().iterator();
			while ( i.hasNext() ){
				numGruposSistema++;
				Grupo g = i.next();
				if(! g.isBloqueadoSistema()){
					bGrupoBloqueado = false;
				}
			}
		}
		// A null list and an empty list both leave the count at zero, so both are treated as no
		// access.
		if(numGruposSistema == 0){
			throw new UsuarioSemAcessoAoSistemaException();
		}
		if(bGrupoBloqueado){
			throw new TodosGruposBloqueadosSentinelaException();
		}
	}	
    	
    
    /**
     * Uses the user's last access to Sentinela itself. A limit of 0 turns the check off, and a
     * null date (first login) never counts as idle.
     */
    public static boolean verificarInatividadeGeral(UsuarioAutenticado usuario){	


		int tempoInatUsuario = 0;
		
		tempoInatUsuario = SistemaHospedeiro.getInstance().getTempoInatividadeChave();		

		if (tempoInatUsuario == 0) {
			logger.info("Inatividade desligada");
			return false;
		}
		
		Date dataUltimoAcesso = usuario.getUltimoAcessoSentinela();

		if (dataUltimoAcesso == null) {
			logger.info("Primeira vez no sistema sentinela, sem informações sobre o último login.");
			return false;
		}

		// The deadline is last access plus the limit in days. With a limit of 30 and a last access
		// 40 days ago, the deadline passed 10 days ago, so after() is true and the user is
		// reported idle. Being exactly at the deadline does not count.
		Calendar calUltimo = Calendar.getInstance();
		calUltimo.setTime(dataUltimoAcesso);
		calUltimo.add(Calendar.DAY_OF_YEAR, tempoInatUsuario);

		Calendar cal = Calendar.getInstance();
		if (cal.after(calUltimo)) {
			logger.info("Bloquear usuário devido à inatividade.");
			return true;
		} else {
			logger.info("Usuário em atividade");
			return false;
		}	
    }
 
    /**
     * Same rule and the same host-system limit as verificarInatividadeGeral, but measured from the
     * last access to this particular system.
     */
    public static boolean verificarInatividadeNoSistema(UsuarioAutenticado usuario){	


		int tempoInatUsuario = 0;
		
		tempoInatUsuario = SistemaHospedeiro.getInstance().getTempoInatividadeChave();		

		if (tempoInatUsuario == 0) {
			logger.info("Inatividade desligada");
			return false;
		}
		
		Date dataUltimoAcesso = usuario.getUltimoAcessoSistema();

		if (dataUltimoAcesso == null) {
			logger.info("Primeira vez no sistema sentinela, sem informações sobre o último login.");
			return false;
		}

		Calendar calUltimo = Calendar.getInstance();
		calUltimo.setTime(dataUltimoAcesso);
		calUltimo.add(Calendar.DAY_OF_YEAR, tempoInatUsuario);

		Calendar cal = Calendar.getInstance();
		if (cal.after(calUltimo)) {
			logger.info("Bloquear usuário devido à inatividade.");
			return true;
		} else {
			logger.info("Usuário em atividade");
			return false;
		}	
    }    

    /**
     * Sets the blocked flag on the in-memory object before persisting, so the caller's object
     * shows the block even if the DAO call then fails. It also records a last-access entry using
     * the author's IP and code.
     */
    public static void bloquearLoginUsuario(Usuario usuario, UsuarioAutenticado autor, Sistema sistema){
    	SegurancaDAO segurancaB = null;
		try{
			DAOFactory daoFactory = DAOFactory.getDAOFactory();
			segurancaB = daoFactory.getSegurancaDAO();
			usuario.setBloqueado(true);
			segurancaB.bloquearUsuario(usuario, autor, sistema);
			segurancaB.updateUltimoAcesso(sistema.getCodSistema(), usuario.getCodUsuario(), autor.getIpUsuario(), autor.getCodUsuario());
			logger.info("Bloqueada a chave do usuário " + usuario.getNome());
		} catch (Exception e){
			logger.error(e);
		}    	      	
	}    
    
	/**
	 * The definitions and the group list are loaded for the host system from SistemaHospedeiro,
	 * while the last system access uses the sistema argument. Any exception is only logged, so
	 * fields not yet set keep their previous values.
	 */
	public static void carregarDefinicoesUsuarioSistema(UsuarioAutenticado usuarioAutenticacao, Sistema sistema) {
		SegurancaDAO segurancaB = null;
		try {
			DAOFactory daoFactory = DAOFactory.getDAOFactory();
			segurancaB = daoFactory.getSegurancaDAO();
			segurancaB.loadDefinicoesUsuarioSistema(usuarioAutenticacao, SistemaHospedeiro.getInstance().getSistema());
			usuarioAutenticacao.setUltimoAcessoSentinela(segurancaB.getUltimoAcessoSentinela(usuarioAutenticacao.getCodUsuario()));
			usuarioAutenticacao.setUltimoAcessoSistema(segurancaB.getUltimoAcessoSistema(sistema.getCodSistema(), usuarioAutenticacao.getCodUsuario()));
			usuarioAutenticacao.setGruposAutorizados(segurancaB.getGruposUsuario(SistemaHospedeiro.getInstance().getSistema().getCodSistema(), usuarioAutenticacao.getCodUsuario()));
		} catch(Exception e) {
			logger.error(e);
		}
	}	
    
}
