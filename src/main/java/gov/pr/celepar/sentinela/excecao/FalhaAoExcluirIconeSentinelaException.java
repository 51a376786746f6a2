/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class FalhaAoExcluirIconeSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 6492752310715921754L;

	public FalhaAoExcluirIconeSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.FalhaAoExcluirIconeSentinelaException");
	}
}
