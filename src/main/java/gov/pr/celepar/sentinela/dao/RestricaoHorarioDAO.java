/*
 * Declares storage operations for RestricaoHorario records in three sections, general (system),
 * group and function, each with consult, alter, list, count, include and exclude methods.
 * Overloaded listarRestricoes, obter and alterar methods are chosen by the type of owner or
 * restriction passed in. Every method declares throws Exception.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementations must provide every method; overloads differ only by parameter type, so the
 * compiler picks one from the static type of the argument.
 */
public interface RestricaoHorarioDAO {
	
	@Deprecated
	public void incluirRestricaoGeral(RestricaoHorarioSistema restricaoSistema) throws Exception;
    
	
	/**
	 * Remove restrições de sistema geral
	 * @param restricao
	 * @throws Exception
	 */
	public Boolean excluir(RestricaoHorarioSistema restricao) throws Exception;
    
    //------------------------------------------------------------------------------------------
    //---------------------GERAL----------------------------------------------------------------
	//------------------------------------------------------------------------------------------
    public RestricaoHorarioSistema consultarRestricaoSistema(Long codRestricao) throws Exception;
    public void alterarRestricaoSistema(RestricaoHorarioSistema restricaoHorario) throws Exception;
	/**
	 * Each section pairs a list taking Integer skip with a count returning Long; the ByGrupos pair
	 * adds a Long[] capacidadesUsuario argument to both.
	 */
	public Collection<RestricaoHorarioSistema> listarRestricoesSistema(Integer skip) throws Exception;
    public Long contarRestricoesSistema() throws Exception;
    public Collection<RestricaoHorarioSistema> listarRestricoesSistemaByGrupos(Integer skip, Long[] capacidadesUsuario) throws Exception;
    public Long contarRestricoesSistemaByGrupos( Long[] capacidadesUsuario ) throws Exception;
    /**
     * Include and exclude return void, so failures appear only as exceptions, unlike excluir
     * above, which returns Boolean.
     */
    public void incluirRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception;
    public void excluirRestricaoSistema(RestricaoHorarioSistema restricao) throws Exception;
    
    //========================================================================================
	//------------------------------------------------------------------------------------------
	//---------------------GRUPOS---------------------------------------------------------------
	//------------------------------------------------------------------------------------------
	public RestricaoHorarioSistema consultarRestricaoGrupo(Long codRestricao) throws Exception;
    /**
     * The group section also takes and returns RestricaoHorarioSistema, not RestricaoHorarioGrupo.
     */
    public void alterarRestricaoGrupo(RestricaoHorarioSistema restricaoHorario) throws Exception;
	public Collection<RestricaoHorarioSistema> listarRestricoesGrupo(Integer skip) throws Exception;
    public Long contarRestricoesGrupo() throws Exception;
    public Collection<RestricaoHorarioSistema> listarRestricoesGrupoByGrupos(Integer skip, Long[] capacidadesUsuario) throws Exception;
    public Long contarRestricoesGrupoByGrupos( Long[] capacidadesUsuario ) throws Exception;
    public void incluirRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception;
    public void excluirRestricaoGrupo(RestricaoHorarioSistema restricao) throws Exception;
    
	//========================================================================================
	//------------------------------------------------------------------------------------------
	//---------------------FUNCOES---------------------------------------------------------------
	//------------------------------------------------------------------------------------------
	public RestricaoHorarioSistema consultarRestricaoFuncao(Long codRestricao) throws Exception;
    /**
     * The function section likewise uses RestricaoHorarioSistema for every argument and result.
     */
    public void alterarRestricaoFuncao(RestricaoHorarioSistema restricaoHorario) throws Exception;
	public Collection<RestricaoHorarioSistema> listarRestricoesFuncao(Integer skip) throws Exception;
    public Long contarRestricoesFuncao() throws Exception;
    public Collection<RestricaoHorarioSistema> listarRestricoesFuncaoByGrupos(Integer skip, Long[] capacidadesUsuario) throws Exception;
    public Long contarRestricoesFuncaoByGrupos( Long[] capacidadesUsuario ) throws Exception;
    public void incluirRestricaoFuncao(RestricaoHorarioSistema restricao) throws Exception;
    public void excluirRestricaoFuncao(RestricaoHorarioSistema restricao ) throws Exception;

	/**
	 * Takes the wider Restricao type; final on an interface parameter does not bind
	 * implementations.
	 */
	public void incluirRestricaoHorario(final Restricao restricao) throws Exception;
    
	//------------------------------------------------------------------------------------------
	
	public ArrayList<RestricaoHorarioSistema> listarRestricoes(Sistema sistema) throws Exception;	
		
	/**
	 * listarRestricoes is overloaded on Sistema, Grupo and Funcao, and each returns a concrete
	 * ArrayList of the matching restriction subtype.
	 */
	public ArrayList<RestricaoHorarioGrupo> listarRestricoes(Grupo grupo) throws Exception;

	public ArrayList<RestricaoHorarioFuncao> listarRestricoes(Funcao funcao) throws Exception;

	/**
	 * Each obter overload takes and returns the same restriction type.
	 */
	public RestricaoHorarioGrupo obter(RestricaoHorarioGrupo restricao) throws Exception;

	public RestricaoHorarioFuncao obter(RestricaoHorarioFuncao restricao) throws Exception;

	public RestricaoHorarioSistema obter(RestricaoHorarioSistema restricao) throws Exception;

	/**
	 * alterar(RestricaoHorarioSistema) exists alongside alterarRestricaoSistema,
	 * alterarRestricaoGrupo and alterarRestricaoFuncao, which accept the same type.
	 */
	public void alterar(RestricaoHorarioGrupo restricao) throws Exception;

	public void alterar(RestricaoHorarioSistema restricao) throws Exception;

	public void alterar(RestricaoHorarioFuncao restricao) throws Exception;



}
