/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to this class's fully qualified name.
 */
package gov.pr.celepar.sentinela.excecao;

public class NenhumSistemaOuGrupoSelecionadoSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 5574237713900717359L;

	public NenhumSistemaOuGrupoSelecionadoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.NenhumSistemaOuGrupoSelecionadoSentinelaException");
	}
}
