/*
 * Checked SentinelaException subclass; its no-argument constructor passes the fixed message key
 * written below to the base class.
 */
package gov.pr.celepar.sentinela.excecao;

public class ParametrosComNomeDiferenteSentinelaException extends SentinelaException {

	private static final long serialVersionUID = 6126391882602012592L;

	public ParametrosComNomeDiferenteSentinelaException(){
		super("gov.pr.celepar.sentinela.admin.action.ParametrosComNomeDiferenteSentinelaException");
	}
}
