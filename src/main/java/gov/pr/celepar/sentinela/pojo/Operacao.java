/*
 * Plain serializable holder for a system operation: its name, its one-letter type and the code of
 * the system it belongs to.
 */
package gov.pr.celepar.sentinela.pojo;

import java.io.Serializable;

/**
 * Operação de um sistema (tabela operacaosistema): nome e tipo, uma letra.
 */
public class Operacao implements Serializable {
	private static final long serialVersionUID = 2731520093584610418L;

	private String nome;
	/**
	 * The type is a primitive char, so a type that was never set reads as the zero character, not
	 * null.
	 */
	private char tipo;
	private Long codSistema;

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public char getTipo() {
		return tipo;
	}
	public void setTipo(char tipo) {
		this.tipo = tipo;
	}
	public Long getCodSistema() {
		return codSistema;
	}
	public void setCodSistema(Long codSistema) {
		this.codSistema = codSistema;
	}
}
