/*
 * Links a function, a group and a system by code, with the operations the group is granted on that
 * function. As a Commons Collections Predicate it accepts another entry with the same function
 * code, ignoring group, system and operations.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

import org.apache.commons.collections.Predicate;

public class FuncaoGrupoSistema implements Serializable, Predicate {
	private static final long serialVersionUID = 6033608234073855111L;

	private Long codFuncao;
	private Long codGrupo;
	private Long codSistema;
	/** Operações concedidas do grupo à função */
	private String operacoes;

	public Long getCodFuncao() {
		return codFuncao;
	}

	public void setCodFuncao(Long codFuncao) {
		this.codFuncao = codFuncao;
	}

	public Long getCodSistema() {
		return codSistema;
	}

	public void setCodSistema(Long codSistema) {
		this.codSistema = codSistema;
	}

	public void setCodGrupo(Long codGrupo) {
		this.codGrupo = codGrupo;
	}

	public Long getCodGrupo() {
		return this.codGrupo;
	}

	public String getOperacoes() {
		return operacoes;
	}

	public void setOperacoes(String operacoes) {
		this.operacoes = operacoes;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("codFuncao=").append(this.getCodFuncao());
		s.append(", codGrupo=").append(this.getCodGrupo());
		s.append(", codSistema=").append(this.getCodSistema());
		s.append(", operacoes=").append(this.getOperacoes());
		return s.toString();
	}

	public boolean evaluate(Object fGS) {

		// The cast runs before the null check; a null argument casts fine and returns false, but
		// an object of another type throws ClassCastException.
		FuncaoGrupoSistema funcao = (FuncaoGrupoSistema) fGS;

		if (fGS != null) {
			// Compares with longValue so separate Long instances with the same value match; a null
			// codFuncao on either side throws NullPointerException.
			return funcao.getCodFuncao().longValue() == this.codFuncao.longValue();
		} else
			return false;
	}
}
