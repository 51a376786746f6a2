/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaSemEnderecosDeServidorSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -2668265358724497853L;
	
	public SistemaSemEnderecosDeServidorSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaSemEnderecosDeServidorSentinelaException");
	}
}
