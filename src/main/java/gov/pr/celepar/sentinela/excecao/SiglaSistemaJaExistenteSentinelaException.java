/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class SiglaSistemaJaExistenteSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -5922031539593824127L;

	public SiglaSistemaJaExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SiglaSistemaJaExistenteSentinelaException");
	}
}
