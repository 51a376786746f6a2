/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoTrocarAOrdemDeIconesSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -7455470156866593592L;
	
	public FalhaAoTrocarAOrdemDeIconesSentinelaException(){
		super("gov.pr.celepar.sentinela.excecao.FalhaAoTrocarAOrdemDeIconesSentinelaException");
	}
}
