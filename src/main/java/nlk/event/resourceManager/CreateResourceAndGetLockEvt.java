package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to create a resource, with empty content, in a folder of a place
 * and to lock it for the asker; answered by CreateResourceAndGetLockRepEvt. The resource info
 * gets a new resource id when it has none. The credentials and the progress reporter are not used
 * by the local place.
 */
public class CreateResourceAndGetLockEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;

	public CreateResourceAndGetLockEvt() {
	}

	/**
	 * Stores the caller's ResourceInfo object itself, so changes the handler makes to it are
	 * visible to the caller.
	 */
	public CreateResourceAndGetLockEvt(Module module, ObjectId serverId, ObjectId folderId,
			ResourceInfo resourceInfo, String user, String password, Object progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
	}
}
