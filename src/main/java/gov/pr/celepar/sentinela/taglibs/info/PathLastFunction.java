/*
 * Writes the path of the last function held by the session's SENTINELA_LOGIN object when the tag
 * ends, or nothing when no login is stored.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.Login;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PathLastFunction extends BodyTagSupport {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Construtor padrao
	 *
	 */
	public PathLastFunction(){
	}

	
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	public int doEndTag() throws JspException {
		StringBuilder out = new StringBuilder();
		
		HttpSession session = pageContext.getSession();
		Login login = (Login)session.getAttribute("SENTINELA_LOGIN");
		if (login == null) {
			return super.doEndTag();
		}
		
		// StringBuilder.append turns a null path into the text null.
		out.append(login.getPathLastFuncao());
		
		try {
			pageContext.getOut().write(out.toString());
		} catch(Exception ex) {
			throw new JspException(ex);
		}
		return super.doEndTag();
	}	
}
