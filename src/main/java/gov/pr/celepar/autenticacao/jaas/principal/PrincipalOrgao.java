/*
 * JAAS Principal that holds an orgao string under the fixed name "Órgão". Equality compares only
 * orgao, and StringUtils.equals counts two nulls as equal.
 */
package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

public class PrincipalOrgao implements Principal {

	private String name;
	private String orgao;
	
	public PrincipalOrgao(String orgao) {
		this.orgao = orgao;
		this.name = "Órgão";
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
		if (!(obj instanceof PrincipalOrgao)) {
			return false;
		}
		PrincipalOrgao outro = (PrincipalOrgao) obj;
		if(StringUtils.equals(this.getOrgao(), outro.getOrgao())) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// Every instance hashes the same constant name, so all instances share one hash code,
		// which stays consistent with equals.
		return this.name.hashCode();
	}

	public String getOrgao() {
		return orgao;
	}

	public String toString() {
		return "Órgão: "+this.orgao;
	}
	
}
