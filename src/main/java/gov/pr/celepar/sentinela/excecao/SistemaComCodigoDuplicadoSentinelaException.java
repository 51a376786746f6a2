/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaComCodigoDuplicadoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 6561006097517233116L;

	public SistemaComCodigoDuplicadoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaComCodigoDuplicadoSentinelaException");
	}

}
