package gov.pr.celepar.sentinela.util;

import gov.pr.celepar.framework.taglib.grid.decorator.Decorator;

/**
 * Decorator para habilitar o label True adequado em telas
 * 
 */
public class BooleanDecorator implements Decorator {

	/**
	 * A null value gives null; a value that is not a Boolean throws ClassCastException.
	 */
	@Override
	public String decorate(Object value) throws Exception {
		Boolean b = (Boolean) value;
		if(b!=null){
			if(b.booleanValue()){
				return "Sim";
			}
			return "Não";
		}
		return null;
	}
}
