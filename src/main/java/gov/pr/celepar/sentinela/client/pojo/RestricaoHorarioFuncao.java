/*
 * Adds a single string, chamadaFuncao, to RestricaoHorario; it is stored and returned as given
 * with no checks, and it is null until the setter is called.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class RestricaoHorarioFuncao extends RestricaoHorario implements Serializable{

	private static final long serialVersionUID = -3068670947772454736L;

	private String chamadaFuncao;

	/**
	 * @return the chamadaFuncao
	 */
	public String getChamadaFuncao() {
		return chamadaFuncao;
	}

	/**
	 * @param funcao the chamadaFuncao to set
	 */
	public void setChamadaFuncao(String funcao) {
		this.chamadaFuncao = funcao;
	}
	
	
}
