/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class MensagemTextoVaziaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -3086405465784223681L;

	public MensagemTextoVaziaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.MensagemTextoVaziaSentinelaException");
	}
}
