package nlk.cmapSrvLoc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ExtDate;

/**
 * A server as it is found, cached and shown: its service type, id, name and address, its status
 * ("up", "down", "trying", "havent_tried" or "unknown"), whether the user prefers it, and free
 * attributes. The status is always an interned String, since the folder browser compares it with
 * ==, whether it was set or read from a stream. The key is the registered IP address and port,
 * "127.0.0.1:4447" for instance.
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _serviceType;
	private final String _serverId;
	private final String _serverName;
	private final String _hostName;
	private final int _portNumber;
	private final int _webserverPortNumber;
	/**
	 * Not final: setRegIPAddress may change it, and the key with it.
	 */
	private String _regIPAddress;
	private String _validIPAddress;
	/**
	 * The initial literal is already interned, so == comparisons hold from the start.
	 */
	private String _status = "havent_tried";
	private boolean _preferred;
	private String _packageAddress;
	private final Hashtable _attributes = new Hashtable();

	/**
	 * The registered IP address starts as the host name.
	 */
	public ServerInfo(String serviceType, String serverId, String serverName, String hostName,
			int portNumber, int webserverPortNumber) {
		_serviceType = serviceType;
		_serverId = serverId;
		_serverName = serverName;
		_hostName = hostName;
		_portNumber = portNumber;
		_webserverPortNumber = webserverPortNumber;
		// Until setRegIPAddress is called, the key uses the host name: host "localhost" and port
		// 4447 give "localhost:4447".
		_regIPAddress = hostName;
	}

	public String getServiceType() {
		return _serviceType;
	}

	public String getServerId() {
		return _serverId;
	}

	public String getServerName() {
		return _serverName;
	}

	public String getHostName() {
		return _hostName;
	}

	public int getPortNumber() {
		return _portNumber;
	}

	public int getWebserverPortNumber() {
		return _webserverPortNumber;
	}

	public String getKey() {
		// The key changes when the registered address is set, so a table keyed by it must re-key
		// the entry.
		return _regIPAddress + ":" + _portNumber;
	}

	public String getRegIPAddress() {
		return _regIPAddress;
	}

	public void setRegIPAddress(String address) {
		_regIPAddress = address;
	}

	/** The address the server last answered on, else the registered one. */
	public String getIPAddress() {
		return (_validIPAddress != null) ? _validIPAddress : _regIPAddress;
	}

	public void setValidIpAddr(String address) {
		_validIPAddress = address;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		// intern keeps == working for statuses built at run time. Null stays null, so == against
		// any status name is then false.
		_status = (status == null) ? null : status.intern();
	}

	public boolean isPreferred() {
		return _preferred;
	}

	public void setPreferred(boolean preferred) {
		_preferred = preferred;
	}

	public String getPackageAddress() {
		return _packageAddress;
	}

	public void setPackageAddress(String packageAddress) {
		_packageAddress = packageAddress;
	}

	public Object get(String key) {
		return _attributes.get(key);
	}

	public void put(String key, Serializable value) {
		// Values must be Serializable because the attributes are written with the server;
		// Hashtable refuses a null value.
		_attributes.put(key, value);
	}

	public Hashtable getAttributes() {
		return _attributes;
	}

	/**
	 * Whether the server runs in this connection mode: its "serverConnectionMode" attribute,
	 * "normal" when not set.
	 */
	public boolean connModeSupported(String mode) {
		Object own = get("serverConnectionMode");
		// This calls mode.equals, so a null mode throws NullPointerException, and a non-String
		// attribute never matches.
		return mode.equals((own == null) ? "normal" : own);
	}

	/** Whether the server takes SSL connections (connection mode "ssl"). */
	public boolean secureModeSupported() {
		return connModeSupported("ssl");
	}

	/** The "description" attribute. */
	public String getDescription() {
		return (String) get("description");
	}

	/** The "serverURL" attribute. */
	public String getServerURL() {
		return (String) get("serverURL");
	}

	/** The "serverVersion" attribute ("-" until the server has answered). */
	public String getServerVersion() {
		return (String) get("serverVersion");
	}

	/** The "serverNews" attribute. */
	public String getServerNews() {
		return (String) get("serverNews");
	}

	/** The "serverStartup" attribute: milliseconds or a date, as text. */
	public String getServerStartup() {
		return (String) get("serverStartup");
	}

	/** The start-up time as milliseconds, 0 when it is missing or cannot be read. */
	public long getDateOfReg() {
		try {
			// Any RuntimeException from building the ExtDate, whatever its cause, yields 0.
			return new ExtDate(getServerStartup()).getTime();
		} catch (RuntimeException rte) {
			return 0L;
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Strings read from a stream are new objects and not interned, so setStatus interns again
		// to keep == matching.
		setStatus(_status);
	}
}
