/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeNomeSistemaInvalidoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -4185113690961887629L;
	
	public TamanhoDeNomeSistemaInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeNomeSistemaInvalidoSentinelaException");
	}
	
}
