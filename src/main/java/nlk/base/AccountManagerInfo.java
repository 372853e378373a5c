package nlk.base;

/**
 * The user who manages (created) accounts in an ACL. Its toString is the key of the user's
 * account list in ProjectAclInfo's account manager table.
 */
public class AccountManagerInfo {
	private final String _name;
	private final String _account;
	private final String _email;

	public AccountManagerInfo(String name, String account, String email) {
		_name = name;
		_account = account;
		_email = email;
	}

	public String toString() {
		// Changing this format changes the table keys, so lists stored under the old keys would
		// not be found.
		return _name + " (" + _account + ", " + _email + ")";
	}
}
