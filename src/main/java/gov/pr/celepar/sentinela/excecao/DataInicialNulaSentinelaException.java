/*
 * SentinelaException subtype; its no-argument constructor passes the string of its own fully
 * qualified class name to the superclass.
 */
package gov.pr.celepar.sentinela.excecao;

public class DataInicialNulaSentinelaException extends SentinelaException {
    
    private static final long serialVersionUID = 5916301899082980254L;

    public DataInicialNulaSentinelaException() {
        super("gov.pr.celepar.sentinela.excecao.DataInicialNulaSentinelaException");
    }
}
