/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoSalvarParametrosSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 1932665279460259666L;

	public FalhaAoSalvarParametrosSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoSalvarParametrosSentinelaException");
	}
}
