package nlk.serverManager;

/**
 * Told by the ServerCache about cached entries older than the cache's lifetime.
 */
public interface CacheListener {
	/**
	 * Called outside the cache's lock, with a copy of the entry.
	 */
	public void entryHasExpired(ServerEntry entry);
}
