package nlk.serverManager;

import edu.cyverix.io.CommHelper;

import java.io.IOException;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Checks one listed server on the manager's thread pool and reports "trying", then "up" (with
 * the response time) or "down". Offline, the server is not contacted and is reported down.
 */
public class PingerTask implements Runnable {
	private ServerManager _serverManager;
	private ServerEntry _serverEntry;
	private int[] _timeouts;
	private boolean _refreshing;

	/**
	 * The timeouts array is kept as given; each element is one try.
	 */
	PingerTask(ServerManager sm, ServerEntry se, int[] timeouts) {
		_serverManager = sm;
		_serverEntry = se;
		_timeouts = timeouts;
	}

	void setRefreshing(boolean refreshing) {
		_refreshing = refreshing;
	}

	void go() {
		_serverManager.execute(this);
	}

	public void run() {
		String serviceType = _serverEntry.getServiceType();
		String key = _serverEntry.getKey();
		if (ServerManager.SHOW_TRYING_STATUS_ON_PING_TASK) {
			_serverManager.updateServerStatus(serviceType, key, "trying", _refreshing);
		}
		// The time spans every try up to the answer. A first try failing after 2000 ms and a
		// second answering in 300 ms report about 2300 ms.
		long start = System.currentTimeMillis();
		// Offline short-circuits before any connection is opened.
		boolean up = !_serverManager.isOffline() && isUp(_serverEntry.getServerInfoRef(), _timeouts);
		if (up) {
			_serverManager.updateLastResponseTime(serviceType, key, System.currentTimeMillis() - start);
		}
		_serverManager.updateServerStatus(serviceType, key, up ? "up" : "down", _refreshing);
	}

	/**
	 * Tries once per timeout: connects to the server, asks the service connection's keep-alive
	 * "Still there?" and waits for "Still here.".
	 */
	public static boolean isUp(ServerInfo si, int[] timeouts) {
		// An empty timeouts array returns false without contacting the server.
		for (int i = 0; i < timeouts.length; i++) {
			CommHelper helper = new CommHelper();
			try {
				helper.initSocket(ProxyConnection.connect(si, timeouts[i]));
				helper.sendLine("Still there?");
				// A wrong reply moves on to the next timeout like a failure, but is not logged.
				if ("Still here.".equals(helper.receiveLine())) {
					return true;
				}
			}
			catch (IOException e) {
				ServerManager.log("Ping of " + si.getKey() + " failed: " + e);
			}
			finally {
				// Runs after every try, whether it succeeded or not.
				helper.closeConnection();
			}
		}
		return false;
	}
}
