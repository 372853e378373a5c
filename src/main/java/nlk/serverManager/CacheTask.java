package nlk.serverManager;

import nlk.serverManager.util.TaskManager;

/**
 * Lets the cache drop the expired entries of the service type, then writes it.
 */
class CacheTask extends TaskManager.Task {
	private ServerCache _serverCache;

	CacheTask(ServerCache cache, String serviceType) {
		super(serviceType);
		_serverCache = cache;
	}

	/**
	 * Expiry is checked before writing, so any change made on expiry is written in this same run.
	 */
	protected void execute() {
		_serverCache.checkExpiredEntries(getServiceType());
		_serverCache.persistChange();
	}
}
