package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource manager to lock a resource of a place for the asker; answered by
 * GetResourceLockRepEvt. Every lock of the local place is exclusive, whatever the lock type; the
 * credentials and the progress reporter are not used by the local place.
 */
public class GetResourceLockEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * Together with _serverId, names the resource to lock. No folder id is carried.
	 */
	public ObjectId _resourceId;

	public GetResourceLockEvt() {
	}

	public GetResourceLockEvt(Module module, ObjectId serverId, ObjectId folderId,
			ObjectId resourceId, String user, String password, int lockType,
			Object progressReporter) {
		super(module);
		_serverId = serverId;
		_resourceId = resourceId;
	}
}
