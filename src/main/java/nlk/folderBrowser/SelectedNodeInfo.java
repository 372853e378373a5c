package nlk.folderBrowser;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * What the selected view node stands for: its resource info (the root folder for a place once it
 * is known, the local root folder for My View), its place, and whether it is a folder and local.
 */
public class SelectedNodeInfo {
	public ObjectId _viewNodeId;
	public ResourceInfo _resourceInfo;
	public ServerInfo _serverInfo;
	public boolean _isLocal;
	public boolean _isFolder;

	public SelectedNodeInfo(ViewNode node, ObjectId localServerId) {
		_viewNodeId = node.getId();
		if (node instanceof PlaceNode) {
			PlaceNode place = (PlaceNode)node;
			_serverInfo = place.getServerInfo();
			// Null until the place has been opened; such a place has no resource info.
			_resourceInfo = (place.getPlaceInfo() == null) ? null : place.getPlaceInfo().getRootFolderInfo();
			_isFolder = true;
		}
		else if (node instanceof FolderNode) {
			_resourceInfo = ((FolderNode)node).getResourceInfo();
			_isFolder = true;
		}
		else if (node instanceof ResourceNode)
			_resourceInfo = ((ResourceNode)node).getResourceInfo();
		else if (node.getUserObject() instanceof ResourceInfo) {
			_resourceInfo = (ResourceInfo)node.getUserObject();
			_isFolder = true;
		}
		// Only PlaceNode sets _serverInfo, so a place is never local. localServerId must not be
		// null.
		_isLocal = _serverInfo == null && _resourceInfo != null
				&& localServerId.equals(_resourceInfo.getCachedServerId());
	}
}
