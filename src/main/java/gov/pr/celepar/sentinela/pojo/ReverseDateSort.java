/*
 * Orders Mensagem objects newest first by dataInicial, which both must have set.
 */
package gov.pr.celepar.sentinela.pojo;

import java.util.Comparator;

public class ReverseDateSort implements Comparator<Mensagem> {

    @Override
    public int compare(Mensagem um, Mensagem dois) {
        return dois.getDataInicial().compareTo(um.getDataInicial());
    }
}
