package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * JAAS principal for the user's CPF. getName always returns the fixed label; the value itself is
 * read through getCpf.
 */
public class PrincipalCpf implements Principal {

	private String name;
	private String cpf;
	
	public PrincipalCpf(String cpf) {
		this.cpf = cpf;
		// Every instance has the same label, so principals of this type can be told apart only by
		// getCpf and equals.
		this.name = "CPF";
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
		if (!(obj instanceof PrincipalCpf)) {
			return false;
		}
		PrincipalCpf outro = (PrincipalCpf) obj;
		// StringUtils.equals is null-safe, so two principals with a null CPF are equal.
		if(StringUtils.equals(this.getCpf(), outro.getCpf())) {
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

	public String getCpf() {
		return cpf;
	}

	public String toString() {
		// Shows the value itself, unlike getName. A null CPF prints as "CPF: null".
		return "CPF: "+this.cpf;
	}
	
}
