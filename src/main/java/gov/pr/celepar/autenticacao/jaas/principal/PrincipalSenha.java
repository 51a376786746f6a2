/*
 * JAAS Principal named "Senha" that holds the senha value as any Object. Equals compares the
 * toString forms of both values, so values of different types with the same text count as equal.
 */
package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

public class PrincipalSenha implements Principal {

	private String name;
	private Object senha;

	public PrincipalSenha(Object senha) {
		this.senha = senha;
		this.name = "Senha";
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
		if (!(obj instanceof PrincipalSenha)) {
			return false;
		}
		PrincipalSenha outro = (PrincipalSenha) obj;
		if(StringUtils.equals(this.getSenha().toString(), outro.getSenha().toString())) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// A constant hash from the fixed name keeps hashing consistent with that text-based
		// equality.
		return this.name.hashCode();
	}

	public Object getSenha() {
		return senha;
	}

	public String toString() {
		return "Senha: "+senha;
	}

}
