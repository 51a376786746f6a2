/*
 * Declares the operations that security checks run against the store of systems, users, groups,
 * functions, operations, and their time and IP restrictions. Lookups are keyed by a numeric system
 * code and, for authorization, by an array of group codes. Several queries come in pairs, where
 * the second form adds a String ambiente argument. Every data method declares a checked Exception,
 * except the two logging methods, so callers must catch or propagate it. The nine numbered String
 * constants sit on the interface, so any implementing or importing class can use them directly.
 */
package gov.pr.celepar.sentinela.dao;

import gov.pr.celepar.sentinela.client.dto.OperacoesFuncao;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioFuncao;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioGrupo;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHorarioSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPGrupoSistema;
import gov.pr.celepar.sentinela.client.pojo.RestricaoIPSistema;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SegurancaDAO {
	/**
	 * Interface fields are implicitly public static final. These String values are compile-time
	 * constants copied into the classes that read them, so changing one means recompiling every
	 * class that uses it.
	 */
	public final static String SENTINELA_PARAM_TELEFONE_CENTRAL = "1";
	public final static String SENTINELA_PARAM_TEMPO_INATIVIDADE_CHAVE = "2";
	public final static String SENTINELA_PARAM_TENTATIVAS_INVALIDAS = "3";
	public final static String SENTINELA_PARAM_ID_SISTEMA_SENTINELA = "4";
	public final static String SENTINELA_PARAM_AMBIENTE = "5";
	public final static String SENTINELA_PARAM_SENHA_PADRAO = "6";
	public final static String SENTINELA_PARAM_TEMPO_EXPIRACAO_SENHA = "7";
	public final static String SENTINELA_PARAM_URL_SELO = "8";
	public final static String SENTINELA_PARAM_MENSAGEM_SELO = "9";
	
	public boolean vincularUsuario(Usuario usuario, String ip, long codigoSistemaOrigem, long codigoGrupoOrigem) throws Exception;
	/**
	 * The result map is keyed by String, with a collection of OperacoesFuncao per key. Group codes
	 * arrive as a primitive array, so an empty array is a legal argument, and how it is handled is
	 * left to the implementation.
	 */
	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception;
	/**
	 * This is the same query with an extra ambiente String. Every implementation must supply both
	 * overloads, and nothing in the interface ties one to the other.
	 */
	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception;
	/**
	 * Returns boxed Long identifiers in a List rather than whole Funcao objects. It follows the
	 * same two-form pattern as the map-returning query above.
	 */
	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception;
	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception;
	public Map<String, Funcao> getFuncoesGenericas(long codigoSistema) throws Exception;
	public Funcao getFuncaoByCodigo(long codigoSistema, long codigoFuncao) throws Exception;
	public Funcao getFuncaoGenericaByURL(long codigoSistema, String url) throws Exception;
	/**
	 * getSistema is overloaded by argument type: a String selects this form and a long selects the
	 * next. A boxed Long argument unboxes and resolves to the long version.
	 */
	public Sistema getSistema(String nome_sistema) throws Exception;
	public Sistema getSistema(long id_sistema) throws Exception;
	public Set<String> getExcecoes(long codigoSistema) throws Exception;
	public Map<String, Collection<Funcao>> getFuncoesPublicas(long codigoSistema) throws Exception;
	public Map<String, Collection<Funcao>> getFuncoesAuxiliares(long codigoSistema) throws Exception;
	public Collection<Long> getCodFuncoesWithParametros(long codigoSistema) throws Exception;
	public Collection<Funcao> getFuncoesParametrosByURL(String url, long codigoSistema) throws Exception;
	@Deprecated
	public Collection<Grupo> getGruposUsuario(long codigoUsuario, long codigoSistema) throws Exception;
	public Collection<Funcao> getArvoreClient(long codigoSistema) throws Exception;
	public Funcao getFuncaoByGrupos(long codigoSistema, String url,
			long[] codigosGrupos) throws Exception;
	
	/**
	 * Besides the user and system codes, this write takes the caller's IP and an origin system
	 * code. The paired read methods return a Date for a single system and for the user alone.
	 */
	public void updateUltimoAcesso(long codigoUsuario, long codigoSistema, String ip, long codigoSistemaOrigem) throws Exception;
	public Date getUltimoAcessoSistema(long codigoUsuario, long codigoSistema) throws Exception;
	public Date getUltimoAcessoSentinela(long codigoUsuario) throws Exception;
	
	public Usuario getUsuarioById(long codigo) throws Exception;
	public Usuario getUsuarioByLogin(String login) throws Exception;
	/**
	 * Returns void, so anything it loads can only reach the caller through the UsuarioAutenticado
	 * or Sistema instances passed in. Callers must keep using those same objects afterwards.
	 */
	public void loadDefinicoesUsuarioSistema(UsuarioAutenticado usuarioautenticado, Sistema sistema)
			throws Exception;
	/**
	 * The Boolean wrapper lets callers pass null as well as true or false. What each of the three
	 * values selects is decided by the implementation.
	 */
	public Collection<Usuario> getTodosUsuarios(Boolean ativos) throws Exception;
	public Collection<Grupo> getTodosGrupos(long codigoSistema) throws Exception;
	public Collection<Grupo> getTodosGruposInstanciadosSomenteComCodigo(long codigoSistema) throws Exception;
	public Collection<Funcao> getTodosFuncao(long codigoSistema) throws Exception;
	public Collection<Operacao> getTodosOperacao(long codigoSistema) throws Exception;
	public void bloquearUsuario(Usuario  usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception;
	public Collection<Usuario> getUsuariosByGrupo(long codigo, Boolean ativos) throws Exception;
	public Collection<Usuario> getUsuarios(String nome, String login, String CPF, String email) throws Exception;
	public Collection<Usuario> getUsuariosBySistema(long codigoSistema, Boolean ativos) throws Exception;
	public Collection<Sistema> getSistemasByUsuario(long codigoUsuario) throws Exception;
	public Collection<Usuario> getUsuariosBySistemaByNome(long codSistema,
			String login, Boolean ativos) throws Exception;
	public Collection<Usuario> getUsuariosBySistemaByCodigo(long codSistema,
			long[] codigosUsuarios, Boolean ativos) throws Exception;
	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistemaAtivas(long codigoSistema) throws Exception;
	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncaoAtivas(long codigoSistema) throws Exception;
	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupoAtivas(long codigoSistema) throws Exception;
	public Collection<RestricaoIPSistema> getRestricoesIPSistemaAtivas(long codigoSistema) throws Exception;
	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupoAtivas(long codigoSistema) throws Exception;
	public boolean isAuditoriaAtivada(long codigoSistema) throws Exception;
	/**
	 * Unlike every other method here, these two declare no checked exception. Implementations
	 * therefore cannot throw one, and callers need no try block; any failure must be handled
	 * inside or surface as an unchecked exception.
	 */
	public void addLogLogin(long id_usuario, long id_sistema, boolean bool);
	public void addLogAuditoria(long id_usuario, long codigoSistema, boolean bool, String class_method_url);
	public Collection<IconeFuncao> getBarraIcones(long codigoSistema) throws Exception ;
	public String getNomeUsuarioByCodigo(long codigoUsuario) throws Exception;
	public String getEmailUsuarioByCodigo(long codigoUsuario) throws Exception;
	public String getTelefoneUsuarioByCodigo(long codigoUsuario) throws Exception;
	public String getNomeGrupoByCodigo(long codigoGrupo) throws Exception;
	public String getNomeFuncaoByCodigo(long codigoSistema, long codigoFuncao) throws Exception;
	/**
	 * Takes a boxed Long, unlike most lookups here, so a null argument compiles and reaches the
	 * implementation.
	 */
	public Collection<Grupo> getGruposUsuarioByCodigo(Long codigoUsuario) throws Exception;
	public Usuario getUsuarioByCPF(String cpf) throws Exception;
	public Collection<Usuario> getUsuariosByCpf(Collection<String> cpfs) throws Exception;
	/**
	 * These three return primitive long, so there is no null for an absent record. An
	 * implementation must either choose a value or throw.
	 */
	public long getUltimaAtualizacaoSessao(long codigoSessao) throws Exception;;
	public long getUltimaAtualizacaoContexto(long codigoContexto) throws Exception;;
	public long getUltimaAtualizacaoSessaoContexto(long codigoSessao, long codigoContexto) throws Exception;
	public Usuario consultarUsuarioLog(Long codigoUsuario) throws Exception;
	public boolean isBloqueadoSistema(long codigoUsuario, long codigoSistema) throws Exception;
	public boolean podeAcessarSistema(long codigoUsuario, long codigoSistema) throws Exception;
	public Collection<Grupo> getGruposMantidos(long codigoUsuario) throws Exception;
	public boolean existeGrupoSistema(long codigo, long codigoSistema) throws Exception;
}
