/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class MensagemNomeVazioSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -7207101867940828232L;

	public MensagemNomeVazioSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.MensagemNomeVazioSentinelaException");
	}
}
