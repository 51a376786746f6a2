/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to this class's fully qualified name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoDesvincularMetodoDeGrupoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -4327842916693927451L;

	public FalhaAoDesvincularMetodoDeGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoDesvincularMetodoDeGrupoSentinelaException");
	}

}
