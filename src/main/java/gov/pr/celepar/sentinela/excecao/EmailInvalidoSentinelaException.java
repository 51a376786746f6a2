/*
 * SentinelaException subtype with two constructors: the no-argument one passes its own fully
 * qualified class name string upward, the other forwards the caller's string unchanged.
 */
package gov.pr.celepar.sentinela.excecao;

public class EmailInvalidoSentinelaException extends SentinelaException {

    private static final long serialVersionUID = 2211689747341874335L;

    public EmailInvalidoSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.EmailInvalidoSentinelaException");
    }

    public EmailInvalidoSentinelaException(String chaveMesagemExcecao){
        super(chaveMesagemExcecao);
    }
}
