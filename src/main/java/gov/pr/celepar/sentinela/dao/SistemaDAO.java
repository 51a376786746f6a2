/*
 * Declares maintenance of systems. This covers creating, changing, reading and removing a system,
 * blocking and unblocking its groups and users, linking and unlinking groups, and managing its
 * exception entries, operations and server addresses. It also covers paged listings and counts.
 * Codes are boxed Long, so null arguments compile and their treatment rests with the
 * implementation. Overloads such as getGruposNaoVinculados and listar are told apart only by their
 * argument types, and every method declares a checked Exception.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.Excecao;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.GrupoSistema;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;

import java.util.Collection;
import java.util.HashMap;

public interface SistemaDAO {
	void incluir(Sistema sistema) throws Exception;
	void alterar(Sistema sistema) throws Exception;
	Sistema consultar(Long codigo) throws Exception;
	Sistema obter(Long codigo) throws Exception;
	Sistema obterPorNomeExato(String nome) throws Exception;
	/**
	 * excluir returns a boxed Boolean. A caller that unboxes it into a boolean gets a
	 * NullPointerException if an implementation returns null.
	 */
	Boolean excluir(Sistema sistema) throws Exception;
	void desbloquearGrupo(GrupoSistema grupoSistema) throws Exception;
	void bloquearGrupo(GrupoSistema grupoSistema) throws Exception;
	Collection<Grupo> getGruposBloqueados(Long codigoSistema) throws Exception;
	Collection<Grupo> getGruposNaoBloqueados(Long codigoSistema) throws Exception;
	Collection<Usuario> getUsuariosBloqueados(Long codigoSistema) throws Exception;
	Collection<Usuario> getUsuariosNaoBloqueados(Long codigoSistema) throws Exception;
	Collection<Usuario> getUsuariosAutorizados(Long codigoSistema) throws Exception;
	void desbloquearUsuario(Long codigoUsuario, Long codigoSistema) throws Exception;
	void bloquearUsuario(Long codigoUsuario, Long codigoSistema) throws Exception;
	Collection<Operacao> getOperacoesSistemas(Long codigoSistema) throws Exception;
	@Deprecated
	Collection<Grupo> getGruposVinculados(Long codUsuario, Long codigoSistemaOrigem,
			Long [] ordenacao) throws Exception ;
	Collection<Grupo> getGruposNaoVinculados(Long codUsuario, Long codigoSistemaOrigem) throws Exception;
	
	/**
	 * This overload adds an ordering array, a collection of groups to leave out, and search
	 * parameters. The parameters are typed as a concrete HashMap from Dominios.ParamConsultaEnum
	 * to string collections, so callers must pass a HashMap rather than any other Map.
	 */
	Collection<Grupo> getGruposNaoVinculados(Long codigoSistema,
			Long[] ordenacao, Collection<Grupo> gruposIgnorar, HashMap<Dominios.ParamConsultaEnum,
					Collection<String>> parametroPesquisa) throws Exception;
	
	Collection<Grupo> getGruposNaoVinculadosSemModelo(Long codUsuario, Long codigoSistemaOrigem) throws Exception;
	@Deprecated
	Boolean desvincularGrupo(GrupoSistema grupoSistema, Long codigoSistemaOrigem) throws Exception;
	Boolean vincularGrupo(GrupoSistema grupoSistema, Long codigoSistemaOrigem) throws Exception;
	void incluirExcecao(Excecao excecao) throws Exception;
	void alterarExcecao(Excecao excecao) throws Exception;
	void excluirExcecao(Excecao excecao) throws Exception;
	Collection<Excecao> getExcecoes(Long codigo) throws Exception;
	void excluirOperacao(Operacao operacao) throws Exception;
	void incluirOperacao(Operacao operacao) throws Exception;
	/**
	 * The listing takes an Integer page number with nome and sigla filters. contar takes the same
	 * nome and sigla pair and returns a Long total, which a caller can set beside the page.
	 */
	Collection<Sistema> listarPaginado(Integer pagina, String nome, String sigla) throws Exception;
	Collection<Sistema> listarByGrupos(Long[] codigosGrupos, Boolean filtrarPublisher) throws Exception;
	Collection<Sistema> listarByGruposResponsavel(Integer pagina, Long[] codigosGrupos, Long codigoUsuario, String nome, String sigla) throws Exception;
	Long contarByGruposResponsavel(Long[] codigosGrupos, Long codigoSistemaOrigem) throws Exception;
	@Deprecated
	Collection<Sistema> listarByUsuario(Long codigoUsuario) throws Exception;
	Collection<Sistema> listar() throws Exception;
	Long contar(String nome, String sigla) throws Exception;
	/**
	 * EnderecoServidor is a nested type of Sistema, so each address is added or removed together
	 * with the system that owns it.
	 */
	public void incluirURL(Sistema sistema, Sistema.EnderecoServidor enderecoServidor) throws Exception;
	void excluirURL(Sistema sistema, Sistema.EnderecoServidor enderecoServidor) throws Exception;
	Collection<Sistema> buscar(Sistema sistema) throws Exception;
	public Collection<Sistema> buscarPorSigla(String sigla) throws Exception;
	
	boolean existeSistema(Long codigo) throws Exception;
	void desvincular(Grupo grupo, Sistema sistema, Usuario usuario, Sistema sistemaOrigem) throws Exception;
	void vincular(Grupo grupo, Sistema sistema, Usuario usuario, Sistema sistemaOrigem) throws Exception;
	/**
	 * listar has three forms: no arguments, a group together with an authenticated user, and a
	 * collection of groups.
	 */
	Collection<Sistema> listar(Grupo grupo, UsuarioAutenticado usuario) throws Exception;
	Collection<Sistema> listar(Collection<Grupo> grupos) throws Exception;
	Collection<Grupo> listarGruposVinculados(long codigoSistema) throws Exception;
}
