package nlk.base;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * The access list of a folder (project): each entry, an account or principal name, has a Vector
 * of permission bits; accounts made for this folder have passwords; and the account manager table
 * (AccountManagerInfo string to an ExtVector of account names) tells who made which accounts.
 */
public class ProjectAclInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Hashtable _permissions = new Hashtable();
	private final AccountsPasswords _accountsPasswords = new AccountsPasswords();
	private ExtHashtable _accountManagerInfoTable;

	/** Entry name to its Vector of permission bits. */
	public Map getPermissions() {
		// The live table, not a copy: changes go straight into this access list.
		return _permissions;
	}

	public Vector getPermissionsForEntry(String entry) {
		return (Vector) _permissions.get(entry);
	}

	public void addEntry(Principal principal, Vector permissions) {
		// Keyed by the principal's name, so an existing entry of that name is replaced. Hashtable
		// refuses null, so null permissions throw NullPointerException.
		_permissions.put(principal.getName(), permissions);
	}

	public void removeEntry(String entry) {
		_permissions.remove(entry);
		// Also drops any password kept for the entry, so a removed account leaves nothing behind.
		_accountsPasswords.remove(entry);
	}

	/**
	 * Gives entry oldEntry's permissions to the account, which gets the password.
	 */
	public void replaceEntry(String oldEntry, String account, String password) {
		// Read before removeEntry, which would otherwise drop the permissions.
		Vector permissions = getPermissionsForEntry(oldEntry);
		removeEntry(oldEntry);
		// An unknown oldEntry gives the account no permissions, but it still gets a password.
		if (permissions != null) {
			_permissions.put(account, permissions);
		}
		_accountsPasswords.put(account, new AccountPassword(account, password));
	}

	public AccountPassword getAccountPasswordForEntry(String entry) {
		return (AccountPassword) _accountsPasswords.get(entry);
	}

	public AccountsPasswords getAccountsPasswords() {
		return _accountsPasswords;
	}

	/** Null until one is set. */
	public ExtHashtable getAccountManagerInfoTable() {
		return _accountManagerInfoTable;
	}

	public void setAccountManagerInfoTable(ExtHashtable table) {
		_accountManagerInfoTable = table;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ProjectAclInfo)) {
			return false;
		}
		ProjectAclInfo acl = (ProjectAclInfo) obj;
		return _permissions.equals(acl._permissions) && _accountsPasswords.equals(acl._accountsPasswords)
				&& Objects.equals(_accountManagerInfoTable, acl._accountManagerInfoTable);
	}

	public int hashCode() {
		// Hashes only the permissions. Infos that are equal have equal permissions, so this agrees
		// with equals.
		return _permissions.hashCode();
	}

	/** The entries and their permissions (passwords are left out). */
	public String toString() {
		return "ProjectAclInfo" + _permissions;
	}
}
