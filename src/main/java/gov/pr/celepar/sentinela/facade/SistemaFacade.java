package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.dao.AdministracaoDAO;
import gov.pr.celepar.sentinela.dao.SistemaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.CodigoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.ResponsavelSistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SiglaSistemaJaExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaInativoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.GrupoSistema;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

/**
 * Facade da entidade Sistema
 */
public class SistemaFacade {
	
	
	/**
	 * lista os grupos vinculados
	 * @param codSistema
	 * @param codUsuario
	 * @param codigos
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listarGruposVinculados(Long codSistema, Long codUsuario, Long[] codigos) throws Exception {
		return DAOFactory.getDAOFactory().getSistemaDAO().getGruposVinculados(codSistema, codUsuario, codigos);
	}

	/**
	 * Lista os grupos bloqueados no sistema
	 * @param codSistema
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listarGruposBloqueados(Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getSistemaDAO().getGruposBloqueados(codSistema);
	}

	/**
	 * Lista os grupos não bloqueados no sistema
	 * @param codSistema
	 * @return
	 * @throws Exception
	 */
	public static Collection<Grupo> listarGruposNaoBloqueados(Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getSistemaDAO().getGruposNaoBloqueados(codSistema);
	}
	
	
	@Deprecated
	public static Collection<Sistema> listarSistemasAutorizadosByUsuario(Long codUsuario) throws Exception{
		Collection<Long> codGruposUsuario = DAOFactory.getDAOFactory().
			getUsuarioDAO().getCodGruposVinculados(codUsuario);
		
		// CollectionUtils.size counts null as 0. A user with no groups, or a null result, gets
		// null back, not an empty collection.
		if (CollectionUtils.size(codGruposUsuario) > 0){
			Long[] codGrupos = codGruposUsuario.toArray(new Long[codGruposUsuario.size()]);
			return DAOFactory.getDAOFactory().getSistemaDAO().listarByGrupos(codGrupos,Boolean.TRUE);
		}
		
		return null;
	}

	/**
	 * 
	 * @param sistema A ser adicionado
	 * @throws Exception
	 */
	public static void incluir(Sistema sistema) throws Exception {
		
		SistemaFacade.validarSistemaParaInclusao(sistema);
		
		SistemaDAO sd = DAOFactory.getDAOFactory().getSistemaDAO();
		sd.incluir(sistema);

	}
	
	public static void incluirSistema(
			String sigla, String nome, String descricao,
			Boolean acessoPublico, Boolean auditoria,
			Boolean utilizaTimoneiro,Collection<Sistema.EnderecoServidor> enderecos,
			Long codUsuarioResponsavel,String textoResponsavel, Boolean ativo
			) throws Exception{
		Usuario responsavel = new Usuario();
		responsavel.setCodUsuario(codUsuarioResponsavel);
		// The code is null because the DAO is expected to assign it on inclusion.
		Sistema umSistema = new Sistema(null,sigla, nome, descricao, acessoPublico, auditoria, 
				utilizaTimoneiro, enderecos, responsavel, textoResponsavel, ativo);
		
		SistemaFacade.incluir(umSistema);
		
	}
	
	public static void validarSistemaParaInclusao(Sistema sistema) throws Exception {

		// The checks run in this order: the entity's own rules, then the responsible user exists,
		// then the sigla is unique. The first failure throws.
		sistema.validate();

		//verifica o usuario responsavel
		if(!DAOFactory.getDAOFactory().getUsuarioDAO().existeUsuario(sistema.getResponsavel().getCodUsuario()))
			throw new ResponsavelSistemaNuloSentinelaException();
		
		Collection<Sistema> siglasSemelhantes = DAOFactory.getDAOFactory().getSistemaDAO().buscarPorSigla(sistema.getSigla());

		//verifica se a sigla nao e repetida
		for(Sistema sistemasSemelhantes:siglasSemelhantes){
			// buscarPorSigla may return more than exact matches. Only an exact, case-sensitive
			// equal sigla rejects the inclusion.
			if(sistema.getSigla().equals(sistemasSemelhantes.getSigla())){
				throw new SiglaSistemaJaExistenteSentinelaException();
			}
		}

	}
	
