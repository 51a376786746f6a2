package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.excecao.GrupoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;

/**
 * Interface utilizada pela EJB.
 *
 */
public interface AdministracaoDAO {

	/**
	 * Vincula um ou mais usuários a um grupo.
	 * Se o usuário já está vinculado ao grupo, o usuário não será vinculado novamente e não irá gerar erro.
	 *
	 * @param codigoUsuario
	 * @param codigoGrupo
	 * @param codigoSistema
	 * @param matriculas
	 * campo matrícula do form com separador por ","
	 * @param codigoUsuarioAutenticado
	 *
	 * @throws SentinelaException
	 * @throws Exception
	 */
	void vincularUsuarioGrupo(Long codigoUsuario, Long codigoGrupo, Long codigoSistema, Long[] matriculas, Long codigoUsuarioAutenticado) throws SentinelaException, Exception;

	/**
	 * "Desvincula" um ou mais usuários a um grupo
	 * caso nenhum "usuaios" seja informado, "desvincula" de todos os grupos que ele está vinculado
	 *
	 * @param codigoUsuario
	 * @param codigoGrupo
	 * @param codigoSistema
	 * @param matriculas
	 * campo matrícula do form
	 * @param codigoUsuarioAutenticado
	 * @param motivo
	 *
	 * @throws Exception
	 */
	void desvincularUsuarioGrupo(Long codigoUsuario, Long codigoGrupo, Long codigoSistema, Long[] matriculas, Long codigoUsuarioAutenticado, String motivo) throws Exception;
	
	/**
     * Verifica se o sistema possui permissao ao metodo.
     * 
     * @param codigoSistema Identificador do sistema a ser verificado a permissao ao metodo
     * @param nomeMetodo Nome do metodo a ser verificado a permissao
     * @return {@code true} se o sistema possuir permissao ao metodo, ou {@code false} caso contrario.
     * @throws Exception
     */
    boolean verificarPermissaoDoSistemaAoMetodo(Long codigoSistema, String nomeMetodo) throws Exception;
	
	/**
	 * Verifica se o sistema e o grupo possui permissao ao metodo.
	 *
	 * @param codigoSistema
	 * @param codigos
	 * Identificador do grupo
	 * @param nomeMetodo
	 * Nome do metodo
	 * @throws Exception
	 * @return True Caso o sistema e os grupo possui permissao ao metodo
	 * false caso o sistema e/ou os grupo não possuem permissao ao metodo
	 */
	boolean verificarPermissaoDoGrupoAoMetodo(Long codigoSistema, Long[] codigos, String nomeMetodo) throws Exception;

	/**
	 * Inclui um grupo vinculado.
	 *
	 * @param usuarioAutenticado
	 * Atual autenticado no sistema.
	 * @param sistema
	 * Sistema que o grupo será.
	 * @param matriculas
	 * As matrículas dos usuários autenticados no sistema.
	 * @param nomeGrupo
	 * Nome do Grupo
	 * @param descricaoGrupo
	 * Descrição do Grupo.
	 * @param codigoGrupoOrigem
	 * Código do grupo do qual será vinculado.
	 * @param copiarFuncoes
	 * True para copiar as funções do grupo origem ara o grupo novo, false para não copiar.
	 * @throws SentinelaException
	 * @throws Exception
	 */
	@SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
	void incluirGrupoVinculado(UsuarioAutenticado usuarioAutenticado, Sistema sistema, Long[] matriculas, String nomeGrupo, String descricaoGrupo, long codigoGrupoOrigem, boolean copiarFuncoes)
			throws GrupoExistenteSentinelaException, SentinelaException, Exception;
	
	/**
     * Inclui um grupo vinculado.
     *
     * @param usuarioAutenticado
     * Atual autenticado no sistema.
     * @param sistema
     * Sistema que o grupo será.
     * @param matriculas
     * As matrículas dos usuários autenticados no sistema.
     * @param nomeGrupo
     * Nome do Grupo
     * @param descricaoGrupo
     * Descrição do Grupo.
     * @param codigoGrupoOrigem
     * Código do grupo do qual será vinculado.
     * @param copiarFuncoes
     * True para copiar as funções do grupo origem ara o grupo novo, false para não copiar.
     * @param herdarRestricoes
     * Se será herdado as restrições dos grupos pai.
     * @throws SentinelaException
     * @throws Exception
     */
    @Deprecated
    void incluirGrupoVinculado(UsuarioAutenticado usuarioAutenticado, Sistema sistema, Long[] matriculas, String nomeGrupo, String descricaoGrupo, long codigoGrupoOrigem,
    								  boolean copiarFuncoes, boolean herdarRestricoes) throws GrupoExistenteSentinelaException, SentinelaException, Exception;
    		

