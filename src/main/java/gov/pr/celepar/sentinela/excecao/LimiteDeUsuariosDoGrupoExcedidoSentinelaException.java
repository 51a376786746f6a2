/*
 * SentinelaException subtype whose no-argument constructor concatenates two literals, the package
 * prefix and the simple name, into its fully qualified class name for the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class LimiteDeUsuariosDoGrupoExcedidoSentinelaException extends SentinelaException {
    private static final long serialVersionUID = 5367129763910454653L;

    public LimiteDeUsuariosDoGrupoExcedidoSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao." +
                "LimiteDeUsuariosDoGrupoExcedidoSentinelaException");
    }
}
