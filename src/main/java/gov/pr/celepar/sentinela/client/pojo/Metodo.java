/*
 * Describes a method by code, name, description, a one-letter type and a nullable right flag;
 * GRUPO and SISTEMA are the type letters defined here.
 */
package gov.pr.celepar.sentinela.client.pojo;

import java.io.Serializable;

public class Metodo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final char GRUPO = 'G';
	public static final char SISTEMA = 'S';

	private Long codMetodo;
	private String nomeMetodo;
	private String descMetodo;
	/**
	 * Starts as the char zero value until setTipo is called; nothing restricts it to GRUPO or
	 * SISTEMA.
	 */
	private char tipo;
	private Boolean direito;
	
	public Long getCodMetodo() {
		return codMetodo;
	}
	/**
	 * Takes a primitive, so once set the code is never null, though getCodMetodo returns null
	 * before any call.
	 */
	public void setCodMetodo(final long codMetodo) {
		this.codMetodo = codMetodo;
	}
	public String getDescMetodo() {
		return descMetodo;
	}
	public void setDescMetodo(final String descMetodo) {
		this.descMetodo = descMetodo;
	}
	public String getNomeMetodo() {
		return nomeMetodo;
	}
	public void setNomeMetodo(final String nomeMetodo) {
		this.nomeMetodo = nomeMetodo;
	}
	public char getTipo() {
		return tipo;
	}
	public void setTipo(final char tipo) {
		this.tipo = tipo;
	}
	public Boolean getDireito() {
		return direito;
	}
	public void setDireito(final Boolean direito) {
		this.direito = direito;
	}
}
