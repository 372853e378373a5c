package nlk.serverManager;

import java.util.Enumeration;

/**
 * Finds servers of one service type; the location task adds what it finds.
 */
public interface ServerLocator {
	/**
	 * @return the servers found, as ServerEntry
	 */
	public Enumeration locate();
}
