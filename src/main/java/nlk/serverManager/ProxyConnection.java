package nlk.serverManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Opens the connections of the pings, straight to the server (no proxy is used), and keeps the
 * address each host name resolved to until clearCache.
 */
class ProxyConnection {
	/**
	 * Host name to InetAddress, shared by every ping. An address change is not seen until
	 * clearCache. Two threads may both resolve one host; the later put wins.
	 */
	private static Hashtable _addresses = new Hashtable();

	/**
	 * A socket to the server's address and port, with timeout for the connect and the reads.
	 */
	static Socket connect(ServerInfo si, int timeout) throws IOException {
		String host = si.getIPAddress();
		InetAddress address = (InetAddress)_addresses.get(host);
		if (address == null) {
			// A host that cannot be resolved throws, and nothing is cached for it.
			address = InetAddress.getByName(host);
			_addresses.put(host, address);
		}
		Socket socket = new Socket();
		// A timeout of 0 waits without limit for both the connect and the reads.
		socket.connect(new InetSocketAddress(address, si.getPortNumber()), timeout);
		socket.setSoTimeout(timeout);
		return socket;
	}

	static void clearCache() {
		_addresses.clear();
	}
}
