package gov.pr.celepar.sentinela.dao.postgres;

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
import gov.pr.celepar.sentinela.dao.SegurancaDAO;

public class PSQLSegurancaDAO implements SegurancaDAO {

	public boolean vincularUsuario(Usuario usuario, String ip, long codigoSistemaOrigem, long codigoGrupoOrigem) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, Collection<OperacoesFuncao>> getFuncoesOperacoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List<Long> getIdFuncoesAutorizadasByGrupo(long codigoSistema, long[] codigosGrupos, String ambiente) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, Funcao> getFuncoesGenericas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Funcao getFuncaoByCodigo(long codigoSistema, long codigoFuncao) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Funcao getFuncaoGenericaByURL(long codigoSistema, String url) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Sistema getSistema(String nome_sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Sistema getSistema(long id_sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Set<String> getExcecoes(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, Collection<Funcao>> getFuncoesPublicas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map<String, Collection<Funcao>> getFuncoesAuxiliares(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Long> getCodFuncoesWithParametros(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Funcao> getFuncoesParametrosByURL(String url, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Deprecated public Collection<Grupo> getGruposUsuario(long codigoUsuario, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Funcao> getArvoreClient(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Funcao getFuncaoByGrupos(long codigoSistema, String url, long[] codigosGrupos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateUltimoAcesso(long codigoUsuario, long codigoSistema, String ip, long codigoSistemaOrigem) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Date getUltimoAcessoSistema(long codigoUsuario, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Date getUltimoAcessoSentinela(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Usuario getUsuarioById(long codigo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Usuario getUsuarioByLogin(String login) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void loadDefinicoesUsuarioSistema(UsuarioAutenticado usuarioautenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getTodosUsuarios(Boolean ativos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> getTodosGrupos(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> getTodosGruposInstanciadosSomenteComCodigo(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Funcao> getTodosFuncao(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Operacao> getTodosOperacao(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void bloquearUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosByGrupo(long codigo, Boolean ativos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuarios(String nome, String login, String CPF, String email) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosBySistema(long codigoSistema, Boolean ativos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Sistema> getSistemasByUsuario(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosBySistemaByNome(long codSistema, String login, Boolean ativos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosBySistemaByCodigo(long codSistema, long[] codigosUsuarios, Boolean ativos) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<RestricaoHorarioSistema> getRestricoesHorarioSistemaAtivas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<RestricaoHorarioFuncao> getRestricoesHorarioFuncaoAtivas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<RestricaoHorarioGrupo> getRestricoesHorarioGrupoAtivas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<RestricaoIPSistema> getRestricoesIPSistemaAtivas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<RestricaoIPGrupoSistema> getRestricoesIPGrupoAtivas(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean isAuditoriaAtivada(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addLogLogin(long id_usuario, long id_sistema, boolean bool) {
		throw new UnsupportedOperationException();
	}

	public void addLogAuditoria(long id_usuario, long codigoSistema, boolean bool, String class_method_url) {
		throw new UnsupportedOperationException();
	}

	public Collection<IconeFuncao> getBarraIcones(long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getNomeUsuarioByCodigo(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getEmailUsuarioByCodigo(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getTelefoneUsuarioByCodigo(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getNomeGrupoByCodigo(long codigoGrupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getNomeFuncaoByCodigo(long codigoSistema, long codigoFuncao) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> getGruposUsuarioByCodigo(Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Usuario getUsuarioByCPF(String cpf) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosByCpf(Collection<String> cpfs) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long getUltimaAtualizacaoSessao(long codigoSessao) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long getUltimaAtualizacaoContexto(long codigoContexto) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long getUltimaAtualizacaoSessaoContexto(long codigoSessao, long codigoContexto) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Usuario consultarUsuarioLog(Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean isBloqueadoSistema(long codigoUsuario, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean podeAcessarSistema(long codigoUsuario, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> getGruposMantidos(long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean existeGrupoSistema(long codigo, long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}
}
