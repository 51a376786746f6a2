/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FuncaoNaoExistenteSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 7706667493912490850L;

	public FuncaoNaoExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FuncaoNaoExistenteSentinelaException");
	}
}
