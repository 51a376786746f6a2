/*
 * SentinelaException subtype whose no-argument constructor passes its own fully qualified class
 * name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoModeloSentinelaException extends SentinelaException {

	private static final long serialVersionUID = -4375157459560820255L;

    public GrupoModeloSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.GrupoModeloSentinelaException");
    }

}
