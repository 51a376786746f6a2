package gov.pr.celepar.sentinela.pojo;

import java.io.Serializable;

/**
 * Um parametro prove uma informacao para uma determinada funcao, dentro de um
 * sistema.
 *
 */
public class Parametro implements Serializable, Cloneable {

    private static final long serialVersionUID = 7582477679911175789L;

    private Long codSistema;
    private Long codFuncao;
    private Long codParametro;
    private String nome;
    private String valor;

    /**
     * @see #codFuncao
     */
    public Long getCodFuncao() {
        return codFuncao;
    }

    /**
     * @see #codFuncao
     */
    public void setCodFuncao(Long codFuncao) {
        this.codFuncao = codFuncao;
    }

    /**
     * @see #codParametro
     */
    public Long getCodParametro() {
        return codParametro;
    }

    /**
     * @see #codParametro
     */
    public void setCodParametro(Long codParametro) {
        this.codParametro = codParametro;
    }

    /**
     * @see #codSistema
     */
    public Long getCodSistema() {
        return codSistema;
    }

    /**
     * @see #codSistema
     */
    public void setCodSistema(Long codSistema) {
        this.codSistema = codSistema;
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
     * @see #valor
     */
    public String getValor() {
        return valor;
    }

    /**
     * @see #valor
     */
    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public Object clone() {
        try {
            Parametro clone = (Parametro) super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Compares only nome and valor, ignoring the codes. This object's nome and valor and the
     * argument must be non-null.
     */
    public boolean equals(Parametro parametro) {
        if (getNome().equals(parametro.getNome()) && getValor().equals(parametro.getValor())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Se o parâmetro estiver no array, retorna false; Se não estiver, retorna true.
     * 
     * @param nomeParametros
     *            Array com nomes de parâmetros
     * @return true quando o nome nao consta no array
     */
    public boolean nomeDiferente(String[] nomeParametros) {
        for (int i = 0; i < nomeParametros.length; i++) {
            if (getNome().equals(nomeParametros[i])) {
                return false;
            }
        }
        return true;

    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(", codParametro=").append(getCodParametro()).append("codFuncao=").append(getCodFuncao()).append(", codSistema=").append(getCodSistema()).append(", nome=").append(getNome()).append(", valor=").append(getValor());
        return s.toString();
    }
}
