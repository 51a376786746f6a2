/*
 * Checked SentinelaException subclass with two constructors sharing one message key, one plain and
 * one that also passes parameters.
 */
package gov.pr.celepar.sentinela.excecao;

public class ParametroJaExistenteSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = -4976065876592073237L;

	public ParametroJaExistenteSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ParametroJaExistenteSentinelaException");
	}
	
	/**
	 * The parametros array goes to the base constructor with the key, which passes both to
	 * getMessage.
	 */
	public ParametroJaExistenteSentinelaException(String[] parametros) {
		super("gov.pr.celepar.sentinela.excecao.ParametroJaExistenteSentinelaException",parametros);
	}

}
