/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoPorIpJaExistenteSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 7455930711578874010L;

	public RestricaoPorIpJaExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoPorIpJaExistenteSentinelaException");
	}
}
