package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.List;
import java.util.Map;

/**
 * Interface Sentinela para <b>consultar</b> dados de <b>Sistemas Web</b>
 * 
 * <p>
 * A consulta retorna dados das <b>Entidades</b> cadastradas no modelo lógico do Sentinela.
 * 
 * <p>
 * Os métodos desta interface não declaram a cláusula <b>throws</b>, portanto não exigem tratamento de exceção (try-catch).
 *
 */
public interface SentinelaDadosInterface {
    
    /**
     * Retorna o nome de um <b>Usuário</b> através do seu ID
     * 
     * @param codigo ID do usuário
     * @return O nome do usuário ou vazio
     * @deprecated @see getUsuarioByCodigo(Long codUsuario)
     */
    @Deprecated
    public String getNomeUsuario(long codigo);
    
    /**
     * Retorna o nome de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return Nomes dos Usuários (de itens que não tem ID encontrado, será nulo)
     */
    public String[] getNomesUsuarios(long[] codigos);
    
    /**
     * Retorna o nome de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return Nomes dos Usuários (de itens que não tem ID encontrado, não estará presente)
     */
    public Map<Long, String> getNomesUsuarios(List<Long> codigos);
    
    /**
     * Retorna o e-mail de um <b>Usuário</b> através do seu ID
     * 
     * @param codigo ID do usuário
     * @return O e-mail do usuário ou vazio
     * @deprecated @see getUsuarioByCodigo(Long codUsuario)
     */
    @Deprecated
    public String getEmailUsuario(long codigo);
    
    /**
     * Retorna o e-mail de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return E-mails dos Usuários (de itens que não tem ID encontrado, será nulo)
     */
    public String[] getEmailsUsuarios(long[] codigos);
    
    /**
     * Retorna o e-mail de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return E-mails dos Usuários (de itens que não tem ID encontrado, não estará presente)
     */
    public Map<Long, String> getEmailsUsuarios(List<Long> codigos);
    
    /**
     * Retorna o telefone de um <b>Usuário</b> através do seu ID
     * 
     * @param codigo ID do usuário
     * @return O telefone do usuário ou vazio
     * @deprecated @see getUsuarioByCodigo(Long codUsuario)
     */
    @Deprecated
    public String getTelefoneUsuario(long codigo);
    
    /**
     * Retorna o telefone de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return Telefones dos Usuários (de itens que não tem ID encontrado, será nulo)
     */
    public String[] getTelefonesUsuarios(long[] codigos);
    
    /**
     * Retorna o telefone de <b>Usuários</b> através do seu ID
     * 
     * @param codigos IDs dos usuários
     * @return Telefone dos Usuários (de itens que não tem ID encontrado, não estará presente)
     */
    public Map<Long, String> getTelefonesUsuarios(List<Long> codigos);
    
    /**
     * Retorna o nome de um <b>Grupo</b> através do seu ID
     * 
     * @param codigo ID do grupo
     * @return O nome do grupo ou vazio
     */
    public String getNomeGrupo(long codigo);
    
    /**
     * Retorna o nome de <b>Grupos</b> através do seu ID
     * 
     * @param codigos IDs dos Grupos
     * @return Nome dos Grupos (de itens que não tem ID encontrado, será nulo)
     */
    public String[] getNomesGrupos(long[] codigos);
    
    /**
     * Retorna o nome de <b>Grupos</b> através do seu ID
     * 
     * @param codigos IDs dos Grupos
     * @return Nome dos Grupos (de itens que não tem ID encontrado, não estará presente)
     */
    public Map<Long, String> getNomesGrupos(List<Long> codigos);
    
    /**
     * Retorna um <b>Usuário</b> através do seu ID
     *
     * @param codUsuario ID do usuário
     * @return Usuário encontrado
     */
    public Usuario getUsuarioByCodigo(Long codUsuario);
    
    /**
     * Retorna um <b>Usuário</b> através do seu LOGIN
     *
     * @param loginUsuario - Login do usuário
     * @return Usuário (SentinelaParam) encontrado
     */
    public SentinelaParam getUsuarioByLogin(String loginUsuario);
}
