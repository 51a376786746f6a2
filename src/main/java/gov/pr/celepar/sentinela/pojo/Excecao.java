/*
 * Serializable record of an exception entry, tied to a system code and to a function's name and
 * description.
 */
package gov.pr.celepar.sentinela.pojo;

import java.io.Serializable;

public class Excecao implements Serializable {
	private static final long serialVersionUID = 4619345263321241394L;

	private Long codExcecao;
	private Long codSistema;
	private String nomeFuncao;
	private String descFuncao;
	
	/**
	 * Joins the name and description. For example, name X and description Y give X (Y), and a null
	 * field appears as the text null.
	 */
	public String getNomeExcecaoFormatado() {
		return nomeFuncao + " (" + descFuncao + ")";
	}

	public void setCodExcecao(Long cod) {
		this.codExcecao = cod;
	}
	public Long getCodExcecao() {
		return this.codExcecao;
	}
	public void setCodSistema(Long codSistema) {
		this.codSistema = codSistema;
	}
	public Long getCodSistema() {
		return this.codSistema;
	}
	public void setNomeFuncao(String nomeFuncao) {
		this.nomeFuncao = nomeFuncao;
	}
	public String getNomeFuncao() {
		return this.nomeFuncao;
	}
	public void setDescFuncao(String descFuncao) {
		this.descFuncao = descFuncao;
	}
	public String getDescFuncao() {
		return this.descFuncao;
	}
}
