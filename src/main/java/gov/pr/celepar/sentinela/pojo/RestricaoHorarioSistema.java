package gov.pr.celepar.sentinela.pojo;

import org.apache.commons.logging.LogFactory;

/**
 * Implementacao de uma restricao por horario, associada ao SISTEMA
 */
public class RestricaoHorarioSistema extends Restricao {

    private static final long serialVersionUID = -5999737937510728011L;
    
    /**
     * Sets the type code to RESTRICAO_HORA_SISTEMA, which identifies this subclass through
     * getTipo.
     */
    public RestricaoHorarioSistema() {
        super.setTipo(Restricao.RESTRICAO_HORA_SISTEMA);
        super.setLogger(LogFactory.getLog(RestricaoHorarioSistema.class));
    }
}
