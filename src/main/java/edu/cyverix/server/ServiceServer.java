package edu.cyverix.server;

import edu.cyverix.net.socket.GenericTCPServer;

import java.net.InetAddress;

/**
 * The service connection server: ConnManager serves the named services on a port.
 * Arguments: [port [bind address]], by default 4447 on 127.0.0.1.
 */
public class ServiceServer {
	public static void main(String[] args) throws Exception {
		// A port that is not a number throws before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4447;
		// Loopback by default, so only this machine reaches the server unless an address is given.
		String bindAddress = args.length > 1 ? args[1] : "127.0.0.1";
		GenericTCPServer server = start(port, bindAddress);
		// main returns here, but the accept thread keeps the program running.
		System.out.println("Service server listening on " + bindAddress + ":" + server.getPort());
	}

	public static GenericTCPServer start(int port, String bindAddress) throws Exception {
		ServiceManager serviceManager = new ServiceManager();
		serviceManager.addService("IndexChangeService", new IndexChangeService());
		GenericTCPServer server = new GenericTCPServer(port, InetAddress.getByName(bindAddress), new ConnManager(serviceManager));
		server.start();
		return server;
	}
}
