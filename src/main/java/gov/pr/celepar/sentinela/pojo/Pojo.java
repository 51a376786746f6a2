/*
 * Base for entities that export a SentinelaParam and check their own fields; subclasses report
 * problems by adding causes to one shared ValidationException.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.io.Serializable;

public abstract class Pojo implements Serializable {

    private static final long serialVersionUID = -790926970083254179L;

    public abstract SentinelaParam toSentinelaParam();

    protected abstract void executarValidacoes(ValidationException excecao);

    public void validate() throws ValidationException {
        ValidationException excecao = new ValidationException();
        
        this.executarValidacoes(excecao);
        
        // Throws only when a subclass added at least one cause, so all problems are reported
        // together.
        if (excecao.getQuantidadeCausas() > 0) {
            throw excecao;
        }
        
    }
}
