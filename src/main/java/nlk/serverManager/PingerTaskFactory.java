package nlk.serverManager;

/**
 * Makes the pinger of a server; one kind serves every service type.
 */
class PingerTaskFactory {
	/**
	 * The entry's service type is not consulted.
	 */
	static PingerTask createPingerTask(ServerManager sm, ServerEntry se, int[] timeouts) {
		return new PingerTask(sm, se, timeouts);
	}
}
