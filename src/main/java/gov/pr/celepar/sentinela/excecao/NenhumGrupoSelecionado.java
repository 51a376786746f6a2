/*
 * SentinelaException subtype whose constructor passes its own fully qualified class name string to
 * the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class NenhumGrupoSelecionado extends SentinelaException {

	private static final long serialVersionUID = -8812711034527005275L;

	public NenhumGrupoSelecionado() {
		super("gov.pr.celepar.sentinela.excecao.NenhumGrupoSelecionado");
	}
}
