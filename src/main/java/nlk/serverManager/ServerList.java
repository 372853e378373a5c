package nlk.serverManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The entries of one service type, by key. elements() is a snapshot, so the list may change
 * while it is walked.
 */
class ServerList {
	private String _serviceType;
	/**
	 * A put with an existing key replaces its entry.
	 */
	private Hashtable _entries = new Hashtable();

	ServerList(String serviceType) {
		_serviceType = serviceType;
	}

	String getServiceType() {
		return _serviceType;
	}

	/**
	 * Snapshot of the values, in no set order.
	 */
	Enumeration elements() {
		return new Vector(_entries.values()).elements();
	}

	boolean containsKey(String key) {
		return _entries.containsKey(key);
	}

	ServerEntry get(String key) {
		return (ServerEntry)_entries.get(key);
	}

	void put(String key, ServerEntry se) {
		_entries.put(key, se);
	}

	ServerEntry remove(String key) {
		return (ServerEntry)_entries.remove(key);
	}
}
