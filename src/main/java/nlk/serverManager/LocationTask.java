/*
 * Runs each ServerLocator of the service type and hands every entry found to
 * ServerManager.addServer; a task built with refreshLocation false returns at once when executed.
 */
package nlk.serverManager;

import java.util.Enumeration;

import nlk.serverManager.util.TaskManager;

/**
 * Adds the servers that the service type's locators find. A refresh without location does
 * nothing.
 */
class LocationTask extends TaskManager.Task {
	private ServerManager _serverManager;
	private boolean _refreshLocation;

	LocationTask(ServerManager sm, String serviceType) {
		this(sm, serviceType, true);
	}

	LocationTask(ServerManager sm, String serviceType, boolean refreshLocation) {
		super(serviceType);
		_serverManager = sm;
		_refreshLocation = refreshLocation;
	}

	protected void execute() {
		if (!_refreshLocation) {
			return;
		}
		// Locators are asked in turn, so a slow locate delays those after it.
		for (Enumeration e = _serverManager.getServerLocators(getServiceType()); e.hasMoreElements(); ) {
			for (Enumeration e2 = ((ServerLocator)e.nextElement()).locate(); e2.hasMoreElements(); ) {
				_serverManager.addServer((ServerEntry)e2.nextElement());
			}
		}
	}
}
