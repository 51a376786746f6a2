/*
 * Prints the messages valid for the current system and user as HTML fragments when the tag ends,
 * but only while the session holds a login with a user. The messages come from MensagemFacade,
 * using the system and user of the SentinelaComunicacao instance for this request. Each printed
 * message is preceded by a horizontal rule, and any message code already printed during the same
 * call is skipped.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.facade.MensagemFacade;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mensagem extends BodyTagSupport {
	
	private static final long serialVersionUID = 6955199894667250279L;
	
	private final static Log logger = LogFactory.getLog(Mensagem.class);

	/**
	 * Construtor padrao
	 *
	 */
	public Mensagem(){
	}

	public int doEndTag() throws JspException {
		StringBuilder out = new StringBuilder();
		
		UsuarioAutenticado usuario = getLogin();
		if (usuario == null) {
			return super.doEndTag();
		}
		
		getMensagens(out);
		
		try {
			pageContext.getOut().write(out.toString());
		} catch(Exception ex) {
			throw new JspException(ex);
		}
		return super.doEndTag();
	}
	
	private UsuarioAutenticado getLogin() {		
		HttpSession session = pageContext.getSession();
		Login login = (Login)session.getAttribute("SENTINELA_LOGIN");
		if (login == null) {
			return null;
		}
		UsuarioAutenticado usuarioAutenticado = login.getUsuario();
		return usuarioAutenticado;		
	}
	
	/**
	 * Failures while listing or printing are logged at info level and swallowed. Anything appended
	 * to out before the failure is still written by doEndTag.
	 */
	private void getMensagens(StringBuilder out){

		SentinelaInterface com = SentinelaComunicacao.getInstance((HttpServletRequest)pageContext.getRequest());
		HashSet<Long> hash = null;
		
		Collection<gov.pr.celepar.sentinela.pojo.Mensagem> mensagens = null;
		try{
			hash = new HashSet<Long>();
			mensagens = MensagemFacade.listarMensagensValidas(com.getSistema(), com.getUser());
			printMensagens(mensagens, out, hash);
		}catch(Exception e){
			logger.info("erro ao pegar mensagens: " + e.toString());
		}
	}
	
	private void printMensagens(Collection<gov.pr.celepar.sentinela.pojo.Mensagem> mensagens, StringBuilder out, Set<Long> hash){
		if (mensagens == null || mensagens.size() == 0)
			return;

		Iterator<gov.pr.celepar.sentinela.pojo.Mensagem> i = mensagens.iterator();
		while(i.hasNext()){
			gov.pr.celepar.sentinela.pojo.Mensagem msg = i.next();
			// Deduplication is by message code: for codes 5, 7, 5 in that order, only the first
			// two messages are printed.
			if (!hash.contains(msg.getCodigo().longValue())){
				out.append("<hr />\n");
				out.append(msg.getMensagem());
				out.append("\n");
				hash.add(msg.getCodigo().longValue());
			}
		}
	}
}
