/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name,
 * forming its fully qualified class name, for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class DescricaoSistemaNulaSentinelaException extends SentinelaException {
	private static final long serialVersionUID = 3532375610206575456L;
	
	public DescricaoSistemaNulaSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao." +
		        "DescricaoSistemaNulaSentinelaException");
	}
}
