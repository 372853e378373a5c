package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to create a folder, described by _resourceInfo, in folder _folderId of
 * place _serverId, with the access list when it is not null; answered by CreateFolderRepEvt.
 */
public class CreateFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	/**
	 * When null, no access list is given. GetDefaultProjectAclInfoEvt fetches the default one.
	 */
	public ProjectAclInfo _projectAclInfo;

	public CreateFolderEvt() {
	}

	public CreateFolderEvt(Module module) {
		super(module);
	}
}
