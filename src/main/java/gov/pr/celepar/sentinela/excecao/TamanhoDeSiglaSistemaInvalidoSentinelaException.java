/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeSiglaSistemaInvalidoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 1579667035254504331L;
	
	public TamanhoDeSiglaSistemaInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeSiglaSistemaInvalidoSentinelaException");
	}
}
