/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name
 * into its own fully qualified class name for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class GrupoExistenteSentinelaException extends SentinelaException {
    private static final long serialVersionUID = 5367129763910454653L;

    public GrupoExistenteSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao." +
                "GrupoExistenteSentinelaException");
    }
}
