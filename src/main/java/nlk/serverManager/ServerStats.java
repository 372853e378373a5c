package nlk.serverManager;

/**
 * The servers' usage statistics, which are not kept here: nothing reads them.
 */
class ServerStats {
	/**
	 * Empty, so calling it changes nothing.
	 */
	static void addToMostUsedList(ServerEntry se) {
	}
}
