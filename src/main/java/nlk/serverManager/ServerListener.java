package nlk.serverManager;

/**
 * Told about the servers added to, updated in and removed from a list of the ServerManager, on
 * the thread that changes the list.
 */
public interface ServerListener {
	/**
	 * A listener that blocks holds up the thread changing the list.
	 */
	public void handleServerEvent(ServerEvent se);
}