	public static void validarSistemaParaAlteracao(Sistema sistema) throws Exception {

		sistema.validate();
		
		SistemaDAO sistemaDao = DAOFactory.getDAOFactory().getSistemaDAO();

		//verifica se sistema existe
		if(!sistemaDao.existeSistema(sistema.getCodSistema()))
			throw new SistemaNaoExistenteSentinelaException();
		
		//verifica se o usuario responsavel existe
		if(!DAOFactory.getDAOFactory().getUsuarioDAO().existeUsuario(sistema.getResponsavel().getCodUsuario()))
			throw new ResponsavelSistemaNuloSentinelaException();
		
		Collection<Sistema> siglasSemelhantes = sistemaDao.buscarPorSigla(sistema.getSigla());

		//verifica se a sigla nao e repetida
		for(Sistema sistemasSemelhantes:siglasSemelhantes){
			// Both sides are trimmed, so "ABC " clashes with "ABC". A match on the record's own
			// code is the system keeping its own sigla and is allowed.
			if(sistema.getSigla().trim().equals(sistemasSemelhantes.getSigla().trim()) && 
					sistema.getCodSistema().compareTo(sistemasSemelhantes.getCodSistema())!=0){
				throw new SiglaSistemaJaExistenteSentinelaException();
			}
		}

	}
	
	
	/**
	 * Altera um Sistema
	 * @param sistemaNew Sistema com alterações
	 * @throws Exception 
	 */
	public static void alterarSistema (Sistema sistemaNew) throws Exception{
		
		SistemaDAO bs = DAOFactory.getDAOFactory().getSistemaDAO();
		
		// Validation runs before the DAO write, so an invalid change never reaches alterar.
		SistemaFacade.validarSistemaParaAlteracao(sistemaNew);
		
		bs.alterar(sistemaNew);
				
	}
	
	public static Sistema obter(Long codigo) throws Exception {
		// A null code fails here before the DAO is reached. A code that does not exist is returned
		// as whatever the DAO gives back.
		if(codigo == null)
			throw new CodigoNuloSentinelaException();
		SistemaDAO dao = DAOFactory.getDAOFactory().getSistemaDAO();
		return dao.obter(codigo);
	}
	
	/**
	 * retorna um sistema com endereços. Retorno é obtido através de um where nos valores passados.
	 * @param sistema Sistema
	 * @return Sistema encontrado
	 * @throws Exception Exception
	 */
	public static Sistema buscarSistemaComEnderecos(Sistema sistema) throws Exception{
		Sistema ret = null;
		
		SistemaDAO bs = DAOFactory.getDAOFactory().getSistemaDAO();
		
		Collection<Sistema> sistemas= bs.buscar(sistema);
		
		// A null or empty result gives null. With several matches, the first one in DAO order is
		// returned.
		if (sistemas!= null && sistemas.size() > 0)
			ret = sistemas.iterator().next();
		
		return ret;
	}
	
	
	/**
	 * Lista os usuários bloqueados no sistema.
	 * @param codSistema
	 * @return
	 * @throws Exception
	 */
	public static Collection<Usuario> listarUsuariosBloqueadosSistema(Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getSistemaDAO().getUsuariosBloqueados(codSistema);
	}

	/**
	 * Lista os usuários não bloqueados no sistema.
	 * @param codSistema
	 * @return
	 * @throws Exception
	 */
	public static Collection<Usuario> listarUsuariosNaoBloqueadosSistema(Long codSistema) throws Exception {
		return DAOFactory.getDAOFactory().getSistemaDAO().getUsuariosNaoBloqueados(codSistema);
	}

	
	public static void processarBloqueiosUsuario(long[] codUsuarios, long codSistema) throws Exception{
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		SistemaDAO sistemaB =  daoFactory.getSistemaDAO();

		if (codUsuarios != null){
			int size = codUsuarios.length;
			if(size>0){
				// The array is processed from the last element to the first. A null or empty array
				// does nothing. If one item fails, the items at higher indexes have already been
				// applied.
				for(int i = size-1; i>-1;i--){
					sistemaB.bloquearUsuario(codUsuarios[i], codSistema);
				}
			}
		}
	}

	public static void processarDesbloqueiosUsuario(long[] codUsuarios, long codSistema) throws Exception{
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		SistemaDAO sistemaB =  daoFactory.getSistemaDAO();

		if (codUsuarios != null){
			int size = codUsuarios.length;
			if(size>0){
				for(int i = size-1; i>-1;i--){
					sistemaB.desbloquearUsuario(codUsuarios[i], codSistema);
				}
			}
		}
	}
	
	public static void processarBloqueiosGrupo(long[] codGrupos, long codSistema) throws Exception{
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		SistemaDAO sistemaB =  daoFactory.getSistemaDAO();

		if (codGrupos != null){
			int size = codGrupos.length;
			if(size>0){
				for(int i = size-1; i>-1;i--){
					// A fresh GrupoSistema is built for each group, so no state carries over
					// between iterations.
					GrupoSistema gs = new GrupoSistema();
					gs.setCodSistema(codSistema);
					gs.setCodGrupo(codGrupos[i]);
					sistemaB.bloquearGrupo(gs);
				}
			}
		}
	}

