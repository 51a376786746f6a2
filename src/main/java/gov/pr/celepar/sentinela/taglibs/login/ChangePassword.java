/*
 * Renders a password-change form as one HTML string when the tag closes, with a message row, a
 * title row, three password inputs named SENHA_ATUAL, NEW_SENHA and NEW_SENHA_CONF, a submit
 * control and a hidden SENTINELA field. The JSP container calls the attribute setters before
 * doEndTag runs, and any field left unset keeps its default, such as the labels or the action
 * "./". Only the message taken from the request attribute SENTINELA_MENSAGEM goes through
 * escapeHtml; every other value is written as given. The finished markup reaches the page writer
 * in a single write.
 */
package gov.pr.celepar.sentinela.taglibs.login;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ChangePassword extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * CSS class for the outer table; when null the class attribute is left out entirely.
	 */
	private String classe;
	
	/**
	 * CSS class for the message cell and for every label cell; when null those cells get no class
	 * attribute.
	 */
	private String classeInterna;
	
	public String getClasse() {		
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getClasseInterna() {
		return classeInterna;
	}

	public void setClasseInterna(String classeInterna) {
		this.classeInterna = classeInterna;
	}

	/**
	 * Submit button text used when the page sets no labelBotao attribute.
	 */
	private String labelBotao = "Enviar";
	
	/**
	 * Used only by the text submit button, that is, when imageBotao is null.
	 */
	private String classeBotao;
	
	/**
	 * Seta no label do botão
	 * @param label
	 */
	public void setLabelBotao(String label) {
		this.labelBotao = label;
	}
	
	/**
	 * Recupera o label do botão
	 * @return
	 */
	public String getLabelBotao() {
		return this.labelBotao;		
	}
	
	/**
	 * Seta o nome da classe
	 * @param classe
	 */
	public void setClasseBotao(String classe) {
		this.classeBotao = classe;
	}
	
	/**
	 * Recupera o nome da classe
	 * @return
	 */
	public String getClasseBotao() {
		return this.classeBotao;		
	}
	
	private String titulo = "Alteração de Senha";
	
	public String getTitulo() {		
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	private String labelSenhaAtual = "Digite a Senha Atual:";
	
	public String getLabelSenhaAtual() {
		return labelSenhaAtual;
	}

	public void setLabelSenhaAtual(String label) {
		this.labelSenhaAtual = label;
	}
	
	private String labelSenhaNova1 = "Digite a Nova Senha:";
	
	public String getLabelSenhaNova1() {
		return labelSenhaNova1;
	}

	public void setLabelSenhaNova1(String label) {
		this.labelSenhaNova1 = label;
	}
	
	private String labelSenhaNova2 = "Redigite a Nova Senha:";
	
	public String getLabelSenhaNova2() {
		return labelSenhaNova2;
	}

	public void setLabelSenhaNova2(String label) {
		this.labelSenhaNova2 = label;
	}
	
	/**
	 * Null selects a text submit button; any other value renders an image input with this value as
	 * its src.
	 */
	private String imageBotao = null;
	
	/**
	 * Seta o endereço da imagem do botão
	 * @param button
	 */
	public void setBotao(String button) {
		this.imageBotao = button;
	}
	
	/**
	 * Recupera o endereço da imagem
	 * @return
	 */
	public String getBotao() {
		return this.imageBotao;		
	}
	
	/**
	 * Form target; the default "./" posts back to the current directory.
	 */
	private String action = "./";
	
	public String getAction() {		
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	public int doStartTag() throws JspException {	
		return super.doStartTag();
	}
	
	public int doEndTag() throws JspException {
		StringBuilder out = new StringBuilder();		
				
		// The form is named 'form' because both submit variants call document.form.submit() by
		// that name.
		out.append("<form name='form' method='post' action='").append(this.action).append("' >"); 
		out.append("<table").append(classe != null ? " class=\"" + classe + "\"" : "").append(">\n");
		
		out.append("<tr>\n");			
		out.append("\t\t\t<td colspan='2' align='center'").append(getClasseInterna() != null ? " class=\"" + getClasseInterna() + "\"" : "").append(">");			
			
		// Set by other code before the page renders; it must be a String or this cast throws
		// ClassCastException.
		String msg = (String)pageContext.getRequest().getAttribute("SENTINELA_MENSAGEM");
		
		// With no message the cell is still written, only empty, so the table layout keeps its
		// first row.
		if (msg != null) {
			out.append("&nbsp;<b>").append(escapeHtml(msg)).append("</b>");			
		}
		
		out.append("</td>\n");
		out.append("</tr>\n");
		
		out.append("<tr><td colspan='2' align='center' >\n");
		if (titulo != null) {
			out.append("<h2>").append(titulo).append("</h2>");
		}		
		
		out.append("</td></tr>\n");		
		
		out.append("<tr><td>").append("<table> ");
		out.append("\t<tr>\n");
		// Each of the three password rows follows the same pattern: a label cell using
		// classeInterna, then an input whose id and name are the same constant, so the server
		// reads the value under that name.
		out.append("\t<td").append(classeInterna != null ? " class=\"" + classeInterna + "\"" : "").append(">").append(labelSenhaAtual).append("</td>\n");
		out.append("<td><input type='password' id='").append("SENHA_ATUAL").
			append("' name='").append("SENHA_ATUAL").append("' size='20' /></td>\n");
		out.append("</tr>\n");
		
		out.append("<tr>\n"); 
		out.append("<td").append(classeInterna != null ? " class=\"" + classeInterna + "\"" : "").append(">").append(labelSenhaNova1).append("</td>\n");
		out.append("<td><input type='password' id='").append("NEW_SENHA").
			append("' name='").append("NEW_SENHA").append("' size='20' /></td>\n");
		out.append("</tr>\n"); 
		
		out.append("<tr>\n"); 
		out.append("<td").append(classeInterna != null ? " class=\"" + classeInterna + "\"" : "").append(">").append(labelSenhaNova2).append("</td>\n");
		out.append("<td><input type='password' id='").append("NEW_SENHA_CONF").
			append("' name='").append("NEW_SENHA_CONF").append("' size='20' /></td>\n");
		out.append("</tr>\n"); 
		
		out.append("<tr>\n"); 
		out.append("<td").append(classeInterna != null ? " class=\"" + classeInterna + "\"" : "").append(">").append("&nbsp;</td>\n");	
		out.append("<td>\n");
		
		// Picks the submit control: a text button using labelBotao and classeBotao, or an image
		// input pointing at imageBotao.
		if (imageBotao == null) {
			out.append("<input type='submit' value='").append(labelBotao).append("' class=\"").append(classeBotao)
			.append("\" src=\"").append(imageBotao).append("\" onClick=\"document.form.submit();\">\n");
		} else {
			out.append("<input type='image' value='submit' border=\"0\" src=\"").append(imageBotao)
			.append("\" onClick=\"document.form.submit();\">\n");
		}
		
		// The hidden SENTINELA field carries SENTINELA_REQUEST_CHANGE_PASSWORD, which tells the
		// receiving handler that this post is a password change.
		out.append("<input type='hidden' name='").append("SENTINELA").append("' value='").
			append("SENTINELA_REQUEST_CHANGE_PASSWORD").append("' />\n");
		out.append("</td>\n");
		
		
		
		out.append("\t</tr>\n");
		out.append("</table>\n");
		out.append("</td></tr>");
		out.append("</table>\n");
		out.append("</form>\n");
		
		//focus no campo da senha atual
		out.append("<script type=\"text/javascript\">document.forms[0].").append("SENHA_ATUAL").append(".focus();</script>\n");
				
		// Any writer failure is wrapped in JspException so the container reports it as a tag
		// error.
		try {
			pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		
		// Delegates to the inherited end-tag result, so the rest of the page keeps being
		// evaluated.
		return super.doEndTag();
	}
	
	/**
	 * Replaces & < > " and ' with entities, one character at a time, so nothing is escaped twice.
	 * For example, a<b&'c becomes a&lt;b&amp;&#39;c. Null becomes the text "null" through
	 * String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
