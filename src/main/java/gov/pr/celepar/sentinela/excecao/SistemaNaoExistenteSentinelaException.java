/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaNaoExistenteSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -6105894561360707054L;

	public SistemaNaoExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaNaoExistenteSentinelaException");
	}
}
