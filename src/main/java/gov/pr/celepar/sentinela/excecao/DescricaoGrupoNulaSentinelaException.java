/*
 * SentinelaException subtype whose constructor concatenates the package prefix and simple name
 * into its fully qualified class name and passes that string upward.
 */
package gov.pr.celepar.sentinela.excecao;

public class DescricaoGrupoNulaSentinelaException extends SentinelaException {
    
    private static final long serialVersionUID = -8809084370574870441L;

    public DescricaoGrupoNulaSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao." +
                "DescricaoGrupoNulaSentinelaException");
    }
}
