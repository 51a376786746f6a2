/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoVincularMetodoAGrupoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 820634375952276216L;

	public FalhaAoVincularMetodoAGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoVincularMetodoAGrupoSentinelaException");
	}

}
