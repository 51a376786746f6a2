/*
 * SentinelaException subtype whose only constructor gives the superclass a string equal to its own
 * fully qualified class name, with no arguments.
 */
package gov.pr.celepar.sentinela.excecao;

public class DataFinalMenorQueDataInicialSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 7993169981096034940L;

	public DataFinalMenorQueDataInicialSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.DataFinalMenorQueDataInicialSentinelaException");
	}
}
