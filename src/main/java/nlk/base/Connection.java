package nlk.base;

/**
 * The model side of a connection between two nodes.
 */
public class Connection {
	private final boolean _bidirectional;

	/**
	 * Fixed once built; GraphicalConnection makes one from its bidirectional flag.
	 */
	public Connection(boolean bidirectional) {
		_bidirectional = bidirectional;
	}

	/** Whether the connection reads both ways. */
	public boolean isBidirectional() {
		return _bidirectional;
	}
}
