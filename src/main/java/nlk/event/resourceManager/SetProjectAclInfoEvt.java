package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
 * Asks the resource manager to store a folder's access list; answered by SetProjectAclInfoRepEvt.
 */
public class SetProjectAclInfoEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * The folder whose access list is replaced; it is a folder of place _serverId.
	 */
	public ObjectId _folderId;
	public ProjectAclInfo _projectAclInfo;

	public SetProjectAclInfoEvt() {
	}

	public SetProjectAclInfoEvt(Module module) {
		super(module);
	}
}