	/**
	 * Inclui um usuario no ses.
	 *
	 * @param usuario
	 * O usuario que contem a matricula do usuario.
	 * @param sistema
	 * O sistema que o usuario será vinculado.
	 * @param usuarioAutenticado
	 * Usuario autenticado no sistema.
	 * @param vincularAoSistema
	 * Caso seja necessário vincular o usuário ao sistema
	 * @return Identificador do ses do usuário.
	 * @throws UsuarioExistenteSentinelaException
	 * Exceção de usurario criado.
	 * @throws SentinelaException
	 * Exceção Genérica da EJB
	 * @throws Exception
	 * Exceção Genérica da EJB
	*/

	int incluirUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema, boolean vincularAoSistema) throws UsuarioExistenteSentinelaException, SentinelaException, Exception;

	/**
	 * @param usuario
	 * O usuario que contem a matricula do usuario.
	 * @param sistema
	 * O sistema que o usuario será vinculado.
	 * @param senha
	 * Senha do usuario.
	 * @param vinculaAoSistema
	 * Vincula o usuário ao sistema.
	 * @return Identificador do ses do usuario
	 * @throws UsuarioNuloSentinelaException
	 * @throws UsuarioExistenteSentinelaException
	 * @throws SentinelaException
	 * @throws Exception
	 */
	int sistemaIncluirUsuario(Usuario usuario, Sistema sistema, String senha, boolean vinculaAoSistema) throws UsuarioNuloSentinelaException, UsuarioExistenteSentinelaException, SentinelaException, Exception;

	/**
	 * Altera um usuário no ses.
	 *
	 * @param usuario
	 * O usuario que contem a matricula do usuario.
	 * @param usuarioAutenticado
	 * Usuario autenticado no sistema.
	 * @param sistema
	 * O sistema que o usuario pertence.
	 * @throws SentinelaException
	 * Exceção Genérica da EJB.
	 * @throws Exception
	 * Exceção Genérica da EJB.
	 */
	void alterarUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws SentinelaException, Exception;


	/**
	 * Recupera os parâmetros de configuração.
	 *
	 * @return Os paramentros de configuração.
	 * @throws Exception
	 */
	ParametrosConfig recuperaParametrosConfiguracao() throws Exception;

	/**
	 * Bloqueia ou desbloqueia um usuário ao utilizar um sistema.
	 *
	 * @param usuario
	 * O usuário que contem a matricula do ses do usuário.
	 * @param usuarioAutenticado
	 * O usuário autenticado no sistema.
	 * @param sistema
	 * O sistema que o usuário será bloqueado ou não.
	 * @param bloquear
	 * True para bloquear, false para desbloquear.
	 * @throws Exception
	 * Exceção Genérica da EJB.
	 */
	void bloqueioUsuarioPorSistema(Usuario usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema, boolean bloquear) throws Exception;

	/**
	 * Verifica se o usuário está bloqueado
	 * 
	 * @param usuario
	 * O usuário.
	 * @param codigoSistema
	 * Identificador do sistema.
	 * @return true se o usuário está bloqueado 
	 * false caso o usuário não está bloqueado
	 * @throws Exception
	 * Exceção Genérica da EJB.
	 */
	boolean isBloqueadoPorSistema(long codigoSistema, Usuario usuario) throws Exception;
	
	/**
	 * Verifica se o usuário está bloqueado
	 * 
	 * @param codigoUsuario
	 * Identificador do usuário.
	 * @param codigoSistema
	 * Identificador do sistema.
	 * @return true se o usuário está bloqueado 
	 * false caso o usuário não está bloqueado
	 * @throws Exception
	 * Exceção Genérica da EJB.
	 */
	boolean isBloqueadoPorSistema(long codigoSistema, long codigoUsuario) throws Exception;

	/**
	 * Altera um grupo
	 * 
	 * @param usuarioAutenticado
	 * Usuario autenticado no sistema 
	 * @param grupo
	 * Grupo a ser alterado
	 * @param sistema
	 * Sistema no qual vai ser feita a alteração
	 * @param matriculas
	 * Matriculas dos usuarios vinculados ao grupo
	 * @throws Exception
	 * Exceção Genérica
	 */
	void alterarGrupo(UsuarioAutenticado usuarioAutenticado, Grupo grupo, Sistema sistema, Long[] matriculas) throws Exception;

	/**
	 * Exclui um grupo
	 * 
	 * @param usuarioAutenticado
	 * Usuario autenticado no sistema
	 * @param grupo
	 * Grupo a ser excluido
	 * @param sistema
	 * Sistema no qual vai ser feita a exclusão
	 * @param matriculas
	 * Matriculas dos usuarios vinculados ao grupo
	 * @throws Exception
	 * Exceção Genérica
	 */
	void excluirGrupo(UsuarioAutenticado usuarioAutenticado, Grupo grupo, Sistema sistema, Long[] matriculas) throws Exception;

	/**
	 * Vincula uma função a um grupo.
	 * 
	 * @param usuarioAutenticado
	 * O usuário autenticado no sistema.
	 * @param grupo
	 * O grupo em que a função será vinculado.
	 * @param sistema
	 * O sistema da função.
	 * @param matriculas
	 * Matriculas dos usuarios vinculados ao grupo
	 * @param funcao
	 * Função a ser vinculada.
	 * @param observacao
	 * Observação do vinculo.
	 * @throws Exception
	 * Exceção Genérica.
	 */
	void vincularFuncaoAGrupo(UsuarioAutenticado usuarioAutenticado, Grupo grupo, Sistema sistema, Long[] matriculas, Funcao funcao, String observacao) throws Exception;

	/**
	 * Desvincula uma função a um grupo
	 * 
	 * @param usuarioAutenticado
	 * O usuário autenticado no sistema.
	 * @param grupo
	 * Grupo do qual a função será desvinculada.
	 * @param sistema
	 * O sistema em que o grupo está sendo desvinculado a função.
	 * @param matriculas
	 * Matriculas dos usuarios vinculados ao grupo.
	 * @param funcao
	 * Função a ser desvinculada.
	 * @throws Exception
	 * Exceção Genérica.
	 */
	void desvincularFuncaoAGrupo(UsuarioAutenticado usuarioAutenticado, Grupo grupo, Sistema sistema, Long[] matriculas, Funcao funcao) throws Exception;

	/**
	 * Bloqueia ou desbloqueia um grupo a um sistema
	 * 
	 * @param grupo
	 * O grupo a ser bloqueado ou desbloqueado
	 * @param usuarioAutenticado
	 * O usuário autenticado no sistema
	 * @param sistema
	 * O sistema que o grupo será bloqueado ou não
	 * @param bloquear
	 * True para bloquear, false para desbloquear
	 * @throws Exception
	 * Exceção Genérica
	 */
	void bloqueioGrupoPorSistema(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema, boolean bloquear) throws Exception;

	/**
	 * Lista todas as restrições de um grupo especificando o tipo do sistema
	 * 
	 * @param tipo
	 * Sistema web ou desktop
	 * @param codigoGrupos
	 * Vetor de código de grupos
	 * @param usuarioAutenticado
	 * Usuário autenticado no sistema
	 * @return Coleção de sistemas
	 * @throws Exception
	 * Exceção Genérica
	 */
	Collection<RestricaoHorarioSistema> listarRestricoesGrupoByGrupos(Integer tipo, Long[] codigoGrupos, UsuarioAutenticado usuarioAutenticado) throws Exception;

	/**
     * Inclui a restrição especificada.
     *
     * @param restricao
     *          Restrição para ser incluir.
     * @param usuarioAutenticado
     *          Usuario autenticado no sistema.
     * @throws Exception
     *          Exceção genérica.
     */
    @Deprecated
    RestricaoHorarioSistema incluirRestricaoGeral(RestricaoHorarioSistema restricao, UsuarioAutenticado usuarioAutenticado) throws Exception;
    
    /**
     * Altera a restrição especificada.
     *
     * @param restricao
     *          Restrição para ser alterada.
     * @param usuarioAutenticado
     *          Usuario autenticado no sistema.
     * @throws Exception
     *          Exceção genérica.
     */
    RestricaoHorarioSistema alterarRestricaoGeral(RestricaoHorarioSistema restricao, UsuarioAutenticado usuarioAutenticado) throws Exception;
}
