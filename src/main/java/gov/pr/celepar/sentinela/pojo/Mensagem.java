/*
 * Models a message with a name, full text, a validity period from dataInicial to dataFinal, a
 * registration date and user, an active flag, a maintaining group, and the systems and groups it
 * targets. Identity rests on codigo: equals and hashCode use it when the other message has one,
 * and fall back to object identity otherwise. Natural order is by dataInicial ascending, while
 * MensagemCodeSort and ReverseDateSort give order by code and newest-first.
 */
package gov.pr.celepar.sentinela.pojo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public class Mensagem implements Serializable, Comparable<Mensagem> {

    private static final long serialVersionUID = -5106574242877264112L;
    private Long codigo;
    private String nome;
    private String mensagem;
    private Date dataInicial;
    private Date dataFinal;
    private Date dataCadastro;
    private Boolean ativo;
    private Usuario usuarioCadastro;
    private Grupo grupoManutencao;
    private Collection<Sistema> sistemas;
    private Collection<Grupo> grupos;

    public Mensagem(Long codigo) {
        this.codigo = codigo;
    }

    public Mensagem() {
    }

    /**
     * @see #codigo
     */
    public Long getCodigo() {
        return codigo;
    }

    /**
     * @see #codigo
     */
    public void setCodigo(long codMensagem) {
        // The parameter is a primitive long, so codigo cannot be reset to null here. A null code
        // comes only from the no-argument constructor or from Mensagem(null).
        codigo = codMensagem;
    }

    /**
     * @see #nome
     */
    public String getNome() {
        return nome;
    }

    /**
     * @see #nome
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * @see #mensagem
     */
    public String getMensagem() {
        return mensagem;
    }

    public String getMensagemCurta() {
        // A null text yields an empty string rather than null.
        if (mensagem == null) {
            return "";
        }
        if (mensagem.length() <= 40) {
            return mensagem;
        }
        // Longer texts keep their first 40 characters plus an ellipsis, so a 50-character text
        // becomes 43 characters. A text of exactly 40 was already returned unchanged by the
        // previous check.
        return mensagem.substring(0, 40) + "...";
    }

    /**
     * @see #mensagem
     */
    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * @see #dataInicial
     */
    public Date getDataInicial() {
        return dataInicial;
    }

    /**
     * @see #dataInicial
     */
    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    /**
     * @see #dataFinal
     */
    public Date getDataFinal() {
        return dataFinal;
    }

    /**
     * @see #dataFinal
     */
    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    /**
     * @see #ativo
     */
    public Boolean isAtivo() {
        return ativo;
    }

    /**
     * @see #ativo
     */
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * @see #dataCadastro
     */
    public void setDataCadastro(Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    /**
     * @see #dataCadastro
     */
    public Date getDataCadastro() {
        return dataCadastro;
    }

    /**
     * @see #sistemas
     */
    public void setSistemas(Collection<Sistema> sis) {
        this.sistemas = sis;
    }

    /**
     * @see #sistemas
     */
    public Collection<Sistema> getSistemas() {
        return sistemas;
    }

    /**
     * @see #grupos
     */
    public void setGrupos(Collection<Grupo> grp) {
        grupos = grp;
    }

    /**
     * @see #grupos
     */
    public Collection<Grupo> getGrupos() {
        return grupos;
    }

    /**
     * @see #grupoManutencao
     */
    public void setGrupoManutencao(Grupo grp) {
        this.grupoManutencao = grp;
    }

    /**
     * @see #grupoManutencao
     */
    public Grupo getGrupoManutencao() {
        return grupoManutencao;
    }

    /**
     * @see #usuarioCadastro
     */
    public void setUsuarioCadastro(Usuario user) {
        this.usuarioCadastro = user;
    }

    /**
     * @see #usuarioCadastro
     */
    public Usuario getUsuarioCadastro() {
        return usuarioCadastro;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Mensagem) {
            Mensagem msg = (Mensagem) object;
            // When the other message has a code, equality is by code only. When it has none, only
            // the same instance matches, so two messages without codes are never equal.
            if (msg.getCodigo() != null) {
                if (msg.getCodigo().equals(getCodigo())) {
                    return true;
                }
            } else if (this == msg) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the identity hash when codigo is null, matching the identity fallback in equals.
        return codigo != null ? codigo.hashCode() : System.identityHashCode(this);
    }

    @Override
    public int compareTo(Mensagem msg) {
        // Both dataInicial values must be non-null. Distinct messages with the same start date
        // compare as 0 here, even though equals tells them apart.
        return this.dataInicial.compareTo(msg.dataInicial);
    }

}
