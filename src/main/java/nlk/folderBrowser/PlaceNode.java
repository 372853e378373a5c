package nlk.folderBrowser;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server) in the Places trees, labelled with the server's name. Its place info, which
 * holds the root folder, is fetched when the place is first opened.
 */
public class PlaceNode extends ViewNode {
	public ServerInfo _serverInfo;
	public PlaceInfo _placeInfo;
	protected boolean _expanded = false;

	public PlaceNode(ServerInfo serverInfo, ImageIcon icon, ObjectId id) {
		// Places are top-level nodes, so they have no parent id.
		super(serverInfo.getServerName(), id, null);
		_serverInfo = serverInfo;
		_icon = icon;
	}

	public PlaceNode(PlaceInfo placeInfo, ImageIcon icon, ObjectId id) {
		// The server comes from the place info itself.
		this(placeInfo.getServerInfoRef(), icon, id);
		_placeInfo = placeInfo;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	/**
	 * Null until the place has been opened.
	 */
	public PlaceInfo getPlaceInfo() {
		return _placeInfo;
	}

	public void setPlaceInfo(PlaceInfo placeInfo) {
		_placeInfo = placeInfo;
	}

	public void clearPlaceInfo() {
		// getPlaceInfo is null again afterwards, as before the first opening.
		_placeInfo = null;
	}

	/**
	 * True once the children of the place's root folder are loaded.
	 */
	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}
}
