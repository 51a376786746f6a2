/*
 * Declares, without implementing, the administrative contract a local system uses against
 * Sentinela: linking users to groups, creating and editing users, groups, passwords and blocks,
 * granting functions to groups, managing restrictions and messages, and querying audit and access
 * logs. Several operations come in a plain form and a form prefixed with sistema that takes the
 * same parameters. Deprecated overloads stay beside their replacements. Log queries return
 * SentinelaParam arrays, so callers read results through code, name and the auxiliary string
 * array. Failures surface as SentinelaException subclasses or as a bare Exception, depending on
 * the method.
 */
package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.excecao.FuncaoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Mensagem;
import gov.pr.celepar.sentinela.pojo.Restricao;
import gov.pr.celepar.sentinela.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Interface para as operações realizadas por usuários: Administrador ou Usuário em um sistema local (Sistema que usa o Sentinela Client)
 */
public interface SentinelaAdmInterface {

    /**
     * codUsuario is a primitive long but codGrupo is a boxed Long, so a caller can pass a null
     * group code; the signature alone does not define what happens then.
     */
    public void desvincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException;

    public void vincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException;

    /**
     * Takes exactly the same parameters as vincularUsuarioGrupo and is a separate entry point;
     * which one a caller uses is not interchangeable by type, only by contract of the
     * implementation.
     */
    public void sistemaVincularUsuarioGrupo(long codUsuario, Long codGrupo) throws SentinelaException;

    /**
     * Returns nothing, whereas incluirMensagem returns the new Long identifier, so a caller that
     * needs the identifier must use incluirMensagem.
     */
    public void sistemaIncluirMensagem(Mensagem mensagem) throws Exception;

    /**
     * The deprecated form receives the user code from the caller and no password; the replacement
     * below receives a password and no code. Both return an int.
     */
    @Deprecated
    public int incluirUsuario(long codigo, String login, String nome, String email, String cpf, String rg, String orgaoExpedidor, String telefone,
            boolean ativo) throws UsuarioExistenteSentinelaException, SentinelaException;

    public int incluirUsuario(String login, String nome, String email, String cpf, String rg, String orgaoExpedidor, String telefone,
            String senha, boolean ativo) throws SentinelaException;

    /**
     * Same parameter list and return type as the non-deprecated incluirUsuario, offered as the
     * sistema-prefixed variant.
     */
    public int sistemaIncluirUsuario(String login, String nome, String email, String cpf, String rg, String orgaoExpedidor, String telefone,
            String senha, boolean ativo) throws SentinelaException;

    /**
     * The two deprecated incluirGrupoVinculado overloads differ only by the trailing restrito
     * flag; the object-based overload incluirGrupoVinculado(Grupo, Sistema) takes whole objects
     * instead.
     */
    @Deprecated
    public void incluirGrupoVinculado(long codGrupo, Long[] codUsuarios, String nome, String descricao, long codSistema, boolean ativo,
            boolean restrito)
            throws GrupoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException;

    @Deprecated
    public void incluirGrupoVinculado(long codGrupo, Long[] codUsuarios, String nome, String descricao, long codSistema, boolean ativo)
            throws GrupoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException;

    public void alterarUsuario(long codUsuario, long codSistema, String nome, String email, String cpf, String rg, String telefone)
            throws UsuarioNaoExistenteSentinelaException, SentinelaException;

    /**
     * Changes only the password; the overload further down also sets the ativo, bloqueado and
     * expirado flags in the same call.
     */
    public void alterarSenha(long codUsuario, long codSistema, String senha)
            throws UsuarioNaoExistenteSentinelaException, Exception;

    /**
     * A single call both blocks and unblocks, chosen by the bloqueado flag, for one user in one
     * system.
     */
    public void bloqueioUsuarioPorSistema(long codUsuario, long codSistema, boolean bloqueado)
            throws UsuarioNaoExistenteSentinelaException, Exception;

    public void bloqueioGrupoParaSistema(long codGrupo, long codSistema, boolean bloqueado)
            throws GrupoNaoExistenteSentinelaException, Exception;

    public SentinelaParam[] listarAlteracoesControleAuditoria(long codigo) throws Exception;

    /**
     * The Long and Date filters are boxed and may be null, but quantidade is a primitive int that
     * must always be given, unlike the Integer valorLimite of the other log queries.
     */
    public SentinelaParam[] listarLogAcesso(Long codUsuario, Long codSistema, Long codGrupo, Date dataInicio, Date dataFim, int quantidade)
            throws Exception;

