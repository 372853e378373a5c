/*
 * Holds an account name with its password, compared and hashed by both values.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Objects;

/**
 * An account name with its password. Equal by value.
 */
public class AccountPassword implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String _account;
	public final String _password;

	public AccountPassword(String account, String password) {
		_account = account;
		_password = password;
	}

	public boolean equals(Object obj) {
		// Objects.equals lets either field be null, and a subclass instance with the same fields
		// counts as equal.
		return (obj instanceof AccountPassword) && Objects.equals(_account, ((AccountPassword) obj)._account)
				&& Objects.equals(_password, ((AccountPassword) obj)._password);
	}

	public int hashCode() {
		// Uses the same two fields as equals, so equal pairs hash alike in a Hashtable.
		return Objects.hash(_account, _password);
	}
}
