package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * JAAS principal for the user's RG. getName always returns the fixed label; the value itself is
 * read through getRg.
 */
public class PrincipalRg implements Principal {

	private String name;
	private String rg;
	
	public PrincipalRg(String rg) {
		this.rg = rg;
		// Every instance has the same label, so principals of this type can be told apart only by
		// getRg and equals.
		this.name = "RG";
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
		if (!(obj instanceof PrincipalRg)) {
			return false;
		}
		PrincipalRg outro = (PrincipalRg) obj;
		// StringUtils.equals is null-safe, so two principals with a null RG are equal.
		if(StringUtils.equals(this.getRg(), outro.getRg())) {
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

	public String getRg() {
		return rg;
	}

	public String toString() {
		// Shows the value itself, unlike getName. A null RG prints as "RG: null".
		return "RG: "+this.rg;
	}
	
}
