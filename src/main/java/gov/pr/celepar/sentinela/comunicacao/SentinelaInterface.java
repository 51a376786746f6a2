package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface Sentinela para realizar operações em <b>Sistemas Web</b>
 * <p> 
 * No âmbito geral, as operações incluem:
 * <li>Medidas de Segurança</li>
 * <li>Base da Árvore de Funções do Sistema</li>
 * <li>Medidas de integração entre Sistemas dos Usuários logados</li>
 * <li>Armazenamento de estados escolhidos pelo usuário</li>
 *
 */
public interface SentinelaInterface extends SentinelaDadosInterface {
    
    
    /**
     * Retorna os dados do <b>Usuário logado</b>
     * 
     * @return  Retorna os dados do Usuário (UsuarioAutenticado)
     */
    public UsuarioAutenticado getUser();
    
    /**
     * Retorna o ID do <b>Usuário logado</b>
     * 
     * @return  Retorna o ID do Usuário logado
     */
    public long getCodUsuario();
    
    /**
     * Retorna o nome do <b>Usuário logado</b>
     * 
     * @return Retorna o nome do Usuário logado
     */
    public String getNome();
    
    /**
     * Retorna o login do <b>Usuário logado</b>
     * 
     * @return String login
     */
    public String getLogin();
    
    /**
     * Retorna o e-mail do <b>Usuário logado</b>
     * 
     * @return String email
     */
    public String getEmail();
    
    /**
     * Retorna o CPF do <b>Usuário logado</b>
     * 
     * @return String CPF
     */
    public String getCpf();
    
    /**
     * Retorna o RG do <b>Usuário logado</b>
     * 
     * @return String RG
     */
    public String getRg();
    
    /**
     * Retorna o orgão expedidor do RG do <b>Usuário logado</b>
     * 
     * @return String orgão expedidor do RG
     */
    public String getOrgaoExpedidor();
    
    /**
     * Retorna o telefone do <b>Usuário logado</b>
     * 
     * @return String telefone
     */
    public String getTelefone();
    
    /**
     * Retorna a data do último acesso do <b>Usuário logado</b>
     * 
     * @return Date ultimoAcesso
     */
    public Date getUltimoAcesso();
    
    
    /**
     * Informa se o <b>Usuário logado</b> possui o grupo de administração do sistema 
     * @return TRUE - tem acesso || FALSE - Não tem acesso
     */
    public boolean isRoot();
    
    /**
     * Retorna a árvore de <b>Funções</b> do <>SISTEMA</> para a tag de menu.
     * <p>
     * Esse método irá montar um vetor de SentinelaParam que serve como entrada para a tag <sen:menu/>
     * os objetos SentinelaParam tem os atributos:
     * <li>codigo -> codigo da função
     * <li>nome -> nome da função
     * <li>paramAux[0] -> codigo do hospedeiro, para que o Sentinela possa redirecionar corretamente
     * 
     * @return Retorna a árvore de funções(SentinelaParam[])
     */
    public SentinelaParam[] getMenu();

    /**
     * Retorna a árvore de <b>Funções</b> do <>SISTEMA</> para a tag de menu.
     * <p>
     * Esse método irá montar um vetor de SentinelaParam que serve como entrada para a tag <sen:menu/>
     * os objetos SentinelaParam tem os atributos:
     * <li>codigo -> codigo da função
     * <li>nome -> nome da função
     * <li>paramAux[0] -> codigo do hospedeiro, para que o Sentinela possa redirecionar corretamente
     * 
     * @return Retorna a árvore de funções(SentinelaParam[])
     */
    public SentinelaParam[] getMenuPublico();
    
    /**
     * Retorna a árvore de <b>Funções</b> do <>SISTEMA</> para a tag de menu.
     * <p>
     * 
     * @return Retorna a árvore de funções com ícone(SentinelaParam[])
     */
    public SentinelaParam[] getIconesFuncoes();
    
    /**
     * Retorna os <b>Usuários</b> de um <b>Grupo</b> em um <b>Sistema</b>.
     * 
     * @param codGrupo Código do grupo
     * @return Lista dos usuários pertencentes ao grupo
     */
    public SentinelaParam[] getUsuariosGrupoUsuario(long codGrupo);
    
