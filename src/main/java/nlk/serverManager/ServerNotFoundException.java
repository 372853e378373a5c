package nlk.serverManager;

/**
 * No server with this key is listed.
 */
public class ServerNotFoundException extends Exception {
	/**
	 * The key is part of the message.
	 */
	public ServerNotFoundException(String key) {
		super("Server not found: " + key);
	}
}
