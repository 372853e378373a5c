package nlk.base;

import java.util.Hashtable;

/**
 * The accounts of an ACL: account name to AccountPassword.
 */
public class AccountsPasswords extends Hashtable {
	/**
	 * Fixed, so that stored account tables stay readable when this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
