package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the folder browser to show the folder that holds a resource, with the resource selected;
 * answered by ShowContainingFolderRepEvt.
 */
public class ShowContainingFolderEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;

	public ShowContainingFolderEvt() {
	}

	/**
	 * Leaves all three ids null. The asker sets the place, the folder and the resource.
	 */
	public ShowContainingFolderEvt(Module module) {
		super(module);
	}
}
