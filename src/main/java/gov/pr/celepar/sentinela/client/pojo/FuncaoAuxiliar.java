/*
 * Carries the codes that tie an auxiliary function to a function and a system, plus that
 * function's name and description for display.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class FuncaoAuxiliar implements Serializable {
	private static final long serialVersionUID = -4182371343466253746L;
	
	private Long codFuncaoAuxiliar;
	private Long codFuncao;
	private Long codSistema;
	private String nomeFuncao;
	private String descFuncao;
	
	public void setCodFuncaoAuxiliar(final Long cod) {
		this.codFuncaoAuxiliar = cod;
	}
	
	public Long getCodFuncaoAuxiliar() {
		return this.codFuncaoAuxiliar;
	}
	
	public void setCodFuncao(final Long codFuncao) {
		this.codFuncao = codFuncao;
	}
	
	public Long getCodFuncao() {
		return this.codFuncao;
	}
	
	public void setCodSistema(final Long codSistema) {
		this.codSistema = codSistema;
	}
	
	public Long getCodSistema() {
		return this.codSistema;
	}
	
	public void setNomeFuncao(final String nomeFuncao) {
		this.nomeFuncao = nomeFuncao;
	}
	
	public String getNomeFuncao() {
		return this.nomeFuncao;
	}
	
	public void setDescFuncao(final String descFuncao) {
		this.descFuncao = descFuncao;
	}
	
	public String getDescFuncao() {
		return this.descFuncao;
	}
	
	public String getNomeFormatado() {
		StringBuffer s = new StringBuffer();
		// Builds "name (description)", so nomeFuncao "Relatorio" and descFuncao "Mensal" give
		// "Relatorio (Mensal)"; a null part is appended as the text "null".
		s.append(this.nomeFuncao).append(" (").append(this.descFuncao).append(")");
		return s.toString();
	}

}
