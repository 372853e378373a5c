package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks the folder browser to open a window rooted at a place (_serverInfo) or at the folder
 * _resourceId of the place _serverId; answered by NewFolderBrowserWndRepEvt.
 */
public class NewFolderBrowserWndEvt extends ModuleEvt {
	public ServerInfo _serverInfo;
	public ObjectId _serverId;
	public ObjectId _resourceId;

	public NewFolderBrowserWndEvt() {
	}

	/**
	 * @param projectId not used: the place and the folder's id find the folder
	 */
	public NewFolderBrowserWndEvt(Module module, ObjectId serverId, ObjectId projectId,
			ObjectId folderId) {
		// Leaves _serverInfo null. The two constructors set disjoint fields.
		super(module);
		_serverId = serverId;
		_resourceId = folderId;
	}

	/**
	 * Leaves _serverId and _resourceId null, so the window is rooted at the place itself.
	 */
	public NewFolderBrowserWndEvt(Module module, ServerInfo serverInfo) {
		super(module);
		_serverInfo = serverInfo;
	}
}
