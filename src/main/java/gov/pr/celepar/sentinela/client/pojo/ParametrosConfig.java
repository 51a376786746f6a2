package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Parâmetros de configuração do Sentinela.
 */
public class ParametrosConfig implements Serializable {

	private static final long serialVersionUID = -2340727607175462001L;

	private String telefoneCentralAtendimento;
	/**
	 * Null until set; nothing here checks that it matches any system code.
	 */
	private Long codSistemaSentinela;
	private String ambiente;
	/**
	 * Declared without transient, so Java serialization of this object writes the default password
	 * too.
	 */
	private String senhaPadrao;
	/**
	 * Null unless set; unboxing a null into a boolean throws NullPointerException.
	 */
	private Boolean gerarSenhaAleatoria;
	/**
	 * The three counters accept any Integer, including null, zero or negative; their units are not
	 * fixed here.
	 */
	private Integer maximoSenhasErradas;
	private Integer tempoExpiracaoSenha;
	private Integer tempoBloqueioInatividade;
	private String mensagemCadastroUsuario;
	private String mensagemTrocaSenha;
	private String mailServer;
	private String mailOrigem;
	private String mailAssunto;
	private String urlSeloSentinela;
	private String mensagemSeloSentinela;
	/**
	 * Code of the root group, held as a Long that is null until set.
	 */
	private Long grupoRaiz;
	
	public String getTelefoneCentralAtendimento() {
		return telefoneCentralAtendimento;
	}

	/**
	 * Stored as given; no format is imposed on the phone number.
	 */
	public void setTelefoneCentralAtendimento(String tel) {
		this.telefoneCentralAtendimento = tel;
	}

	public Long getCodSistemaSentinela() {
		return codSistemaSentinela;
	}

	/**
	 * Stores the reference as given; passing null clears the value.
	 */
	public void setCodSistemaSentinela(Long cod) {
		this.codSistemaSentinela = cod;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * A senha default atribuida ao usuário quando cadastrado.
	 * @return
	 */
	public String getSenhaPadrao() {
		return senhaPadrao;
	}

	/**
	 * A senha default atribuida ao usuário quando cadastrado.
	 * @param senha
	 */
	public void setSenhaPadrao(String senha) {
		this.senhaPadrao = senha;
	}

	/**
	 * Flag que indica se será gerada uma senha aleatória no momento de realizar o cadastro manual de um usuário
	 */
	public Boolean getGerarSenhaAleatoria() {
		return gerarSenhaAleatoria;
	}

	/**
	 * Flag que indica se será gerada uma senha aleatória no momento de realizar o cadastro manual de um usuário
	 */
	public void setGerarSenhaAleatoria(Boolean gerarSenhaAleatoria) {
		this.gerarSenhaAleatoria = gerarSenhaAleatoria;
	}
	
	/**
	 * O número máximo de senhas erradas permitidas para um login.
	 * @return
	 */
	public Integer getMaximoSenhasErradas() {
		return maximoSenhasErradas;
	}

	/**
	 * O número máximo de senhas erradas permitidas para um login.
	 * @param max
	 */
	public void setMaximoSenhasErradas(Integer max) {
		this.maximoSenhasErradas = max;
	}

	/**
	 * O prazo máximo para validade das senhas.
	 * @return
	 */
	public Integer getTempoExpiracaoSenha() {
		return tempoExpiracaoSenha;
	}

	/**
	 * O prazo máximo para validade das senhas.
	 * @param tmp
	 */
	public void setTempoExpiracaoSenha(Integer tmp) {
		this.tempoExpiracaoSenha = tmp;
	}

	/**
	 * O tempo máximo de inatividade, que causa um bloqueio de usuário.
	 * @return
	 */
	public Integer getTempoBloqueioInatividade() {
		return tempoBloqueioInatividade;
	}

	/**
	 * O tempo máximo de inatividade, que causa um bloqueio de usuário.
	 * @param tmp
	 */
	public void setTempoBloqueioInatividade(Integer tmp) {
		this.tempoBloqueioInatividade = tmp;
	}

	/**
	 * A mensagem recebida pelos usuários quando uma nova conta é criada com sucesso.
	 * @return
	 */
	public String getMensagemCadastroUsuario() {
		return mensagemCadastroUsuario;
	}

	/**
	 * A mensagem recebida pelos usuários quando uma nova conta é criada com sucesso.
	 * @param msg
	 */
	public void setMensagemCadastroUsuario(String msg) {
		this.mensagemCadastroUsuario = msg;
	}

	/**
	 * A mensagem recebida pelos usuários quando sua senha é alterada.
	 * @return
	 */
	public String getMensagemTrocaSenha() {
		return mensagemTrocaSenha;
	}

	/**
	 * A mensagem recebida pelos usuários quando sua senha é alterada.
	 * @param msg
	 */
	public void setMensagemTrocaSenha(String msg) {
		this.mensagemTrocaSenha = msg;
	}

	/**
	 * O endereço do servidor de e-mail.
	 * @return
	 */
	public String getMailServer() {
		return mailServer;
	}

	/**
	 * O endereço do servidor de e-mail.
	 * @param mail
	 */
	public void setMailServer(String mail) {
		this.mailServer = mail;
	}

	/**
	 * A conta que o Sentinela utiliza para enviar mensagens
	 * @return
	 */
	public String getMailOrigem() {
		return mailOrigem;
	}

	/**
	 * A conta que o Sentinela utiliza para enviar mensagens
	 * @param mail
	 */
	public void setMailOrigem(String mail) {
		this.mailOrigem = mail;
	}

	/**
	 * O assunto das mensagens enviadas pelo Sentinela
	 * @return
	 */
	public String getMailAssunto() {
		return mailAssunto;
	}

	/**
	 * O assunto das mensagens enviadas pelo Sentinela
	 * @param mail
	 */
	public void setMailAssunto(String mail) {
		this.mailAssunto = mail;
	}

	/**
	 * URL que deve prover o selo do html.
	 * @param url
	 */
	public void setUrlSeloSentinela(String url) {
		this.urlSeloSentinela = url;
	}

	/**
	 * Prove a URL que deve prover o selo do html.
	 * @return url
	 */
	public String getUrlSeloSentinela() {
		return urlSeloSentinela;
	}

	/**
	 * Msg que ira aparecer no selo do html.
	 * @param msg.
	 */
	public void setMensagemSeloSentinela(String msg) {
		this.mensagemSeloSentinela = msg;
	}

	/**
	 * Prove a Msg que ira aparecer no selo do html.
	 * @return msg.
	 */
	public String getMensagemSeloSentinela() {
		return mensagemSeloSentinela;
	}

	/**
	 * Código do grupo raiz.
	 * @return 
	 */
	public Long getGrupoRaiz() {
		return grupoRaiz;
	}

	/**
	 * Código do grupo raiz.
	 */
	public void setGrupoRaiz(Long grupoRaiz) {
		this.grupoRaiz = grupoRaiz;
	}
	
}
