/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class MensagemNulaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 787859464329037437L;

	public MensagemNulaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.MensagemNulaSentinelaException");
	}
}
