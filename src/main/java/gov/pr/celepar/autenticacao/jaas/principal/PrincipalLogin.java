package gov.pr.celepar.autenticacao.jaas.principal;

import java.security.Principal;

import org.apache.commons.lang.StringUtils;

/**
 * JAAS principal for the user's Login. getName always returns the fixed label; the value itself is
 * read through getLogin.
 */
public class PrincipalLogin implements Principal {

	private String name;
	private String login;
	
	public PrincipalLogin(String login) {
		this.login = login;
		// Every instance has the same label, so principals of this type can be told apart only by
		// getLogin and equals.
		this.name = "Login";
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
		if (!(obj instanceof PrincipalLogin)) {
			return false;
		}
		PrincipalLogin outro = (PrincipalLogin) obj;
		// StringUtils.equals is null-safe, so two principals with a null Login are equal.
		if(StringUtils.equals(this.getLogin(), outro.getLogin())) {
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

	public String getLogin() {
		return login;
	}

	public String toString() {
		// Shows the value itself, unlike getName. A null Login prints as "Login: null".
		return "Login: "+this.login;
	}
	
}
