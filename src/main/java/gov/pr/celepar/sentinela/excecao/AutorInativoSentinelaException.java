/*
 * SentinelaException subtype whose only constructor passes its own fully qualified class name, as
 * a string, to the superclass constructor.
 */
package gov.pr.celepar.sentinela.excecao;

public class AutorInativoSentinelaException extends SentinelaException {

    private static final long serialVersionUID = 1207883722655823957L;

    public AutorInativoSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.AutorInativoSentinelaException");
    }
}
