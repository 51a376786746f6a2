/*
 * Emits a script block that builds a JavaScript cascading menu from the logged-in user's function
 * tree. doStartTag resets the buffer and computes the base URL. doEndTag loads the Login from
 * session attribute SENTINELA_LOGIN and gets the user's ArvoreFuncoesMenu. It then writes includes
 * for coolmenus4.js and config_menu.js, walks the tree so that each item becomes one
 * oCMenu.makeMenu call, and finishes with oCMenu.construct(). With no login or no user it logs at
 * info level and writes nothing.
 */
package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.ArvoreFuncoesMenu;
import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Menu extends TagSupport {

	private static final long serialVersionUID = -6247639805024657501L;

	private static final Log logger = LogFactory.getLog(Menu.class);
	
	/**
	 * Prefix for the two script files, concatenated directly, so it needs its trailing separator:
	 * "js/" gives "js/coolmenus4.js".
	 */
	private String path;
	
	/**
	 * Optional window target, appended as the last makeMenu argument for ordinary links.
	 */
	private String target; 
	
	private String fullUrl;
	
	private StringBuffer out;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {	
		this.path = path;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
		
	/**
	 * Emits only the root's children and their subtrees, never the root itself; a null node or a
	 * node without children yields no makeMenu calls.
	 */
	private void montaScriptMenu(ArvoreFuncoesMenu node) {
		
		if (node != null && node.getFilhos() != null) {
			
			Iterator it = node.getFilhos().iterator();
			
			while (it.hasNext()) {
				montaScriptItemMenu((ArvoreFuncoesMenu.ItemMenu) it.next());
			}
		}
	}
	
	/**
	 * Writes the item before recursing into its children, so each parent's makeMenu line comes
	 * before its children's. Ids get an underscore prefix: code 12 with parent 3 gives '_12','_3'.
	 */
	private void montaScriptItemMenu(ArvoreFuncoesMenu.ItemMenu item) {
			
		out.append("oCMenu.makeMenu('").append("_" + item.getCodFuncao()).append("','").append("_" + item.getCodFuncaoPai()).
			append("','").append(escapeJs(item.getNome())).append("','");
						
		if (item.getUrl() != null && !item.getUrl().trim().equals("") && item.getUrl().indexOf("javascript:") != 0 ) {
			out.append(escapeJs(fullUrl));
		}
				
		out.append(escapeJs(item.getUrl())).append("'");
		
		// URLs containing SENTINELA, and null URLs, get no target argument.
		if (item.getUrl() != null && item.getUrl().indexOf("SENTINELA") == -1 ) {
			out.append(this.getTarget() != null ? ",'" + this.getTarget() + "'" : "");
		}
		
		out.append(");\n");
		
		if (item.getFilhos() != null) {
			
			Iterator i = item.getFilhos().iterator();
			
			while (i.hasNext()) {
				montaScriptItemMenu((ArvoreFuncoesMenu.ItemMenu) i.next());
			}
		}			
	}	
	
	/**
	 * Escapes for a single-quoted JavaScript string: O'Brien becomes O\'Brien. Writing < and > as
	 * \x3c and \x3e keeps a value like "</script>" from ending the surrounding script element.
	 */
	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public int doStartTag() throws JspException {
		
		this.out = new StringBuffer();
		
		HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();				
		StringBuilder url = new StringBuilder(request.getScheme());
		
		url.append("://").append(request.getServerName());
		
		if (request.getServerPort() != 80) {
			url.append(":").append(request.getServerPort());
		}
		
		url.append(request.getContextPath()).append("/");
		
		this.fullUrl = url.toString();
						
		return super.doStartTag();
	}
	
	@Override
	public int doEndTag() throws JspException {
		
		ArvoreFuncoesMenu arvore = null;
		UsuarioAutenticado user = null;
		
		final HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
		
		Login login = (Login) request.getSession().getAttribute("SENTINELA_LOGIN");			
		
		if (login != null) {
			user = login.getUsuario();
		}
		
		if (user == null) {
			logger.info("Informações do usuário logado não recuperadas, impossível montar menu...");
			return super.doEndTag();
		}
		
		try {
			arvore = user.getFuncoesMenu();
		} catch (Exception e) {
			logger.error("Lancando JspException --- ", e);
			throw new JspException(e);
		}
		
		out.append("<div id='menu'>\n").append("<script type=\"text/javascript\" src=\"").append(path).
			append("coolmenus4.js\"></script>\n").append("<script type=\"text/javascript\" src=\"").append(path).
			append("config_menu.js\"></script>\n");
		
		out.append("<script type=\"text/javascript\">\n");		
		// A null tree emits no items, but construct() is still written.
		montaScriptMenu(arvore);
		out.append("oCMenu.construct();\n");
				
		out.append("</script>\n");
		out.append("</div>");
		
		try {
			pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		
		return super.doEndTag();						
	}
}
