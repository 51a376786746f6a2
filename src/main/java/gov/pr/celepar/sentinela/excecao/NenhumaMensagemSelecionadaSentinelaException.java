/*
 * SentinelaException subtype whose single no-argument constructor supplies the superclass with a
 * string identical to its fully qualified class name.
 */
package gov.pr.celepar.sentinela.excecao;

public class NenhumaMensagemSelecionadaSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -4710983638350769739L;

	public NenhumaMensagemSelecionadaSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.NenhumaMensagemSelecionadaSentinelaException");
	}
}
