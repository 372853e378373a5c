package nlk.serverManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * One listed server: its ServerInfo and how it was found. A temporary entry is never cached.
 */
public class ServerEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private ServerInfo _serverInfo;
	private SourceInfo _sourceInfo;
	private boolean _temporary;

	public ServerEntry(ServerInfo si, SourceInfo src) {
		_serverInfo = si;
		_sourceInfo = src;
	}

	public ServerInfo getServerInfoRef() {
		return _serverInfo;
	}

	public void setServerInfoRef(ServerInfo si) {
		_serverInfo = si;
	}

	public SourceInfo getSourceInfoRef() {
		return _sourceInfo;
	}

	/**
	 * Needs a ServerInfo; with none, this and getServiceType throw NullPointerException.
	 */
	public String getKey() {
		return _serverInfo.getKey();
	}

	public String getServiceType() {
		return _serverInfo.getServiceType();
	}

	public void setTemporary(boolean temporary) {
		_temporary = temporary;
	}

	public boolean isTemporary() {
		return _temporary;
	}

	/**
	 * The server's "scope" attribute: one or more scope names, comma or space separated; null when
	 * it has none.
	 */
	public String getScope() {
		// Entries made by ServerManagerConfig.newServerInfo always have a scope.
		return (String)_serverInfo.get("scope");
	}

	public boolean isScopeAvailable() {
		return getScope() != null;
	}

	/**
	 * A deep copy: changing its ServerInfo or SourceInfo leaves this entry as it is.
	 */
	public ServerEntry getCopy() {
		// A serialization round trip, so ServerInfo and everything it holds must be serializable.
		// The temporary flag is copied too. Any failure becomes IllegalStateException.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (ServerEntry)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot copy server entry " + getKey(), e);
		}
	}

	/**
	 * Equal when every field of the server info and the source flags are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ServerEntry)) {
			return false;
		}
		ServerInfo a = _serverInfo;
		ServerInfo b = ((ServerEntry)o)._serverInfo;
		// The key must not be null; the other fields compare null-safely. The temporary flag is
		// not compared.
		return Objects.equals(a.getServiceType(), b.getServiceType()) && a.getKey().equals(b.getKey())
			&& Objects.equals(a.getServerId(), b.getServerId())
			&& Objects.equals(a.getServerName(), b.getServerName())
			&& Objects.equals(a.getHostName(), b.getHostName())
			&& a.getWebserverPortNumber() == b.getWebserverPortNumber()
			&& Objects.equals(a.getIPAddress(), b.getIPAddress()) && Objects.equals(a.getStatus(), b.getStatus())
			&& a.isPreferred() == b.isPreferred() && Objects.equals(a.getPackageAddress(), b.getPackageAddress())
			&& a.getAttributes().equals(b.getAttributes()) && _sourceInfo.equals(((ServerEntry)o)._sourceInfo);
	}

	/**
	 * Hashes the key only, which equal entries share.
	 */
	public int hashCode() {
		return getKey().hashCode();
	}
}
