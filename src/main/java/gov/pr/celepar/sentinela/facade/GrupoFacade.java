package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.GrupoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoManutencaoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoModeloSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoSemCodigoSentinelaException;
import gov.pr.celepar.sentinela.excecao.LimiteDeUsuariosDoGrupoExcedidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaSemCodigoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioBloqueadoParaSistemaException;
import gov.pr.celepar.sentinela.excecao.UsuarioJaVinculadoAGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoVinculadoAGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoAoGrupoException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemCodigoSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Dominios;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static facade over GrupoDAO. Permission checks work by listing the groups the author maintains
 * and testing whether the target group is in that list.
 */
public class GrupoFacade
{
	private static final Log logger = LogFactory.getLog(GrupoFacade.class);

	/**
	 * Método que busca um Grupo pelo seu código.
	 * 
	 * @param codigo do grupo procurado.
	 * @return retorna um Grupo.
	 * @throws Exception
	 */
	public static Grupo obter(Long codigo) throws Exception
	{
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		// Callers in this class treat a null result as "group not found".
		return grupoDao.obter(codigo);
	}

	/**
	 * Método que inclui um grupo.
	 * 
	 * @param grupo a ser incluído.
	 * @param autor usuário autenticado que está a incluir.
	 * @param sistema sistema por onde autenticou.
	 * @throws Exception
	 * @throws GrupoExistenteSentinelaException já existe um grupo com este nome
	 * @throws UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException usuário não tem acesso de administração ao grupo de manutenção
	 * @throws GrupoManutencaoNuloSentinelaException o grupo de manutenção do grupo não existe.
	 */
	public static void incluir(Grupo grupo, UsuarioAutenticado autor, Sistema sistema) throws Exception
	{
		//Validando dados para inclusão
		validarParaInclusao(grupo);
		
		//Setando o grupo de manutenção
		grupo.setGrupoManutencao(obter(grupo.getGrupoManutencao().getCodigo()));
		
		//Verificando se o usuário tem acesso de administração ao grupo escolhido para será o seu mantenedor
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo.getGrupoManutencao(), autor, sistema))
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		//recuperando a instância do DAO.
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		//chamando o método incluir passando como parâmetro grupo, usuário autenticado e o sistema autenticado.
		grupoDao.incluir(grupo, autor, sistema);
	}
	
	/**
	 * Método que altera um grupo.
	 * 
	 * @param grupo a ser alterado.
	 * @param autor usuário autenticado que está a alterar.
	 * @param sistema sistema por onde autenticou.
	 * @throws Exception
	 * @throws GrupoExistenteSentinelaException já existe outro grupo com este nome
	 * @throws UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException usuário não tem acesso de administração ao grupo
	 * @throws GrupoManutencaoNuloSentinelaException o grupo de manutenção do grupo não existe.
	 */
	public static void alterar(Grupo grupo, UsuarioAutenticado autor, Sistema sistema) throws Exception
	{
		//Validando dados para alteração.
		validarParaAlteracao(grupo);
		
		//Preenchendo grupo de manutenção
		grupo.setGrupoManutencao(obter(grupo.getGrupoManutencao().getCodigo()));

		//TODO e se o grupo de manutenção que recebemos for nulo? VALIDAR
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo, autor, sistema))	
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		//Verificando o acesso de administração ao novo grupo de manutenção, quando alterado
		Grupo grupoGravado = obter(grupo.getCodigo());
		if(grupoGravado.getGrupoManutencao() == null || !grupo.getGrupoManutencao().getCodigo().equals(grupoGravado.getGrupoManutencao().getCodigo()))
		{
			if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo.getGrupoManutencao(), autor, sistema))
				throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		}
		
		//Alterando
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		grupoDao.alterar(grupo, autor, sistema);
	}
	
	/**
	 * Valida para inclusão.
	 * 
	 * @param grupo
	 * @throws GrupoExistenteSentinelaException
	 * @throws GrupoManutencaoNuloSentinelaException 
	 */
	public static void validarParaInclusao(Grupo grupo) throws Exception
	{
		
		grupo.validate();
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Collection<Grupo> gruposSemelhantes = grupoDao.listarPorNome(grupo.getNome());
		for(Grupo grupoSemelhante : gruposSemelhantes)
		{
			//Todo VALIDAR: É para validar o nome exato de grupo (validar equalsIgnoreCase)?
			if(grupo.getNome().equals(grupoSemelhante.getNome())) //se forem iguais, ja existe
			{
				throw new GrupoExistenteSentinelaException();
			}
		}
		
		//Verificando se grupo de manutencao existe
		Grupo grupoManutencao = grupoDao.obter(grupo.getGrupoManutencao().getCodigo());
		if(grupoManutencao == null)
			throw new GrupoManutencaoNuloSentinelaException();
		
		// Replaces the caller's maintenance group with the loaded one. validarParaAlteracao does
		// not do this, so alterar reloads it itself.
		grupo.setGrupoManutencao(grupoManutencao);
	}
	
	/**
	 * Valida para alteração.
	 * 
	 * @param newGrupo
	 * @throws GrupoExistenteSentinelaException
	 * @throws GrupoManutencaoNuloSentinelaException
	 */
	public static void validarParaAlteracao(Grupo newGrupo) throws Exception
	{
		newGrupo.validate();
		//Verificando se já existe outro grupo (de código diferente) com o mesmo nome.
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Grupo grupoConsulta = new Grupo();
		grupoConsulta.setNome(newGrupo.getNome());
		
		Collection<Grupo> gruposSemelhantes = grupoDao.listar(grupoConsulta);
		
		for(Grupo grupoSemelhante : gruposSemelhantes)
		{
			// listar by example may return near matches, so only an exact, case-sensitive name
			// counts.
			if(newGrupo.getNome().equals(grupoSemelhante.getNome()))
			{
				// A group may keep its own name; only a different code with the exact same name is
				// a conflict. newGrupo must have a code if any same-named group exists.
				if(newGrupo.getCodigo().compareTo(grupoSemelhante.getCodigo()) == 0)
					continue;
				else
					throw new GrupoExistenteSentinelaException();
			}
		}
		
		//Verificando se grupo de manutencao existe
		Grupo grupoManutencao = grupoDao.obter(newGrupo.getGrupoManutencao().getCodigo());
		if(grupoManutencao == null)
			throw new GrupoManutencaoNuloSentinelaException();
		
	}
	
	/**
	 * Método que exclui um grupo.
	 * 
	 * @param grupo a ser excluído.
	 * @param autor usuário autenticado que está a excluir.
	 * @param sistema sistema por onde autenticou.
	 * @throws Exception
	 * @throws UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException O usuário não tem acesso de administração ao grupo especificado
	 * @throws GrupoNaoExistenteSentinelaException Este grupo não existe
	 */
	public static void excluir(Grupo grupo, UsuarioAutenticado autor, Sistema sistema) throws Exception
	{
		//Validando para saber se existe o grupo
		validarParaExclusao(grupo);
		
		//Recuperando o grupo no banco para continuarmos.
		grupo = obter(grupo.getCodigo());
		
		//Preenchendo objeto grupo de manutenção
		grupo.setGrupoManutencao(obter(grupo.getGrupoManutencao().getCodigo()));
		
		//Validando o acesso de administração.
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo, autor, sistema))
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		//chamando o método excluir passando como parâmetros o grupo, o usuário autenticado e o sistema autenticado.
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		// Loads the group again right before deletion, so the DAO receives the stored state.
		grupo = grupoDao.obter(grupo.getCodigo());
		grupoDao.excluir(grupo, autor, sistema);
	}
	
	/**
	 * Valida para exclusão.
	 * 
	 * @param grupo
	 * @throws GrupoNaoExistenteSentinelaException
	 */
	public static void validarParaExclusao(Grupo grupo) throws Exception
	{
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		Grupo semelhante = grupoDao.obter(grupo.getCodigo());
		if(semelhante == null)
			throw new GrupoNaoExistenteSentinelaException();
	}
	
	
	/**
	 * Valida para vinculação.
	 * 
	 * @param grupo
	 * @throws GrupoNuloSentinelaException
	 * @throws GrupoSemCodigoSentinelaException
	 * @throws GrupoNaoExistenteSentinelaException
	 */
	public static void validarParaVinculacao(Grupo grupo) throws Exception
	{
		if(grupo == null)
			throw new GrupoNuloSentinelaException();
		if(grupo.getCodigo() == null)
			throw new GrupoSemCodigoSentinelaException();
		validarParaExclusao(grupo);
	}
	
	/**
	 * Verifica existência do grupo de acordo com o código.
	 * 
	 * @param codigo
	 * @return true se o grupo existe.
	 * 		   false caso contrário.
	 * @throws Exception
	 */
	public static Boolean existe(Long codigo) throws Exception
	{
		// Only existence is checked; no permission applies.
		return (DAOFactory.getDAOFactory().getGrupoDAO().obter(codigo) != null);
	}
	

	/**
	 * Verifica existência do grupo de acordo com o nome exato.
	 * 
	 * @param nome
	 * @return true se o nome do grupo existe.
	 * 		   false caso contrário.
	 * @throws Exception 
	 */
	public static Boolean existe(String nome) throws Exception
	{
		GrupoDAO dao = DAOFactory.getDAOFactory().getGrupoDAO();
		// Matches only the exact name, unlike the name search used when including a group.
		return (dao.obterPorNomeExato(nome) != null);
	}
	
	/**
	 * Prepara parâmetros para pesquisas de grupo dentro do banco de dados.
	 * Os termos entre aspas ficam em NOME_ENTRE_ASPAS e os demais em NOME;
	 * termos com menos de 2 caracteres são ignorados.
	 * 
	 * @param search
	 * @return mapa de parâmetros da consulta, ou null se a pesquisa estiver em branco.
	 */
	public static HashMap<Dominios.ParamConsultaEnum, Collection<String>> prepararParametros(String search) throws Exception {
		if (StringUtils.isBlank(search)) {
			// Callers must handle two empty results: null for blank input, and an empty map when
			// every term is shorter than 2 characters.
			return null;
		}
		String literal = search; //palavras pesquisadas
		HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosConsulta = new HashMap<Dominios.ParamConsultaEnum, Collection<String>>();
		Pattern p = null;
		Matcher m = null;
		
		//PESQUISA DE NOMES ENTRE ASPAS
		p = Pattern.compile("( ?\")([^\"]+|[^ ])(\" ?)", Pattern.CASE_INSENSITIVE);
		m = p.matcher(literal);
		Collection<String> paramEntreAspas = new ArrayList<String>();
		while (m.find()) {
			String nome = m.group();
			nome = nome.replaceAll("\"", "");
			nome = nome.replaceAll("%", " ").trim();
			 
			logger.info("===================="+nome+"==================");
			
			// The length is tested after trimming, so a quoted single letter such as "a" is
			// dropped.
			if (!StringUtils.isBlank(nome.trim()) && nome.length() >= 2) { 
				// Doubles each backslash and each single quote, the escaping used inside a quoted
				// SQL string literal. Upper-casing happens first, so the escaped text is already
				// in upper case.
				paramEntreAspas.add(nome.toUpperCase()
					.replaceAll("\\\\", "\\\\\\\\").
					replaceAll("'", "''"));
			}
			// The matcher keeps scanning the original search text, because strings are immutable;
			// only the copy in literal loses the quoted part. String.replace removes every
			// occurrence of the matched text, so a quoted term that appears twice is dropped from
			// the unquoted terms both times.
			literal = literal.replace(m.group(), " ");
		}
		if (!paramEntreAspas.isEmpty()) {
			parametrosConsulta.put(Dominios.ParamConsultaEnum.NOME_ENTRE_ASPAS,paramEntreAspas);
		}
		
		//PESQUISA NOME
		String[] nomes = literal.split(" ");
		Collection<String> paramNome = new ArrayList<String>();
		for (String nome : nomes ) {
			nome = nome.replaceAll("%", " ");
			if (!StringUtils.isBlank(nome.trim()) && nome.length() >= 2) {
				paramNome.add(nome.toUpperCase()
						.replaceAll("\\\\", "\\\\\\\\").
						replaceAll("'", "''"));
			}
		}
		if (!paramNome.isEmpty()) {
			parametrosConsulta.put(Dominios.ParamConsultaEnum.NOME, paramNome);
		}
		
		return parametrosConsulta;
	}
	
	
	/**
	 * Verifica se o usuário tem permissão de manutenção ao grupo.
	 * 
	 * @param grupo
	 * @param usuario
	 * @return
	 * @throws Exception
	 */
	public static boolean usuarioTemPermissaoDeManutencaoAoGrupo(Grupo grupo, Usuario usuario) throws Exception
	{
		return usuarioTemPermissaoDeManutencaoAoGrupo(grupo, usuario, null);
	}
	
	/**
	 *  Verifica se o usuário tem permissão de manutenção ao grupo.
	 * 
	 * @see #usuarioTemPermissaoDeManutencaoAoGrupo(Grupo, Usuario)
	 * 
	 * @param grupo
	 * @param usuario
	 * @param sistema
	 * @return
	 * @throws Exception
	 */
	public static boolean usuarioTemPermissaoDeManutencaoAoGrupo(Grupo grupo, Usuario usuario, Sistema sistema) throws Exception
	{
		// Reloads the group by code, so the membership test below uses the stored row and not the
		// caller's fields; contains relies on Grupo.equals. usuario must really be a
		// UsuarioAutenticado, or the cast below fails.
		grupo = obter(grupo.getCodigo());
		
		// The privileged-information and administrator filters are set to null here, unlike the
		// true values used in listar(Usuario, UsuarioAutenticado).
		Grupo grupoAux = new Grupo();
		grupoAux.setInformacoesPrivilegiadas(null);
		grupoAux.setAdministrador(null);
		
		Collection<Grupo> mantidos = listar(grupoAux, (UsuarioAutenticado) usuario, sistema);
		return mantidos.contains(grupo);
	}
	
	/**
	 * Copia um grupo e seus vinculos com sistemas e funções.
	 * 
	 * @param grupoOrigem
	 * @param grupoDestino
	 * @param autor
	 * @param sistemaAutor
	 * @throws UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException 
	 * @throws GrupoNaoExistenteSentinelaException 
	 * @throws Exception
	 */
	public static void copiar(Grupo grupoOrigem, Grupo grupoDestino, UsuarioAutenticado autor, Sistema sistemaAutor) throws Exception {
		
		if(grupoOrigem == null || grupoDestino == null)
			throw new GrupoNaoExistenteSentinelaException();
		
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupoOrigem, autor, sistemaAutor))
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		// The destination group is included first, which runs the name and maintenance-group
		// checks. Systems are linked only after that succeeds.
		incluir(grupoDestino, autor, sistemaAutor);
		Collection<Sistema> sistemasOrigem = SistemaFacade.listar(grupoOrigem, autor);
		for (Sistema sistema : sistemasOrigem) {
			// Source systems the author cannot maintain are skipped silently instead of failing
			// the copy.
			if(SistemaFacade.usuarioTemPermissaoDeManutencaoAoSistema(sistema, autor)) {
				SistemaFacade.vincular(grupoDestino, sistema, autor, sistemaAutor);	
				Collection<Funcao> funcoesOrigem = FuncoesFacade.listarFuncoesVinculadas(grupoOrigem, autor);
				for (Funcao funcao: funcoesOrigem) {
					vincular(funcao, grupoDestino, autor, sistemaAutor);
				}
			}
		}
	}
	
	public static void vincular(Funcao funcao, Grupo grupo, UsuarioAutenticado autor, Sistema sistemaAutor){
		
	}
	
	/**
	 * Vincula um usuário ao grupo.
	 * 
	 * @param usuario
	 * @param grupo
	 * @throws Exception 
	 */
	public static void vincular(Usuario usuario, Grupo grupo, UsuarioAutenticado autor, Sistema sistemaAutor) throws Exception
	{
		//Validando para vinculação
		UsuarioFacade.validar(autor);
		UsuarioFacade.validar(usuario);
		SistemaFacade.validarSistemaParaVinculacao(sistemaAutor);
		
		// The blocked check comes before the group validation and the permission lookup, so a
		// blocked author never reaches the group queries.
		if(SistemaFacade.isBloqueado(autor, sistemaAutor))
			throw new UsuarioBloqueadoParaSistemaException();
		
		validarParaVinculacao(grupo);
		
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo, autor, sistemaAutor))
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		grupo = obter(grupo.getCodigo());
		
		Collection<Usuario> usuarios = grupoDao.getUsuariosVinculados(grupo.getCodigo());
		
		if(usuarios.contains(usuario))
			throw new UsuarioJaVinculadoAGrupoSentinelaException();
		
		//Se o qtd de usuários já vinculados for igual ao número máximo permitido para o grupo e o grupo não é nulo...Temos o problema.
		if(grupo.getMaxUsuarios() != null && usuarios.size() == grupo.getMaxUsuarios())
			throw new LimiteDeUsuariosDoGrupoExcedidoSentinelaException();
			
		grupoDao.vincular(usuario, grupo, autor, sistemaAutor);
	}
	
	/**
	 * Vincula usuário ao grupo dentro do contexto de um sistema específico. Esse método não realiza
	 * checagens de usuário bloqueado.
	 * 
	 * @param usuario
	 * @param grupo
	 * @param sistemaAutor
	 * @throws Exception
	 */
	public static void vincular(Usuario usuario, Grupo grupo, Sistema sistemaAutor) throws Exception {
		//Validando para vinculação
		SistemaFacade.validarSistemaParaVinculacao(sistemaAutor);
		validarParaVinculacao(grupo);
		UsuarioFacade.validar(usuario);
		
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		grupo = obter(grupo.getCodigo());
		
		Collection<Usuario> usuarios = grupoDao.getUsuariosVinculados(grupo.getCodigo());
		if (usuarios.contains(usuario))
			throw new UsuarioJaVinculadoAGrupoSentinelaException();
		
		//Se o qtd de usuários já vinculados atingiu o número máximo permitido para o grupo e o grupo não é nulo...Temos o problema.
		if (grupo.getMaxUsuarios() != null && usuarios.size() >= grupo.getMaxUsuarios())
			throw new LimiteDeUsuariosDoGrupoExcedidoSentinelaException();
		
		// No author is passed; this overload does no blocked-user or permission check, so callers
		// are responsible for both.
		grupoDao.vincular(usuario, grupo, null, sistemaAutor);
	}
	
	/**
	 * Desvincula um usuário do grupo.
	 * 
	 * É obrigatório declarar o sistema que se está tentando desvincular um
	 * usuário restrigindo a ação a um sistema específico.
	 * 
	 * @param usuario
	 * @param grupo
	 * @param autor
	 * @param sistemaAutor - sistema por onde o autor executou a ação
	 * @throws UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException Se o usuário que está 
	 * tentando fazer a desvinculação não é administrador do grupo em questão.
	 * @throws UsuarioNaoVinculadoAGrupoSentinelaException O usuário a ser desvinculado não está vinculado ao grupo
	 * @throws UsuarioBloqueadoParaSistemaException 
	 */
	public static void desvincular(Usuario usuario, Grupo grupo, UsuarioAutenticado autor, Sistema sistemaAutor) throws Exception
	{
		UsuarioFacade.validar(autor);
		SistemaFacade.validarSistemaParaVinculacao(sistemaAutor);
	
		if(SistemaFacade.isBloqueado(autor, sistemaAutor))
			throw new UsuarioBloqueadoParaSistemaException();
		
		validarParaVinculacao(grupo);
		
		if(!usuarioTemPermissaoDeManutencaoAoGrupo(grupo, autor, sistemaAutor))
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException();
		
		// The target user is validated only after the author's permission has been confirmed.
		UsuarioFacade.validar(usuario);
		
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		grupo = obter(grupo.getCodigo());
		
		Collection<Usuario> usuarios = grupoDao.getUsuariosVinculados(grupo.getCodigo());
		
		// A user who is not linked raises an exception instead of making the call a no-op.
		if(!usuarios.contains(usuario))
			throw new UsuarioNaoVinculadoAGrupoSentinelaException();
		
		grupoDao.desvincular(usuario, grupo, autor, sistemaAutor);
	}
	
	/**
	 * Lista os grupos do usuário que o autor pode administrar, ordenados por nome.
	 * 
	 * @param grupo
	 * @param usuario
	 * @param autor
	 * @return os grupos do usuário mantidos pelo autor.
	 * @throws Exception 
	 */
	public static Collection<Grupo> listar(Grupo grupo, Usuario usuario, UsuarioAutenticado autor) throws Exception
	{
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Collection<Grupo> todosGruposUsuario =grupoDao.listar(grupo, usuario);//todos os grupos que o usuario tem
		
		Grupo grupoAux = new Grupo();
		grupoAux.setInformacoesPrivilegiadas(null);
		grupoAux.setAdministrador(null);
		Collection<Grupo> gruposMantidos = listar(grupoAux, autor); //TODOS os grupos mantidos pelo usuário autenticado.
		// The intersection uses Grupo.equals; only groups that the user has and the author
		// maintains are kept.
		List<Grupo> result = new ArrayList<Grupo>(CollectionUtils.intersection(todosGruposUsuario, gruposMantidos));

		Collections.sort(result, new Comparator<Grupo>() {

			@Override
			public int compare(Grupo gr1, Grupo gr2) {
				// Case-sensitive ordering: "Zeta" sorts before "alfa". A group with a null name
				// makes the sort fail.
				return gr1.getNome().compareTo(gr2.getNome());
			}
		
		});
		
		
		return result; //retorna apenas os grupos que o usuário pode administrar no contexto de administrador de outro grupo
	}
	
	/**
	 * Lista os grupos existentes no sentinela aos quais o usuário está vinculado.
	 * 
	 * Apenas os grupos ativos que o autor pode administrar são retornados.
	 * 
	 * @param usuario
	 * @return uma coleção de grupos.
	 * @throws Exception
	 */
	public static Collection<Grupo> listar(Usuario usuario, UsuarioAutenticado autor) throws Exception {
		UsuarioFacade.validar(usuario);
		UsuarioFacade.validar(autor);
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();

		//primeira consulta
		Grupo grupo = new Grupo(); // todos os grupos que o usuários está
		//aplicando filtros
		grupo.setAtivo(true);
		grupo.setInformacoesPrivilegiadas(null);
		grupo.setAdministrador(null);
		
		Collection<Grupo> todosGruposUsuario = grupoDao.listar(grupo, usuario);
		
		//segunda consulta
		grupo = new Grupo(); //todos os grupos que o usuario autenticado administra
		
		//aplicando filtros
		grupo.setAtivo(true);
		grupo.setInformacoesPrivilegiadas(true);
		grupo.setAdministrador(true);
		
		// This path requires privileged information and administrator to be true, a stricter
		// filter than the null filters used elsewhere.
		Collection<Grupo> gruposMantidos = listar(grupo, autor);
		// Modifies the collection returned by the DAO in place, keeping only the active groups the
		// author administers.
		todosGruposUsuario.retainAll(gruposMantidos); //filtra os primeiros grupos pelos segundos
		return todosGruposUsuario;
	}
	
	/**
	 * Listar grupos.
	 * 
	 * Todos os grupos que o usuário autenticado pode administrar serão listados aqui.
	 * Essa listagem é realizada com base na lista de grupos com informações privilegiadas.
	 * 
	 * @param grupo
	 * @param usuarioLogado
	 * @return Uma coleção de grupos.
	 * @throws Exception
	 */
	public static Collection<Grupo> listar(Grupo grupo, UsuarioAutenticado usuarioLogado) throws Exception
	{
		
		UsuarioFacade.validar(usuarioLogado);
		
		GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Grupo grupoUsuarioLogado = new Grupo();
		grupoUsuarioLogado.setAdministrador(true);
		grupoUsuarioLogado.setInformacoesPrivilegiadas(true);
		Collection<Grupo> gruposDeAdministracao = grupoDAO.listar(grupoUsuarioLogado, usuarioLogado);
		
		return listarMantidos(gruposDeAdministracao, grupo);
	}
	
	/**
	 * Lista os grupos que o usuário pode administrar dentro do contexto de um determinado sistema.
	 * Os grupos bloqueados no sistema informado são desconsiderados.
	 * 
	 * Essa listagem é realizada com base na lista de grupos com informações privilegiadas.
	 * 
	 * @param grupo
	 * @param usuarioLogado
	 * @param sistema
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listar(Grupo grupo, UsuarioAutenticado usuarioLogado, Sistema sistema) throws Exception {
	
		UsuarioFacade.validar(usuarioLogado);
		
		GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Grupo grupoUsuarioLogado = new Grupo();
		grupoUsuarioLogado.setAdministrador(true);
		grupoUsuarioLogado.setInformacoesPrivilegiadas(true);
		Collection<Grupo> gruposDeAdministracao = grupoDAO.listar(grupoUsuarioLogado, usuarioLogado);
		
		// With a null sistema, groups blocked in a system are not removed, so the two-argument
		// permission check can allow groups that this overload would deny.
		if (sistema != null) {
			Collection<Grupo> gruposBloqueados = SistemaFacade.listarGruposBloqueados(sistema.getCodSistema());
			gruposDeAdministracao.removeAll(gruposBloqueados);
		}
		
		return listarMantidos(gruposDeAdministracao, grupo);
	}
	
	/**
	 * Lista todos os grupos mantidos pelos grupos de administração informados.
	 * 
	 * @param gruposDeAdministracao
	 * @param grupo
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listarMantidos(Collection<Grupo> gruposDeAdministracao, Grupo grupo) throws Exception
	{
		GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
		
		// Both arguments are required; null raises GrupoNuloSentinelaException, not an empty
		// result.
		if(gruposDeAdministracao == null || grupo == null)
			throw new GrupoNuloSentinelaException();
			
		// A HashSet removes groups reached through more than one administration group; the result
		// has no order.
		Collection<Grupo> gruposMantidos = new HashSet<Grupo>();
		
		for(Grupo grupoAdm : gruposDeAdministracao)
		{
			gruposMantidos.addAll(grupoDAO.listarMantidos(grupoAdm, grupo));
		}
		
		return gruposMantidos;
	}
	
	/**
	 * Listar grupos não vinculados ao usuário.
	 * 
	 * Realiza a pesquisa dos grupos que o usuário autenticado pode administrar e
	 * que não estão vinculados ao usuário passado por parâmetro.
	 * 
	 * @param usuario
	 * @param autor
	 * @param grupo filtro da pesquisa pelos grupos.
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listarNaoVinculados(Usuario usuario, UsuarioAutenticado autor, Grupo grupo) throws Exception 
	{
		UsuarioFacade.validar(usuario);
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Grupo grupoUsuarioPesquisado = new Grupo(); // todos os grupos que o usuário está
		grupoUsuarioPesquisado.setAtivo(true);
		grupoUsuarioPesquisado.setInformacoesPrivilegiadas(null);
		grupoUsuarioPesquisado.setAdministrador(null);
		Collection<Grupo> todosGruposUsuario = grupoDao.listar(grupoUsuarioPesquisado, usuario);

		// Clears two filters on the caller's own grupo object, so the caller sees these changes
		// after the call.
		grupo.setInformacoesPrivilegiadas(null);
		grupo.setAdministrador(null);

		Collection<Grupo> gruposMantidos = listar(grupo, autor);
		// Removes, by Grupo.equals, the groups the user already belongs to from the maintained
		// groups.
		gruposMantidos.removeAll(todosGruposUsuario);
		return gruposMantidos ;
	}

	
	/**
	 * Listar grupos não vinculados ao usuário.
	 * 
	 * @param usuario
	 * @param autor
	 * @param parametrosConsulta
	 * @return os grupos da hierarquia pesquisada que não estão vinculados ao usuário
	 * @throws Exception
	 */
	@Deprecated
	public static Collection<Grupo> listarNaoVinculados(Usuario usuario, UsuarioAutenticado autor, HashMap<Dominios.ParamConsultaEnum, Collection<String>> parametrosConsulta) throws Exception
	{
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		// The linked groups come from listar(Usuario, UsuarioAutenticado), so only active groups
		// the author administers are removed from the hierarchy result.
		Collection<Grupo> colGruposVinculados = listar(usuario, autor);
		Collection<Grupo> col = grupoDao.getHierarquiaGruposUsuarioComPesquisa(usuario, autor, true, parametrosConsulta);
		//RETIRAR OS GRUPOS QUE ESTÃO VINCULADOS
		col.removeAll(colGruposVinculados);
		return col;
	}
	
	/**
	 * Testa e verifica se o grupo está vinculado ao sistema em questão.
	 * 
	 * @param grupo
	 * @return verdadeiro ou falso de acordo com o sistema, seu grupo e vinculos.
	 * @throws Exception 
	 * @throws GrupoSemCodigoSentinelaException
	 * @throws GrupoNuloSentinelaException
	 * @throws SistemaSemCodigoSentinelaException
	 * @throws SistemaNuloSentinelaException
	 */
	public static Boolean hasVinculo(Grupo grupo, Sistema sistema) throws Exception {
		
		if(sistema == null)
			throw new SistemaNuloSentinelaException();
		
		if(sistema.getCodSistema() == null)
			throw new SistemaSemCodigoSentinelaException();
		
		if(grupo == null)
			throw new GrupoNuloSentinelaException();
		
		if(grupo.getCodigo() == null)
			throw new GrupoSemCodigoSentinelaException();
		
		GrupoDAO grupoDAO = DAOFactory.getDAOFactory().getGrupoDAO();
		
		Collection<Grupo> grupos = new ArrayList<Grupo>();
		grupos.add(grupo);
		
		grupos = grupoDAO.listarGruposVinculadosAoSistema(grupos, sistema);
		
		// Only one group is sent, so a result of exactly one means the DAO found it linked to the
		// system.
		if(grupos.size() == 1)//o grupo consultado está vinculado ao sistema
			return true;
		else
			return false;
	
	}

	/**
	 * Retorn todas as funções pertencentes ao grupo de um usuário autenticado de acordo 
	 * com o sistema e grupo em questão.
	 * 
	 * @param grupo
	 * @param sistema
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public static Collection<FuncaoGrupoSistema> getFuncoes(Grupo grupo, Sistema sistema, UsuarioAutenticado user) throws Exception {
		GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
		UsuarioDAO usuarioDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		Collection<FuncaoGrupoSistema> funcoesDoGrupoDoSistema = new ArrayList<FuncaoGrupoSistema>();
		
		//verificando se realmente a param grupo e com sistema passados existe na hierarquia de grupos do usuario.
		
		//Checkando para evitar NULLPOINTERS
		if(grupo == null)
			throw new GrupoNuloSentinelaException();
		
		if(sistema == null)
			throw new SistemaNuloSentinelaException();
		
		if(user == null)
			throw new UsuarioNuloSentinelaException();
			
		//checando para se tivermos valores errados.
		if(grupo.getCodigo() == null)
			throw new GrupoSemCodigoSentinelaException();

		if(sistema.getCodSistema() == null)
			throw new SistemaSemCodigoSentinelaException();
		
		if(user.getCodigo() == null)
			throw new UsuarioSemCodigoSentinelaException();
		
		//Recuperando a hierarquia de grupos do usuário
		Long[] idsGruposDoUsuario = new Long[user.getGruposAutorizados().size()];
		int i = 0;
		for(Grupo grupoDoUsuario : user.getGruposAutorizados())
		{
			//Recuperando o id do grupo.
			idsGruposDoUsuario[i++] = grupoDoUsuario.getCodigo();
		}
		
		Collection<Grupo> grupos = usuarioDao.getHierarquiaGruposUsuario(user.getCodigo(), idsGruposDoUsuario, Boolean.TRUE);
		
		//o grupo precisa estar na hierarquia de grupos do usuário
		if(grupos.contains(grupo))
		{
			//Recuperando as funções de acordo com o grupo e sistema passados.
			funcoesDoGrupoDoSistema = grupoDao.listarFuncoesGrupoSistema(sistema.getCodSistema(), grupo.getCodigo());
			return funcoesDoGrupoDoSistema;
		}
		else {
			throw new UsuarioSemAcessoAoGrupoException();
		}
	}
}
