package nlk.serverManager;

import java.util.Enumeration;
import java.util.Vector;

import us.ihmc.slp.ServiceLocationManager;

/**
 * Finds the servers of one service type through service location; they count as found by
 * broadcast.
 */
public class DefaultServerLocator implements ServerLocator {
	private String _serviceType;

	/**
	 * The server manager is not kept.
	 */
	public DefaultServerLocator(String serviceType, ServerManager serverManager) {
		_serviceType = serviceType;
	}

	public Enumeration locate() {
		Vector found = new Vector();
		// Each result is taken as a "host:port" string, and each entry gets its own SourceInfo.
		for (Enumeration e = ServiceLocationManager.getLocator(null).findServices(_serviceType).elements(); e.hasMoreElements(); ) {
			SourceInfo src = new SourceInfo();
			src.setFoundViaBroadcast(true);
			found.add(DefaultList.newEntry(_serviceType, (String)e.nextElement(), src));
		}
		return found.elements();
	}
}
