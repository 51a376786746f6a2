/*
 * Bodiless JSP tag that passes its value attribute through a decorator and writes the result to
 * the page. The decorator attribute must be a fully qualified class name. Each class is
 * instantiated by reflection once and kept in a static map shared by every tag instance and
 * request.
 */
package gov.pr.celepar.sentinela.taglibs;

import gov.pr.celepar.framework.taglib.grid.decorator.Decorator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class Label extends TagSupport {
	
	private static final long serialVersionUID = -3197897428345745523L;
	
	private static Logger log = Logger.getLogger(Label.class);
	
	private String decorator;
	
	private String value;
	
	private static Map<String, Decorator> cache = Collections.synchronizedMap(new HashMap<String, Decorator>());
	
	public int doEndTag() throws JspException {
		try {
			Decorator objDecorator = cache.get(decorator);
			if (objDecorator == null) {
				objDecorator = (Decorator) Class.forName(decorator).newInstance();
				cache.put(decorator, objDecorator);
			}
			pageContext.getOut().write(objDecorator.decorate(getValue()));
		} catch(JspException je){
			throw je;
		} catch (Exception e) {
			// Any other failure is only logged, such as an unknown class name or a class that is
			// not a Decorator. The tag then writes nothing and the rest of the page still renders.
			log.error("Ocorreu erro na tag Label:", e);
		}
		return EVAL_PAGE;
	}
	
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	/**
	 * @return o decorator
	 */
	public String getDecorator() {
		return decorator;
	}

	/**
	 * @param decorator O decorator a setar.
	 */
	public void setDecorator(String decorator) {
		this.decorator = decorator;
	}

	/**
	 * @return o value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value O value a setar.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
