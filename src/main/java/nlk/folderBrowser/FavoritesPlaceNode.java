/*
 * A favourite place: a leaf node named after its server, keeping that server's info and always
 * drawn with the place icon for an "up" status.
 */
package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A favourite place.
 */
public class FavoritesPlaceNode extends FavoritesNode {
	protected ServerInfo _serverInfo;

	public FavoritesPlaceNode(ServerInfo serverInfo) {
		super(serverInfo.getServerName(), false);
		_serverInfo = serverInfo;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public Icon getIcon() {
		return FolderBrowserMod.getPlaceIconForStatus("up");
	}
}
