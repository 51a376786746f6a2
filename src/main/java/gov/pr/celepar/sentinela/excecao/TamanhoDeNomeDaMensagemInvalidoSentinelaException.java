/*
 * Checked SentinelaException subclass with two constructors sharing one message key, one plain and
 * one that also passes parameters.
 */
package gov.pr.celepar.sentinela.excecao;

public class TamanhoDeNomeDaMensagemInvalidoSentinelaException extends SentinelaException {
	
	private static final long serialVersionUID = 3921172808583704937L;
	
	public TamanhoDeNomeDaMensagemInvalidoSentinelaException() {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeNomeDaMensagemInvalidoSentinelaException");
	}
   
	/**
	 * The parametros array goes with the key to the base constructor, which hands both to
	 * getMessage; the icon stays -1.
	 */
	public TamanhoDeNomeDaMensagemInvalidoSentinelaException(String[] parametros) {
		super("gov.pr.celepar.sentinela.excecao.TamanhoDeNomeDaMensagemInvalidoSentinelaException", parametros);
	}    
}
