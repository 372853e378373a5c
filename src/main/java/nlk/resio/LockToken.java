package nlk.resio;

import nlk.base.ObjectId;

/**
 * One lock granted by a place on one of its resources; the holder hands it back to release it.
 */
public class LockToken {
	/**
	 * PrivServer.lock sets LOCAL_SERVER_ID here. Unlock finds the place by this id and matches the
	 * token by identity, so hand back the same instance.
	 */
	protected ObjectId _serverId;
	protected ObjectId _resourceId;
	protected LockInfo _lockInfo;

	public LockToken(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo) {
		_serverId = serverId;
		_resourceId = resourceId;
		_lockInfo = lockInfo;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public LockInfo getLockInfo() {
		return _lockInfo;
	}
}
