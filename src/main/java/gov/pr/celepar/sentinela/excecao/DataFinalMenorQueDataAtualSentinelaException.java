/*
 * SentinelaException subtype whose only constructor gives the superclass a string equal to its own
 * fully qualified class name, with no arguments.
 */
package gov.pr.celepar.sentinela.excecao;

public class DataFinalMenorQueDataAtualSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 7734421184669242644L;

	public DataFinalMenorQueDataAtualSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataAtualSentinelaException");
	}
}
