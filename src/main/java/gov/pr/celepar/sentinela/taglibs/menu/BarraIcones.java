/*
 * Writes a bar of icon links for the logged-in user. doStartTag resets the buffer and computes the
 * application base URL. doEndTag reads the Login stored in the session under SENTINELA_LOGIN, asks
 * its user for the icon collection, and emits one anchor and image per icon inside div
 * barra_icones. The calls must come in that order, because doEndTag appends to the buffer and
 * reads the fullUrl that doStartTag set. With no login or no user the tag logs an error and writes
 * nothing, and a failure fetching icons becomes a JspException.
 */
package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.pojo.IconeFuncao;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BarraIcones extends TagSupport {

	private static final long serialVersionUID = -2340871735407691943L;
	private static final Log logger = LogFactory.getLog(BarraIcones.class);
	
	/**
	 * Recreated in every doStartTag, so a reused handler does not carry markup from an earlier
	 * use.
	 */
	private StringBuffer out;

	private String fullUrl;


	public BarraIcones() {}
	
	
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
		
		Collection<IconeFuncao> icones = null;
		UsuarioAutenticado user = null;
		
		final HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
		
		Login login = (Login) request.getSession().getAttribute("SENTINELA_LOGIN");			
		
		if (login != null) {
			user = login.getUsuario();
		}
		
		if (user == null) {
			logger.error("Informações do usuário logado não recuperadas, impossível montar barra de menu...");
			return super.doEndTag();
		}
		
		try {
			icones = user.getIcones();
		} catch (Exception e) {
			BarraIcones.logger.error(e);
			throw new JspException(e);
		}
						
		// A null or empty collection writes no div, only an empty string.
		if (icones != null && !icones.isEmpty()) {
			
			out.append("<div id='barra_icones'>\n");
			
			Iterator<IconeFuncao> i = icones.iterator();
			
			while (i.hasNext()) {
				
				IconeFuncao icone = i.next();
					
				String url = icone.getFuncao().getUrl();
				
				if (url != null && url.indexOf("javascript:") == 0 ) {
					
					out.append("\t<a href='").append(escapeHtml(url)).append("' title='").append(escapeHtml(icone.getFuncao().getNome())).append("'>");
				
				} else {
					
					out.append("\t<a href='").append(escapeHtml(fullUrl + url)).append("' title='").append(escapeHtml(icone.getFuncao().getNome())).append("'>");
				}
				
				// The image src is a query-only URL on the current page, with
				// SENTINELA=SENTINELA_REQUEST_IMAGE and IMAGEM naming the icon image.
				out.append("\t\t<img src='?").append("SENTINELA").append("=").append("SENTINELA_REQUEST_IMAGE").
					append("&").append("IMAGEM").append("=").append(escapeHtml(icone.getIcone().getImagem())).append("' border='0' alt='").
					append(escapeHtml(icone.getFuncao().getNome())).append("' />\n").
					append("\t</a>");					
			}
			
			out.append("</div>");
		}
		
		try {
			pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		
		return super.doEndTag();
	}
	
	/**
	 * Replaces & < > " and ' with entities, one character at a time; null becomes the text "null"
	 * through String.valueOf.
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
