/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoVincularFuncaoAGrupoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -926707488219294605L;

	public FalhaAoVincularFuncaoAGrupoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoVincularFuncaoAGrupoSentinelaException");
	}
}
