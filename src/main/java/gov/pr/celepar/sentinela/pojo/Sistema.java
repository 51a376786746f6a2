/*
 * Models a registered system: code, acronym, name, description, flags for public access, auditing,
 * timoneiro and active state, server addresses, a responsible Usuario and a free-text responsible.
 * Validation checks the lengths of sigla, nome and descricao and requires a responsavel. Each
 * failing check adds its own cause, so validate() reports them all at once. The class also acts as
 * an Apache Commons Collections Predicate matching any Sistema with the same codSistema, and
 * copy() overwrites this instance's fields with another's.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.DescricaoSistemaNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.NomeSistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.ResponsavelSistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.SiglaSistemaNulaSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeDescricaoSistemaIvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeNomeSistemaInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.TamanhoDeSiglaSistemaInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.util.Collection;

import org.apache.commons.collections.Predicate;

public class Sistema extends Pojo implements Predicate {

    private static final long serialVersionUID = 1L;

    private Long codSistema;
    private String sigla;
    private String nome;
    private String descricao;
    private Boolean acessoPublico;
    private Boolean auditoria;
    private Boolean timoneiro;
    /**
     * Elements are inner EnderecoServidor instances, each bound to an enclosing Sistema.
     */
    private Collection<EnderecoServidor> enderecos;
    private Usuario responsavel;
    private String textoResponsavel;
    private Boolean ativo;

    public Sistema() {
    }

    public Sistema(final Long codSistema) {
        this.codSistema = codSistema;
    }

    /**
     * Sets only the code and name and leaves every other field null, so getNomeFormatado would
     * print null for the acronym.
     */
    public Sistema(final Long codSistema, final String nome) {
        this.codSistema = codSistema;
        this.nome = nome;
    }

    /**
     * Assigns every field directly with no checks; call validate() afterwards to apply the field
     * rules.
     */
    public Sistema(final Long codSistema, final String sigla, final String nome, final String descricao,
            final Boolean acessoPublico, final Boolean auditoria, final Boolean timoneiro,
            final Collection<EnderecoServidor> enderecos, final Usuario responsavel,
            final String textoResponsavel, final Boolean ativo) {
        super();
        this.codSistema = codSistema;
        this.sigla = sigla;
        this.nome = nome;
        this.descricao = descricao;
        this.acessoPublico = acessoPublico;
        this.auditoria = auditoria;
        this.timoneiro = timoneiro;
        this.enderecos = enderecos;
        this.responsavel = responsavel;
        this.textoResponsavel = textoResponsavel;
        this.ativo = ativo;
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing Sistema (sistema.new
     * EnderecoServidor()), and each instance keeps a reference to it.
     */
    public class EnderecoServidor {

        private Integer codServidor;
        private String urlServidor;

        /**
         * @see #codServidor
         */
        public Integer getCodServidor() {
            return codServidor;
        }

        /**
         * @see #codServidor
         */
        public void setCodServidor(Integer cod) {
            codServidor = cod;
        }

        /**
         * @see #urlServidor
         */
        public String getUrlServidor() {
            return urlServidor;
        }

        /**
         * @see #urlServidor
         */
        public void setUrlServidor(String url) {
            urlServidor = url;
        }

    }

    /**
     * Formata o nome do sistema para exibicao concatenando o codsistema, sigla e nome
     * @return String 
     */
    public String getNomeFormatado() {
        // Example: sigla ABC, nome Portal and code 7 give "ABC : Portal(7)". Null fields appear as
        // the text null.
        return sigla + " : " + nome + "(" + codSistema + ")";
    }

    /**
     * Retorna se o sistema tem retorno com acesso publico.
     *
     * @return TRUE quando acesso publico e FALSE quando não.
     */
    public Boolean getAcessoPublico() {
        return acessoPublico;
    }

    /**
     * Modifica se o sistema deverá retornar acesso publico.
     *
     * @see #acessoPublico
     */
    public void setAcessoPublico(final Boolean acessoPublico) {
        this.acessoPublico = acessoPublico;
    }

    /**
     * Identificacao do sistema.
     *
     * @return Valor numerico de codigo do sistema.
     */
    public Long getCodSistema() {
        return codSistema;
    }

    /**
     * @see #codSistema
     */
    public void setCodSistema(final Long codSistema) {
        this.codSistema = codSistema;
    }

    /**
     * Descricao do sistema.
     *
     * @see #descricao
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * @see #descricao
     */
    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Nome do sistema.
     *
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
     * @see #sigla
     */
    public String getSigla() {
        return sigla;
    }

    /**
     * @see #sigla
     */
    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    /**
     * @see #auditoria
     */
    public void setAuditoria(Boolean b) {
        auditoria = b;
    }

    /**
     * @see #auditoria
     */
    public Boolean getAuditoria() {
        return auditoria;
    }
    
    /**
     * @see #auditoria
     */
    @Deprecated
    public String getAuditoriaFormatado() {
        // Returns HTML markup for true and plain text for false. auditoria must be non-null, or
        // unboxing throws NullPointerException.
        return auditoria.booleanValue() ? "<strong>Sim</strong>" : "Não";
    }

    public void setEnderecos(Collection<EnderecoServidor> c) {
        // Stores the given collection itself, so later changes to it show through getEnderecos.
        enderecos = c;
    }

    public Collection<EnderecoServidor> getEnderecos() {
        return enderecos;
    }

    /**
     * @see #responsavel
     */
    public void setResponsavel(Usuario user) {
        this.responsavel = user;
    }

    /**
     * @see #responsavel
     */
    public Usuario getResponsavel() {
        return responsavel;
    }

    /**
     * @see #textoResponsavel
     */
    public void setTextoResponsavel(String txt) {
        this.textoResponsavel = txt;
    }

    /**
     * @see #textoResponsavel
     */
    public String getTextoResponsavel() {
        return textoResponsavel;
    }
    
    /**
     * @see #timoneiro
     */
    public Boolean getTimoneiro() {
        return timoneiro;
    }
    
    /**
     * @see #timoneiro
     */
    public void setTimoneiro(Boolean timoneiro) {
        this.timoneiro = timoneiro;
    }

    @Override
    public String toString() {
        // Example: "ABC - Portal". Unlike getNomeFormatado, this omits the code.
        return getSigla() + " - " + getNome();
    }

    /**
     * @see #ativo
     */
    public Boolean getAtivo() {
        return ativo;
    }

    /**
     * @see #ativo
     */
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SentinelaParam toSentinelaParam() {
        // Returns null, because systems are not converted to a SentinelaParam here.
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void executarValidacoes(ValidationException excecao) {
        // The four checks run independently, so one call can collect several causes. sigla must be
        // 1 to 3 characters: "ABCD" (4) and "" (0) both add the size cause, while null adds the
        // null cause instead.
        if(sigla != null) {
            if(sigla.length() > 3 || sigla.length() < 1) {
                excecao.adicionarCausa(new TamanhoDeSiglaSistemaInvalidoSentinelaException());
            }
        } else {
            excecao.adicionarCausa(new SiglaSistemaNulaSentinelaException());
        }
        
        if(nome != null) {
            // nome allows 1 to 40 characters, so a 41-character name adds the size cause.
            if(nome.length() > 40 || nome.length() < 1) {
                excecao.adicionarCausa(new TamanhoDeNomeSistemaInvalidoSentinelaException());
            }
        } else {
            excecao.adicionarCausa(new NomeSistemaNuloSentinelaException());
        }
        
        if(descricao != null) {
            // descricao allows 1 to 60 characters.
            if(descricao.length() > 60 || descricao.length() < 1) {
                excecao.adicionarCausa(new TamanhoDeDescricaoSistemaIvalidoSentinelaException());
            }
        } else {
            excecao.adicionarCausa(new DescricaoSistemaNulaSentinelaException());
        }
        
        // Only the presence of the responsible Usuario is checked; textoResponsavel is not
        // validated.
        if(responsavel == null) {
            excecao.adicionarCausa(new ResponsavelSistemaNuloSentinelaException());
        }
    }

    @Override
    public boolean evaluate(Object sistema) {
        // The argument must be a Sistema, or the cast throws ClassCastException, and both codes
        // must be non-null. Comparing longValue() results rather than Long references means two
        // separately boxed codes of 200 still match.
        Sistema s = (Sistema) sistema;
        return s.getCodSistema().longValue() == this.codSistema.longValue();
    }

    /**
     * Copia o sistema passado.
     */
    public void copy(Sistema sistema) {
        // Copies field by field. enderecos and responsavel are assigned by reference, so both
        // instances then share the same collection and Usuario objects.
        this.setAcessoPublico(sistema.getAcessoPublico());
        this.setAtivo(sistema.getAtivo());
        this.setAuditoria(sistema.getAuditoria());
        this.setCodSistema(sistema.getCodSistema());
        this.setDescricao(sistema.getDescricao());
        this.setEnderecos(sistema.getEnderecos());
        this.setNome(sistema.getNome());
        this.setResponsavel(sistema.getResponsavel());
        this.setSigla(sistema.getSigla());
        this.setTextoResponsavel(sistema.getTextoResponsavel());
        this.setTimoneiro(sistema.getTimoneiro());
    }

}
