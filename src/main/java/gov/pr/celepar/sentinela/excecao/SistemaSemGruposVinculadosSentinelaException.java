/*
 * Checked SentinelaException subclass; its no-argument constructor supplies a fixed message key,
 * so the message text comes from the base class lookup.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaSemGruposVinculadosSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -2608502301572099387L;
	
	public SistemaSemGruposVinculadosSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaSemGruposVinculadosSentinelaException");
	}
}
