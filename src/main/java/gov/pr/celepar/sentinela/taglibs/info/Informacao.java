/*
 * Writes the authenticated user's name, HTML-escaped, when the tag ends. The user comes from the
 * login object stored in the session under SENTINELA_LOGIN. When that login is absent or holds no
 * user, nothing is written.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class Informacao extends BodyTagSupport {
	
	private static final long serialVersionUID = -2984877314565720378L;
	
	/**
	 * Construtor padrao
	 *
	 */
	public Informacao(){
	}

	
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	public int doEndTag() throws JspException {
		StringBuffer out = new StringBuffer();
		
		UsuarioAutenticado usuario = getUsuarioLogado();
		if (usuario == null) {
			return super.doEndTag();
		}
		
		// Escaping keeps characters such as < or & in the name from being read as markup.
		out.append(StringEscapeUtils.escapeHtml(usuario.getNome()));
		
		try {
			pageContext.getOut().write(out.toString());
		} catch(Exception ex) {
			throw new JspException(ex);
		}
		return super.doEndTag();
	}
	
	private UsuarioAutenticado getUsuarioLogado() {		
		HttpSession session = pageContext.getSession();
		Login login = (Login)session.getAttribute("SENTINELA_LOGIN");
		if (login == null) {
			return null;
		}
		UsuarioAutenticado usuarioAutenticado = login.getUsuario();
		return usuarioAutenticado;		
	}
}
