/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoVincularMetodoASistemaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 3404276194967439675L;

	public FalhaAoVincularMetodoASistemaSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao.FalhaAoVincularMetodoASistemaSentinelaException");
	}
}
