/*
 * Includes or skips its body depending on the operations string that SentinelaComunicacao returns
 * for the request, compared with the valor attribute in the way chosen by the tipo attribute.
 * setTipo turns tipo into three flags, doStartTag fetches the operations and runs the comparison,
 * and release resets flags and value so a reused tag instance starts from a clean state.
 */
package gov.pr.celepar.sentinela.taglibs.info;

import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

	public class Operacoes extends BodyTagSupport {

		private static final long serialVersionUID = 1L;
		
		private final static Log logger = LogFactory.getLog(Operacoes.class);
		
	    private boolean bcontem = false;
	    private boolean bSomente = false;
	    private boolean bnaocontem = false;
	    private String valor = "";
		
		public Operacoes (){
		}
		
		/**
		 * An unrecognized tipo leaves the flags as they were. With no mode set at all, the
		 * comparison returns false and the body is skipped.
		 */
		public void setTipo(String tipo) {
			if("contem".equals(tipo)){
				bcontem = true;
				bSomente = false;
				bnaocontem = false;
			}else if("contemSomente".equals(tipo)){
				bcontem = true;
				bSomente = true;
				bnaocontem = false;
			}else if("naocontem".equals(tipo)){
				bcontem = false;
				bSomente = false;
				bnaocontem = true;
			}
		}
		
		public void setValor(String novoValor){
			valor = novoValor;
		}
		
		public void release() {
            logger.debug("release");
            bcontem = false;
            bSomente = false;
            bnaocontem = false;
            valor = "";
        }
		
		public int doStartTag() throws JspException {
			SentinelaInterface comunicacao = SentinelaComunicacao.getInstance
			((HttpServletRequest)(pageContext.getRequest()));
			String operacoes = comunicacao.getOperacoes(); 
			
			if (operacoes == null)
                return super.doEndTag();
			
			if(logicaComparacao(operacoes)) {
                return BodyTag.EVAL_BODY_INCLUDE;
            } else {
                return BodyTag.SKIP_BODY;
            }
		}
		
		/**
		 * In contemSomente mode valor must appear as a substring of texto. In contem mode every
		 * character of valor must occur somewhere in texto, and in naocontem mode none may. With
		 * texto "ABC" and valor "CA", contem passes while contemSomente and naocontem fail. An
		 * empty valor passes all three modes.
		 */
		private boolean logicaComparacao(String texto) {
            if(bcontem) {
                if(bSomente) {
                    if(texto.indexOf(valor)>-1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                	boolean bErros = false;
                	for(int i=0;i<valor.length();i++) {
                        if(texto.indexOf(valor.charAt(i))>-1) {
                        	//chars válidos
                        } else {
                        	bErros = true;
                        }
                	}
                	if(!bErros) {
                		return true;
                	}
                }
            } else if(bnaocontem) {
            	boolean bErros = false;
            	for(int i=0;i<valor.length();i++) {
                    if(texto.indexOf(valor.charAt(i))>-1) {
                    	bErros = true;
                    } else {
                    	//chars válidos
                    }
            	}
            	if(!bErros) {
            		return true;
            	}
            }
            return false;
        }
	}
