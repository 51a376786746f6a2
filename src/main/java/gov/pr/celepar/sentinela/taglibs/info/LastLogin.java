/*
 * Writes the authenticated user's last system access time as text when the tag ends, taking the
 * user from the session login under SENTINELA_LOGIN. Without a login or user nothing is written. A
 * null or unformattable time produces an empty string.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LastLogin extends BodyTagSupport {
	
	private static final long serialVersionUID = 2542508345124142212L;
	
	private final static Log logger = LogFactory.getLog(LastLogin.class);
	
	/**
	 * Construtor padrao
	 *
	 */
	public LastLogin(){
	}

	
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	public int doEndTag() throws JspException {
		StringBuilder out = new StringBuilder();
		
		UsuarioAutenticado usuario = getUsuarioAutenticado();
		if (usuario == null) {
			return super.doEndTag();
		}
		
		out.append(formataData(usuario.getUltimoAcessoSistema()));
		
		try {
			pageContext.getOut().write(out.toString());
		} catch(Exception ex) {
			throw new JspException(ex);
		}
		return super.doEndTag();
	}
	
	private UsuarioAutenticado getUsuarioAutenticado() {		
		HttpSession session = pageContext.getSession();
		Login login = (Login)session.getAttribute("SENTINELA_LOGIN");
		if (login == null) {
			return null;
		}
		UsuarioAutenticado usuarioAutenticado = login.getUsuario();
		return usuarioAutenticado;		
	}
	
	/**
	 * The pattern is day/month/four-digit year followed by 24-hour hours, minutes and seconds. A
	 * new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * requests.
	 */
	private String formataData(Date data){
		if (data == null)
			return "";
		
		try{
			SimpleDateFormat sf =  new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// Only the millisecond value is carried over, so the formatter always receives a plain
			// java.util.Date whatever Date subclass was passed in.
			Date dt = new Date(data.getTime());

			return sf.format(dt);
		}catch(Exception e){
			logger.error(e);
			return "";
		}
	}
}
