package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

/**
 * Ícone de uma função na barra de ícones de um sistema, com a sua posição.
 */
public class IconeFuncao implements Serializable {
	private static final long serialVersionUID = 1562203475948210377L;

	private Icone icone;
	private Funcao funcao;
	/**
	 * The position in the icon bar; as a primitive it is 0 when never set.
	 */
	private int ordem;

	public Icone getIcone() {
		return icone;
	}

	public void setIcone(Icone icone) {
		this.icone = icone;
	}

	public Funcao getFuncao() {
		return funcao;
	}

	public void setFuncao(Funcao funcao) {
		this.funcao = funcao;
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
}
