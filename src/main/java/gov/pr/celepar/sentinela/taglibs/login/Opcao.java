/*
 * Adds one link to the nearest enclosing Login tag instead of writing to the page. At end tag it
 * builds an <a href="#"> carrying onClick and nome, then appends it to the parent's getOpcoes()
 * list, so the parent decides where the options appear.
 */
package gov.pr.celepar.sentinela.taglibs.login;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Opcao extends TagSupport {

	private static final long serialVersionUID = 1L;
	
	private String nome;	
	private String onClick;

	public String getNome() {
		return nome;
	}


	public void setNome(String nome) {
		this.nome = nome;
	}
	

	public String getOnClick() {
		return onClick;
	}


	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}


	@Override
	public int doEndTag() throws JspException {
		
		Login parent = (Login) findAncestorWithClass(this, Login.class);
		
		// Used outside a Login tag, the option fails at once.
		if (parent == null) {
			throw new JspException("Tag deve estar dentro de uma tag login");
		}
		
		StringBuilder out = new StringBuilder();
		
		// The class comes from the parent, so every option inside it shares the same class.
		String classe = parent.getClasseOpcoes();
		
		out.append("<a href=\"#\" onClick=\"").append(onClick).append("\"");
		if (classe != null) out.append("class=\"").append(classe).append("\"");
		out.append(">").append(nome).append("</a>");
		
		parent.getOpcoes().add(out.toString());
				
		return super.doEndTag();
	}

}
