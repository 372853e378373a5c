/*
 * Turns a service type's configured default servers into ServerEntry objects through the current
 * ServerManagerConfig, and tells whether an entry is one of them by comparing keys, rebuilding the
 * list on each call.
 */
package nlk.serverManager;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The default servers of each service type, from ServerManagerConfig.getDefaultServers.
 */
class DefaultList {
	static Enumeration getDefaultListOfServers(String serviceType) {
		Vector v = new Vector();
		String list = ServerManagerConfig.current().getDefaultServers(serviceType);
		// Commas and spaces both split items, so "a:1, b:2" gives two entries with no source flags
		// set; an empty setting gives none.
		for (StringTokenizer st = new StringTokenizer(list, ", "); st.hasMoreTokens(); ) {
			v.add(newEntry(serviceType, st.nextToken(), new SourceInfo()));
		}
		return v.elements();
	}

	static boolean isDefaultServer(String serviceType, ServerEntry se) {
		for (Enumeration e = getDefaultListOfServers(serviceType); e.hasMoreElements(); ) {
			if (((ServerEntry)e.nextElement()).getKey().equals(se.getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An entry for the server at "host:port", named so, with web port 80.
	 */
	static ServerEntry newEntry(String serviceType, String hostPort, SourceInfo src) {
		int colon = hostPort.lastIndexOf(':');
		return new ServerEntry(ServerManagerConfig.current().newServerInfo(serviceType, hostPort,
			hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)), 80), src);
	}
}
