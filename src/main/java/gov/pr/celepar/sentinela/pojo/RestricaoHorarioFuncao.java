package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.sentinela.client.pojo.Funcao;

import org.apache.commons.logging.LogFactory;

/**
 * Implementacao de uma restricao por horario, associada a uma FUNCAO
 */
public class RestricaoHorarioFuncao extends Restricao {

    private static final long serialVersionUID = -5044980472973472699L;
    
    private Funcao funcao;
    
    /**
     * Sets the type code to RESTRICAO_HORA_FUNCAO so that code holding a Restricao can tell this
     * kind apart without an instanceof check.
     */
    public RestricaoHorarioFuncao() {
        super.setTipo(Restricao.RESTRICAO_HORA_FUNCAO);
        super.setLogger(LogFactory.getLog(RestricaoHorarioFuncao.class));
    }
    
    /**
     * @see #funcao
     */
    public Funcao getFuncao() {
        return funcao;
    }

    /**
     * @see #funcao
     * @param funcao
     */
    public void setFuncao(Funcao funcao) {
        this.funcao = funcao;
    }

}
