/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class ResponsavelSistemaNuloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 6213014425423391186L;

	public ResponsavelSistemaNuloSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ResponsavelSistemaNuloSentinelaException");
	}
}
