package nlk.serverManager;

/**
 * A change of a server list: 1 = added, 2 = updated (with the entry as it was), 3 = removed.
 */
public class ServerEvent {
	private ServerEntry _serverEntry;
	private ServerEntry _oldServerEntry;
	private int _type;

	/**
	 * Used for added and removed events, whose old entry is null. The type is stored as given and
	 * not checked.
	 */
	public ServerEvent(ServerEntry se, int type) {
		this(se, null, type);
	}

	public ServerEvent(ServerEntry newSE, ServerEntry oldSE, int type) {
		_serverEntry = newSE;
		_oldServerEntry = oldSE;
		_type = type;
	}

	public int getType() {
		return _type;
	}

	public ServerEntry getServerEntry() {
		return _serverEntry;
	}

	/**
	 * The entry before an update; null for the other types.
	 */
	public ServerEntry getOldServerEntry() {
		return _oldServerEntry;
	}
}
