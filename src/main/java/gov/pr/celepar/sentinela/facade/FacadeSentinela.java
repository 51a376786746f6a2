/*
 * Public entry point that forwards audit-log and permission queries to AuditoriaFacade and
 * DireitosFacade. Two methods first check that the requested system is among those the caller may
 * see, using listarSistemasAutorizados, and throw UsuarioSemAcessoAoSistemaException otherwise.
 * The remaining methods pass their arguments straight through with no check of their own.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoSistemaException;
import gov.pr.celepar.sentinela.log.pojo.RegistroLogUsuario;
import gov.pr.celepar.sentinela.pojo.AuditoriaControle;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.LogAcesso;
import gov.pr.celepar.sentinela.pojo.LogGrupoFuncao;
import gov.pr.celepar.sentinela.pojo.LogGrupoSistema;
import gov.pr.celepar.sentinela.pojo.LogUsuarioGrupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.collections.CollectionUtils;

public class FacadeSentinela {

	public static Collection<AuditoriaControle> listarAlteracoesControleAuditoria(SentinelaInterface si, long codSistema) throws Exception{
		// CollectionUtils.exists takes a Predicate, so the Sistema built with only its code filled
		// is the predicate. Whether a system matches is therefore decided by that class's evaluate
		// method, applied to each authorized system.
		boolean autorizado = CollectionUtils.exists(listarSistemasAutorizados(si), 
				new Sistema(Long.valueOf(codSistema), null, null, null, null, null, null, null, null, null, null));
		if(!autorizado)
			throw new UsuarioSemAcessoAoSistemaException();
		return AuditoriaFacade.listarAuditoriaControle(codSistema);
	}	
	
	/**
	 * Forwards directly, with no check that the caller may see codSistema.
	 */
	public static Collection<LogAcesso> listarLogAcesso(Long codSistema, Long codUsuario, 
			Long codGrupo, Date dataInicial, Date dataFinal, int limite) throws Exception {
		 return AuditoriaFacade.listarLogAcesso(codSistema, codUsuario, codGrupo, dataInicial, dataFinal, limite);
	}

	public static Collection<LogGrupoFuncao> listarLogGrupoFuncao(Long codGrupo, Long codFuncao,
			Long codSistema, Long codAutor, Date dataInicial, Date dataFinal, Integer limite) 
			throws Exception {
		 return AuditoriaFacade.listarLogGrupoFuncao(codGrupo, codFuncao, codSistema, codAutor, dataInicial, dataFinal, limite);
	}
	
    public static Collection<LogUsuarioGrupo> listarLogUsuarioGrupo(Long codUsuario, Long codGrupo, Long codAutor, 
    		Date dataInicial, Date dataFinal, Integer limite) throws Exception{
		 return AuditoriaFacade.listarLogUsuarioGrupo(codUsuario, codGrupo, codAutor, dataInicial, dataFinal, limite);	
	}
    
	public static Collection<LogGrupoSistema> listarLogGrupoSistema(Long codGrupo, Long codSistema, Long codAutor, 
			Date dataInicial, Date dataFinal, Integer limite) throws Exception{
		return AuditoriaFacade.listarLogGrupoSistema(codGrupo, codSistema, codAutor, dataInicial, dataFinal, limite);	
	}	

	public static Collection<RegistroLogUsuario> recuperarLogUsuario(String[] usuarios, String[] autores,
			String[] sistemas, String dataInicial, String dataFinal, String[] enderecoIp,
			String interfaceAcesso, String limite, String ordem) throws Exception {
		return AuditoriaFacade.recuperarLogUsuario(usuarios, autores, sistemas, dataInicial, dataFinal, enderecoIp,
				interfaceAcesso, limite, ordem);	
	}	
	
	/**
	 * The list depends on the caller: all systems for a Sentinela administrator, otherwise those
	 * bound to the caller's groups.
	 */
	public static Collection<Sistema> listarSistemasAutorizados(SentinelaInterface si) throws Exception{		
		return DireitosFacade.listarSistemasAutorizados(si);
	}
	

	/**
	 * Uses the same authorization test as listarAlteracoesControleAuditoria, here with the boxed
	 * code passed as given.
	 */
	public static Collection<Grupo> listarGruposVinculadosSistema(SentinelaInterface si, Long codSistema, Long codUsuario, Long[] gruposParam) throws Exception{
		boolean autorizado = CollectionUtils.exists(listarSistemasAutorizados(si), 
				new Sistema(codSistema, null, null, null, null, null, null, null, null, null, null));
		if(!autorizado)
			throw new UsuarioSemAcessoAoSistemaException();
		return DireitosFacade.listarGruposVinculadosSistema(codSistema, codUsuario, gruposParam);
	}	
	
	public static Collection<Usuario> listarUsuariosByGrupo(Long codGrupo) throws Exception{
		return DireitosFacade.listarUsuariosByGrupo(codGrupo);
	}	

}