    /**
     * Retorna os <b>Usuários</b> de um <b>Grupo</b> em um <b>Sistema</b>.
     * 
     * @param codGrupo Código do grupo
     * @return Lista dos usuários pertencentes ao grupo
     */
    public SentinelaParam[] getUsuariosGrupoSistema(long codGrupo);
    
    /**
     * Retorna os <b>Usuários</b> relacionados a um <b>Sistema</b>
     * 
     * @return Lista os usuários pertencentes ao Sistema
     */
    public SentinelaParam[] getUsuariosSistema();
    
    /**
     * Retorna os <b>Usuários</b> Ativos relacionados a um <b>Sistema</b>
     * 
     * @param nome Nome parcial a ser procurado nos usuários
     * @return Lista os usuários pertencentes ao Sistema que o nome contém o parâmetro
     */
    public SentinelaParam[] getUsuariosSistemaByNome(String nome);
    
    /**
     * Retorna os <b>Usuários</b> Ativos/Inativos relacionados a um <b>Sistema</b>
     * 
     * @param nome Nome parcial a ser procurado nos usuários
     * @param ativo Ativos/Inativos
     * @return Lista os usuários pertencentes ao Sistema que o nome contém o parâmetro e com o status informado
     */
    public SentinelaParam[] getUsuariosSistemaByNome(String nome, Boolean ativo);
    
    
    
    /**
     * Retorna um vetor de usuários que estão no Sentinela, e na aplicação sendo usada
     * 
     * @param codigos Vetor de códigos dos usuários que estão no Sentinela
     * @return Retorna os usuários correspondentes aos códigos dentro do vetor
     */
    public SentinelaParam[] getUsuariosSistemaByCodigo(long[] codigos);
    
    /**
     * Obtem o código da função atual, isto é, da última autorizacao realizada.
     * 
     * @return SentinelaParam - código da função, path da função (pode ser inválido se o parâmetro for SEN_NOMECAMPO ), SEN_NOMECAMPO se a operação deu a permissão por nomes de campos
     */
    public SentinelaParam getFuncaoAtual();
    
    
    /**
     * Retorna o identificadores do Grupo que está ativo no Sentinela
     * 
     * @return Array de identificadores de grupos (Long[])
     */
    public Long[] getIdGrupos();
    
    /**
     * Retorna o grupo que está ativo no Sentinela
     * 
     * @return Array de grupos (SentinelaParam[])
     */
    public SentinelaParam[] getGrupos();
    
    /**
     * Retorna todos os grupos de um dado usuário
     * 
     * @param codUsuario Código do usuário
     * @return Array de grupos (SentinelaParam[])
     */
    public SentinelaParam[] getGruposByUsuario(long codUsuario);
    
    /**
     * Retorna todos os usuários do sistema
     * 
     * @return Array de usuários (SentinelaParam[])
     */
    public SentinelaParam[] getGeralUsuarios();
    
    /**
     * Retorna todos os grupos do sistema
     * 
     * @return Array de grupos (SentinelaParam[])
     */
    public SentinelaParam[] getGeralGrupos();
    
    /**
     * Retorna todas as possíveis funções do sistema que serão armazenadas no Sentinela
     * 
     * @return Array de funções (SentinelaParam[])
     */
    public SentinelaParam[] getFuncoesGenericas();
    
    /**
     * Retorna todas as possíveis funções do sistema Web Ativas, que serão armazenadas no Sentinela
     * 
     * @return Array de funções (SentinelaParam[])
     */
    public SentinelaParam[] getGeralFuncoes();
    
    /**
     * Retorna todas as possíveis operações das funções do sistema que serão armazenadas no Sentinela
     * 
     * @return Array de operações (SentinelaParam[])
     */
    public SentinelaParam[] getGeralOperacoes();

    
    /**
     * Verifica se o Usuário logado tem permissão para executar determinada operação sobre determinada função
     *
     * @param requestOriginal Utilizado apenas para redirect, redirecionando o usuário para a página de SEM PERMISSÃO
     * @param responseOriginal Utilizado apenas para redirect, redirecionando o usuário para a página de SEM PERMISSÃO
     * @param operacao Operação realizada (P=Pesquisar, A=Alterar ...) através de constantes da classe Constants
     * @exception SentinelaException Este método gera uma exceção, que deve ser tratada.
     */
    public void autorizaOperacao(char operacao, HttpServletRequest requestOriginal, HttpServletResponse responseOriginal) throws SentinelaException;

