package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * JAAS principal for the user's Nome. getName always returns the fixed label; the value itself is
 * read through getNome.
 */
public class PrincipalNome implements Principal {

	private String name;
	private String nome;
	
	public PrincipalNome(String nome) {
		this.nome = nome;
		// Every instance has the same label, so principals of this type can be told apart only by
		// getNome and equals.
		this.name = "Nome";
	}
	
	public String getName() {
		return name;
	}

	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		if (!(obj instanceof PrincipalNome)) {
			return false;
		}
		PrincipalNome outro = (PrincipalNome) obj;
		// StringUtils.equals is null-safe, so two principals with a null Nome are equal.
		if(StringUtils.equals(this.getNome(), outro.getNome())) {
			return true;
		}
		return false;
	}

	/**
	 * Every instance has the same hash because it comes from the constant label, which keeps it
	 * consistent with equals.
	 */
	public int hashCode() {
		return this.name.hashCode();
	}

	public String getNome() {
		return nome;
	}

	public String toString() {
		// Shows the value itself, unlike getName. A null Nome prints as "Nome: null".
		return "Nome: "+this.nome;
	}
	
}
