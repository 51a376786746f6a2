package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Essa classe representa o usuário da aplicação, pode ser encarada como um controlador de <br>
 * de sessão simulado, pois manipula variáveis como nome, warnings, possiblities do usuário <br>
 * logado da sessão que está. Sua utilização é feita diretamente na sessão.
 */
public final class Login implements Serializable {

	private static final long serialVersionUID = 6119293074191510931L;

	private Object chave;
	private Object chaveEncript;

	private boolean logado;
	private boolean selectedProfile;
	private boolean selectedOperation;

	private UsuarioAutenticado usuario;

	/**
	 * Never null, because reset replaces the set instead of nulling it.
	 */
	private Set<String> messages = new HashSet<String>();

	private Funcao lastFuncao;

	private boolean ultimaFuncaoPublica;

	private String pathLastFuncao;

	private long timeLastReload;

	/**
	 * Método construtor da classe.
	 */
	Login() {
	}

	/**
	 * Seta o status logado do usuário da aplicação.
	 * 
	 * @param logado
	 *            (status <i>boolean</i>)
	 */
	public void setLogado(boolean logado) {
		this.logado = logado;
	}

	public void setTimeLastReload(long x) {
		timeLastReload = x;
	}

	public long getTimeLastReload() {
		return this.timeLastReload;
	}

	/**
	 * Retorna o usuário autentificado na aplicação.
	 * 
	 * @return (usuário <i>UsuarioAutenticado</i>)
	 */
	public synchronized UsuarioAutenticado getUsuario() {
		return usuario;
	}

	/**
	 * Seta o usuário autentificado da aplicação.
	 * 
	 * @param usuario
	 *            (tipo *<i>UsuarioAutenticado</i>)
	 */
	public void setUsuario(UsuarioAutenticado usuario) {
		this.usuario = usuario;
	}

	
	/**
	 * The path is computed now from the current user's menu, so set the user first; a later
	 * setUsuario does not refresh it. Null clears the path.
	 */
	public void setLastFuncao(Funcao f) {
		this.lastFuncao = f;
		if (this.lastFuncao != null) {
			setPathLastFuncao(getPathFuncao(lastFuncao.getCodFuncao()));
		} else {
			setPathLastFuncao(null);
		}
	}
	
	/**
	 * Empty when no user or no menu is loaded.
	 */
	private String getPathFuncao(long codFuncao) {
		if (usuario != null && usuario.getFuncoesMenu() != null) 
			return usuario.getFuncoesMenu().getPathFuncao(codFuncao);
		return "";
	}
	
	
	/**
	 * Função que foi utilizada pelo usuário.
	 * 
	 * @return (tipo *<i>Funcao</i>)
	 */
	public Funcao getLastFuncao() {
		return lastFuncao;
	}

	/**
	 * Indica se a última função utilizada pelo usuário é pública ou não.
	 * 
	 * @return (se <i>true<i> é dito que é pública, caso contrário não é).
	 */
	public boolean isUltimaFuncaoPublica() {
		return ultimaFuncaoPublica;
	}

	public void setUltimaFuncaoPublica(boolean ultimaFuncaoPublica) {
		this.ultimaFuncaoPublica = ultimaFuncaoPublica;
	}

	/**
	 * Método de reset de dados de um usuário autenticado, isso serve para reutilização do objeto.
	 */
	public void reset() {
		// Returns the object to the logged-out state so the same session object can be reused. A
		// new message set replaces the old one.
		logado = false;
		chave = null;
		chaveEncript = null;
		
		usuario = null;
		lastFuncao = null;
		ultimaFuncaoPublica = false;
		pathLastFuncao = null;
		messages = new HashSet<String>();
		timeLastReload = 0;
		selectedProfile = false;
		selectedOperation = false;
	}

	/**
	 * Verifica se o usuário encontra-se logado no sistema da aplicação.
	 * 
	 * @return logado (<i>boolean</i>), <i>true</i> para usuário logado e <i>false</i> para usuário não logado.
	 */
	public boolean isLogado() {
		return logado;
	}

	/**
	 * Reseta os erros do usuário autenticado.
	 */
	public void resetError() {
		if (messages != null) {
			messages.clear();
		}
	}

	/**
	 * Retorna um conjunto de mensgens de erros ocorridas durante a relação do usuário com o sistema.
	 * 
	 * @return messages (*<i>Collection</i>)
	 */
	public Collection<String> getMessages() {
		return messages;
	}

	/**
	 * Adiciona uma mensagem de erro que ocorreu para o conjunto de mensagens.
	 * 
	 * @param str
	 *            (mensagem de erro *<i>String</i>)
	 */
	public void addMessage(String str, HttpServletRequest request) {
		// HashSet, so a repeated message is kept once and insertion order is lost.
		messages.add(str);
		// The attribute is rewritten with all messages so far, each followed by "<br>", e.g.
		// "a<br>b<br>".
		request.setAttribute(Constants.SENTINELA_MENSAGEM,
				getMessagesFormatada());
	}

	private String getMessagesFormatada() {
		StringBuffer str = new StringBuffer();
		for (String m : getMessages()) {
			str.append(m).append("<br>");
		}
		return str.toString();
	}

	public Object getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public Object getChaveEncript() {
		return chaveEncript;
	}

	public void setChaveEncript(Object chaveEncript) {
		this.chaveEncript = chaveEncript;
	}
	
	/**
	 * Never returns null: empty when no function is set or its path was not found.
	 */
	public String getPathLastFuncao() {
		if (pathLastFuncao != null) 
			return pathLastFuncao;
		return "";
	}

	private void setPathLastFuncao(String pathLastFuncao) {
		this.pathLastFuncao = pathLastFuncao;
	}
	
	public boolean isSelectedProfile() {
		return this.selectedProfile;
	}

	public void setSelectedProfile(boolean selectedProfile) {
		this.selectedProfile = selectedProfile;
	}
	
	public boolean isSelectedOperation() {
		return this.selectedOperation;
	}

	public void setSelectedOperation(boolean selectedOperation) {
		this.selectedOperation = selectedOperation;
	}
	
	public boolean getSelectedOperation() {
		return this.selectedOperation;
	}
	
}
