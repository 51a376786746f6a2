package gov.pr.celepar.sentinela.pojo;

import org.apache.commons.logging.LogFactory;

/**
 * Implementacao de uma restricao por horario, associada a um GRUPO
 */
public class RestricaoHorarioGrupo extends Restricao {

    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -3190541632778459812L;
    
    /**
     * Null until setGrupo is called.
     */
    private Grupo grupo;
    
    /**
     * Sets the type code to RESTRICAO_HORA_GRUPO so that code holding a Restricao can tell this
     * kind apart without an instanceof check.
     */
    public RestricaoHorarioGrupo() {
        super.setTipo(Restricao.RESTRICAO_HORA_GRUPO);
        // The logger is named after the subclass, so log lines show this type.
        super.setLogger(LogFactory.getLog(RestricaoHorarioGrupo.class));
    }
    
    /**
     * @see #grupo
     */
    public Grupo getGrupo() {
        return grupo;
    }

    /**
     * @see #grupo
     * @param grupo
     */
    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

}
