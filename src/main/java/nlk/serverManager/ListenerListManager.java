package nlk.serverManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server listeners of each service type, with the status period each asked for.
 */
class ListenerListManager {
	// service type -> Hashtable(listener -> Long status period)
	private Hashtable _listeners = new Hashtable();

	synchronized boolean isRegistered(ServerListener listener, String serviceType) {
		return listeners(serviceType).containsKey(listener);
	}

	/**
	 * locationPeriod is not stored. Adding a listener again replaces its status period.
	 */
	synchronized void addServerListener(String serviceType, ServerListener listener, long locationPeriod,
			long statusPeriod) {
		listeners(serviceType).put(listener, Long.valueOf(statusPeriod));
	}

	synchronized void removeServerListener(String serviceType, ServerListener listener) {
		listeners(serviceType).remove(listener);
	}

	synchronized boolean hasListeners(String serviceType) {
		return !listeners(serviceType).isEmpty();
	}

	/**
	 * True when a listener of the type asked for status pings (a status period above 0).
	 */
	synchronized boolean hasListenersForStatus(String serviceType) {
		// A period of 0 or less means the listener wants no status pings.
		for (Enumeration e = listeners(serviceType).elements(); e.hasMoreElements(); ) {
			if (((Long)e.nextElement()).longValue() > 0) {
				return true;
			}
		}
		return false;
	}

	synchronized Enumeration getListeners(String serviceType) {
		// Returns a copy, so callers may walk it while listeners are added or removed.
		return new Vector(listeners(serviceType).keySet()).elements();
	}

	/**
	 * Adds an empty table for an unknown type, even on a query. Callers hold this object's lock.
	 */
	private Hashtable listeners(String serviceType) {
		Hashtable h = (Hashtable)_listeners.get(serviceType);
		if (h == null) {
			_listeners.put(serviceType, h = new Hashtable());
		}
		return h;
	}
}