	public static void processarDesbloqueiosGrupo(long[] codGrupos, long codSistema) throws Exception{
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		SistemaDAO sistemaB =  daoFactory.getSistemaDAO();

		if (codGrupos != null){
			int size = codGrupos.length;
			if(size>0){
				for(int i = size-1; i>-1;i--){
					GrupoSistema gs = new GrupoSistema();
					gs.setCodSistema(codSistema);
					gs.setCodGrupo(codGrupos[i]);
					sistemaB.desbloquearGrupo(gs);
				}
			}
		}
	}
	
	
	/**
	 * Desvincula um Grupo de um sistema, delegando ao SistemaDAO.
	 * @param grupo
	 * @param sistema
	 * @param autor
	 * @param sistemaAutor
	 * @throws Exception
	 */
	public static void desvincular(Grupo grupo, Sistema sistema, Usuario autor, Sistema sistemaAutor) throws Exception {
		SistemaDAO sd = DAOFactory.getDAOFactory().getSistemaDAO();
		sd.desvincular(grupo, sistema, autor, sistemaAutor);
	}
	
	/**
	 * Vincula um Grupo a um sistema, delegando ao SistemaDAO.
	 * @param grupo
	 * @param sistema
	 * @param autor
	 * @param sistemaAutor
	 * @throws Exception
	 */
	public static void vincular(Grupo grupo, Sistema sistema, Usuario autor, Sistema sistemaAutor) throws Exception {
		SistemaDAO sd = DAOFactory.getDAOFactory().getSistemaDAO();
		sd.vincular(grupo, sistema, autor, sistemaAutor);
	}
	
	/**
	 * Lista todos os sistemas ligados ao grupo
	 * @param grupo Grupo
	 * @param autor Quem lista
	 * @return Sistemas do grupo
	 * @throws Exception Exception
	 */
	public static Collection<Sistema> listar(Grupo grupo, UsuarioAutenticado autor) throws Exception {
		SistemaDAO sd = DAOFactory.getDAOFactory().getSistemaDAO();
		return sd.listar(grupo, autor);
	}
	
	public static boolean usuarioTemPermissaoDeManutencaoAoSistema(Sistema sistema, Usuario usuario) throws Exception{
		boolean retorno = false;
		
		return retorno;
	}
	
	/**
	 * Retorna os sistemas dos grupos com acesso de administração.
	 * A lista de grupos do usuário não é carregada; a seleção parte de uma coleção vazia.
	 * @param usuario Dono dos grupos
	 * @param autor Que lista 
	 * @return Sistemas
	 * @throws Exception Exception
	 */
	public static Collection<Sistema> listarMantidos(Usuario usuario, UsuarioAutenticado autor) throws Exception {
		Collection<Grupo> gruposUsuario = new ArrayList<Grupo>();
		Collection<Grupo> gruposAdm = new ArrayList<Grupo>();
		
		//Seleciona apenas os grupos com acesso de administração
		for (Grupo grupo : gruposUsuario) {
			if (grupo.isAdministrador()) {
				gruposAdm.add(grupo);
			}
		}
		
		//Lista os sistemas e retorna
		Collection<Sistema> retorno = DAOFactory.getDAOFactory().getSistemaDAO().listar(gruposAdm);
		return retorno;
	}
	
	/**
	 * Verifica se o usuário está na lista de bloqueados do sistema.
	 * @param usuario Usuário que talvez esteja bloqueado
	 * @param sistema Sistema para o qual é necessário o acesso
	 * @return verdadeiro se estiver bloqueado ao acesso do sistema, falso caso contrário
	 * @throws Exception 
	 */
	public static boolean isBloqueado(Usuario usuario, Sistema sistema) throws Exception{
		Collection<Usuario> bloqueados = listarUsuariosBloqueadosSistema(sistema.getCodSistema());
		// contains relies on Usuario.equals to match the given user against the blocked list.
		return bloqueados.contains(usuario);
	}
	
	/**
	 * Confere se o sistema que está sendo vinculado ou desvinculado a um grupo é válido,
	 * ou seja, não nulo, existente e ativo. 
	 * @param sistemaAutor Sistema que deseja vincular ou desvincular um grupo
	 * @throws Exception 
	 */
	public static void validarSistemaParaVinculacao(Sistema sistemaAutor) throws Exception {
		//Erro caso sistema nulo
		if (sistemaAutor == null)
			throw new SistemaNuloSentinelaException();
		
		//Erro caso sistema não exista
		sistemaAutor = SistemaFacade.obter(sistemaAutor.getCodSistema());
		if (sistemaAutor == null)
			throw new SistemaNaoExistenteSentinelaException();
		
		//Erro caso o sistema não esteja ativo
		if (!sistemaAutor.getAtivo())
			throw new SistemaInativoSentinelaException();
	}
	
	public static void checkPermission(Sistema sistema, String metodo) throws Exception{
		DAOFactory daoFactory = DAOFactory.getDAOFactory();
		AdministracaoDAO daoAdministracao = daoFactory.getAdministracaoDAO();
		boolean temPermissao = false;
		
		// The permission is per system and method name. The name must match the value the caller
		// passes, for example "sistemaListarUsuariosPorGrupo".
		temPermissao = daoAdministracao.verificarPermissaoDoSistemaAoMetodo(sistema.getCodSistema(), metodo);
		
		if(!temPermissao)
			throw new SemPermissaoAoMetodoSentinelaException();
	}
	
	
	
}
