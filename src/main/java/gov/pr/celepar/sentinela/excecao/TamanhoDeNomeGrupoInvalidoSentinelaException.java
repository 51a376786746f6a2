/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeNomeGrupoInvalidoSentinelaException	extends SentinelaException {

	private static final long serialVersionUID = 1802809449111818087L;

	public TamanhoDeNomeGrupoInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeNomeGrupoInvalidoSentinelaException");
	}
}
