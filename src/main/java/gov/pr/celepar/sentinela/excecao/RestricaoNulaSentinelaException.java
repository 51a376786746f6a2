/*
 * Checked SentinelaException subclass; its no-argument constructor passes a fixed message key,
 * resolved into message text on construction.
 */
package gov.pr.celepar.sentinela.excecao;

public class RestricaoNulaSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -3494722988307818743L;

	public RestricaoNulaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.RestricaoNulaSentinelaException");
	}
}
