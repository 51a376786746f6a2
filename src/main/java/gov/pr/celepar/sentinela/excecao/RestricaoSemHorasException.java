/*
 * Checked SentinelaException subclass whose constructor passes one fixed message key to the base
 * class for lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoSemHorasException extends SentinelaException {
	private static final long serialVersionUID = 7742362213270636590L;

	public RestricaoSemHorasException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoSemHorasException");
	}
}
