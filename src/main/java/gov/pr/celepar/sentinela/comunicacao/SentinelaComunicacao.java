package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SentinelaXml;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;
import gov.pr.celepar.sentinela.dao.MensagemDAO;
import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.NenhumRegistroEncontradoException;
import gov.pr.celepar.sentinela.excecao.ParametrosEmBrancoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SemPermissaoSentinelaException;
import gov.pr.celepar.sentinela.excecao.SentinelaException;
import gov.pr.celepar.sentinela.facade.FuncoesFacade;
import gov.pr.celepar.sentinela.facade.MensagemFacade;
import gov.pr.celepar.sentinela.mensagem.Mensagem;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Operacao;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Built fresh for each request by getInstance; it reads the login from the session once, in the
 * constructor. Methods without a logged user return null, -1, false or an empty string instead of
 * throwing.
 */
public class SentinelaComunicacao extends SentinelaDados implements
		SentinelaInterface {

	private Login login;
	private UsuarioAutenticado user;
	private String fullUrl;
	private HttpServletRequest request;
	
	private static final Log logger = LogFactory.getLog(SentinelaComunicacao.class);
	
	/**
	 * getSession() with no argument creates a session if none exists, so even an anonymous request
	 * leaves one behind.
	 */
	private SentinelaComunicacao(HttpServletRequest request) {
		HttpSession session = request.getSession();
		this.request = request;
		// Recupera login da sessao
		this.login = (Login) session.getAttribute("SENTINELA_LOGIN");
		// user is set only when a login exists and is logged in, so wherever user is non-null,
		// login is non-null too.
		if (this.login != null && this.login.isLogado()) {
			this.user = this.login.getUsuario();
			if (this.user == null) { // Evitando possiveis null pointer
				logger.info("Informações do usuário não encontrada na sessão, algumas informações não estarão disponíveis...");
			}
		} else {
			logger.info("Usuário não logado no sistema...");
		}
		StringBuilder s = new StringBuilder(request.getScheme());
		s.append("://").append(request.getServerName());
		if (request.getServerPort() != 80) {
			s.append(":").append(request.getServerPort());
		}
		s.append(request.getContextPath());
		this.fullUrl = s.toString();
	}
	
	public static SentinelaInterface getInstance(HttpServletRequest request) {
		return new SentinelaComunicacao(request);
	}
	
	public String getNome() {
		return (this.user != null) ? this.user.getNome() : null;
	}
	
	public String getLogin() {
		return (this.user != null) ? this.user.getLogin() : null;
	}
	
	public String getEmail() {
		return (this.user != null) ? this.user.getEmail() : null;
	}
	
	/**
	 * Returns -1 as the "no user" marker, since the return type cannot carry null.
	 */
	public long getCodUsuario() {
		return (this.user != null) ? this.user.getCodigo().longValue() : -1L;
	}
	
	public String getCpf() {
		return (this.user != null) ? this.user.getCpf() : null;
	}
	
	public String getRg() {
		return (this.user != null) ? this.user.getIdentidade() : null;
	}
	
	public String getOrgaoExpedidor() {
		return (this.user != null) ? this.user.getOrgaoExpedidor() : null;
	}
	
	public String getTelefone() {
		return (this.user != null) ? this.user.getTelefone() : null;
	}
	
	public Date getUltimoAcesso() {
		return (this.user != null) ? this.user.getUltimoAcessoSistema() : null;
	}
	
	/**
	 * A user whose last function was public counts as root even without the Sentinela admin flag.
	 * Without a user, the result is always false.
	 */
	public boolean isRoot() {
		boolean retorno = false;
		if (user != null) {
			if (this.login.getLastFuncao() != null && this.login.isUltimaFuncaoPublica()) { // Pode ser que tenha logado por uma funcao pública...
				retorno = true;
			}
			else {
				retorno = this.user.isAdministradorSentinela();
			}
		}
		return retorno;
	}
	
	public Sistema getSistema() {
		return SistemaHospedeiro.getInstance().getSistema();
	}
	
	public long getCodSistema() {
		return SistemaHospedeiro.getInstance().getSistema().getCodSistema();
	}
	
	/**
	 * Returns null, not an empty array, both when there is no user and when the user has no
	 * authorized groups. The order follows the collection's iteration order.
	 */
	public Long[] getIdGrupos() {
		Long[] res = null;
		Collection<Grupo> c = null;
		if (this.user != null) {
			c = this.user.getGruposAutorizados();
			int size = CollectionUtils.size(c);
			if (size > 0) {
				res = new Long[size];
				int i = 0;
				for (Grupo g : c) {
					res[i++] = g.getCodigo();
				}
			}
		}
		return res;
	}
	
	public SentinelaParam getFuncaoAtual() {
		SentinelaParam param = null;
		if (this.user != null) {
			Funcao f = this.login.getLastFuncao();
			if (f != null) {
				StringBuilder s = new StringBuilder(this.fullUrl);
				s.append("/").append(f.getUrl());
				// Layout: [0] relative URL, [1] absolute URL (fullUrl + "/" + url), [2]
				// description, [3] path of the last function.
				String[] pr = new String[] {f.getUrl(), s.toString(), f.getDescricao(), this.login.getPathLastFuncao()};
				param = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);
			}
		}
		return param;
	}
	
	public SentinelaParam[] getGrupos() {
		SentinelaParam[] res = null;
		Collection<Grupo> c = null;
		if (this.user != null) {
			c = this.user.getGruposAutorizados();
			int size = CollectionUtils.size(c);
			if (size > 0) {
				res = new SentinelaParam[size];
				int e = 0;
				for (Grupo g : c) {
					// paramAux[0] holds the status text. When both blocks apply, both reasons are
					// appended one after the other.
					StringBuilder strBloqueio = new StringBuilder("Acesso permitido!");
					if(g.isBloqueadoSistema() || g.isBloqueadoHorario()) {
						strBloqueio = new StringBuilder("Grupo bloqueado por:");
						if(g.isBloqueadoSistema())
							strBloqueio.append("' Bloqueio Administrativo'");
						if(g.isBloqueadoHorario())
							strBloqueio.append("' Bloqueio por Restrição de horário'");
					}
					String[] par = new String[] {strBloqueio.toString()};
					res[e++] = new SentinelaParam(g.getCodigo(), g.getNome(), par);
				}
			}
		}
		return res;
	}

	/**
	 * Informa os grupos que um usuário possui em um Sistema Hospedeiro através do seu ID do usuário
	 * 
	 * @param codUsuario - com a informação do código do usuário
	 * @return SentinelaParam[] - com a descrição dos grupos (id, nome, situação de bloqueio e descrição)
	 */
	public SentinelaParam[] getGruposByUsuario(long codUsuario)  {
		// Same status text as getGrupos, with the group description added in [1]. Only users with
		// privileged information get a result. Any failure is logged and yields null.
		SentinelaParam[] sp = null;
		Collection<Grupo> c = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				c = DAOFactory.getDAOFactory().getSegurancaDAO().getGruposUsuario(getSistema().getCodSistema(), codUsuario);
				int size = CollectionUtils.size(c);
				if (size > 0) {
					int e = 0;
					sp = new SentinelaParam[size];
					for (Grupo g : c) {
						StringBuilder strBloqueio = new StringBuilder("Acesso permitido!");
						if(g.isBloqueadoSistema() || g.isBloqueadoHorario()) {
							strBloqueio = new StringBuilder("Grupo bloqueado por:");
							if(g.isBloqueadoSistema())
								strBloqueio.append("' Bloqueio Administrativo'");
							if(g.isBloqueadoHorario())
								strBloqueio.append("' Bloqueio por Restrição de horário'");
						}
						String[] par = new String[] {strBloqueio.toString(), g.getDescricao()};
						sp[e++] = new SentinelaParam(g.getCodigo(), g.getNome(), par);
					}
				}
			} catch (Exception e) {logger.error(e);}
		}	
		return sp;		
	}
	
	/**
	 * Retorna todos os usuários cadastrados no Sentinela.
	 * 
	 * @return  SentinelaParam[] 
	 *          - Um array do tipo SentinelaParam prenchido com os usuários.
	 * 
	 * Nota: Somente usuários com acesso privilegiado podem fazer a consulta. 
	 */
	public SentinelaParam[] getGeralUsuarios() {
		SentinelaParam[] sp = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Usuario> us = DAOFactory.getDAOFactory().getSegurancaDAO().getTodosUsuarios(true);
				int size = CollectionUtils.size(us);
				if (size > 0) {
					int aux = 0;
					sp = new SentinelaParam[size];
					for (Usuario u : us) {
						sp[aux++] = u.getSentinelaParamBasico(); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	/**
	 * Retorna o usuário pelo ID.
	 * 
	 * @return  SentinelaParam - Um SentinelaParam 
	 * 
	 * Nota: Todo usuário que tem acesso privilegiado pode recuperar as informações de um usuário. 
	 */
	public SentinelaParam getUsuarioById(long id) {
		SentinelaParam p = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Usuario u = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarioById(id);
				if (u != null) {
					p = u.getSentinelaParamBasico();
				}
			} catch (Exception e) {logger.error(e);}
		}
		return p;
	}
	
	public SentinelaParam getUsuarioByCPF(String cpf) {
		SentinelaParam p = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Usuario u = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarioByCPF(cpf);
				if (u != null) {
					p = u.getSentinelaParamBasico();
				}
			} catch (Exception e) {logger.error(e);}
		}
		return p;
	}
	
	public Collection<Usuario> getUsuariosByCpf(Collection<String> cpfUsuarios ) {
		Collection<Usuario> usuarios = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				usuarios = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuariosByCpf(cpfUsuarios);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return usuarios;
	}
	
	/**
	 * Retorna todos os Grupos cadastrados no Sentinela.
	 * 
	 * @return  SentinelaParam[] - Um array do tipo SentinelaParam preenchido com os grupos, sendo que cada SentinelaParam, utiliza Integer index 
	 *          para informar, o Index[0] = será referente ao Codigo do Grupo de Manutenção, entretanto, se não tiver um Grupo de Manutenção Cadastrado
	 *          para esse grupo este valor será '0'.
	 *          Index[1]:
	 *          - Descrição do Grupo
	 *          Index[2]:
	 *          - O Grupo Possui/não possui informação privilegiada.          
	 *          Index[3]:
	 *          -	Grupo Administrador/ Não administrador.   
	 *          Index[4]:  	
	 *          -	Grupo Modelo/ Não Modelo.
	 *          Index[5]:
	 *          -	Status do grupo: ativo/inativo 
	 * 
	 * Nota: Todo usuário que possui acesso privilegiado consegue buscar os grupos. 
	 */
	public SentinelaParam[] getGeralGrupos() {
		SentinelaParam[] sp = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Grupo> us = DAOFactory.getDAOFactory().getSegurancaDAO().getTodosGrupos(SistemaHospedeiro.getInstance().getSistema().getCodSistema());
				int size = CollectionUtils.size(us);
				if (size > 0) {
					int aux = 0;
					sp = new SentinelaParam[size];
					for (Grupo g : us) {
						// "0" stands in for the maintenance group code when the group has none;
						// the flags are "true"/"false" strings.
						String[] param = {"0", g.getDescricao(), String.valueOf(g.hasInformacoesPrivilegiadas()), 
								          String.valueOf(g.isAdministrador()), String.valueOf(g.isModelo()), String.valueOf(g.isAtivo())};
						Grupo grpMan = g.getGrupoManutencao();
						if (grpMan != null) {
							param[0] = String.valueOf(grpMan.getCodigo());
						}
						sp[aux++] = new SentinelaParam(g.getCodigo(), g.getNome(), param); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	public SentinelaParam[] getFuncoesGenericas() {
		SentinelaParam[] sp = null;
		if (this.user != null) {
			try {
				Map<String, Funcao> genericas = DAOFactory.getDAOFactory().getSegurancaDAO().getFuncoesGenericas(SistemaHospedeiro.getInstance().getSistema().getCodSistema());
				// CollectionUtils.size also counts Map entries, so the array matches
				// genericas.values().
				int size = CollectionUtils.size(genericas);
				if (size > 0) {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Funcao f : genericas.values()) {
						String[] pr = {f.getUrl(), f.getDescricao()};
						sp[aux++] = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	/**
	 * Retorna todas as Funcoes cadastradas no Sentinela.
	 * 
	 * @return  SentinelaParam[] - Um array do tipo SentinelaParam preenchido com as funcoes, sendo que cada SentinelaParam, utiliza String[] Index 
	 *          para informar,
	 *          Index[0]:
	 *          - A URL COMPLETA da Função
	 *          Index[1]:
	 *          - Descrição da Função        
	 * 
	 * Nota: Todo usuário que possui acesso privilegiado consegue buscar as funções. 
	 */
	public SentinelaParam[] getGeralFuncoes() {
		SentinelaParam[] sp = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Funcao> us = DAOFactory.getDAOFactory().getSegurancaDAO().getTodosFuncao(SistemaHospedeiro.getInstance().getSistema().getCodSistema());
				int size = CollectionUtils.size(us);
				if (size > 0) {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Funcao f : us) {
						// A function without a URL gets an empty string in [0], not fullUrl + "/".
						StringBuilder path = new StringBuilder("");
						if (StringUtils.isNotEmpty(f.getUrl())) {
							path.append(this.fullUrl).append("/").append(f.getUrl());
						}
						String[] pr = {path.toString(), f.getDescricao()};
						SentinelaParam p = new SentinelaParam(f.getCodFuncao(), f.getNome(), pr);
						sp[aux++] = p; 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	/**
	 * Retorna todas Operacoes cadastradas no Sentinela.
	 * 
	 * @return  SentinelaParam[] - Um array do tipo SentinelaParam preenchido com as operaçoes, sendo que cada SentinelaParam
	 *          traz o nome da operação e utiliza string[]Index para informar
	 * 			index[0] : em String indica o tipo da operação
 	 **/
	public SentinelaParam[] getGeralOperacoes() {
		SentinelaParam[] sp = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Operacao> us = DAOFactory.getDAOFactory().getSegurancaDAO().getTodosOperacao(SistemaHospedeiro.getInstance().getSistema().getCodSistema());
				int size = CollectionUtils.size(us);
				if (size > 0) {
					int aux = 0;
					sp = new SentinelaParam[size];
					for (Operacao oper : us) {
						// Operations carry no code here: every entry gets 0, with the type as a
						// one-character string in [0].
						sp[aux++]  = new SentinelaParam(0L,oper.getNome(), new String[] { String.valueOf(oper.getTipo()) }); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	public SentinelaParam[] getMenu() {
		SentinelaParam[] sp = null;
		if (this.user != null) {
			ArvoreFuncoesMenu tree = this.user.getFuncoesMenu();			
			if (tree != null) {
				// Preenche o vetor com a estrutura de menu
				List<SentinelaParam> wrappers = tree.doWrapper();
				int size = CollectionUtils.size(wrappers);
				if(size > 0) {
					sp = new SentinelaParam[size];
					int y = 0;
					for (SentinelaParam pr : wrappers) {
						String[] str = pr.getParamAux();
						if (str != null && str.length > 0 && str[0] != null && str[0].length() > 0) {
							StringBuilder s = new StringBuilder(this.fullUrl);
							s.append("/").append(str[0]);
							str[0] = s.toString();
						}
						sp[y++] = pr;
					}
				}
			}
		}
		return sp;
	}
	
	/**
	 * Needs no logged user. Any failure is logged without the exception and returns null.
	 */
	public SentinelaParam[] getMenuPublico() {
		SentinelaParam[] sp = null;
		List<Funcao> funcoes;
		try {
			funcoes = SistemaHospedeiro.getInstance().getTodasFuncoesPublicas();
			int size = CollectionUtils.size(funcoes);
			if(size > 0) {
				// Sorts the list it receives using Funcao's natural ordering, before the array is
				// filled.
				Collections.sort(funcoes);
				sp = new SentinelaParam[size];
				int y = 0;
				for(Funcao func: funcoes) {
					long codFuncao= func.getCodFuncao();
					String nome = func.getNome();
					StringBuilder url = new StringBuilder("");
					if (StringUtils.isNotEmpty(func.getUrl())) {
						url.append(this.fullUrl).append("/").append(func.getUrl());
					}
					sp[y++] = new SentinelaParam((int)codFuncao, nome, new String[]{url.toString()});
				}
			}
		}catch (Exception e) {
			logger.error("Erro ao tentar recuperar as funções públicas do sistema ");
		}
		return sp;
	}
	
	public SentinelaParam[] getIconesFuncoes() {
		SentinelaParam[] sp = null;
		if (this.user != null) {
			// Termina de processar os icones de atalho para as funcoes
			Collection<IconeFuncao> icones = this.user.getIcones();
			int size = CollectionUtils.size(icones);
			if (size > 0) {
				sp = new SentinelaParam[size];
				int y = 0;
				for (IconeFuncao ic : icones) {
					Funcao f = ic.getFuncao();
					long codigo = f.getCodFuncao();
					String nome = f.getNome();
					String url = f.getUrl();
					String imagem = ic.getIcone().getImagem();
					// Unlike getMenu, the URL here stays relative. [1] holds the icon image.
					sp[y++] = new SentinelaParam(codigo, nome, new String[] {url, imagem});
				}
			}
		}
		return sp;
	}
	
	/**
	 * Appends one entry with [0] the absolute URL (or "" when there is none) and [1] the parent
	 * code, or "" for a top-level function.
	 */
	public void doWrapper(Funcao func, List<SentinelaParam> list) {
		long codFuncao = func.getCodFuncao();
		String pai = func.getFuncaoPai() != null ? String.valueOf(func.getFuncaoPai().getCodFuncao()) : "";
		String nome = func.getNome();
		StringBuilder url = new StringBuilder("");
		if (StringUtils.isNotEmpty(func.getUrl())) {
			url.append(this.fullUrl).append("/").append(func.getUrl());
		}
		list.add(new SentinelaParam((int)codFuncao, nome, new String[]{url.toString(), pai}));
	}
	
	/**
	 * The message is set before the forward so the error page can show it. After a forward,
	 * SemPermissaoSentinelaException is still thrown, so the caller stops normal processing. A
	 * failed forward throws SentinelaException instead.
	 */
	public void autorizaOperacao(char valor, HttpServletRequest request, HttpServletResponse response) throws SentinelaException {
		if (!autorizaOperacao(valor)) {
			String pageErro = SentinelaXml.getInstance().recupera("paginaErro");
			request.setAttribute("SENTINELA_MENSAGEM", Mensagem.getInstance().getMessage("MSG_SEM_ACESSO_OPERACAO"));
			
			try {
				request.getRequestDispatcher(pageErro).forward(request, response);
			} catch (ServletException e) {
				logger.error(e);
				throw new SentinelaException("Erro ao redirecionar para tela de erro", e);
			} catch (IOException e) {
				logger.error(e);
				throw new SentinelaException("Erro ao redirecionar para tela de erro", e);
			}
			throw new SemPermissaoSentinelaException();
		}
	}
	
    /**
     * Each permitted operation is one character of the string. With "abc", 'b' is allowed, while
     * 'd' and any lookup on a null string are denied.
     */
    private boolean autorizaOperacao(char valor) {
        String str = this.getOperacoes();
        return (str != null && str.indexOf(valor) >= 0);
    }
	
	/**
	 * Removes the session attribute and resets the login, but this instance keeps its user field.
	 * Later calls on the same object still see the old user.
	 */
	public void desconectar() {
		HttpSession session = this.request.getSession();
		session.removeAttribute("SENTINELA_LOGIN");
		logger.info("Desconectando usuário logado...");
		if (this.login != null) {
			this.login.reset();
		}
	}
	
	/**
	 * Recupera a(s) operção(ões) permitidar para a última função visitada pelo usuário.
	 * 
	 * @return String
	 * 			Uma string com as operações para a última função visitada.
	 */

	public String getOperacoes() {
	    // Returns "" when there is no login or no last function. getOperacoesGrupo may still
	    // return null, which autorizaOperacao treats as "no operations".
	    String res = "";
	    
	    if(this.login != null){
	        Funcao f = this.login.getLastFuncao();
	    
	        if (f != null)
	            res = f.getOperacoesGrupo();
	        else
	            logger.debug("LastFuncao is null");
	    
	    }
		
		return res;
	}
	
	/**
	 * M&eacute;todo para buscar os usuarios de um grupo do sistema hospedeiro,
	 * dispon&iacute;vel para o usu&aacute;rio logado com informa&ccedil;&otilde;es privilegiadas.
	 * 
	 * @param codGrupo
	 * @return os usuarios do grupo, ou null se o grupo nao pertencer ao sistema
	 */
	public SentinelaParam[] getUsuariosGrupoSistema(long codGrupo) {
		SentinelaParam[] ret = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				SegurancaDAO segDAO = DAOFactory.getDAOFactory().getSegurancaDAO();
				long codSistema = SistemaHospedeiro.getInstance().getSistema().getCodSistema();
				Collection<Grupo> gruposSistema = segDAO.getTodosGruposInstanciadosSomenteComCodigo(codSistema);			
				// The probe Grupo carries only the code, so this check relies on Grupo equality
				// matching on the code. A group from another system yields null.
				if (gruposSistema.contains(new Grupo(Long.valueOf(codGrupo)))) {
					ret = this.getUsuariosByGrupo(segDAO, codGrupo);
				}
			} catch (Exception e) {logger.error(e);}
		}
		return ret;
	}

    /**
     * M&eacute;todo para buscar os usuarios de um grupo autorizado para o usu&aacute;rio logado,
     * dispon&iacute;vel apenas quando ele possui informa&ccedil;&otilde;es privilegiadas.
     * 
     * @param codGrupo
     * @return os usuarios do grupo, ou null se o grupo nao for autorizado para o usuario
     */
    public SentinelaParam[] getUsuariosGrupoUsuario(long codGrupo) {
        SentinelaParam[] ret = null;
            
        if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
            try {
                // recuperar grupos que ele possui permissao
                if (this.user.getGruposAutorizados().contains(new Grupo(Long.valueOf(codGrupo)))) {
                    SegurancaDAO segDAO = DAOFactory.getDAOFactory().getSegurancaDAO();
                    ret = this.getUsuariosByGrupo(segDAO, codGrupo);
                }
    
            } catch (Exception e) {logger.error(e);}
        }
        return ret;
    }

    /**
     * @param bs 
     * @param codGrupo
     * @return os usuarios ativos do grupo, ou null se nao houver
     * @throws Exception 
     */
    private SentinelaParam[] getUsuariosByGrupo(
            SegurancaDAO bs, long codGrupo)
    throws Exception {
        SentinelaParam[] sp = null;
        // Passes true to restrict the result to active users, as the return doc states. Exceptions
        // go to the caller, which logs them.
        Collection<Usuario> usuariosGrupo = bs.getUsuariosByGrupo(codGrupo, true);            
        int size = usuariosGrupo.size();
        if (size > 0){                
            int aux = 0;
            sp = new SentinelaParam[size];
            for (Usuario u : usuariosGrupo) {
                sp[aux++] = u.getSentinelaParamBasico(); 
            }
        }
        
        return sp;
    }
    
	
	/** buscar na base todos os usuarios do sistema
	 * 
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getUsuariosSistema() {
		SentinelaParam[] sp = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Usuario> usuariosSistema = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuariosBySistema(
						 SistemaHospedeiro.getInstance().getSistema().getCodSistema(), true);
				int size = CollectionUtils.size(usuariosSistema);
				if (size > 0) {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Usuario u : usuariosSistema) {
						sp[aux++] = u.getSentinelaParamBasico(); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}

	/**
	 *  buscar na base todos os usuarios do sistema baseado no nome informado
	 *  e apenas os usuarios ativos.
	 * @param name
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getUsuariosSistemaByNome(String name) {
		return this.getUsuariosSistemaByNome( name, true );
	}
	
	/**
	 *  buscar na base todos os usuarios do sistema baseado no nome informado
	 *  e na flag de ativo.
	 *  
	 * @param name
	 * @param ativos - apenas trazer os ativos
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getUsuariosSistemaByNome(String name, Boolean ativos ) {
		SentinelaParam[] sp = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Usuario> usuariosSistema = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuariosBySistemaByNome(
						 SistemaHospedeiro.getInstance().getSistema().getCodSistema(), name, ativos );
				int size = CollectionUtils.size(usuariosSistema);
				if (size > 0) {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Usuario u : usuariosSistema) {
						sp[aux++] = u.getSentinelaParamBasico(); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	
	/**
	 * Buscar na base os sistemas do usuario logado.
	 * 
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getSistemas() {
		SentinelaParam[] sp = null;
		if (this.user != null) {
			try {
				Collection<Sistema> sistemas = DAOFactory.getDAOFactory().getSegurancaDAO().getSistemasByUsuario(this.user.getCodUsuario());
				int size = CollectionUtils.size(sistemas);
				if (size > 0) {
					int aux = 0;
					sp = new SentinelaParam[size];
					for (Sistema sis : sistemas) {						
						sp[aux++] = new SentinelaParam(sis.getCodSistema(), sis.getNome(),
								new String[]{sis.getDescricao(),sis.getSigla()}); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}

	
	/**
	 *  buscar na base todos os usuarios do sistema baseado no código informado
	 *  e na flag de ativo.
	 *  
	 * @param codUsuario
	 * @param ativos - apenas trazer os ativos
	 * @return SentinelaParam[]
	 */
	private SentinelaParam[] getUsuariosSistemaByCodigo(long[] codUsuario, boolean ativos ) {
		SentinelaParam[] sp = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Usuario> usuariosSistema = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuariosBySistemaByCodigo(
						 SistemaHospedeiro.getInstance().getSistema().getCodSistema(), codUsuario, ativos );
				int size = CollectionUtils.size(usuariosSistema);
				if (size > 0) {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Usuario u : usuariosSistema) {
						sp[aux++] = u.getSentinelaParamBasico(); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	
	/**
	 *  buscar na base o(s) usuario(s) pelos filtros informados;
	 *  filtros em branco sao ignorados e ao menos um deve ser informado.
	 *  
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getUsuarios( String nome, String cpf, String email, String login ) {
		SentinelaParam[] sp = null;
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				// Blank filters become null so the DAO ignores them. With all four blank, the
				// exception below is only logged, and the method returns null.
				if( StringUtils.isBlank( nome ) ) { nome = null; }
				if( StringUtils.isBlank( cpf ) ) { cpf = null; }
				if( StringUtils.isBlank( email ) ) { email = null; }
				if( StringUtils.isBlank( login ) ) { login = null; }
				if( nome == null && cpf == null && email == null && login == null ) {					
					throw new ParametrosEmBrancoSentinelaException();
				}
				Collection<Usuario> usuariosSistema = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarios( nome, cpf, email, login );
				int size = CollectionUtils.size(usuariosSistema);
				// An empty result also throws and is logged, so callers cannot tell "nothing
				// found" from a failure: both give null.
				if (size <= 0) {
					throw new NenhumRegistroEncontradoException();
				} else {
					sp = new SentinelaParam[size];
					int aux = 0;
					for (Usuario u : usuariosSistema) {
						sp[aux++] = u.getSentinelaParamBasico(); 
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	/**
	 *  buscar na base todos os usuarios do sistema baseado no código informado
	 *  e apenas os usuarios ativos. 
	 *  
	 * @param codUsuario
	 * @return SentinelaParam[]
	 */
	public SentinelaParam[] getUsuariosSistemaByCodigo(long[] codUsuario ) {
		return this.getUsuariosSistemaByCodigo( codUsuario, true );
	}
	
	public SentinelaParam[] getHospedeirosTimoneiro() {
		SentinelaParam[] sp = null;
		if (this.user != null) {
			try {
				// Fetches all of the user's systems, then keeps only those flagged timoneiro. With
				// none, the result is null, not an empty array.
				Collection<Sistema> sistemas = DAOFactory.getDAOFactory().getSegurancaDAO().getSistemasByUsuario(this.user.getCodigo());
				int size = CollectionUtils.size(sistemas);
				if (size > 0) { // Pega somente os timoneiros
					ArrayList<Sistema> list = new ArrayList<Sistema>();
					for (Sistema sis : sistemas) {
						if (sis.getTimoneiro()) {
							list.add(sis);
						}
					}
					size = CollectionUtils.size(list);
					if (size > 0) { // Recupera novamente, mas somente os timoneiros
						sp = new SentinelaParam[size];
						int aux = 0;
						for (Sistema sis : list) {						
							sp[aux++] = new SentinelaParam(sis.getCodSistema(), sis.getNome(),
									new String[]{sis.getDescricao(),sis.getSigla()}); 
						}
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	@Override
	public String getPathFuncaoAtual() {
		// Depends only on login, not on user, so it can return a path even when user data is
		// missing.
		return (this.login != null) ? this.login.getPathLastFuncao() : null;  
	}

	@Override
	public Collection<gov.pr.celepar.sentinela.pojo.Mensagem> getMensagensSistema() {
		Collection<gov.pr.celepar.sentinela.pojo.Mensagem> mensagens = null;
		if (this.user != null) {
			try {
				mensagens = MensagemFacade.listarMensagensValidas( this.getSistema(), this.user );
			} catch (Exception e) {logger.error(e);}
		}
		return mensagens;
	}

	@Override
	public Collection<gov.pr.celepar.sentinela.pojo.Mensagem> getMensagensGrupos() {
		Collection<gov.pr.celepar.sentinela.pojo.Mensagem> mensagens = null;
		if (this.user != null) {
			try {
				MensagemDAO dao = DAOFactory.getDAOFactory().getMensagemDAO();
				mensagens = dao.listarMensagens( this.getSistema(), this.user.getGruposAutorizados() );
			} catch (Exception e) {logger.error(e);}
		}
		return mensagens;
	}

	@Override
	public Collection<gov.pr.celepar.sentinela.pojo.Mensagem> getMensagens() {
		Sistema sistema = this.getSistema();
		// Same call as getMensagensSistema, but it also returns null when the host system is null.
		if (this.user != null && sistema != null) {
			try {
				return MensagemFacade.listarMensagensValidas( sistema, this.user );
			} catch (Exception e) {logger.error(e);}
		}
		return null;
	}
	
	
	
	public String getNomeFuncao(long codigo) {
		String ret = null;
		Sistema sistema;
		if (this.user != null) {
			try {
				sistema = SistemaHospedeiro.getInstance().getSistema();
				ret = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeFuncaoByCodigo(codigo, sistema.getCodSistema() );
			} catch (Exception e) {logger.error(e);}
		}
		return ret;
	}

	public SentinelaParam[] getGruposMantidos(long codGrupo) {
		SentinelaParam[] sp = null;
		Collection<Grupo> gruposMantidos = null;
		// Faz a consulta se possuir privilegio
		if (this.user != null && this.user.isInformacoesPrivilegiadas()) {
			try {
				Collection<Grupo> gruposSistema = user.getGruposAutorizados();
				// Maintained groups are listed only for a group the logged user is authorized for.
				// The array layout matches getGeralGrupos.
				if (gruposSistema.contains(new Grupo(Long.valueOf(codGrupo)))) {
					gruposMantidos = DAOFactory.getDAOFactory().getSegurancaDAO().getGruposMantidos(codGrupo);
					int size = CollectionUtils.size(gruposMantidos);
					if (size > 0) {
						sp = new SentinelaParam[size];
						int aux = 0;
						for (Grupo g : gruposMantidos) {
							String[] str = {"0", g.getDescricao(), String.valueOf(g.hasInformacoesPrivilegiadas()), 
									        String.valueOf(g.isAdministrador()), String.valueOf(g.isModelo()), String.valueOf(g.isAtivo())};
							Grupo gMan = g.getGrupoManutencao();
							if (gMan != null) {
								str[0] = String.valueOf(gMan.getCodigo());
							}
							sp[aux++] = new SentinelaParam(g.getCodigo(), g.getNome(), str); 
						}					
					}
				}
			} catch (Exception e) {logger.error(e);}
		}
		return sp;
	}
	
	
	public UsuarioAutenticado getUser() {
		return user;
	}
	/**
	 * Método para buscar um usuario
	 * 
	 * @param usuario
	 * @return os usuarios encontrados, ou uma colecao vazia sem acesso privilegiado
	 * @throws Exception 
	 */
	public Collection<Usuario> buscar( Usuario usuario ) throws Exception {
	
	    // Without privilege this returns an empty list rather than null, and DAO exceptions
	    // propagate, unlike the other lookups. usuario must be non-null.
	    Collection<Usuario> usuariosSistema = new ArrayList<Usuario>();
	    if (this.user != null && this.user.isInformacoesPrivilegiadas()){
	        usuariosSistema = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarios( usuario.getNome(), usuario.getCpf(), usuario.getEmail(), usuario.getLogin() );
	    }
		return usuariosSistema;
	}
	
	public SentinelaParam[] listarFuncoesUsuarioAutenticado() throws SentinelaException{
		
		// No user check here; the facade receives this.user as is, and its exceptions propagate.
		Collection<Funcao> result = FuncoesFacade.listarFuncoesUsuarioAutenticado(this.user, this.getSistema());
		SentinelaParam[] listFuncoes = new SentinelaParam[ CollectionUtils.size(result) ];
		
		int pos = 0;		
		for (Funcao funcao : result) {			
			
			String[] paramAux = new String[5];
			// ObjectUtils.toString turns a null URL into "", so [0] is then fullUrl + "/".
			paramAux[0] = this.fullUrl.concat("/").concat(ObjectUtils.toString(funcao.getUrl()));
			paramAux[1] = funcao.getUrl();
			paramAux[2] = funcao.getDescricao();
			paramAux[3] = "";
			paramAux[4] = "";
			
			// [3] holds the parent function code, or "" for a top-level function.
			if (funcao.getFuncaoPai() != null){
				paramAux[3] = funcao.getFuncaoPai().getCodFuncao().toString();
			}
			
			for (Parametro pa : funcao.getParametros()){
				// [4] packs each parameter as code;name;value; so two parameters give
				// "1;a;x;2;b;y;". A null code or value becomes an empty field.
				paramAux[4] = paramAux[4].concat(ObjectUtils.toString(pa.getCodParametro())).concat(";").concat(pa.getNome()).concat(";").concat(ObjectUtils.toString(pa.getValor())).concat(";");
			}
			
			listFuncoes[pos++] = new SentinelaParam(funcao.getCodFuncao(), funcao.getNome(), paramAux);
		
		}
		
		return listFuncoes;
	}

}
