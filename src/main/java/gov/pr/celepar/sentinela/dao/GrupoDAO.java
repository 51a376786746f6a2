package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;

import java.util.Collection;
import java.util.HashMap;

/**
 * Interface DAO referente à entidade Grupo.
 *
 *
 */
public interface GrupoDAO {

    /**
     * Vincula uma função a um grupo.
     *
     * @param codigoSistema Identificador do sistema da função.
     * @param codigoGrupo Identificador do grupo em que a função será vinculada.
     * @param codigoFuncao Identificador da função a ser vinculada.
     * @param observacao Observação do vinculo.
     * @param codigoUsuario Identificador do usuário autenticado no sistema.
     * @throws Exception Exceção genérica.
     */
	void vincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, String observacao, Long codigoUsuario) throws Exception;

    /**
     * Desvincula uma função ao grupo especificado.
     *
     * @param codigoSistema Identificador do sistema da função.
     * @param codigoGrupo Identificador do grupo em que a função será vinculada.
     * @param codigoFuncao Identificador da função a ser vinculada.
     * @param codigoUsuario Identificador do usuário autenticado no sistema.
     * @throws Exception Exceção genérica.
     */
    void desvincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, Long codigoUsuario) throws Exception;

	/**
	 * Lista paginadamente todos os grupos.
	 *
     * @param pagina
     *            Indica a página dos grupos a serem listados.
	 * @return A coleção de grupos.
	 * @throws Exception
	 *             Exceção genérica.
	 */
	Collection<Grupo> listarPaginado(Integer pagina) throws Exception;

	/**
     * Altera a FuncaoGrupoSistema especificado.
     *
     * @param funcaoGrupoSistema A funcao grupo sistema a ser alterado.
     * @throws Exception  Exceção genérica.
     */
    void alterarFuncaoGrupoSistema(FuncaoGrupoSistema funcaoGrupoSistema) throws Exception;

    /**
     * Lista todas as funcaoGrupoSistemas do grupo especificado que possuam o sistema especificado.
     *
     * @param codigoGrupo Identificador do grupo referente as funções do grupo especificado.
     * @param codigoSistema Identificador do sistema da função a ser listado.
     * @return Coleção de FuncaoGrupoSistema do grupo especificado que possuam o sistema especificado.
     * @throws Exception Exceção genérica.
     */
    Collection<FuncaoGrupoSistema> listarFuncoesGrupoSistema(Long codigoGrupo, Long codigoSistema) throws Exception;

	/**
	 * Pesquisa paginadamente todos os grupos com base nos parâmetros
     * especificados.
	 *
     * @param pagina
     *            Indica a página que será listada.
	 * @param nome
     *            Nome do grupo a ser pesquisado.
	 * @param descricao
     *            Descricao do grupo a ser pesquisado.
	 * @param ativo
     *            Indica se o grupo está ativo.
	 * @return A coleção de grupos correspondentes à pesquisa.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Grupo> pesquisarPaginado(Integer pagina, String nome, String descricao, boolean ativo) throws Exception;

	/**
	 * Conta todos os grupos com base nos parâmetros especificados.
	 *
     * @param nome
     *            Nome do grupo a ser contado.
	 * @param descricao
     *            Descricao do grupo a ser contado.
	 * @param ativo
     *            Indica se o grupo está ativo.
	 * @return Número de grupos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long contarPesquisar(String nome, String descricao, boolean ativo) throws Exception;

	/**
	 * Lista paginadamente todos os grupos do perfil do usuário autenticado com
     * base nos parâmetros especificados.
	 *
     * @param codigoUsuarioAutenticado
     *            Identificador do usuário autenticado no sistema.
	 * @param pagina
     *            Indica a página dos grupos a serem listados.
	 * @param nome
     *            Nome do grupo a ser pesquisado.
	 * @param descricao
     *            Descricao do grupo a ser pesquisado.
	 * @param codigosGruposMatriculas
     *            Códigos dos grupos do usuário a ser usado para validar o
     *            perfil.
	 * @param ativo
     *            Indica se o grupo está ativo.
	 * @return A coleção de grupos correspondentes à pesquisa.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Grupo> pesquisarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, String nome, String descricao, Long[] codigosGruposMatriculas,
			boolean ativo) throws Exception;

	/**
	 * Conta todos os grupos do perfil do usuário autenticado com base nos
     * parâmetros especificados.
	 *
     * @param codigoUsuarioAutenticado
     *            Identificador do usuário autenticado no sistema.
	 * @param nome
     *            Nome do grupo a ser pesquisado.
	 * @param descricao
     *            Descricao do grupo a ser pesquisado.
	 * @param codigosGruposMatriculas
     *            Códigos dos grupos do usuário a ser usado para validar o
     *            perfil.
	 * @param ativo
     *            Indica se o grupo está ativo.
	 * @return Número de grupos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long contarPesquisarAutorizados(Long codigoUsuarioAutenticado, String nome, String descricao, Long[] codigosGruposMatriculas, boolean ativo) throws Exception;

	/**
	 * Lista paginadamente todos os grupos do perfil do usuário autenticado.
	 *
     * @param codigoUsuarioAutenticado
     *            Identificador do usuário autenticado no sistema.
	 * @param pagina
     *            Indica a página dos grupos a serem listados.
	 * @param codigosGruposMatriculas
     *            Códigos dos grupos do usuário a ser usado para validar o
     *            perfil.
	 * @return A coleção de grupos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Grupo> listarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, Long[] codigosGruposMatriculas) throws Exception;

	/**
	 * Conta todos os grupos do perfil do usuário autenticado.
	 *
     * @param codigoUsuarioAutenticado
     *            Identificador do usuário autenticado no sistema.
	 * @param codigosGruposMatriculas
     *            Códigos dos grupos do usuário a ser usado para validar o
     *            perfil.
	 * @return Número de grupos.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long contarAutorizados(Long codigoUsuarioAutenticado, Long[] codigosGruposMatriculas) throws Exception;

	/**
	 * Lista todos os grupos vinculados a um usuário.
	 *
     * @param codigoUsuario
     *            Identificador do usuário a ser usado.
	 * @return Coleção de grupos vinculados ao usuário.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Grupo> listarByUsuario(Long codigoUsuario) throws Exception;

	/**
	 * Lista todos os grupos vinculados a um usuário autenticado no sistema.
	 *
     * @param codigoUsuario
     *            Identificador do usuário autenticado no sistema.
	 * @return Vetor de grupos vinculados ao usuário autenticado no sistema.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Long[] listarArrayCodGrupoByUsuario(Long codigoUsuario) throws Exception;

	/**
     * Copia todos os dados do vinculo de um grupo para o outro, o grupo de destino deverá existir previamente.
     *
     * @param grupoOrigem
     *            Grupo o qual será copiado os dados.
     * @param grupoDestino
     *            Grupo o qual herda os dados.
     * @param usuarioAutenticado
     *          Usuário autenticado no sistema.
     * @param sistema
     *          Sistema em que o grupo será incluido.
     * @throws Exception
     *            Exceção genérica.
     */
    @Deprecated
    void copiarGrupo(Grupo grupoOrigem, Grupo grupoDestino, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

	/**
	 * Inclui o grupo especificado.
     * Os valores especificados nos atributos "gruposByOrigem", "gruposByDestino",
     * "gruposFuncoes", "sistema" e "orgao" da Grupo serão ignorados.
	 *
     * @param grupo
     *            Grupo a ser incluido.
     * @param usuarioAutenticado
     *          Usuário autenticado.
     * @param sistema
     *          Sistema em que o grupo será incluido.
	 * @throws Exception
     *            Exceção genérica.
	 */
	void incluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

	/**
	 * Altera o grupo especificado.
     * Os valores especificados nos atributos "gruposByOrigem", "gruposByDestino",
     * "gruposFuncoes", "sistema" e "orgao" da Grupo serão ignorados.
	 *
     * @param grupo
     *            Grupo a ser alterado.
     * @param usuarioAutenticado
     *          Usuário autenticado.
     * @param sistema
     *          Sistema em que o grupo será incluido.
	 * @throws Exception
     *            Exceção genérica.
	 */
	void alterar(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

	/**
	 * Consulta o grupo especificado.
	 *
     * @param codigoGrupo
     *            Identificador do grupo a ser consultado.
	 * @return Grupo consultado.
	 * @throws Exception
     *            Exceção genérica.
	 */
    @Deprecated
	Grupo consultar(Long codigoGrupo) throws Exception;

	/**
	 * Exclui o grupo especificado.
     * Os valores especificados nos atributos "gruposByOrigem", "gruposByDestino",
     * "gruposFuncoes", "sistema" e "orgao" da Grupo serão ignorados.
	 *
     * @param grupo
     *            Grupo excluido.
     * @param usuarioAutenticado
     *          Usuário autenticado.
     * @param sistema
     *          Sistema em que o grupo será incluido.
	 * @throws Exception
     *            Exceção genérica.
	 */
	void excluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

	/**
	 * Vincula mais de um usuário ao grupo especificado no sistema
     * especificado. É aconselhavel a utilização do
     * "alterarVinculoUsuariosGrupo", pois desvincula todos os usuários.
	 *
     * @param codigosUsuarios
     *            Identificadores dos usuários a serem vinculados ao grupo.
     * @param codigoSistema
     *            Sistema do grupo.
     * @param codigoGrupo
     *            Grupo ao qual os usuários poderão ser
     * @throws Exception
     *            Exceção genérica.
	 */
	@Deprecated
	void vincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception;

	/**
	 * Desvincula mais de um usuário do grupo especificado no sistema
     * especificado.
	 *
     * @param codigosUsuarios
     *            Identificadores dos usuários a serem desvinculados do grupo.
     * @param codigoSistema
     *            Sistema do grupo.
     * @param codigoGrupo
     *            Grupo ao qual o usuário poderão ser desvinculados.
     * @throws Exception
     *            Exceção genérica.
	 */
	@Deprecated
	void desvincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception;

	/**
	 * Retorna todos os usuários que estão vinculados ao grupo especificado.
	 *
     * @param codigoGrupo
     *            Identificador do grupo.
	 * @return Coleção dos usuários vinculados ao grupo.
	 * @throws Exception
     *            Exceção genérica.
	 */
	Collection<Usuario> getUsuariosVinculados(Long codigoGrupo) throws Exception;

	/**
	 * Desvincula todos os usuários vinculados ao grupo especificado.
	 *
     * @param codigoGrupo
     *            Identificador do grupo.
	 * @throws Exception
     *            Exceção genérica.
	 */
	void desvinculaTodosUsuarios(Long codigoGrupo) throws Exception;

	/**
	 * Vincula mais de um usuário ao grupo especificado no sistema
     * especificado. Desvincula todos os usuários do ses que estão vinculados
     * ao grupo.
	 *
     * @param codigosUsuarios
     *            Identificadores dos usuários a serem vinculados ao grupo.
     * @param codigoSistema
     *            Sistema do grupo.
     * @param codigoGrupo
     *            Grupo ao qual os usuários poderão ser
     * @throws Exception
     *            Exceção genérica.
	 */
	void alterarVinculoUsuariosGrupo(Long[] codigosUsuarios, Long codigoSistema, Long codigoGrupo) throws Exception;

	/**
	 * Lista todos os grupos que possuem no nome alguma parte em comum. Lista
     * todos os grupos que possuem, no mínimo, um dos termos
     * especificados.
	 *
     * @param nome
     *            Nome do grupo a ser buscado.
	 * @return Coleção de grupos correspondentes ao nome ou parte do nome
     *         especificado.
	 * @throws Exception
     *            Exceção genérica.
    */
	Collection<Grupo> listarPorNome(String nome) throws Exception;

	/**
	 * Lista todos os grupos de um usuário.
	 *
     * @param usuario
     *            Usuário grupo pertencente.
	 * @return Coleção de todos os grupos de um usuário pelo usuário autenticado.
	 * @throws Exception
     *            Exceção genérica.
    */
    @Deprecated
	Collection<Grupo> listarTodosGruposDoUsuario(Usuario usuario) throws Exception;

	/**
     * Vincula um usuário ao grupo especificado com o sistema informado.
	 *
     * @param usuario
     *            Usuário a ser vinculado ao grupo.
     * @param grupo
     *            Grupo que o sistema será vinculado.
     * @param usuarioAutenticado
     *            O usuário que efetuou o vinculo.
     * @param sistema
     *            Sistema que será vinculado ao grupo.
	 * @throws Exception
     *            Exceção genérica.
	 */
    void vincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

    /**
     * Desvincula um usuário ao grupo especificado com o sistema informado.
     *
     * @param usuario
     *            Usuário a ser vinculado ao grupo.
     * @param grupo
     *            Grupo que o sistema será vinculado.
     * @param usuarioAutenticado
     *            O usuário que efetuou a desvinculação.
     * @param sistema
     *            Sistema que será vinculado ao grupo.
     * @throws Exception
     *            Exceção genérica.
     */
    void desvincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;

    /**
     * Retorna todos os grupos vinculados a um usuário no sistema especificado,
     * incluindo os grupos-pai e os grupos-filhos.
     *
     * @param usuario
     *            O usuário do qual será obtido os grupos.
     * @param usuarioAutenticado
     *            O usuário autenticado do qual está solicitando a pesquisa.
     * @param ativo
     *            Se deverá trazer os vinculos ocultos ou não.
     * @return Coleção de todos os grupos (vinculados, grupos-pai e grupos-filho)
     *         vinculados a um usuário pelo usuário autenticado.
     * @throws Exception
     *            Exceção genérica.
     */
    @SuppressWarnings("JavadocReference")
    @Deprecated
    Collection<Grupo> getHierarquiaGruposUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo)
            throws Exception;


    /**
     * Retorna todos os grupos vinculados a um usuário no sistema especificado,
     * incluindo os grupos-pai e os grupos-filhos, de acordo com a pesquisa especificada.
     *
     * @param usuario
     *            O usuário do qual será obtido os grupos.
     * @param usuarioAutenticado
     *            O usuário autenticado do qual está solicitando a pesquisa.
     * @param ativo
     *            Se deverá trazer os vinculos ocultos ou não.
     * @param parametrosPesquisa
     *            Mapa com os parâmetros de pesquisa.
     * @return Coleção de todos os grupos (vinculados, grupos-pai e grupos-filho)
     *         vinculados a um usuário pelo usuário autenticado.
     * @throws Exception
     *            Exceção genérica.
     */
    @SuppressWarnings("JavadocReference")
    @Deprecated
    Collection<Grupo> getHierarquiaGruposUsuarioComPesquisa(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo,
                                                            HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosPesquisa) throws Exception;

    /**
     * Lista todos os grupos que estão vinculados ao grupo especificado, incluindo-o.
     *
     * @param grupo Grupo do qual será listado os grupos do "Grupo". Inclui o grupo em si.
     * @return Coleção de todos os grupos vinculados ao "Grupo".
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listar(Grupo grupo) throws Exception;

    /**
     * Lista todos os grupos que estão vinculados ao sistema especificado e do usuário autenticado.
     *
     * @param sistema            Sistema do qual será listado os grupos do "Sistema".
     * @param usuarioAutenticado Usuario autenticado no sistema.
     * @return Coleção de todos os grupos vinculados ao "Sistema".
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listar(Sistema sistema, UsuarioAutenticado usuarioAutenticado) throws Exception;

    /**
     * Lista os grupos vinculados ao usuário especifico.
     *
     * @param usuario O usuário.
     * @return Coleção de grupos.
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listar(Usuario usuario) throws Exception;

    /**
     * Lista os grupos vinculados ao usuário especifico, filtrando pelo prefixo.
     *
     * @param filtroGrupo     grupo que obrigatoriamente deve estar no resultado.
     * @param usuarioPesquisa Usuário a ser pesquisado.
     * @return Coleção de grupos.
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listar(Grupo filtroGrupo, Usuario usuarioPesquisa) throws Exception;

    /**
     * Obtem o grupo pelo identificador.
     *
     * @param criterio identificador do grupo.
     * @return O grupo.
     * @throws Exception Exceção genérica.
     */
    Grupo obter(Long criterio) throws Exception;

    /**
     * Lista os grupos mantidos pelo grupo especificado.
     * Os grupos mantidos são os grupos filhos que não se repetem no grupo de origem especificado.
     *
     * @param grupoFilho  O grupo filho.
     * @param grupoOrigem O grupo de origem.
     * @return Coleção de grupos.
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listarMantidos(Grupo grupoFilho, Grupo grupoOrigem) throws Exception;

    /**
     * Filtra e lista apenas os grupos que estão vinculados ao sistema especificado.
     *
     * @param grupos  grupos que serão carregadas.
     * @param sistema sistema que deverá estar vinculado o grupo para ser listado.
     * @return coleção de grupos.
     * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listarGruposVinculadosAoSistema(Collection<Grupo> grupos, Sistema sistema) throws Exception;

	/**
     * Obtem o grupo pelo nome exato.
     *
     * @param nome nome do Grupo.
     * @return grupo.
     * @throws Exception Exceção genérica.
     */
	Grupo obterPorNomeExato(String nome) throws Exception;

	/**
	 * Retorna todos os grupos existentes.
	 *
	 * @return Todos os grupos existentes.
	 * @throws Exception Exceção genérica.
     */
    Collection<Grupo> listar() throws Exception;
}
