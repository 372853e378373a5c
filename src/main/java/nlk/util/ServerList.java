package nlk.util;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;

/**
 * The places (concept-map servers) the running server manager lists, with their preferred flags
 * (My Places). Empty while the server manager is not started.
 */
public class ServerList {
	/**
	 * The one shared instance; getServerList() always returns this same object.
	 */
	protected static ServerList _serverList = new ServerList();

	public static ServerList getServerList() {
		return _serverList;
	}

	/**
	 * The listed server whose id is serverId's text, or null.
	 */
	public ServerInfo getServerInfo(ObjectId serverId) {
		try {
			return ServerManager.getInstance().getServerInfoById(serverId.toString());
		}
		catch (Exception notStarted) {
			// Any exception from the server manager, such as its not being started, reads as no
			// such server.
			return null;
		}
	}

	/**
	 * Every listed place (ServerInfo).
	 */
	public Vector getEntirePlacesList() {
		Vector places = new Vector();
		try {
			for (Enumeration e = ServerManager.getInstance().getCachedListOfServers(
					ServerManager.CMAPV3_SERVICE_TYPE); e.hasMoreElements();)
				places.add(e.nextElement());
		}
		catch (Exception notStarted) {
		}
		// After an exception this returns the places gathered so far, which may be none.
		return places;
	}
}
