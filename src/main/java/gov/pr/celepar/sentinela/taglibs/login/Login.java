/*
 * Renders, as a JSP body tag, one HTML screen chosen per request: the login form, a lost-password
 * form, a change-password form, or profile and operation selection lists. doStartTag resets the
 * options list and takes the login value from the CHAVE request parameter, or failing that from a
 * cookie. doEndTag picks the screen from the SENTINELA parameter and the SENTINELA_STATUS request
 * attribute, builds all markup into one StringBuilder through the draw methods, appends the client
 * scripts from printScripts and writes the buffer once. Every screen posts a form named formLogin
 * whose hidden SENTINELA field names the requested action, and the generated JavaScript rewrites
 * that field before submitting. When encryption is enabled in the configuration, the script hashes
 * the password in the browser with MD5 and a session security code, and reloads the page on a
 * timer.
 */
package gov.pr.celepar.sentinela.taglibs.login;

import gov.pr.celepar.sentinela.client.SentinelaConfig;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.mensagem.Mensagem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSP body tag whose setters receive the tag attributes; the label and title fields carry
 * Portuguese defaults that are used until an attribute overrides them, and the class fields add a
 * CSS class attribute only when they are non-null.
 */
public class Login extends BodyTagSupport
{
	private static final Log logger = LogFactory.getLog(Login.class);
	
	private static final long serialVersionUID = 6484400456L;
	
	/**
	 * Shared instance handed out by getInstance; it is separate from the instances the JSP
	 * container creates for tag use, so its attributes keep their defaults unless set on it
	 * directly.
	 */
	private static Login _instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static Login getInstance(){
		if (_instance == null)
			_instance = new Login();
		
		return _instance;
	}
	
	/**
	 * Reads the flag from the configuration on each call rather than caching it; printScripts
	 * consults it for the call to execDigester, for the hashing functions and for the reload
	 * timer.
	 */
	public boolean isWithEncript()
	{
		return SentinelaConfig.getInstance().isEnableEncript();
	}
	
	/**
	 * Filled by doStartTag with the text after the first hyphen of the login value; left as it was
	 * when the login has no hyphen after its first character.
	 */
	private String valueUser;

	/**
	 * @return the valueUser
	 */
	public String getValueUser() {
		return valueUser;
	}

	/**
	 * @param valueUser the valueUser to set
	 */
	public void setValueUser(String valueUser) {
		this.valueUser = valueUser;
	}

	/**
	 * Caption of the text submit button; drawButton uses it only while imageBotao is null.
	 */
	private String labelBotao = "Enviar";

	/**
	 * CSS class of the outer table of the login screen only; the other screens use
	 * classeAlternativa instead.
	 */
	private String classe;

	/**
	 * CSS class applied to the label cells on every screen, including the select rows and the cell
	 * holding the password links.
	 */
	private String classeLabel;

	private String classeBotao;
	
	private String classeTitulo;
	
	/**
	 * CSS class of the forgotten-password and change-password links and of the return link.
	 */
	private String classeOpcoes;

	/**
	 * Title row of the login screen, drawn only when this is non-null; the other screens have
	 * their own title fields.
	 */
	private String titulo;

	private String tituloEsqueciSenha = "Esqueci a Senha";

	private String tituloTrocaSenha = "Troca a Senha";

	private String labelName = "Login: ";

	private String labelPass = "Senha: ";
	
	private String labelCPF = "CPF: ";

	private String labelNovaSenha = "Digite a Nova Senha: ";

	private String labelRedigiteSenha = "Redigite a Nova Senha: ";

	private String labelEsqueciSenha = "Esqueci a Senha";

	private String labelMudarSenha = "Mudar Senha";

	/**
	 * Form action of every screen, appended to the markup exactly as given.
	 */
	private String action;

	/**
	 * CSS class of both inner tables of the login screen: the input table and the table holding
	 * the password links.
	 */
	private String classeInterna;

	/**
	 * CSS class of the outer table on the lost-password, change-password, profile and operation
	 * screens.
	 */
	private String classeAlternativa;

	/**
	 * CSS class of the cell that drawMensagem writes the request message into.
	 */
	private String classeAlternativaMensagem;

	private String classeAlternativaInterna;

	/**
	 * When non-null, drawButton renders an image submit input with this source instead of the text
	 * button.
	 */
	private String imageBotao = null;

	/**
	 * Extra markup entries shown in the last row of the login screen; doStartTag replaces the list
	 * with an empty one for each use, and each entry is written without escaping.
	 */
	private List<String> opcoes;
	
	/**
	 * Suppresses the message row on the login screen only; the other screens always call
	 * drawMensagem.
	 */
	private boolean desativaErro = false;
	
	private String tituloSelecionaPerfil = "Selecione o Perfil";

	private String tituloSelecionaOperacao = "Selecione a Opera\u00e7\u00e3o";

	private String labelSelecionaPerfil = "Perfil: ";

	private String labelSelecionaOperacao = "Opera\u00e7\u00e3o: ";

	/**
	 * Chooses between the version text and a blank cell beside the login button.
	 */
	private boolean showVersion = true;

	public String getClasse()
	{
		return this.classe;
	}

	public void setClasse(String classe)
	{
		this.classe = classe;
	}

	public void setClasseBotao(String classe)
	{
		this.classeBotao = classe;
	}

	public String getClasseBotao()
	{
		return this.classeBotao;
	}

	public void setLabelBotao(String label)
	{
		this.labelBotao = label;
	}

	public String getLabelBotao()
	{
		return this.labelBotao;
	}

	public String getClasseLabel() {
		return classeLabel;
	}

	public void setClasseLabel(String classeLabel) {
		this.classeLabel = classeLabel;
	}

	public String getClasseTitulo() {
		return classeTitulo;
	}

	public void setClasseTitulo(String classeTitulo) {
		this.classeTitulo = classeTitulo;
	}

	public String getClasseOpcoes() {
		return classeOpcoes;
	}

