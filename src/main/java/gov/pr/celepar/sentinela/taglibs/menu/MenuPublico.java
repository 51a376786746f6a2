/*
 * Renders a table of the host system's public functions as links. doStartTag resets the buffer and
 * computes the base URL. doEndTag requires a Login in the session under SENTINELA_LOGIN, loads the
 * functions from SistemaHospedeiro.getInstance().getTodasFuncoesPublicas(), sorts them by Funcao's
 * natural order and writes one row per function inside a div carrying the given id. Any failure
 * while loading is logged and the tag writes nothing, rather than throwing as the other menu tags
 * do.
 */
package gov.pr.celepar.sentinela.taglibs.menu;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.Funcao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MenuPublico extends TagSupport {

	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(MenuPublico.class);
	
	/**
	 * Header text; null gives an empty header cell.
	 */
	private String title;
	
	/**
	 * Written as the id of the wrapping div.
	 */
	private String id;
	
	private String fullUrl;	
	
	/**
	 * Class for the blank second cell of each function row; when null the attribute is left out.
	 */
	private String tdClass;
	
	/**
	 * Class for the blank second header cell; when null the attribute is left out.
	 */
	private String thClass;
	
	private StringBuffer out;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTdClass() {
		return tdClass;
	}

	public void setTdClass(String tdClass) {
		this.tdClass = tdClass;
	}	

	public String getThClass() {
		return thClass;
	}

	public void setThClass(String thClass) {
		this.thClass = thClass;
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
		
		List<Funcao> funcoes = new ArrayList<Funcao>();
		
		try {
			final HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
				
			Login login = (Login) request.getSession().getAttribute("SENTINELA_LOGIN");
				
			// The Login is only checked for presence; nothing inside it is used to choose the
			// functions.
			if (login == null) {
				logger.error("Atributo Login não encontrado na sessão do usuário...");
				return super.doEndTag();
			}
			
			funcoes = SistemaHospedeiro.getInstance().getTodasFuncoesPublicas();
						
		} catch (Exception e) {
			// Any exception here, including one from the session lookup, ends the tag with no
			// output.
			logger.error("Erro ao tentar recuparar as funções públicas do sistema para montagem do menu público", e);
			return super.doEndTag();
		}
		
		out.append("<div  id='").append(id).append("'>\n");
		
		//Título
		out.append("<table cellspacing='0'>\n");
		out.append("<tr>\n");
		out.append("<th><div>").append(title != null ? title : "").append("</div></th>\n");
		out.append("<th").append(thClass != null ? " class='" + thClass + "' ": "").append(">&nbsp;</th>\n");
		out.append("</tr>\n");
		
		Funcao funcao;
		
		if (funcoes != null && !funcoes.isEmpty()) {
			
			List<Funcao> c = funcoes;
			// Sorts the list returned by SistemaHospedeiro itself, not a copy, since c and funcoes
			// are the same reference.
			Collections.sort(c);
			
			Iterator<Funcao> i = c.iterator();
						
			while (i.hasNext()) {
				
				funcao = i.next();
												
				out.append("<tr>\n<td><a href='").append(escapeHtml(this.fullUrl + funcao.getUrl())).append("'>").
					append(escapeHtml(funcao.getNome())).append("</a></td>\n").
					append("<td").append(tdClass != null ? " class='" + tdClass + "' ": "").append(">&nbsp;</td>\n").
					append("</tr>\n");
			}
		}
		
		out.append("</table>\n");			
		out.append("</div>\n");
		
		try {
			pageContext.getOut().write(out.toString());
		} catch (Exception ex) {
			throw new JspException(ex);
		}
		
		return super.doEndTag();
		
	}
	
	/**
	 * Replaces & < > " and ' with entities, one character at a time; null becomes the text "null".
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