    /**
     * Finaliza o CA, removendo-o do repositório.
     *
     * <p>
     * O CA tem validade durante todo o processo. Para sistemas onde existem um ponto de login e um ponto de logoff, é possível
     * após o logoff remover o CA do repositório. O CA não pode mais ser utilizado para realizar qualquer operação em nome do
     * usuário.
     */
    public void desconectar();
    
    /**
     * Operações permitidas na função atual para o usuário atual
     *
     * <p>
     * Procura na lista de permissões, obtida no login, do usuário atual quais permissões de operações ele tem sobre a função ativa.
     *
     * @return String com o conjunto das permissões resumidas em letras ('N' - nenhum; 'A' - alteração; 'I' - inclusão; 'P' - pesquisa; 'E' - exclusão; 'F' - finalizar;
     *    'S' - estado fluxo; 'C' - impressão; 'D' - desfazer; 'T' - interromper; 'R' -repetir, 'X' - exportar)
     */

    public String getOperacoes();
    
    /**
     * Retorna em qual Sistema o usuário está.
     * 
     * @return Sistema atual
     */
    
    public Sistema getSistema();

    /**
     * Retorna um <b> Usuário </b> baseado em um ID, se existente. O Usuário precisa estar ativo no sistema ou retorna vazio
     * 
     * @param codigo Código do usuário
     * @return Retorna o usuário correspondentes ao código
     */
    public SentinelaParam getUsuarioById(long codigo);
    
    /**
     * Retorna um <b> Usuário </b> baseado em um CPF, se existente. O Usuário precisa estar ativo no sistema ou retorna vazio
     * 
     * @param cpf CPF do usuário
     * @return Retorna o usuário correspondentes ao CPF
     */
    public SentinelaParam getUsuarioByCPF(String cpf);
    
    /**
     * Retorna o nome e o código dos sistemas no Sentinela
     * 
     * @return Array de sistemas (SentinelaParam[])
     */
    public SentinelaParam[] getSistemas();
    
    /**
     * Retorna o nome do sistema, e uma lista de caminhos para acesso com sessão autenticada
     * 
     * paramAux[0] nome do sistema __ paramAux[1] Código de função do sistema __ paramAux[2]+ caminhos para autenticação
     * 
     * 
     * @return Array de hospedeiros (SentinelaParam[]) Nome do sistema hospedeiro, Código de função do sistema hospedeiro, caminhos para autenticação do sistema hospedeiro
     */
    public SentinelaParam[] getHospedeirosTimoneiro();

    /**
     * Retorna o nome com path da função atual
     * 
     * @return Path da função padrão acessado para dado usuário
     */
    public String getPathFuncaoAtual();
    
    /**
     * @return Coleção com mensagens do sistema atual. Caso haja alguma, será mostrada no LOGON
     */
    public Collection getMensagensSistema();
    
    /**
     * @return Coleção com mensagens do sistema atual para alguns grupos. Caso haja alguma, será mostrada no LOGON
     */
    public Collection getMensagensGrupos();
    
    /**
     * @return Coleção com mensagens do sistema atual (no caso de timoneiro, traz as dos sistemas hospedados). Caso haja alguma, será mostrada no LOGON
     */
    public Collection getMensagens();

    /**
     * Retorna nome da Função 
     * 
     * @param codigo Código da função
     * @return Nome da função
     */
    public String getNomeFuncao(long codigo);
    
    /**
     * Retorna grupos que são mantidos pelo Usuário. Isso vale apenas para o SEN_GRUPOSMANTIDOS = 1
     * 
     * @param codUsuario ID do usuário
     * @return Array dos grupos do usuário cujo sistema está ativo
     */
    public SentinelaParam[] getGruposMantidos(long codUsuario);
    
    /**
     * Retorna uma lista de Usuários, baseado em uma lista de CPFs
     * 
     * @param cpf Lista de CPFs do usuário
     * @return Retorna os usuários correspondentes ao CPF
     */
    public Collection<Usuario> getUsuariosByCpf(Collection<String> cpf);
    
    /**
     * Retorna uma lista com as funções liberadas ao <b> Usuário </b> autenticado
     * 
     */
    public SentinelaParam[] listarFuncoesUsuarioAutenticado() throws SentinelaException;

}
