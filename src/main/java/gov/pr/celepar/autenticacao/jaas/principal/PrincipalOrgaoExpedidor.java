/*
 * JAAS Principal wrapping an orgaoExpedidor string, always named "Órgão Expedidor". Equals looks
 * only at that string: StringUtils.equals treats null and null as equal, and null against any text
 * as different.
 */
package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

public class PrincipalOrgaoExpedidor implements Principal {

	private String name;
	private String orgaoExpedidor;

	public PrincipalOrgaoExpedidor(String orgaoExpedidor) {
		this.orgaoExpedidor = orgaoExpedidor;
		this.name = "Órgão Expedidor";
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
		if (!(obj instanceof PrincipalOrgaoExpedidor)) {
			return false;
		}
		PrincipalOrgaoExpedidor outro = (PrincipalOrgaoExpedidor) obj;
		if(StringUtils.equals(this.getOrgaoExpedidor(), outro.getOrgaoExpedidor())) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// All instances return the same hash, derived from the fixed name, so hashing never
		// contradicts equals whatever orgaoExpedidor holds.
		return this.name.hashCode();
	}

	public String getOrgaoExpedidor() {
		return orgaoExpedidor;
	}

	public String toString() {
		return "Órgão Expedidor:"+this.orgaoExpedidor;
	}

}
