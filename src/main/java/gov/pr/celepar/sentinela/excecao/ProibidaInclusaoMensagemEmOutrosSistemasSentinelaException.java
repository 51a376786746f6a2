/*
 * Checked SentinelaException subclass; its no-argument constructor supplies one fixed message key,
 * which the base class turns into the exception's message.
 */
package gov.pr.celepar.sentinela.excecao;

public class ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException extends	SentinelaException {

	private static final long serialVersionUID = 3324809785988050606L;

	public ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.ProibidaInclusaoMensagemEmOutrosSistemasSentinelaException");
	}
}
