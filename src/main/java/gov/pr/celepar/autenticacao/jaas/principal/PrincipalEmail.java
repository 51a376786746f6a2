package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * JAAS principal for the user's E-mail. getName always returns the fixed label; the value itself is
 * read through getEmail.
 */
public class PrincipalEmail implements Principal {

	private String name;
	private String email;
	
	public PrincipalEmail(String email) {
		this.email = email;
		// Every instance has the same label, so principals of this type can be told apart only by
		// getEmail and equals.
		this.name = "E-mail";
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
		if (!(obj instanceof PrincipalEmail)) {
			return false;
		}
		PrincipalEmail outro = (PrincipalEmail) obj;
		// StringUtils.equals is null-safe, so two principals with a null E-mail are equal.
		if(StringUtils.equals(this.getEmail(), outro.getEmail())) {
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

	public String getEmail() {
		return email;
	}

	public String toString() {
		// Shows the value itself, unlike getName. A null E-mail prints as "E-mail: null".
		return "E-mail: "+this.email;
	}
	
}
