/*
 * Orders Mensagem objects by ascending codigo; both codes must be non-null.
 */
package gov.pr.celepar.sentinela.pojo;

import java.util.Comparator;

public class MensagemCodeSort implements Comparator<Mensagem> {

    @Override
    public int compare(Mensagem um, Mensagem dois) {
        return um.getCodigo().compareTo(dois.getCodigo());
    }

}