    public SentinelaParam[] listarLogGrupoFuncao(Long codGrupo, Long codFuncao, Long codSistema, Long codUsuarioAdm, Date dataInicio,
            Date dataFim, Integer valorLimite) throws Exception;

    public SentinelaParam[] listarLogUsuarioGrupo(Long codUsuario, Long codGrupo, Long codSistema, Date dataInicio, Date dataFim,
            Integer valorLimite) throws Exception;

    public SentinelaParam[] listarLogGrupoSistema(Long codGrupo, Long codSistema, Long codUsuarioAdm, Date dataInicio, Date dataFim,
            Integer valorLimite) throws Exception;

    /**
     * Every filter here, including the dates and the limit, is passed as a String, so the caller
     * formats them in whatever form the implementation parses.
     */
    public SentinelaParam[] recuperarLogUsuario(String[] codigosUsuario, String[] nomesTabela, String[] funcoes, String dataInicio,
            String dataFim, String[] operacoes, String sistema, String grupo, String valorLimite) throws Exception;

    public void alterarGrupo(long codGrupo, String nome, String descricao, long codSistema, boolean restrito,
            boolean ativo, boolean additionalKey)
            throws GrupoNaoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException;

    /**
     * The deprecated form removes a group by its code; excluir below takes the Grupo object and
     * declares a bare Exception.
     */
    @Deprecated
    public void excluirGrupo(long codGrupo)
            throws GrupoNaoExistenteSentinelaException, SemPermissaoSentinelaException, SentinelaException;

    public void excluir(Grupo grupo) throws Exception;

    public void vincularFuncaoAGrupo(long codFuncao, long codGrupo, String operacao)
            throws SemPermissaoSentinelaException,
            GrupoNaoExistenteSentinelaException,
            FuncaoNaoExistenteSentinelaException, SentinelaException;

    public void desvincularFuncaoDeGrupo(long codFuncao, long codGrupo)
            throws SemPermissaoSentinelaException,
            GrupoNaoExistenteSentinelaException,
            FuncaoNaoExistenteSentinelaException, SentinelaException;

    /**
     * Sets the password together with the three status flags, so callers must pass the current
     * values of flags they do not mean to change.
     */
    public void alterarSenha(long codUsuario, long codSistema, String senha, boolean ativo, boolean bloqueado,
            boolean expirado)
            throws UsuarioNaoExistenteSentinelaException, Exception;

    /**
     * Unlike the other alterarUsuario, this one takes no system code but does take login and
     * orgaoExpedidor, and omits telefone.
     */
    public void alterarUsuario(long codusuario, String login, String cpf, String nome, String rg, String orgaoExpedidor, String email)
            throws SentinelaException;

    public Map<String, Collection<OperacoesFuncao>> getFuncoesByGrupo(long codGrupo) throws SentinelaException;

    public Usuario sistemaGetUsuario(String login, Grupo grupo, Sistema sistema) throws SentinelaException;

    public Collection<RestricaoHorarioSistema> getRestricoesGrupo(long codGrupo) throws SentinelaException;

    public void incluirRestricao(Restricao restricao) throws SentinelaException;

    public void alterarRestricao(Restricao restricao) throws SentinelaException;

    public void incluirGrupoVinculado(Grupo grupo, Sistema sistema) throws Exception;

    public void alterar(Grupo grupo) throws Exception;

    public Long incluirMensagem(Mensagem mensagem) throws Exception;

    public void alterarMensagem(Mensagem mensagem) throws Exception;

    public void excluirMensagem(Mensagem mensagem) throws Exception;

    public Mensagem obterMensagem(Long id) throws Exception;

    public long contarMensagensUsuario() throws Exception;

    /**
     * Page number and page size are boxed Integer values and can therefore be null at the call
     * site.
     */
    public Collection<Mensagem> listarPaginadoPorGrupos(Integer pagina, Integer quantidadeRegistros) throws Exception;

    public Collection<Mensagem> listarMensagensManutencaoPaginado(Integer pagina, Integer quantidadeRegistros) throws Exception;

    /**
     * Returns a primitive long count, separate from the paginated listing, so a caller computing
     * page totals calls both.
     */
    public long contarMensagensManutencao() throws Exception;

    public Collection<Usuario> sistemaListarUsuariosPorGrupo(Grupo g) throws Exception;

}
