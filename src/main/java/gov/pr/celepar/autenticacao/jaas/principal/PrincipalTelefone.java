/*
 * JAAS Principal carrying a telefone string under the fixed name "Telefone". Two principals are
 * equal when their telefone strings match exactly, case included, or are both null.
 */
package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

public class PrincipalTelefone implements Principal {
	
	private String name;
	private String telefone;
	
	public PrincipalTelefone(String telefone) {
		this.telefone = telefone;
		this.name = "Telefone";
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
		if (!(obj instanceof PrincipalTelefone)) {
			return false;
		}
		PrincipalTelefone outro = (PrincipalTelefone) obj;
		if(StringUtils.equals(this.getTelefone(), outro.getTelefone())) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// Every instance gets the same hash, taken from the fixed name, which satisfies the equals
		// contract whatever the telefone value.
		return this.name.hashCode();
	}

	public String getTelefone() {
		return telefone;
	}
	
	public String toString() {
		return "Telefone: "+this.telefone;
	}

}
