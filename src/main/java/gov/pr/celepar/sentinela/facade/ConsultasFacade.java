/*
 * Read-side queries over functions, groups and users, each built on a DAO taken from DAOFactory.
 * The main path is listarFuncoesSistemaAutorizadas: it takes a system's function tree, drops the
 * functions a group is not authorized for, then prunes menu nodes without a URL that no longer
 * lead to any reachable function. listarGruposUsuario narrows a user's groups to those inside the
 * logged-in user's group hierarchy. obterUsuarioByCpfWS inspects the call stack and refuses to run
 * unless it is called from the web service method named in the code.
 */
package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.FuncaoGrupoSistema;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.dao.FuncaoDAO;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.SemPermissaoAoMetodoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsultasFacade {

	private static final Log logger = LogFactory.getLog(ConsultasFacade.class);	
	
	/**
	 * Public functions are always kept. When the group has no function list at all (null), no
	 * function is marked unauthorized. A function whose URL is exactly "" is kept even without a
	 * grant. Pruning uses hasValidChild on the already filtered collection.
	 */
	public static Collection<Funcao> listarFuncoesSistemaAutorizadas(Long codSistema, Long codGrupo) throws Exception{
		GrupoDAO grupoB = DAOFactory.getDAOFactory().getGrupoDAO();
		Collection<FuncaoGrupoSistema> listFuncoesGrupo = grupoB.listarFuncoesGrupoSistema(codSistema, codGrupo);
		Collection<Funcao> funcoesDoSistema = listarFuncoesSistema(codSistema);
		Iterator<Funcao> i = funcoesDoSistema.iterator();
		ArrayList<Funcao> naoAutorizadas = new ArrayList<Funcao>();
		while(i.hasNext()){
			Funcao funcao = i.next();
			if(funcao.getPublica()){
				logger.debug("Função Pública autorizada ..." + funcao.getNome());
				continue;
			}
			if(listFuncoesGrupo != null){
				Iterator<FuncaoGrupoSistema> il = listFuncoesGrupo.iterator();
				boolean autorizada = false;
				FuncaoGrupoSistema funcaoGrupo = null;
				while(il.hasNext()){
					funcaoGrupo = il.next();
					if(funcaoGrupo.getCodFuncao().longValue() == funcao.getCodFuncao().longValue()){
						autorizada = true;
						break;
					}
				}				
				if(autorizada || (funcao.getUrl() != null && funcao.getUrl().equals("")) ){
					logger.debug("Função autorizada ..." + funcao.getNome());
				} else {
					logger.debug("Função NÃO autorizada ..." + funcao.getNome());
					naoAutorizadas.add(funcao);
				}
			}			
		}
		
		// Removendo os que não deseja mostrar
		funcoesDoSistema.removeAll(naoAutorizadas);

		
		// A function is dispensable when it has no valid descendant and its URL is null or blank
		// after trim. For example, menu A (no URL) whose only child B also has no URL and no
		// children: B fails, the recursion into B fails for A, and both are removed in this one
		// pass.
		ArrayList<Funcao> dispensaveis = new ArrayList<Funcao>();
		
		// Iterando sobre as autorizadas para verificar o que pode ser removido
		for (Funcao funcao : funcoesDoSistema) {
			if(!hasValidChild(funcao,funcoesDoSistema)){
				logger.debug("Função sem filhos = " + funcao.getNome());
				if(funcao.getUrl() == null || funcao.getUrl().trim().equals("")){
					dispensaveis.add(funcao);
					logger.debug("Função dispensável = " + funcao.getNome());
				}
			}

		}
		
		// Removendo os que não desejo mostrar
		funcoesDoSistema.removeAll(dispensaveis);

		
		logger.debug("Autorizadas = " + funcoesDoSistema.size());
		logger.debug("Não Autorizadas = " + naoAutorizadas.size());
		logger.debug("Dispensáveis = " + dispensaveis.size());

		return funcoesDoSistema;
	}
	
	/**
	 * Returns true when some direct child in the collection has a non-empty URL, or has no URL but
	 * itself has a valid child. StringUtils.isEmpty does not trim, so a URL of spaces counts as
	 * valid here, unlike the blank check in the caller.
	 */
	private static boolean hasValidChild(Funcao funcao, Collection<Funcao> autorizadas) {
		boolean hasChild = false, valid = false;
		for (Funcao autorizada : autorizadas) {
			Funcao paiAutorizada = autorizada.getFuncaoPai();
			if(paiAutorizada != null){
				if(funcao.getCodFuncao().longValue() == paiAutorizada.getCodFuncao().longValue()){
					hasChild = true;
					logger.debug("Funcao = " + autorizada.getNome() + "--> Pai = " + paiAutorizada.getNome());
					if(StringUtils.isEmpty(autorizada.getUrl())){
						if(hasValidChild(autorizada, autorizadas)){
							valid = true;
							break;
						}
					} else {
						valid = true;
						break;
					}
				}	
			}					
		}
		return (hasChild && valid);
	}

	/**
	 * Root users get the whole tree of the system. Others get only the tree reachable from the
	 * group ids held by the communication object.
	 */
	public static Collection<Funcao> listarFuncoesSistema(SentinelaInterface comunicacao, Long codSistema) throws Exception{
		FuncaoDAO fDAO = DAOFactory.getDAOFactory().getFuncaoDAO();
		Collection<Funcao> ret = null;
        if (comunicacao.isRoot()){
        	ret = fDAO.getArvore(codSistema);
        } else {
        	ret = fDAO.getArvore(comunicacao.getIdGrupos(), codSistema);
        } 		
		return ret;
	}
	

	public static Collection<Funcao> listarFuncoesSistema(Long codSistema) throws Exception{
		return DAOFactory.getDAOFactory().getFuncaoDAO().getArvore(codSistema);
	}
	
	
	public static Collection<Grupo> listarGruposSistema(Long codSistema, Long codUsuario, Long[] gruposParam) throws Exception{
		return DAOFactory.getDAOFactory().getSistemaDAO().getGruposVinculados(codSistema, codUsuario, gruposParam);
	}	

	public static Collection<Usuario> listarUsuariosSistema(Long codSistema) throws Exception{
		return DAOFactory.getDAOFactory().getSistemaDAO().getUsuariosAutorizados(codSistema);
	}	

    /**
     * Copies the caller's group ids into a new array before the hierarchy lookup.
     */
    public static Collection<Grupo> listarGruposUsuario(long codUsuarioLogado, Long[] idGrupos, Long codUsuario) 
    		throws Exception {
    	UsuarioDAO usuarioDao = DAOFactory.getDAOFactory().getUsuarioDAO();
    	Long[] idGruposLong = new Long[idGrupos.length];
    	int sizeGrp = idGrupos.length;
    	if(sizeGrp > 0) {
	    	for (int i = sizeGrp - 1; i > -1; i--) {
	    		idGruposLong[i] = idGrupos[i].longValue();
			}
    	}
		// retainAll changes gruposUsuario in place and returns true only if it removed something.
		// For example, user groups {1,2,3} and hierarchy {2,3,5} give {2,3}. If nothing is
		// removed, for example {2} against {2,3}, the user's groups are returned unchanged after
		// the containsAll check. An empty intersection yields an empty collection, not an
		// exception.
		Collection<Grupo> gruposUsuario = usuarioDao.getGruposVinculados(codUsuario);
		Collection<Grupo> gruposLogado = usuarioDao.getHierarquiaGruposUsuario(codUsuarioLogado, idGruposLong, true);
		Collection<Grupo> gruposConsulta = new ArrayList<Grupo>();
		if (gruposUsuario.retainAll(gruposLogado)){
			gruposConsulta = gruposUsuario;
		} else {
			if(gruposLogado.containsAll(gruposUsuario))
				gruposConsulta = gruposUsuario;
			else
				throw new SemPermissaoSentinelaException();
		}
		return gruposConsulta;
    }	
    
    /**
     * The caller check comes before any lookup. The user is returned only if their groups in the
     * given system contain grupo according to Grupo's equality; otherwise the result is null.
     * SentinelaException passes through unchanged, and any other exception is wrapped in one.
     */
    public static Usuario obterUsuarioByCpfWS (String cpf, Grupo grupo, Sistema sistema) throws Exception {
    	
    	if (!wsTemPermissaoDeAcessoAoMetodo()) {
   		 throw new SemPermissaoAoMetodoSentinelaException();
   	 	}
    	
    	SegurancaDAO segurancaDao;
    	try{
   		 
   		 DAOFactory daoFactory = DAOFactory.getDAOFactory();
   		 segurancaDao = daoFactory.getSegurancaDAO();
   		 
   		 ArrayList<String> listaCpf = new ArrayList<String>();
   		 listaCpf.add(cpf);
   		 
   		 Usuario usuario = segurancaDao.getUsuarioByCPF(cpf);
   		 
   		Collection <Grupo> gruposUsuario   = segurancaDao.getGruposUsuario(sistema.getCodSistema(), usuario.getCodUsuario());
   		boolean contem = gruposUsuario.contains(grupo);
   		
   		return contem ? usuario: null;
   		
    	} catch(SentinelaException se){
    		logger.info(se);
   		 	throw se;   		 
    	} catch (Exception e){
    		logger.error(e);
    		throw new SentinelaException(e);
    	}
    }
    
    // Só permite a chamada vinda de SentinelaWS.obterDadosUsuario
    private static Boolean wsTemPermissaoDeAcessoAoMetodo(){		
    	// Index 0 of the trace is this method and index 1 is obterUsuarioByCpfWS, so index 2 is
    	// whoever called it. Both the method name and the fully qualified class name must match.
    	Throwable t = new Throwable();
    	StackTraceElement[] elements = t.getStackTrace();
    	String callerMethodName = elements[2].getMethodName();
    	String className = elements[2].getClassName();    	
    	return ("obterDadosUsuario".equals(callerMethodName) && "gov.pr.celepar.sentinela.ws.SentinelaWS".equals(className)) 
    		 ? true : false; 
    }
	
}
