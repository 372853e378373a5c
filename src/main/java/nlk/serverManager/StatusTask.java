package nlk.serverManager;

import java.util.Enumeration;

import nlk.serverManager.util.TaskManager;

/**
 * Pings the listed servers of the service type; in preferred-list mode only those checkPing
 * allows (no non-preferred cmapV3 server).
 */
class StatusTask extends TaskManager.Task {
	private ServerManager _serverManager;
	private boolean _refreshing;

	StatusTask(ServerManager sm, String serviceType, boolean refreshing) {
		super(serviceType);
		_serverManager = sm;
		_refreshing = refreshing;
	}

	protected void execute() {
		for (Enumeration e = _serverManager.getServerEntries(getServiceType()); e.hasMoreElements(); ) {
			ServerEntry se = (ServerEntry)e.nextElement();
			// Outside preferred-list mode, every listed server is pinged.
			if (!ServerManager.PREFERRED_LIST_MODE || _serverManager.checkPing(se)) {
				PingerTask task = PingerTaskFactory.createPingerTask(_serverManager, se, _serverManager.getTimeoutArray());
				task.setRefreshing(_refreshing);
				// Pings run on the manager's pool, so this task returns before any result arrives.
				task.go();
			}
		}
	}
}
