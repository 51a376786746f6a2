/*
 * Checked SentinelaException subclass; its single constructor passes a fixed message key that the
 * base class resolves into text.
 */
package gov.pr.celepar.sentinela.excecao;

public class SistemaNaoEncontradoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 8721645911337820235L;

	public SistemaNaoEncontradoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.SistemaNaoEncontradoSentinelaException");
		
	}

}
