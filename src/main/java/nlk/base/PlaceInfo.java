package nlk.base;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a resource server) as its root folder shows it: the server and its root folder's info.
 * Not the same class as nlk.placeManager.PlaceInfo, which is a row of the places list.
 */
public class PlaceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both are set once, and the getters return these objects themselves, so changes made through
	 * them show here.
	 */
	private final ServerInfo _serverInfo;
	private final ResourceInfo _rootFolderInfo;

	public PlaceInfo(ServerInfo serverInfo, ResourceInfo rootFolderInfo) {
		_serverInfo = serverInfo;
		_rootFolderInfo = rootFolderInfo;
	}

	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public ResourceInfo getRootFolderInfo() {
		return _rootFolderInfo;
	}
}
