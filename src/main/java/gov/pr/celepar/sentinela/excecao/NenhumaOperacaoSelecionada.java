/*
 * Checked SentinelaException subclass whose only constructor resolves its fixed message key into
 * the exception's message.
 */
package gov.pr.celepar.sentinela.excecao;

public class NenhumaOperacaoSelecionada extends SentinelaException {
	
	private static final long serialVersionUID = -5381848269019580455L;

	public NenhumaOperacaoSelecionada() {
		super("gov.pr.celepar.sentinela.excecao.NenhumaOperacaoSelecionada");
	}

}
