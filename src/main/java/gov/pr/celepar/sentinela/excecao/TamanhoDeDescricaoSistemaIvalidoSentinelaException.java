/*
 * Checked SentinelaException subclass; its no-argument constructor supplies one fixed message key,
 * which the base class turns into the exception's message text.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeDescricaoSistemaIvalidoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 5248730391495446047L;

	public TamanhoDeDescricaoSistemaIvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeDescricaoSistemaIvalidoSentinelaException");
	}
}
