/*
 * Holds one log record tying a Sistema to a Grupo, along with the author Usuario, a timestamp and
 * a Boolean access flag, and flattens it into a SentinelaParam. Validation adds no causes here, so
 * validate() on this type imposes no field rules.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.sql.Timestamp;

public class LogGrupoSistema extends Pojo {

    private static final long serialVersionUID = 8712371320548656174L;

    private Long codLog;

    private Sistema sistema;
    private Grupo grupo;
    
    
    private Timestamp dataHora;

    private Usuario autor;

    private Boolean acesso;

    public Boolean getAcesso() {
        return acesso;
    }

    public void setAcesso(Boolean acesso) {
        this.acesso = acesso;
    }

    public Usuario getAutor() {
        return autor;
    }

    public void setAutor(Usuario autor) {
        this.autor = autor;
    }

    public Long getCodLog() {
        return codLog;
    }

    public void setCodLog(Long codLog) {
        this.codLog = codLog;
    }

    public Timestamp getDataHora() {
        return dataHora;
    }

    public void setDataHora(Timestamp dataHora) {
        this.dataHora = dataHora;
    }

    public Sistema getSistema() {
        return sistema;
    }

    public void setSistema(Sistema sistema) {
        this.sistema = sistema;
    }
    public Grupo getGrupo() {
        return grupo;
    }

    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

    @Override
    public SentinelaParam toSentinelaParam() {
        // The array order is fixed: access flag, author code, formatted date-time, system code,
        // group code. LogUsuarioGrupo uses the same slots, with the user code in place of the
        // system code. Every one of these fields and nested codes must be non-null, or this throws
        // NullPointerException. The Timestamp is passed as is, since it is a java.util.Date.
        return new SentinelaParam(getCodLog(), null, new String[]{ getAcesso().toString(), getAutor().getCodUsuario().toString(), Data.formataDataHora(getDataHora()), getSistema().getCodSistema().toString(), getGrupo().getCodigo().toString() });
    }

    @Override
    protected void executarValidacoes(ValidationException excecao) {
    }

}
