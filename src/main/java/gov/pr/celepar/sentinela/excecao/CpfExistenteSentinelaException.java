/*
 * SentinelaException subtype; its single constructor takes no arguments and gives the superclass
 * its own fully qualified class name string.
 */
package gov.pr.celepar.sentinela.excecao;

public class CpfExistenteSentinelaException extends SentinelaException {
    private static final long serialVersionUID = 4987065351319139383L;

    public CpfExistenteSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.CpfExistenteSentinelaException");
    }
}
