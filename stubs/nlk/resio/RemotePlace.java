package nlk.resio;

import java.net.ConnectException;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * Stand-in for the remote places: every place other than the local one is a concept-map server,
 * which is not part of this project. Any request to such a place answers that the place cannot
 * be reached (a ResioXcp caused by a ConnectException).
 */
public class RemotePlace {
	public static ResioXcp notReachable(ObjectId serverId) {
		ResioXcp xcp = new ResioXcp(-1, "The place " + serverId + " cannot be reached");
		xcp.initCause(new ConnectException("no connection to " + serverId));
		return xcp;
	}
}
