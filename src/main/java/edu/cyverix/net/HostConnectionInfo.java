package edu.cyverix.net;

import java.util.Hashtable;

/**
 * Where a server is reached. Its entries (e.g. "serviceType") describe the server to request listeners.
 */
public class HostConnectionInfo extends Hashtable {
	/**
	 * @param webserverPort the server's web port; the service protocol does not use it.
	 */
	public HostConnectionInfo(String ipAddress, int port, int webserverPort) {
		// webserverPort is not kept, and the table's entries start empty.
		_ipAddress = ipAddress;
		_port = port;
	}

	public String getIPAddress() {
		return _ipAddress;
	}

	public int getPort() {
		return _port;
	}

	/** The same key as the server's ServerInfo: "ip:port". */
	public String getKey() {
		return _ipAddress + ":" + _port;
	}

	private String _ipAddress;
	private int _port;
}
