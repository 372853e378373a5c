package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource manager for the access list a new folder in a folder gets; answered by
 * GetDefaultProjectAclInfoRepEvt. The credentials and the progress reporter are not used by the local place.
 */
public class GetDefaultProjectAclInfoEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * The folder the new folder would be created in, on the place _serverId.
	 */
	public ObjectId _folderId;

	public GetDefaultProjectAclInfoEvt() {
	}

	public GetDefaultProjectAclInfoEvt(Module module, ObjectId serverId, ObjectId folderId,
			String user, String password, Object progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
	}
}
