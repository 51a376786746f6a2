/*
 * Checked SentinelaException subclass; its no-argument constructor supplies one fixed message key,
 * which the base class turns into the exception's message text.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeDescricaoGrupoInvalidoSentinelaException	extends SentinelaException {

	private static final long serialVersionUID = -6895028280657561296L;

	public TamanhoDeDescricaoGrupoInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeDescricaoGrupoInvalidoSentinelaException");
	}
}
