/*
 * Serializable record of the operations string that one group grants to one function. FiltroFuncao
 * joins the operacoes of every such record for a function and treats null as empty.
 */
package gov.pr.celepar.sentinela.client.dto;

import java.io.Serializable;

/**
 * Operações que um grupo concede a uma função.
 */
public class OperacoesFuncao implements Serializable {
	private static final long serialVersionUID = -4021876598320146652L;

	private Long codFuncao;
	private Long codGrupo;
	private String operacoes;

	public Long getCodFuncao() {
		return codFuncao;
	}

	public void setCodFuncao(Long codFuncao) {
		this.codFuncao = codFuncao;
	}

	public Long getCodGrupo() {
		return codGrupo;
	}

	public void setCodGrupo(Long codGrupo) {
		this.codGrupo = codGrupo;
	}

	public String getOperacoes() {
		return operacoes;
	}

	public void setOperacoes(String operacoes) {
		this.operacoes = operacoes;
	}
}
