package gov.pr.celepar.sentinela.comunicacao;

import java.io.Serializable;

/**
 * Transporta Chaves e Valores entre o Sentinela Server e os sistemas locais
 */
public class  SentinelaParam implements Serializable {
    /**
     * Keep this value fixed so serialized instances stay compatible between the server and local
     * systems.
     */
    private static final long serialVersionUID = -4053355551535205597L;

    private long codigo;

    private String nome;

    private String[] paramAux;

    /**
     * Cria um parâmetro com código, nome e valores auxiliares.
     * 
     * @param codigo
     *            Código do parâmetro
     * @param nome
     *            Nome dado ao parâmetro
     * @param paramAux
     *            Valores auxiliares do parâmetro
     */
    public SentinelaParam(long codigo, String nome, String[] paramAux) {
        this.codigo = codigo;
        this.nome = nome;
        // The array is stored by reference, not copied, so later changes the caller makes to it
        // show through here.
        this.paramAux = paramAux;
    }

    /**
     * Retorna o nome de um parâmetro.
     * 
     * @return nome do parâmetro
     */
    public String getNome() {
        return this.nome;
    }

    /**
     * Retorna o código de um parâmetro.
     * 
     * @return código do parâmetro
     */
    public long getCodigo() {
        return this.codigo;
    }

    /**
     * Retorna os valores auxiliares de um parâmetro.
     * 
     * @return valores auxiliares do parâmetro
     */
    public String[] getParamAux() {
        // This returns the internal array itself, so callers can modify this object's auxiliary
        // values.
        return this.paramAux;
    }
}
