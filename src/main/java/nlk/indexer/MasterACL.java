package nlk.indexer;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/** Who may find the hidden documents of one map server: the reading accounts of each project. */
public class MasterACL implements Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable _readers;

	/** @param readers a Vector of account names by project id */
	public MasterACL(Hashtable readers) {
		_readers = readers;
	}

	/** @return true when one of the accounts may read the project */
	public boolean checkPermissionForQuery(Vector accounts, String pid) {
		// A null or unknown project id, or null accounts, denies. Accounts match the project's
		// Vector by equals.
		Vector readers = (pid == null) ? null : (Vector)_readers.get(pid);
		if (readers == null || accounts == null)
			return false;
		for (int i = 0; i < accounts.size(); i++)
			if (readers.contains(accounts.elementAt(i)))
				return true;
		return false;
	}
}
