package us.ihmc.slp;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * STAND-IN for the maker's service location (SLP) client, outside code that is not part of this
 * project. It finds only services registered on this machine: the system property
 * us.ihmc.slp.services lists them as "service:<type>://<host>:<port>" URLs, comma separated, and
 * one whose host is not loopback (localhost or 127.*) is ignored. Nothing is registered by
 * default, nothing is found while offline, and no network is used.
 */
public class ServiceLocationManager {
	private static Locator _locator = new Locator();

	/**
	 * The locator of this process, whatever is passed.
	 */
	public static Locator getLocator(Object owner) {
		return _locator;
	}

	public static class Locator {
		private volatile boolean _online = true;

		public void setOnlineMode(boolean online) {
			_online = online;
		}

		/**
		 * The "host:port" of each registered service of the type.
		 */
		public Vector findServices(String serviceType) {
			Vector found = new Vector();
			String prefix = "service:" + serviceType + "://";
			StringTokenizer st = new StringTokenizer(System.getProperty("us.ihmc.slp.services", ""), ", ");
			while (_online && st.hasMoreTokens()) {
				String url = st.nextToken();
				if (url.startsWith(prefix)) {
					String hostPort = url.substring(prefix.length());
					if (hostPort.startsWith("localhost:") || hostPort.startsWith("127.")) {
						found.add(hostPort);
					}
				}
			}
			return found;
		}
	}
}
