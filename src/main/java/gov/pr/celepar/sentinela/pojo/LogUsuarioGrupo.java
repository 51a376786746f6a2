/*
 * Holds one log record tying a Usuario to a Grupo, along with the author Usuario, a timestamp and
 * a Boolean access flag, and flattens it into a SentinelaParam. It mirrors LogGrupoSistema, with
 * the user in place of the system.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.sql.Timestamp;
import java.util.Date;

public class LogUsuarioGrupo extends Pojo {

    private static final long serialVersionUID = -8867164701289484002L;

    private Long codLog;

    private Usuario usuario;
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

    
    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Grupo getGrupo() {
        return grupo;
    }

    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

    @Override
    public SentinelaParam toSentinelaParam() {
        // The slots are access flag, author code, formatted date-time, user code and group code.
        // The Timestamp is first turned into a plain Date with the same millisecond value. A null
        // in any of these fields, or in the author's, user's or group's code, throws
        // NullPointerException.
        return new SentinelaParam(getCodLog(), null, new String[]{ getAcesso().toString(), getAutor().getCodUsuario().toString(), Data.formataDataHora(new Date(getDataHora().getTime())), getUsuario().getCodUsuario().toString(), getGrupo().getCodigo().toString() });
    }

    /**
     * No causes are added, so validate() accepts any field values for this type.
     */
    @Override
    protected void executarValidacoes(ValidationException excecao) {
    }

}
