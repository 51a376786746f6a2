/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to this class's fully qualified name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoDesvincularMetodoDeSistemaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 1440916727193639016L;
	
	public FalhaAoDesvincularMetodoDeSistemaSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao.FalhaAoDesvincularMetodoDeSistemaSentinelaException");
	}
}
