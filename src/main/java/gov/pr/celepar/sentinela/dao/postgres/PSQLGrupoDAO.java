package gov.pr.celepar.sentinela.dao.postgres;

import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;
import java.util.Collection;
import java.util.HashMap;
import gov.pr.celepar.sentinela.dao.GrupoDAO;

public class PSQLGrupoDAO implements GrupoDAO {

	public void vincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, String observacao, Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void desvincularFuncao(Long codigoSistema, Long codigoGrupo, Long codigoFuncao, Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarPaginado(Integer pagina) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void alterarFuncaoGrupoSistema(FuncaoGrupoSistema funcaoGrupoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<FuncaoGrupoSistema> listarFuncoesGrupoSistema(Long codigoGrupo, Long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> pesquisarPaginado(Integer pagina, String nome, String descricao, boolean ativo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Long contarPesquisar(String nome, String descricao, boolean ativo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> pesquisarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, String nome, String descricao, Long[] codigosGruposMatriculas, boolean ativo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Long contarPesquisarAutorizados(Long codigoUsuarioAutenticado, String nome, String descricao, Long[] codigosGruposMatriculas, boolean ativo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarAutorizadosPaginado(Long codigoUsuarioAutenticado, Integer pagina, Long[] codigosGruposMatriculas) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Long contarAutorizados(Long codigoUsuarioAutenticado, Long[] codigosGruposMatriculas) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarByUsuario(Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Long[] listarArrayCodGrupoByUsuario(Long codigoUsuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @Deprecated void copiarGrupo(Grupo grupoOrigem, Grupo grupoDestino, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void incluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void alterar(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @Deprecated Grupo consultar(Long codigoGrupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void excluir(Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @Deprecated void vincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @Deprecated void desvincularUsuarios(Long[] codigosUsuarios, Long codigoGrupo, Long codigoSistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Usuario> getUsuariosVinculados(Long codigoGrupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void desvinculaTodosUsuarios(Long codigoGrupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void alterarVinculoUsuariosGrupo(Long[] codigosUsuarios, Long codigoSistema, Long codigoGrupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarPorNome(String nome) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @Deprecated Collection<Grupo> listarTodosGruposDoUsuario(Usuario usuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void vincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void desvincular(Usuario usuario, Grupo grupo, UsuarioAutenticado usuarioAutenticado, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @SuppressWarnings("JavadocReference") @Deprecated Collection<Grupo> getHierarquiaGruposUsuario(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public @SuppressWarnings("JavadocReference") @Deprecated Collection<Grupo> getHierarquiaGruposUsuarioComPesquisa(Usuario usuario, UsuarioAutenticado usuarioAutenticado, boolean ativo, HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosPesquisa) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listar(Grupo grupo) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listar(Sistema sistema, UsuarioAutenticado usuarioAutenticado) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listar(Usuario usuario) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listar(Grupo filtroGrupo, Usuario usuarioPesquisa) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Grupo obter(Long criterio) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarMantidos(Grupo grupoFilho, Grupo grupoOrigem) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listarGruposVinculadosAoSistema(Collection<Grupo> grupos, Sistema sistema) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Grupo obterPorNomeExato(String nome) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Collection<Grupo> listar() throws Exception {
		throw new UnsupportedOperationException();
	}
	public void excluirOperacao(gov.pr.celepar.sentinela.pojo.Operacao operacao, java.sql.Connection conexao) throws Exception {
		throw new UnsupportedOperationException();
	}
}
