package nlk.resio;

import nlk.base.ResourceInfo;

/**
 * What a lock was taken on: the locked resource's info, as it was when the lock was granted.
 */
public class LockInfo {
	protected ResourceInfo _resourceInfo;

	/**
	 * PrivServer.lock passes the info it read just before granting the lock.
	 */
	public LockInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}
}
