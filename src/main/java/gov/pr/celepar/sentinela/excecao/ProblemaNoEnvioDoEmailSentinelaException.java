/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class ProblemaNoEnvioDoEmailSentinelaException extends
		SentinelaException {
	
	private static final long serialVersionUID = 2925456009783632373L;

	
	public ProblemaNoEnvioDoEmailSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ProblemaNoEnvioDoEmailSentinelaException");
	}
}
