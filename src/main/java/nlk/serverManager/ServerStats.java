package nlk.serverManager;

import java.util.Vector;

/**
 * The keys of the servers read from the cache, in the order they were first read.
 */
class ServerStats {
	private static Vector _mostUsed = new Vector();

	static void addToMostUsedList(ServerEntry se) {
		synchronized (_mostUsed) {
			if (!_mostUsed.contains(se.getKey())) {
				_mostUsed.add(se.getKey());
			}
		}
	}
}
