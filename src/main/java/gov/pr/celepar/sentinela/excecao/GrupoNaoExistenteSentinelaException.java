/*
 * SentinelaException subtype whose only constructor takes no arguments and passes its own fully
 * qualified class name string to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoNaoExistenteSentinelaException extends SentinelaException {
    private static final long serialVersionUID = 4987065351319139383L;

    public GrupoNaoExistenteSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException");
    }

}
