package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserWnd;

/**
 * Posted by the folder browser when a node is selected in a window: a place (_serverInfo) or a
 * folder or resource (_resourceInfo, and whether it is in the local place).
 */
public class ViewNodeSelectedEvt extends ModuleEvt {
	public FolderBrowserWnd _folderBrowserWnd;
	public ServerInfo _serverInfo;
	public ResourceInfo _resourceInfo;
	public boolean _isLocal;
	/**
	 * An ObjectId of the same kind GetViewNodeEvt takes to fetch the node.
	 */
	public ObjectId _viewNodeId;

	public ViewNodeSelectedEvt() {
	}

	/**
	 * A place selection, where _isLocal stays false.
	 */
	public ViewNodeSelectedEvt(Module module, FolderBrowserWnd wnd, ServerInfo serverInfo,
			ResourceInfo resourceInfo, ObjectId viewNodeId) {
		super(module);
		_folderBrowserWnd = wnd;
		_serverInfo = serverInfo;
		_resourceInfo = resourceInfo;
		_viewNodeId = viewNodeId;
	}

	/**
	 * A folder or resource selection, where _serverInfo stays null.
	 */
	public ViewNodeSelectedEvt(Module module, FolderBrowserWnd wnd, ResourceInfo resourceInfo,
			boolean isLocal, ObjectId viewNodeId) {
		super(module);
		_folderBrowserWnd = wnd;
		_resourceInfo = resourceInfo;
		_isLocal = isLocal;
		_viewNodeId = viewNodeId;
	}
}
