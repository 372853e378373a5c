package nlk.serverManager;

import java.io.Serializable;

/**
 * How a server came to be listed: added by the user, found by service location (broadcast), found
 * through a directory of places, or read from the cache.
 */
public class SourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean _foundViaUserAdded;
	private boolean _foundViaBroadcast;
	// No locator here asks a directory of places, so nothing sets it.
	private boolean _foundViaDirPlaces;
	private boolean _fromCache;

	public void setFoundViaUserAdded(boolean b) {
		_foundViaUserAdded = b;
	}

	public boolean isFoundViaUserAdded() {
		return _foundViaUserAdded;
	}

	public void setFoundViaBroadcast(boolean b) {
		_foundViaBroadcast = b;
	}

	public boolean isFoundViaBroadcast() {
		return _foundViaBroadcast;
	}

	public boolean isFoundViaDirPlaces() {
		return _foundViaDirPlaces;
	}

	public void setFromCache(boolean b) {
		_fromCache = b;
	}

	public boolean isFromCache() {
		return _fromCache;
	}

	/**
	 * All four flags must match, so two entries for one server found in different ways are
	 * unequal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SourceInfo)) {
			return false;
		}
		SourceInfo si = (SourceInfo)o;
		return _foundViaUserAdded == si._foundViaUserAdded && _foundViaBroadcast == si._foundViaBroadcast
			&& _foundViaDirPlaces == si._foundViaDirPlaces && _fromCache == si._fromCache;
	}

	/**
	 * Each flag is its own bit, so every combination has its own hash from 0 to 15. Broadcast plus
	 * cache gives 2 + 8 = 10.
	 */
	public int hashCode() {
		return (_foundViaUserAdded ? 1 : 0) + (_foundViaBroadcast ? 2 : 0) + (_foundViaDirPlaces ? 4 : 0)
			+ (_fromCache ? 8 : 0);
	}
}
