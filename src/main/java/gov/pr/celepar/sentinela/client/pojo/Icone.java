/*
 * Holds one icon: its numeric code, which is 0 until set, and its image kept as an encoded string.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Icone implements Serializable {
	private static final long serialVersionUID = -554363998477756552L;
	
	/** Identificador do icone. */
	private int codIcone;
	/** Imagem Codificada. */
	private String imagem;

	public int getCodIcone() {
		return codIcone;
	}

	public void setCodIcone(int codIcone) {
		this.codIcone = codIcone;
	}

	public String getImagem() {
		return imagem;
	}

	public void setImagem(String image) {
		imagem = image;
	}
}
