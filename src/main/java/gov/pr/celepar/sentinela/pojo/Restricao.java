/*
 * Base for time-window restrictions. Each holds its Sistema, start and end dates, an active flag,
 * a numeric type and a collection of RestricaoHora entries. Subclasses set the type from the
 * constants below in their constructors, as RestricaoHorarioSistema and RestricaoHorarioFuncao do.
 * Validation at this level only requires a Sistema, and getNomeFormatado builds a one-line label.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.client.pojo.RestricaoHora;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A classe Restricao define regras de horário para permitir o acesso a um sistema ou a alguma de suas funcionalidades
 */
public abstract class Restricao extends Pojo {

    private static final long serialVersionUID = -2000365244642181457L;

    /**
     * This is static, so every restriction shares it. Subclass constructors replace it through
     * setLogger, so the most recently constructed subclass decides the logger that all instances
     * use.
     */
    private static Log logger = LogFactory.getLog(Restricao.class);

    /**
     * These are the values stored in tipo; the subclass constructors set SISTEMA or FUNCAO.
     */
    public static final int RESTRICAO_HORA_SISTEMA = 1;
    public static final int RESTRICAO_HORA_GRUPO = 2;
    public static final int RESTRICAO_HORA_FUNCAO = 3;

    private Long codRestricao;
    private Sistema sistema;

    private Date dataInicio;
    private Date dataFim;

    private Boolean ativo;
    
    private Integer tipo;

    protected static Log getLogger() {
        return logger;
    }

    protected static void setLogger(Log logger) {
        Restricao.logger = logger;
    }

    /**
     * Starts as an empty list, so getHoras returns null only after setHoras(null).
     */
    private Collection<RestricaoHora> horas = new ArrayList<RestricaoHora>();

    public String getNomeFormatado() {
        StringBuilder str = new StringBuilder();

        // The system name is read outside the try block, so a null sistema throws
        // NullPointerException to the caller.
        str.append("(").append(sistema.getNome()).append(") - ");
        try {
            String strHoraInicio = Data.formataData(dataInicio);
            str.append("De: ").append(strHoraInicio);

            str.append(" at\u00e9 ");
            String strFim = Data.formataData(dataFim);
            // An end date that formats to null or to an empty string is shown as (indefinido).
            str.append((strFim == null || strFim.length() == 0) ? "(indefinido)" : strFim);
        } catch (Exception e) {
            // A formatting failure is logged, and the label goes on without the remaining date
            // text.
            logger.error(e);
        }

        str.append(" - ");
        // This unboxes ativo, so a null flag throws NullPointerException.
        str.append((ativo) ? " Ativo" : " Inativo");
        return str.toString();
    }

    /**
     * @see #codRestricao
     */
    public Long getCodRestricao() {
        return codRestricao;
    }

    /**
     * @see #codRestricao
     * @param cod
     */
    public void setCodRestricao(Long cod) {
        this.codRestricao = cod;
    }

    /**
     * @see #sistema
     * @return
     */
    public Sistema getSistema() {
        return sistema;
    }

    /**
     * @see #sistema
     * @param sis
     */
    public void setSistema(Sistema sis) {
        this.sistema = sis;
    }

    /**
     * @see #dataInicio
     */
    public Date getDataInicio() {
        return dataInicio;
    }

    /**
     * @see #dataInicio
     * @param inicio
     */
    public void setDataInicio(Date inicio) {
        this.dataInicio = inicio;
    }

    /**
     * @see #dataFim
     */
    public Date getDataFim() {
        return dataFim;
    }

    /**
     * @see #dataFim
     * @param fim
     */
    public void setDataFim(Date fim) {
        this.dataFim = fim;
    }

    /**
     * @see #ativo
     */
    public Boolean getAtivo() {
        return ativo;
    }

    /**
     * @see #ativo
     * @param ativo
     */
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
    
    /**
     * @see #tipo
     */
    public Integer getTipo() {
        return tipo;
    }
    
    /**
     * @see #tipo
     * @param tipo
     */
    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    /**
     * @see #horas
     * @return
     */
    public Collection<RestricaoHora> getHoras() {
        return horas;
    }

    /**
     * @see #horas
     * @param horas
     */
    public void setHoras(Collection<RestricaoHora> horas) {
        this.horas = horas;
    }

    @Override
    public SentinelaParam toSentinelaParam() {
        // Returns null, because this type has no SentinelaParam form.
        return null;
    }

    @Override
    protected void executarValidacoes(ValidationException excecao) {
        // A missing Sistema is the only cause reported at this level.
        if ( sistema == null ) {
            excecao.adicionarCausa(new SistemaNuloSentinelaException());
        }
    }
}
