/*
 * Declares user maintenance: creating, changing and removing a user, linking and unlinking groups,
 * paged search with matching counts, and existence checks on CPF, login and code. Group queries
 * come in several overloads that differ by ordering arrays, skip lists and search maps, and
 * several older forms are deprecated. Every method declares a checked Exception.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;

import java.util.Collection;
import java.util.HashMap;

public interface UsuarioDAO {
	Collection<Long> getCodGruposVinculados(Long codigoUsuario) throws Exception;
	/**
	 * Each write receives the acting UsuarioAutenticado, the access IP and the Sistema alongside
	 * the record itself.
	 */
	void incluir(Usuario usuario, UsuarioAutenticado usuarioAutenticado, String ipAcesso, Sistema sistema) throws Exception;
	void alterar(Usuario usuario, UsuarioAutenticado usuarioAutenticado, String ipAcesso, Sistema sistema) throws Exception;
	Usuario obter(Long codigo) throws Exception;
	void excluir(Usuario usuario, UsuarioAutenticado usuarioAutenticado, String ipAcesso, Sistema sistema) throws Exception;
	Collection<Grupo> getGruposVinculados(Long codigoUsuario) throws Exception;
	Collection<Grupo> getGruposNaoVinculados(Long codigoUsuario) throws Exception;
	Collection<Grupo> getGruposNaoVinculadosSemModelo(Long codigoUsuario) throws Exception;
	@Deprecated
	Collection<Grupo> getGruposVinculadosManutencao(Long codigoUsuario, Long codigoSistemaSession, Long[] ordenacao) throws Exception;
	
	Collection<Grupo> getGruposNaoVinculadosManutencao(Long codigoUsuario,
			Long codigoSistemaSession, Long[] ordenacao) throws Exception;
	Collection<Grupo> getGruposNaoVinculadosManutencaoSemModelo(Long codigoUsuario,
			Long codigoSistemaSession, Long[] ordenacao) throws Exception;
	/**
	 * Overloads the three-argument form above. This form adds a collection of groups to leave out,
	 * a soManter flag, and a HashMap of search parameters keyed by Dominios.ParamConsultaEnum.
	 */
	Collection<Grupo> getGruposNaoVinculadosManutencao(Long codigoUsuario, Long[] ordenacao,
			Collection<Grupo> gruposIgnorar, boolean soManter,
			HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametroPesquisa) throws Exception;
	@Deprecated
	Collection<Grupo> getHierarquiaGruposUsuarioComPesquisa(Long codigoUsuario, Long[] codigoSistemaSession, boolean soManter, HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametroPesquisa)
			throws Exception;
	@Deprecated
	Collection<Grupo> getHierarquiaGruposUsuario(Long codigoUsuario, Long[] codigoSistemaSession, boolean soManter) throws Exception;
	@Deprecated
	Collection<Grupo> getHierarquiaGruposUsuarioPesquisa(Long codigoUsuario, Long[] codigoSistemaSession, boolean soManter, String nome, String sigla, boolean mostrarInativo) throws Exception;
	
	/**
	 * Linking returns a collection of Grupo while unlinking returns nothing. Both take an array of
	 * group codes, so one call covers several groups.
	 */
	Collection<Grupo> vincularUsuarioGrupo(Long[] codigosGrupos, Long codUsuario, Long codigoSistemaOrigem) throws Exception;
	void desvincularUsuarioGrupo(Long[] codigosGrupos, Long codUsuario, Long codigoSistemaOrigem) throws Exception;
	
	/**
	 * The three paged search overloads add, in turn, an ativo flag and an origin system code.
	 * contarPesquisa mirrors only the first two and has no form with the system code.
	 */
	Collection<Usuario> pesquisarPaginado(Integer page, String nome, String login, String cpf, String email) throws Exception;
	Collection<Usuario> pesquisarPaginado(Integer page, String nome, String login, String cpf, String email, boolean ativo) throws Exception;
	Collection<Usuario> pesquisarPaginado(Integer page, String nome,
			String login, String cpf, String email, boolean ativo,
			long codigoSistemaOrigem) throws Exception;
	Long contarPesquisa(String nome, String login, String cpf, String email) throws Exception;
	Long contarPesquisa(String nome, String login, String cpf, String email, boolean ativo) throws Exception;
	
	Collection<Usuario> listar() throws Exception;
	public Collection<Grupo> getInfoAcessos(Usuario usuario) throws Exception;
	Collection<Usuario> verificaSimilaridade(Usuario usuario) throws Exception;
	@Deprecated
	Collection<Usuario> getUsuariosByGrupo(Long cod_Grupo_selecionado) throws Exception;
	Long getCodUsuarioByLogin(String loginCompleto) throws Exception;
	void desvincularTodosGrupos(Long codUsuario, Long codigoSistemaOrigem) throws Exception;
	public Usuario consultarUsuarioLog(Long codigoUsuario) throws Exception;
	/**
	 * These checks return primitive boolean, so they give a plain yes or no, with failures
	 * reported by exception.
	 */
	boolean existeCpfUsuario(String cpf) throws Exception;
	boolean existeLoginUsuario(String login) throws Exception;
	boolean existeUsuario(Long codigo) throws Exception;
	/**
	 * Shares its name with SegurancaDAO.updateUltimoAcesso but takes only the user and system
	 * codes, without the IP or origin system.
	 */
	void updateUltimoAcesso(long codigoUsuario, long codigoSistema) throws Exception;
	Collection<Usuario> listar(Grupo grupo) throws Exception;
}