	public void setClasseOpcoes(String classeOpcoes) {
		this.classeOpcoes = classeOpcoes;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTituloEsqueciSenha() {
		return tituloEsqueciSenha;
	}

	public void setTituloEsqueciSenha(String tituloEsqueciSenha) {
		this.tituloEsqueciSenha = tituloEsqueciSenha;
	}

	public String getTituloTrocaSenha() {
		return tituloTrocaSenha;
	}

	public void setTituloTrocaSenha(String tituloTrocaSenha) {
		this.tituloTrocaSenha = tituloTrocaSenha;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLabelPass() {
		return labelPass;
	}

	public void setLabelPass(String labelPass) {
		this.labelPass = labelPass;
	}
	
	public String getLabelCPF() {
		return labelCPF;
	}

	public void setLabelCPF(String labelCPF) {
		this.labelCPF = labelCPF;
	}

	public String getLabelNovaSenha() {
		return labelNovaSenha;
	}

	public void setLabelNovaSenha(String labelNovaSenha) {
		this.labelNovaSenha = labelNovaSenha;
	}

	public String getLabelRedigiteSenha() {
		return labelRedigiteSenha;
	}

	public void setLabelRedigiteSenha(String labelRedigiteSenha) {
		this.labelRedigiteSenha = labelRedigiteSenha;
	}

	public String getLabelEsqueciSenha() {
		return labelEsqueciSenha;
	}

	public void setLabelEsqueciSenha(String labelEsqueciSenha) {
		this.labelEsqueciSenha = labelEsqueciSenha;
	}

	public String getLabelMudarSenha() {
		return labelMudarSenha;
	}

	public void setLabelMudarSenha(String labelMudarSenha) {
		this.labelMudarSenha = labelMudarSenha;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getClasseInterna() {
		return classeInterna;
	}

	public void setClasseInterna(String classeInterna) {
		this.classeInterna = classeInterna;
	}

	public String getClasseAlternativa() {
		return classeAlternativa;
	}

	public void setClasseAlternativa(String classeAlternativa) {
		this.classeAlternativa = classeAlternativa;
	}

	public String getClasseAlternativaMensagem() {
		return classeAlternativaMensagem;
	}

	public void setClasseAlternativaMensagem(String classeAlternativaMensagem) {
		this.classeAlternativaMensagem = classeAlternativaMensagem;
	}

	public String getClasseAlternativaInterna() {
		return classeAlternativaInterna;
	}

	public void setClasseAlternativaInterna(
			String classeAlternativaInterna) {
		this.classeAlternativaInterna = classeAlternativaInterna;
	}

	public String getImageBotao() {
		return imageBotao;
	}

	public void setImageBotao(String imageBotao) {
		this.imageBotao = imageBotao;
	}
	
	protected List<String> getOpcoes()
	{
		return opcoes;
	}

	protected void setOpcoes(List<String> opcoes)
	{
		this.opcoes = opcoes;
	}

	public void setDesativaErro(boolean DesativaErro) {
		this.desativaErro = DesativaErro;
	}

	public boolean isDesativaErro() {
		return desativaErro;
	}

	/**
	 * Default interval kept by the tag; the reload timer written by printScripts takes its
	 * interval from the configuration, not from this field.
	 */
	private int timeRefresh = 20;

	/**
	 * @param timeRefresh the timeRefresh to set
	 */
	public void setTimeRefresh(int timeRefresh) {
		this.timeRefresh = timeRefresh;
	}

	/**
	 * @return the timeRefresh
	 */
	public int getTimeRefresh() {
		return timeRefresh;
	}

	/**
	 * Login shown prefilled in the CHAVE input and source of valueUser; set by doStartTag from the
	 * request parameter or the cookie.
	 */
	private String valueLogin;

	public String getValueLogin()
	{
		return valueLogin;
	}

	public void setValueLogin(String valueLogin) {
		this.valueLogin = valueLogin;
	}

	public String getTituloSelecionaPerfil() {
		return tituloSelecionaPerfil;
	}

	public void setTituloSelecionaPerfil(String tituloSelecionaPerfil) {
		this.tituloSelecionaPerfil = tituloSelecionaPerfil;
	}

	public String getLabelSelecionaPerfil() {
		return labelSelecionaPerfil;
	}

	public void setLabelSelecionaPerfil(String labelSelecionaPerfil) {
		this.labelSelecionaPerfil = labelSelecionaPerfil;
	}

	public String getLabelSelecionaOperacao() {
		return labelSelecionaOperacao;
	}

	public void setLabelSelecionaOperacao(String labelSelecionaOperacao) {
		this.labelSelecionaOperacao = labelSelecionaOperacao;
	}

	public boolean isShowVersion() {
		return showVersion;
	}

	public void setShowVersion(boolean showVersion) {
		this.showVersion = showVersion;
	}

	/**
	 * Runs before the body and prepares per-request state: a fresh options list, the login value
	 * and, from it, valueUser.
	 */
	public int doStartTag() throws javax.servlet.jsp.JspException
	{
		// A new list per use keeps entries added during an earlier rendering of this tag instance
		// out of the options row.
		setOpcoes(new ArrayList<String>());
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		Cookie[] cookies = request.getCookies();

		// The posted CHAVE parameter takes priority; a null or empty value lets the cookie supply
		// the login instead.
		setValueLogin(request.getParameter("CHAVE"));

		// Cookies are scanned only when the parameter gave nothing and the request carries
		// cookies; the first cookie with the matching name wins and the loop stops there.
		if (StringUtils.isEmpty(getValueLogin()) && cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				Cookie c = cookies[i];
				if ("SENTINELA_COOKIE_LOGIN".equals(c.getName()))
				{
					setValueLogin(c.getValue());
					break;
				}
			}
		}
		int indice;
		// For a login of "abc-xyz" indexOf gives 3, so valueUser becomes "xyz"; "-xyz" gives 0 and
		// "abcxyz" gives -1, and both leave valueUser unchanged.
		if(!StringUtils.isEmpty(getValueLogin()) && (indice = getValueLogin().indexOf('-'))>0)
		{
			setValueUser(getValueLogin().substring(indice+1));
		}
		// The superclass result asks the container to buffer the tag body, which this tag never
		// writes out.
		return super.doStartTag();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		// All markup goes into one buffer and is written in a single call, so nothing reaches the
		// page if a draw method throws first.
		StringBuilder out = new StringBuilder();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// The parameter comes from the posted hidden field, while the status attribute is set on
		// the request by earlier processing.
		String paramS = request.getParameter("SENTINELA");
		String status = (String) request.getAttribute("SENTINELA_STATUS");
		// A successful lost-password or password-change status wins over the parameter, because
		// the submitted form still carries the hidden value that would otherwise reopen that same
		// screen.
		if ("SENTINELA_STATUS_LOST_PASSWORD_OK".equals(status)||
				"SENTINELA_STATUS_CHANGE_PASSWORD_OK".equals(status))
		{
			drawScreenLogin(out);
		}
		else if (paramS != null && paramS.equals("SENTINELA_REQUEST_LOST_PASSWORD"))
		{
			drawScreenLostPassword(out);
		}
		else if ((paramS != null && paramS.equals("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN"))||
				"STATUS_EXPIRED_PASSWORD".equals(status))
		{
			drawScreenChangePassword(out);
		}
		else if ("SENTINELA_REQUEST_SELECT_PROFILE".equals(paramS) && SentinelaComunicacao.getInstance(request).getLogin() != null)
		{
			drawScreenSelectProfile(out);
		}
		else if ("SENTINELA_REQUEST_SELECT_OPERATION".equals(paramS) && SentinelaComunicacao.getInstance(request).getLogin() != null)
		{
			drawScreenSelectOperation(out);
		}
		else
		{
			drawScreenLogin(out);
		}
		// Scripts are appended after every screen because each form's onsubmit handler and links
		// call functions defined there.
		printScripts(out);
		try
		{
			pageContext.getOut().write(out.toString());
		}
		catch (Exception ex) {
			logger.error("",ex);
			throw new JspException(ex);
		}
		return super.doEndTag();
	}

	/**
	 * Builds the login form; the authentication configuration entries are looked up under the host
	 * system's sigla and used twice, once for the module icons and once for deciding which
	 * password links to show.
	 */
	private void drawScreenLogin(StringBuilder out)
	{
		Configuration config = SistemaHospedeiro.getInstance().getConfiguracaoAutenticacao();
		AppConfigurationEntry[] configuracoes = config.getAppConfigurationEntry(SistemaHospedeiro.getInstance().getSistema().getSigla());
		// Submitting runs efetuarLoginSentinela, which validates the fields and may hash the
		// password before the post goes out.
		out.append("<form name=\"formLogin\" id=\"formLogin\" data-ajax=\"false\" action=\"").append(getAction()).append("\" ")
							.append(" onsubmit=\"return efetuarLoginSentinela()\" ")
							.append(" method=\"post\">\n")
							.append("<table");
		if(getClasse()!=null)
		{
			out.append(" class=\"").append(getClasse()).append("\"");
		}
		out.append(">\n");
		if(getTitulo()!=null)
		{
			drawTitulo(out,getTitulo());
		}
		// Login errors are shown unless desativaErro is set.
		if(!isDesativaErro())
		{
			drawMensagem(out);
		}
		out.append("<tr>\n")
				.append("\t<td>\n")
				.append("\t\t<table");
		if(getClasseInterna()!=null)
		{
			out.append(" class=\"").append(getClasseInterna()).append("\"");
		}
		out.append(">\n");
		drawInputLogin(out);
		drawInputPassword(out);
		out.append("\t\t<tr>\n")
									.append("\t\t\t<td align=\"center\">");
		// The version cell sits in the first column so the button lands in the second column
		// beneath the input fields.
		if (isShowVersion()) {
			out.append("Vers\u00e3o<br>").append("1.8.6");
		} else {
			out.append("&nbsp;");
		}
		out.append("</td><td nowrap=\"nowrap\">");
		drawButton(out);
		// One icon per login module: for a module named "a.b.Mod" the image source is
		// ?SENTINELA=SENTINELA_REQUEST_IMAGE&IMAGEM=/a/b/Mod.png, and the tooltip is the module's
		// textoAutenticacao option.
		for (int i = 0; i < configuracoes.length; i++)
		{
			out.append("&nbsp;<img src=\"?").append("SENTINELA").append("=").append("SENTINELA_REQUEST_IMAGE")
					.append("&").append("IMAGEM").append("=")
					.append("/").append(configuracoes[i].getLoginModuleName().replace('.', '/'))
					.append(".png\"  border=\"0\"  align=\"top\" ")
					.append("title=\"")
					.append(configuracoes[i].getOptions().get("textoAutenticacao")).append("\" />");
		}
		out.append("</td>\n")
				.append("\t\t</tr>\n")
				.append("\t\t<tr>\n")
				.append("\t\t\t<td colspan=\"2\">\n")
				.append("\t\t\t\t<table");
		if(getClasseInterna()!=null)
		{
			out.append(" class=\"").append(getClasseInterna()).append("\"");
		}
		out.append(">\n")
					.append("\t\t\t\t\t<tr>\n")
					.append("\t\t\t\t\t\t<td ");
			if(getClasseLabel()!=null)
			{
			out.append(" class=\"").append(getClasseLabel()).append("\"");
			}
			// The tested literal is never empty, so this always appends ">" and closes the opening
			// cell tag.
			out.append("\n\t\t\t\t\t\t\t&nbsp;&nbsp;".isEmpty() ? "" : ">");
			out.append("\n\t\t\t\t\t\t\t&nbsp;&nbsp;");
			// the password options are offered only if every login module implements them
			boolean trocaSenha = true;
			boolean recuperaSenha = true;
			// Each module class is loaded by name and its public methods, inherited ones included,
			// are matched by name alone; with no modules both flags stay true, and an exception
			// stops the loop and leaves the flags as they were at that moment.
			try {
				for (int i = 0; i < configuracoes.length; i++)
				{
					AppConfigurationEntry configAplicacao = configuracoes[i];
					Class<?> classeLoginModule = Class.forName(configAplicacao.getLoginModuleName());
					
					Method[] metodos = classeLoginModule.getMethods();
					
					List<String> nomeDosMetodos = new ArrayList<String>();
					
					for (int j = 0; j < metodos.length; j++) {
						nomeDosMetodos.add(metodos[j].getName());
					}
					
					// Once a flag turns false it is not tested again, so one module without the
					// method hides the link for all.
					if (trocaSenha){
						trocaSenha = nomeDosMetodos.contains("trocarSenha");
					}
					
					if (recuperaSenha){
						recuperaSenha = nomeDosMetodos.contains("solicitarNovaSenha");
					}
					
				}
			} catch (Exception e) {
				logger.error("",e);
			}
			// The link calls esqueciSenha, which switches the hidden field and submits without
			// running the login validation.
			if(recuperaSenha){
				out.append("<a ");
				if(getClasseOpcoes()!=null)
				{
					out.append("class=\"").append(getClasseOpcoes()).append("\" ");
				}
					out.append(" href=\"javascript:esqueciSenha();\" title=\"Clique aqui se voc\u00ea n\u00e3o sabe sua senha\" >")
						.append(getLabelEsqueciSenha())
						.append("</a>");
			}
			out.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			// The link calls mudarSenha, which posts the request for the change-password screen.
			if(trocaSenha){
				out.append("<a ");
				if(getClasseOpcoes()!=null)
				{
					out.append("class=\"").append(getClasseOpcoes()).append("\" ");
				}
					out.append(" href=\"javascript:mudarSenha();\" title=\"Clique aqui para mudar sua senha\" >")
					.append(getLabelMudarSenha())
					.append("</a>\n");
			}
			out.append("\t\t\t\t\t\t</td>\n");
			out.append("\t\t\t\t\t</tr>\n");
			out.append("\t\t\t\t</table>\n")
							.append("\t\t\t</td>\n")
							.append("\t\t</tr>\n")
							.append("\t\t</table>\n")
							.append("\t</td>\n")
							.append("</tr>\n");
		out.append("<tr>\n");
		out.append("\t<td>");
		// Each options entry is written raw and followed by two non-breaking spaces.
		Iterator<String> it = getOpcoes().iterator();
		while (it.hasNext())
		{
			out.append(it.next()).append("&nbsp;&nbsp;");
		}
		out.append("</td>\n")
			.append("</tr>\n");
		// The hidden field defaults to the login request; efetuarLoginSentinela sets the same
		// value again before submitting.
		out.append("</table> \n")
							.append("<input type=\"hidden\" name=\"").append("SENTINELA").append("\" value=\"").append("SENTINELA_REQUEST_LOGIN").append("\">\n")
							.append("</form>\n");
	}

	/**
	 * Builds the lost-password form, which posts CHAVE and CPF and is validated by
	 * efetuarEsqueciSenha.
	 */
	private void drawScreenLostPassword(StringBuilder out)
	{
		out.append("<form name=\"formLogin\" id=\"formLogin\" action=\"").append(action).append("\" onsubmit=\"return efetuarEsqueciSenha()\" method=\"post\">\n")
		.append("<table  ");
		if(classeAlternativa!=null)
		{
			out.append(" class=\"").append(classeAlternativa).append("\"");
		}
		out.append(">\n");
		if(tituloEsqueciSenha!=null)
		{
			drawTitulo(out,getTituloEsqueciSenha());
		}
		// The message row is drawn here regardless of desativaErro.
		drawMensagem(out);
		out.append("\t<tr>\n")
				.append("\t\t<td>\n")
				.append("\t\t<table");
		if(classeAlternativaInterna!=null)
		{
			out.append(" class=\"").append(classeAlternativaInterna).append("\"");
		}
		out.append(">\n");
		out.append("\t\t<tr>\n")
							.append("\t\t\t<td colspan=\"2\" ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		// The instruction text is filled with the support phone number, which falls back to a
		// placeholder when the host system has none.
		out.append(">")
						.append(Mensagem.getInstance().getMessage("MSG_TELA_ESQUECI_SENHA", new String[] {this.getTelefoneCentralAtendimento()}))
						.append("</td>\n")
						.append("\t\t</tr>\n");
		drawInputLogin(out);
		drawInputCPF(out);
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td>&nbsp;</td><td>");
		drawButton(out);
		out.append("</td>\n")
						.append("\t\t</tr>\n");
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td >&nbsp;</td><td ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">");
		// The return link submits a logoff request instead of navigating back.
		drawRetornar(out);
		out.append("</td>\n")
					.append("\t\t</tr>\n");
		out.append("\t\t</table>\n")
							.append("\t</td>\n")
							.append("</tr>\n")
						.append("</table> \n")
						.append("<input type=\"hidden\" name=\"").append("SENTINELA").append("\" value=\"").append("SENTINELA_REQUEST_LOST_PASSWORD").append("\">\n")
						.append("</form>\n")
						.append("<script type=\"text/javascript\">")
						.append("var _form = document.getElementById(\"formLogin\");")
						.append("if(_form){_form.").append("CHAVE").append(".focus();}")
						.append("</script>\n");
	}

	/**
	 * Builds the change-password form posting CHAVE, SENHA_ATUAL, NEW_SENHA and NEW_SENHA_CONF;
	 * efetuarTrocaSenha checks them before submit, and no hashing is applied to these fields.
	 */
	private void drawScreenChangePassword(StringBuilder out)
	{
		out.append("<form name=\"formLogin\" id=\"formLogin\" action=\"").append(action).append("\" onsubmit=\"return efetuarTrocaSenha()\" method=\"post\">\n")
							.append("<table  ");
		if(classeAlternativa!=null)
		{
			out.append(" class=\"").append(classeAlternativa).append("\"");
		}
		out.append(">\n");
		if(tituloTrocaSenha!=null)
		{
			drawTitulo(out,getTituloTrocaSenha());
		}
		// Any message, such as one explaining an expired password, is shown above the inputs.
		drawMensagem(out);
		out.append("\t<tr>\n")
				.append("\t\t<td>\n").append("\t\t<table");
		if(classeAlternativaInterna!=null)
		{
			out.append(" class=\"").append(classeAlternativaInterna).append("\"");
		}
		out.append(">\n");
 		out.append("\t\t<tr>\n")
							.append("\t\t\t<td colspan=\"2\" ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">")
						.append(Mensagem.getInstance().getMessage("MSG_TELA_TROCA_SENHA"))
						.append("</td>\n")
						.append("\t\t</tr>\n");
		drawInputLogin(out);
		// The current-password row reuses labelPass, so its label and the matching validation
		// alert read the same as on the login screen.
		drawInputPasswordAtual(out);
		drawInputNewPassword(out);
		drawInputPasswodConfirm(out);
		out.append("\t\t<tr>\n")
						.append("\t\t\t<td>&nbsp;</td><td>");
		drawButton(out);
		out.append("</td>\n")
						.append("\t\t</tr>\n");
		out.append("\t\t<tr>\n")
						.append("\t\t\t<td >&nbsp;</td><td ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append("  align=\"center\" >");
		drawRetornar(out);
		out.append("</td>\n")
					.append("\t\t</tr>\n");
		out.append("\t\t</table>\n")
							.append("\t</td>\n")
							.append("</tr>\n")
							.append("</table> \n")
							.append("<input type=\"hidden\" name=\"").append("SENTINELA").append("\" value=\"").append("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN").append("\">\n")
							.append("</form>\n")
							.append("<script type=\"text/javascript\">")
							.append("var _form = document.getElementById(\"formLogin\");")
							.append("if(_form){_form.").append("CHAVE").append(".focus();}\n")
							.append("</script>\n");
	}

	/**
	 * Builds the profile selection form; the submit handler escolherPerfil always allows the post.
	 */
	private void drawScreenSelectProfile(StringBuilder out)
	{
		out.append("<form name=\"formLogin\" id=\"formLogin\" action=\"").append(action).append("\" onsubmit=\"return escolherPerfil()\" method=\"post\">\n");
		out.append("<table  ");
		if(classeAlternativa!=null)
		{
			out.append(" class=\"");
			out.append(classeAlternativa);
			out.append("\"");
		}
		out.append(">\n");
		if(tituloSelecionaPerfil!=null)
		{
			drawTitulo(out,getTituloSelecionaPerfil());
		}
		drawMensagem(out);
		out.append("\t<tr>\n")
				.append("\t\t<td>\n")
				.append("\t\t<table");
		if(classeAlternativaInterna!=null)
		{
			out.append(" class=\"");
			out.append(classeAlternativaInterna);
			out.append("\"");
		}
		out.append(">\n");
 		out.append("\t\t<tr>\n")
							.append("\t\t\t<td colspan=\"2\" ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">")
						.append(Mensagem.getInstance().getMessage("MSG_TELA_SELECIONA_PERFIL"))
						.append("</td>\n")
						.append("\t\t</tr>\n");
 		// The profile list is always drawn, while the operation list joins it only when the
 		// configuration enables operation selection.
 		drawSelectPerfis(out);
 		if (SentinelaConfig.getInstance().isEnableSelectOperation()) {
 			drawSelectOperacoes(out);
 		}
		out.append("\t\t<tr>\n")
						.append("\t\t\t<td>&nbsp;</td><td>");
		drawButton(out);
		out.append("</td>\n")
						.append("\t\t</tr>\n");
		out.append("\t\t<tr>\n")
						.append("\t\t\t<td >&nbsp;</td><td ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append("  align=\"center\" >");
		drawRetornar(out);
		out.append("</td>\n")
					.append("\t\t</tr>\n");
		out.append("\t\t</table>\n")
							.append("\t</td>\n")
							.append("</tr>\n")
							.append("</table> \n")
							.append("<input type=\"hidden\" name=\"").append("SENTINELA").append("\" value=\"").append("SENTINELA_REQUEST_SELECT_PROFILE").append("\">\n")
							.append("</form>\n")
							.append("<script type=\"text/javascript\">")
							.append("var _form = document.getElementById(\"formLogin\");")
							.append("if(_form){_form.").append("CHAVE").append(".focus();}\n")
							.append("</script>\n");
	}

	/**
	 * Lists the groups returned by the communication object as options whose value is the group
	 * code and whose text is the group name; a null array gives an empty select.
	 */
	private void drawSelectPerfis(StringBuilder out)
	{
		final SentinelaInterface comunicacao = SentinelaComunicacao.getInstance((HttpServletRequest) this.pageContext.getRequest());
		final SentinelaParam[] grupos = comunicacao.getGrupos();
		out.append("\t\t<tr>\n")
		.append("\t\t\t<td");
		if(getClasseLabel()!=null)
		{
			out.append(" class=\"").append(getClasseLabel()).append("\"");
		}
		out.append(">")
			.append(this.getLabelSelecionaPerfil())
			.append("</td><td>")
			.append("<select")
			.append(" name=\"")
			.append("GRUPO_SELECIONADO").append("\" >");
		if (grupos != null) {
			for (SentinelaParam grupo : grupos) {
				// Codes and names are written as returned, without HTML escaping.
				out.append("<option value=\"").append(grupo.getCodigo()).append("\">").append(grupo.getNome()).append("</option>");
			}
		}
		out.append("</select>").append("</td>\n")
			.append("\t\t</tr>\n");
	}

	/**
	 * Lists operations as options keyed by the first entry of each operation's auxiliary
	 * parameters, so every operation must carry at least one such entry.
	 */
	private void drawSelectOperacoes(StringBuilder out)
	{
		final SentinelaInterface comunicacao = SentinelaComunicacao.getInstance((HttpServletRequest) this.pageContext.getRequest());
		final SentinelaParam[] operacoes = comunicacao.getGeralOperacoes();
		out.append("\t\t<tr>\n")
			.append("\t\t\t<td");
		if(getClasseLabel()!=null)
		{
			out.append(" class=\"").append(getClasseLabel()).append("\"");
		}
		out.append(">")
			.append(this.getLabelSelecionaOperacao())
			.append("</td><td>")
			.append("<select")
			.append(" name=\"")
			.append("OPERACAO_SELECIONADA").append("\" >");
		if (operacoes != null) {
			for (SentinelaParam operacao : operacoes) {
				out.append("<option value=\"").append(operacao.getParamAux()[0]).append("\">").append(operacao.getNome()).append("</option>");
				}
		}
		out.append("</select>").append("</td>\n")
			.append("\t\t</tr>\n");
	}

	/**
	 * Builds a form containing only the operation list, posted back with the operation-selection
	 * request value.
	 */
	private void drawScreenSelectOperation(StringBuilder out)
	{
		out.append("<form name=\"formLogin\" id=\"formLogin\" action=\"").append(action).append("\" onsubmit=\"return escolherOperacao()\" method=\"post\">\n")
		.append("<table  ");

		if(classeAlternativa!=null)
		{
			out.append(" class=\"").append(classeAlternativa).append("\"");
		}
		out.append(">\n");
		if(tituloSelecionaOperacao!=null)
		{
			drawTitulo(out,getTituloSelecionaOperacao());
		}
		drawMensagem(out);
		out.append("\t<tr>\n")
					.append("\t\t<td>\n")
					.append("\t\t<table");
		if(classeAlternativaInterna!=null)
		{
			out.append(" class=\"").append(classeAlternativaInterna).append("\"");
		}
		out.append(">\n")
						.append("\t\t<tr>\n")
						.append("\t\t\t<td colspan=\"2\" ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">")
						.append(Mensagem.getInstance().getMessage("MSG_TELA_SELECIONA_OPERACAO"))
						.append("</td>\n")
						.append("\t\t</tr>\n");
		drawSelectOperacoes(out);
		out.append("\t\t<tr>\n")
						.append("\t\t\t<td>&nbsp;</td><td>");
		drawButton(out);
		out.append("</td>\n")
						.append("\t\t</tr>\n")

						.append("\t\t<tr>\n")
						.append("\t\t\t<td >&nbsp;</td><td ");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append("  align=\"center\" >");
		drawRetornar(out);
		out.append("</td>\n")
					.append("\t\t</tr>\n");
		out.append("\t\t</table>\n")
							.append("\t</td>\n")
							.append("</tr>\n")
							.append("</table> \n")
							.append("<input type=\"hidden\" name=\"").append("SENTINELA").append("\" value=\"").append("SENTINELA_REQUEST_SELECT_OPERATION").append("\">\n")
							.append("</form>\n")
							.append("<script type=\"text/javascript\">")
							.append("var _form = document.getElementById(\"formLogin\");")
							.append("if(_form){_form.").append("CHAVE").append(".focus();}")
							.append("</script>\n");
	}

	/**
	 * Shared title row for every screen, centred and styled with classeTitulo; the title text is
	 * written as given.
	 */
	private void drawTitulo(StringBuilder out, String titulo)
	{
		out.append("\t<tr>\n")
			.append("\t\t<td align='center' ");
		if(getClasseTitulo()!=null)
		{
			out.append(" class=\"").append(getClasseTitulo()).append("\"");
		}
		out.append(">").append(titulo).append("</td>\n")
			.append("\t</tr>\n");
	}

	/**
	 * Shows the request message once: the attribute is removed after it is written, so a second
	 * call within the same request draws nothing.
	 */
	private void drawMensagem(StringBuilder out)
	{
		String msg = (String) this.pageContext.getRequest().getAttribute("SENTINELA_MENSAGEM");
		if (msg != null)
		{
			out.append("\t<tr>\n")
							.append("\t\t<td ");
			if(getClasseAlternativaMensagem()!=null)
			{
				out.append(" class=\"").append(getClasseAlternativaMensagem()).append("\"");
			}
			// The message is inserted as markup, without escaping.
			out.append(">&nbsp;").append(msg);
			this.pageContext.getRequest().removeAttribute("SENTINELA_MENSAGEM");
			out.append("</td>\n")
							.append("\t</tr>\n");
		}
	}

	/**
	 * Login input used on the login, lost-password and change-password screens; the prefilled
	 * value is escaped because it comes from a request parameter or cookie.
	 */
	private void drawInputLogin(StringBuilder out)
	{
			out.append("\t\t<tr>\n")
							.append("\t\t\t<td");
		if(getClasseLabel()!=null)
		{
			out.append(" class=\"").append(getClasseLabel()).append("\"");
		}
		out.append(">")
					.append(getLabelName())
					.append("</td><td>")
					.append("<input type=\"text\" name=\"").append("CHAVE").append("\" id=\"").append("CHAVE")
					.append("\" size=\"20\" maxlength=\"30\" value=\"").append(getValueLogin() == null ? "" : StringEscapeUtils.escapeHtml(getValueLogin())).append("\">")
					.append("</td>\n")
					.append("\t\t</tr>\n");
	}

	/**
	 * The password field is named CHAVE_ENCRIPT and is never prefilled; with encryption on,
	 * execDigester overwrites its value with the digest before the form posts.
	 */
	private void drawInputPassword(StringBuilder out)
	{
			out.append("\t\t<tr>\n")
							.append("\t\t\t<td");
		if(getClasseLabel()!=null)
		{
			out.append(" class=\"").append(getClasseLabel()).append("\"");
		}
		out.append(">")
					.append(getLabelPass())
					.append("</td><td>")
					.append("<input type=\"password\" name=\"").append("CHAVE_ENCRIPT").append("\" id=\"").append("CHAVE_ENCRIPT")
					.append("\" size=\"20\"></td>\n")
					.append("\t\t</tr>\n");
	}

	/**
	 * CPF input prefilled from the cpf request parameter, escaped, with an empty value when the
	 * parameter is absent; maxlength 11 matches the digit count of a CPF without punctuation.
	 */
	private void drawInputCPF(StringBuilder out)
	{
		String cpfValue = pageContext.getRequest().getParameter("cpf");
		if(cpfValue == null)
			cpfValue = "";
		out.append("\t\t<tr>\n")
			.append("\t\t\t<td");
			if(classeLabel!=null)
			{
			out.append(" class=\"").append(classeLabel).append("\"");
			}
			out.append(">");
			out.append(labelCPF)
			.append("</td><td>")
			.append("<input type=\"text\" name=\"").append("CPF").append("\" id=\"").append("CPF")
			.append("\" size=\"15\" maxlength=\"11\" value=\"").append(StringEscapeUtils.escapeHtml(cpfValue)).append("\">")
			.append("</td>\n")
			.append("\t\t</tr>\n");
	}

	private void drawInputPasswordAtual(StringBuilder out)
	{
			out.append("\t\t<tr>\n");
			out.append("\t\t\t<td");
			if(classeLabel!=null)
			{
				out.append(" class=\"").append(classeLabel).append("\"");
			}
			out.append(">")
							.append(labelPass)
							.append("</td><td>")
							.append("<input type=\"password\" name=\"").append("SENHA_ATUAL").append("\" id=\"").append("SENHA_ATUAL")
							.append("\" size=\"20\"></td>\n")
							.append("\t\t</tr>\n");
	}

	private void drawInputNewPassword(StringBuilder out)
	{
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">")
					.append(labelNovaSenha)
					.append("</td><td>")
					.append("<input type=\"password\" name=\"").append("NEW_SENHA").append("\" id=\"").append("NEW_SENHA")
					.append("\" size=\"20\"></td>\n")
					.append("\t\t</tr>\n");
	}

	private void drawInputPasswodConfirm(StringBuilder out)
	{
		out.append("\t\t<tr>\n");
		out.append("\t\t\t<td");
		if(classeLabel!=null)
		{
			out.append(" class=\"").append(classeLabel).append("\"");
		}
		out.append(">")
					.append(labelRedigiteSenha)
					.append("</td><td>")
					.append("<input type=\"password\" name=\"").append("NEW_SENHA_CONF").append("\" id=\"").append("NEW_SENHA_CONF")
					.append("\" size=\"20\"></td>\n")
					.append("\t\t</tr>\n");
	}

	/**
	 * A null imageBotao gives a text submit button with labelBotao; otherwise an image input,
	 * which also submits the form; three spaces follow either kind.
	 */
	private void drawButton(StringBuilder out)
	{
		if(getImageBotao()==null)
		{
			out.append("<input type=\"submit\" value=\"")
						.append(getLabelBotao()).append("\" class=\"").append(getClasseBotao())
						.append("\" >");
		}
		else
		{
			out.append("<input type=\"image\" value=\"submit\" src=\"")
					.append(getImageBotao())
					.append("\" >");
		}
		out.append("&nbsp;&nbsp;&nbsp;");
	}

	/**
	 * Link whose script sets the hidden field to the logoff request and submits the current form.
	 */
	private void drawRetornar(StringBuilder out)
	{
		out.append("<a ");
		if(classeOpcoes!=null)
		{
			out.append("class=\"")
			.append(classeOpcoes).append("\" ");
		}
		out.append(" href=\"javascript:retornaLogin();\" title=\"Clique aqui para retornar a tela anterior\">Retornar</a>");
	}

	/**
	 * Phone number shown on the lost-password screen, with a fixed placeholder text when the host
	 * system returns null.
	 */
	protected String getTelefoneCentralAtendimento(){
		String msg = SistemaHospedeiro.getInstance().getTelefoneCentralAtendimento();
		
		if(msg != null){
			return msg;
		}
		
		return "(verifique telefone)";
	}
	
	/**
	 * Returns an empty string when the host system has no URL.
	 */
	protected String getUrlSeloSentinela()
	{
		String msg = SistemaHospedeiro.getInstance().getUrlSeloSentinela();
		
		if(msg != null){
			return msg;
		}
		
		return "";
	}
	
	/**
	 * Returns a default phrase when the host system has no message.
	 */
	protected String getMensagemSeloSentinela(){
		String msg = SistemaHospedeiro.getInstance().getMensagemSeloSentinela();
		
		if(msg != null){
			return msg;
		}
		
		return "Sistema Seguro!";
	}

	/**
	 * Emits the client functions that every screen calls; field names and labels are spliced into
	 * the script text, and labels land inside single-quoted JavaScript strings, so they must not
	 * contain a single quote.
	 */
	protected void printScripts(StringBuilder str) {
		str.append("<script type=\"text/javascript\">\n");
		// The emptiness test strips only leading whitespace, so "   " counts as empty while " a"
		// passes.
		str.append("function efetuarLoginSentinela(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\tvar chave = window.document.formLogin.").append("CHAVE").append(";\n" +
		"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\talert('Informe o campo ").append(getLabelName()).append("!'); chave.focus(); return false; }\n" +
		"\t\tvar senha = window.document.formLogin.").append("CHAVE_ENCRIPT").append(";\n" +
		"\t\tif (senha.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\talert('Informe o campo ").append(getLabelPass()).append("!'); senha.focus(); return false; }\n" +
		"\t\twindow.document.formLogin.").append("SENTINELA").append(".value='").append("SENTINELA_REQUEST_LOGIN").append("';\n"
				);
		// execDigester runs after validation and before returning true, so the value posted is the
		// digest, not the typed password.
		if (isWithEncript()) 
		{
			str.append("\t\texecDigester();\n");
		}
		str.append("\t\treturn true;\n" +
				"\t}else{\n" +
				"\t\treturn false;\n" +
				"\t}\n" +
		"}\n");
		// Submit handlers for the selection screens, which do no client-side checks.
		str.append("function escolherPerfil(){ return true; }\nfunction escolherOperacao(){ return true; }\n");
		// form.submit() does not fire onsubmit, so the login validation is skipped and the server
		// receives the lost-password request directly.
		str.append("function esqueciSenha(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\twindow.document.formLogin.").append("SENTINELA").append(".value=\"").append("SENTINELA_REQUEST_LOST_PASSWORD").append("\";\n" +
				"\t\twindow.document.formLogin.submit();\n" +
				"\t}\n" +
		"}\n");
		str.append("function mudarSenha(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\twindow.document.formLogin.").append("SENTINELA").append(".value=\"").append("SENTINELA_REQUEST_CHANGE_PASSWORD_LOGIN").append("\";\n" +
				"\t\twindow.document.formLogin.submit();\n" +
				"\t}\n" +
		"}\n");
		str.append("function retornaLogin(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\twindow.document.formLogin.").append("SENTINELA").append(".value=\"").append("SENTINELA_REQUEST_LOGOFF").append("\";\n" +
				"\t\twindow.document.formLogin.submit();\n" +
				"\t}\n" +
		"}\n");
		// Checks in order: login, current, new and repeated password must be non-blank; the new
		// password must differ from the current one; the two new entries must match, so "abc" and
		// "abd" stop the post at the last check.
		str.append("function efetuarTrocaSenha(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\tvar senhaatual = window.document.formLogin.").append("SENHA_ATUAL").append(";\n" +
				"\t\tvar senhanova = window.document.formLogin.").append("NEW_SENHA").append(";\n" +
				"\t\tvar senhanova2 = window.document.formLogin.").append("NEW_SENHA_CONF").append(";\n" +
				"\t\tvar chave = window.document.formLogin.").append("CHAVE").append(";\n" +
		"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\talert('Informe o campo ").append(getLabelName()).append("!'); chave.focus(); return false; }\n" +
		"\t\tif (senhaatual.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\t\talert('Informe o campo ").append(getLabelPass()).append("!'); senhaatual.focus(); return false; }\n" +
		"\t\tif (senhanova.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\t\talert('Informe o campo ").append(getLabelNovaSenha()).append("!'); senhanova.focus(); return false; }\n" +
		"\t\tif (senhanova2.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\t\talert('Informe o campo ").append(getLabelRedigiteSenha()).append("!'); senhanova2.focus(); return false; }\n" +
		"\t\tif (senhaatual.value == senhanova.value) {\n" +
		"\t\t\talert('Valor do campo ").append(getLabelNovaSenha()).append(" deve ser diferente do valor do campo ").append(getLabelPass()).append("!'); senhanova.focus(); return false;}\n" +
		"\t\tif (senhanova.value != senhanova2.value) {\n" +
		"\t\t\talert('Valores dos campos ").append(getLabelNovaSenha()).append(" e ").append(getLabelRedigiteSenha()).append(" s\u00e3o diferentes!'); senhanova.focus(); return false;}\n" +
		"\t\treturn true;\n" +
		"\t}else{\n" +
		"\t\treturn false;\n" +
		"\t}\n" +
		"}\n");
		// Requires the login and CPF to be non-blank before posting the lost-password request.
		str.append("function efetuarEsqueciSenha(){\n" +
				"\tif(window.document.formLogin){\n" +
				"\t\tvar chave = window.document.formLogin.").append("CHAVE").append(";\n" +
		"\t\tif (chave.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\talert('Informe o campo ").append(getLabelName()).append("!'); chave.focus(); return false; }\n" +
		"\t\tvar cpf = window.document.formLogin.").append("CPF").append(";\n" +
		"\t\tif (cpf.value.replace(/^[\\s]+/g,'') == '') {\n" +
		"\t\t\talert('Informe o campo ").append(getLabelCPF()).append("!'); cpf.focus(); return false; }\n" +
		"\t\treturn true;\n" +
		"\t}else{\n" +
		"\t\treturn false;\n" +
		"\t}\n" +
		"}\n");
		if(isWithEncript())
		{
			// the password is sent as md5(code + md5(login + password))
			str.append("function execDigester(){\n");
					// For login "ana" and password "x", hex_md5("anax") gives 32 hex characters,
					// the session code is put in front and that string is hashed again; the server
					// has to repeat this with the same session code to compare.
					str.append("\n" +
							"\tif(window.document.formLogin){\n" +
							"\tvar pass = window.document.formLogin.").append("CHAVE_ENCRIPT").append(".value;\n" +
					"\tvar login = window.document.formLogin.").append("CHAVE").append(".value;\n" +
					"\tvar code = \"").append(getSecurityCode()).append("\";\n" +
					"\tvar key = hex_md5(login + pass);\n" +
					"\tkey = code + key;\n" +
					"\tvar out = hex_md5(key);\n" +
					"\twindow.document.formLogin.").append("CHAVE_ENCRIPT").append(".value = out;\n" +
					"\t}\n" +
			"\t\treturn false;\n");
			str.append("}\n");
			// The hashing routines are emitted only when execDigester exists to call them.
			appendAlgoritmo(str);
		}

		str.append("\n</script>\n");
		
		if(isWithEncript()) {
			// setInterval reads the configured value as milliseconds, and each reload renders this
			// tag again, including the session security code.
			long time = SentinelaConfig.getInstance().getTimeRefreshSession();
			str.append("<script type=\"text/javascript\">\n");
			str.append("function SEN_reload(){\n");
			str.append("window.location.href=window.location.href;\n}\n");
			str.append("var wSEN_re=setInterval('SEN_reload()',").append(time).append(");\n");
			str.append("</script>");
		}
	}

	/**
	 * Writes a JavaScript MD5 implementation that works on arrays of little-endian 32-bit words;
	 * execDigester calls only hex_md5, which returns the digest as lowercase hex because hexcase
	 * is 0.
	 */
	private void appendAlgoritmo(StringBuilder str) {
		str.append("// algorit: md5\n");
								// With chrsz set to 8, str2binl masks each character code with
								// 255, so a character above 255 contributes only its low 8 bits;
								// safe_add adds the 16-bit halves separately to keep 32-bit
								// wraparound arithmetic.
								str.append("var hexcase = 0,b64pad  = \"\",chrsz   = 8;\n" +
							"function hex_md5(s){ return binl2hex(core_md5(str2binl(s), s.length * chrsz));}\n" +
							"function b64_md5(s){ return binl2b64(core_md5(str2binl(s), s.length * chrsz));}\n" +
							"function str_md5(s){ return binl2str(core_md5(str2binl(s), s.length * chrsz));}\n" +
							"function hex_hmac_md5(key, data) { return binl2hex(core_hmac_md5(key, data)); }\n" +
							"function b64_hmac_md5(key, data) { return binl2b64(core_hmac_md5(key, data)); }\n" +
							"function str_hmac_md5(key, data) { return binl2str(core_hmac_md5(key, data)); }\n" +
							"function md5_vm_test(){\n return hex_md5(\"abc\") == \"900150983cd24fb0d6963f7d28e17f72\";\n}\n" +
							"function core_md5(x, len){\n" +
							"  x[len >> 5] |= 0x80 << ((len) % 32);\n" +
							"  x[(((len + 64) >>> 9) << 4) + 14] = len;\n" +
							"  var a =  1732584193,b = -271733879,c = -1732584194,d =  271733878;\n" +
							"  for(var i = 0; i < x.length; i += 16)\n{\n" +
							"    var olda = a, oldb = b, oldc = c, oldd = d;\n" +
							"    a = md5_ff(a, b, c, d, x[i+ 0], 7 , -680876936);\n" +
							"    d = md5_ff(d, a, b, c, x[i+ 1], 12, -389564586);\n" +
							"    c = md5_ff(c, d, a, b, x[i+ 2], 17,  606105819);\n" +
							"   b = md5_ff(b, c, d, a, x[i+ 3], 22, -1044525330);\n" +
							"    a = md5_ff(a, b, c, d, x[i+ 4], 7 , -176418897);\n" +
							"    d = md5_ff(d, a, b, c, x[i+ 5], 12,  1200080426);\n" +
							"    c = md5_ff(c, d, a, b, x[i+ 6], 17, -1473231341);\n" +
							"    b = md5_ff(b, c, d, a, x[i+ 7], 22, -45705983);\n" +
							"    a = md5_ff(a, b, c, d, x[i+ 8], 7 ,  1770035416);\n" +
							"    d = md5_ff(d, a, b, c, x[i+ 9], 12, -1958414417);\n" +
							"    c = md5_ff(c, d, a, b, x[i+10], 17, -42063);\n" +
							"    b = md5_ff(b, c, d, a, x[i+11], 22, -1990404162);\n" +
							"    a = md5_ff(a, b, c, d, x[i+12], 7 ,  1804603682);\n" +
							"    d = md5_ff(d, a, b, c, x[i+13], 12, -40341101);\n" +
							"    c = md5_ff(c, d, a, b, x[i+14], 17, -1502002290);\n" +
							"    b = md5_ff(b, c, d, a, x[i+15], 22,  1236535329);\n" +
							"    a = md5_gg(a, b, c, d, x[i+ 1], 5 , -165796510);\n" +
							"    d = md5_gg(d, a, b, c, x[i+ 6], 9 , -1069501632);\n" +
							"    c = md5_gg(c, d, a, b, x[i+11], 14,  643717713);\n" +
							"    b = md5_gg(b, c, d, a, x[i+ 0], 20, -373897302);\n" +
							"    a = md5_gg(a, b, c, d, x[i+ 5], 5 , -701558691);\n" +
							"    d = md5_gg(d, a, b, c, x[i+10], 9 ,  38016083);\n" +
							"    c = md5_gg(c, d, a, b, x[i+15], 14, -660478335);\n" +
							"    b = md5_gg(b, c, d, a, x[i+ 4], 20, -405537848);\n" +
							"    a = md5_gg(a, b, c, d, x[i+ 9], 5 ,  568446438);\n" +
							"    d = md5_gg(d, a, b, c, x[i+14], 9 , -1019803690);\n" +
							"    c = md5_gg(c, d, a, b, x[i+ 3], 14, -187363961);\n" +
							"    b = md5_gg(b, c, d, a, x[i+ 8], 20,  1163531501);\n" +
							"    a = md5_gg(a, b, c, d, x[i+13], 5 , -1444681467);\n" +
							"    d = md5_gg(d, a, b, c, x[i+ 2], 9 , -51403784);\n" +
							"    c = md5_gg(c, d, a, b, x[i+ 7], 14,  1735328473);\n" +
							"    b = md5_gg(b, c, d, a, x[i+12], 20, -1926607734);\n" +
							"    a = md5_hh(a, b, c, d, x[i+ 5], 4 , -378558);\n" +
							"    d = md5_hh(d, a, b, c, x[i+ 8], 11, -2022574463);\n" +
							"    c = md5_hh(c, d, a, b, x[i+11], 16,  1839030562);\n" +
							"    b = md5_hh(b, c, d, a, x[i+14], 23, -35309556);\n" +
							"    a = md5_hh(a, b, c, d, x[i+ 1], 4 , -1530992060);\n" +
							"    d = md5_hh(d, a, b, c, x[i+ 4], 11,  1272893353);\n" +
							"    c = md5_hh(c, d, a, b, x[i+ 7], 16, -155497632);\n" +
							"    b = md5_hh(b, c, d, a, x[i+10], 23, -1094730640);\n" +
							"    a = md5_hh(a, b, c, d, x[i+13], 4 ,  681279174);\n" +
							"    d = md5_hh(d, a, b, c, x[i+ 0], 11, -358537222);\n" +
							"    c = md5_hh(c, d, a, b, x[i+ 3], 16, -722521979);\n" +
							"    b = md5_hh(b, c, d, a, x[i+ 6], 23,  76029189);\n" +
							"    a = md5_hh(a, b, c, d, x[i+ 9], 4 , -640364487);\n" +
							"    d = md5_hh(d, a, b, c, x[i+12], 11, -421815835);\n" +
							"    c = md5_hh(c, d, a, b, x[i+15], 16,  530742520);\n" +
							"    b = md5_hh(b, c, d, a, x[i+ 2], 23, -995338651);\n" +
							"    a = md5_ii(a, b, c, d, x[i+ 0], 6 , -198630844);\n" +
							"    d = md5_ii(d, a, b, c, x[i+ 7], 10,  1126891415);\n" +
							"    c = md5_ii(c, d, a, b, x[i+14], 15, -1416354905);\n" +
							"    b = md5_ii(b, c, d, a, x[i+ 5], 21, -57434055);\n" +
							"    a = md5_ii(a, b, c, d, x[i+12], 6 ,  1700485571);\n" +
							"    d = md5_ii(d, a, b, c, x[i+ 3], 10, -1894986606);\n" +
							"    c = md5_ii(c, d, a, b, x[i+10], 15, -1051523);\n" +
							"    b = md5_ii(b, c, d, a, x[i+ 1], 21, -2054922799);\n" +
							"    a = md5_ii(a, b, c, d, x[i+ 8], 6 ,  1873313359);\n" +
							"    d = md5_ii(d, a, b, c, x[i+15], 10, -30611744);\n" +
							"    c = md5_ii(c, d, a, b, x[i+ 6], 15, -1560198380);\n" +
							"    b = md5_ii(b, c, d, a, x[i+13], 21,  1309151649);\n" +
							"    a = md5_ii(a, b, c, d, x[i+ 4], 6 , -145523070);\n" +
							"    d = md5_ii(d, a, b, c, x[i+11], 10, -1120210379);\n" +
							"    c = md5_ii(c, d, a, b, x[i+ 2], 15,  718787259);\n" +
							"    b = md5_ii(b, c, d, a, x[i+ 9], 21, -343485551);\n" +
							"    a = safe_add(a, olda);\n" +
							"    b = safe_add(b, oldb);\n" +
							"    c = safe_add(c, oldc);\n" +
							"    d = safe_add(d, oldd);\n" +
							"  }\n" +
							"  return Array(a, b, c, d);" +
							"}\n" +
							"function md5_cmn(q, a, b, x, s, t){\n return safe_add(bit_rol(safe_add(safe_add(a, q), safe_add(x, t)), s),b);\n}\n" +
							"function md5_ff(a, b, c, d, x, s, t){\n return md5_cmn((b & c) | ((~b) & d), a, b, x, s, t);\n}\n" +
							"function md5_gg(a, b, c, d, x, s, t){\n return md5_cmn((b & d) | (c & (~d)), a, b, x, s, t);\n}\n" +
							"function md5_hh(a, b, c, d, x, s, t){\n return md5_cmn(b ^ c ^ d, a, b, x, s, t);\n}\n" +
							"function md5_ii(a, b, c, d, x, s, t){\n return md5_cmn(c ^ (b | (~d)), a, b, x, s, t);\n}\n" +
							"function core_hmac_md5(key, data){\n" +
							"  var bkey = str2binl(key);" +
							"  if(bkey.length > 16) bkey = core_md5(bkey, key.length * chrsz);" +
							"  var ipad = Array(16), opad = Array(16);" +
							"  for(var i = 0; i < 16; i++){" +
							"    ipad[i] = bkey[i] ^ 0x36363636;" +
							"    opad[i] = bkey[i] ^ 0x5C5C5C5C;" +
							"  }" +
							"  var hash = core_md5(ipad.concat(str2binl(data)), 512 + data.length * chrsz);" +
							"  return core_md5(opad.concat(hash), 512 + 128);" +
							"}\n" +
							"function safe_add(x, y){\n" +
							"  var lsw = (x & 0xFFFF) + (y & 0xFFFF), msw = (x >> 16) + (y >> 16) + (lsw >> 16);" +
							"  return (msw << 16) | (lsw & 0xFFFF);" +
							"}\n" +
							"function bit_rol(num, cnt){\n return (num << cnt) | (num >>> (32 - cnt));}\n" +
							"function str2binl(str){\n" +
							"  var bin = Array(), mask = (1 << chrsz) - 1;" +
							"  for(var i = 0; i < str.length * chrsz; i += chrsz)" +
							"    bin[i>>5] |= (str.charCodeAt(i / chrsz) & mask) << (i%32);" +
							"  return bin;" +
							"}\n" +
							"function binl2str(bin){\n" +
							"  var str = \"\", mask = (1 << chrsz) - 1;" +
							"  for(var i = 0; i < bin.length * 32; i += chrsz)" +
							"    str += String.fromCharCode((bin[i>>5] >>> (i % 32)) & mask);" +
							"  return str;" +
							"}\n" +
							"function binl2hex(binarray){\n" +
							"  var hex_tab = hexcase ? \"0123456789ABCDEF\" : \"0123456789abcdef\", str = \"\";" +
							"  for(var i = 0; i < binarray.length * 4; i++){\n" +
							"    str += hex_tab.charAt((binarray[i>>2] >> ((i%4)*8+4)) & 0xF) +" +
							"           hex_tab.charAt((binarray[i>>2] >> ((i%4)*8  )) & 0xF);" +
							"  }\n" +
							"  return str;" +
							"}\n" +
							"function binl2b64(binarray){\n" +
							"  var tab = \"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\",str = \"\";" +
							"  for(var i = 0; i < binarray.length * 4; i += 3){\n" +
							"    var triplet = (((binarray[i   >> 2] >> 8 * ( i   %4)) & 0xFF) << 16)" +
							"                | (((binarray[i+1 >> 2] >> 8 * ((i+1)%4)) & 0xFF) << 8 )" +
							"                |  ((binarray[i+2 >> 2] >> 8 * ((i+2)%4)) & 0xFF);" +
							"\n  for(var j = 0; j < 4; j++){\n" +
							"      if(i * 8 + j * 6 > binarray.length * 32) str += b64pad;" +
							"      else str += tab.charAt((triplet >> 6*(3-j)) & 0x3F);" +
							"    }\n" +
							"  }\n" +
							"  return str;\n" +
							"}");
	}

	/**
	 * executa a consulta do codigo de seguranca
	 */
	private String getSecurityCode() {
		// Reads the code that execDigester embeds into the page from the session attribute; the
		// debug log records the lookup but not the code itself.
		HttpSession session = pageContext.getSession();
		String strSecCode = (String) session.getAttribute("SENTINELA_SECURITY_CODE");
		logger.debug("Send security code (login)");
		return strSecCode;
	}

	/**
	 * Title of the operation selection screen; its row is drawn only while this is non-null.
	 */
	public void setTituloSelecionaOperacao(String tituloSelecionaOperacao) {
		this.tituloSelecionaOperacao = tituloSelecionaOperacao;
	}

	public String getTituloSelecionaOperacao() {
		return tituloSelecionaOperacao;
	}
}
