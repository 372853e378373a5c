package edu.cyverix.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on a port and hands each socket to the handler on its own thread.
 * The socket is closed when the handler returns.
 */
public class GenericTCPServer {
	public interface ConnHandler {
		void handleConnection(Socket socket);
	}

	public GenericTCPServer(int port, InetAddress bindAddress, ConnHandler handler) throws IOException {
		// Up to 50 connections may wait to be accepted; a null bindAddress listens on every
		// address.
		_serverSocket = new ServerSocket(port, 50, bindAddress);
		_handler = handler;
	}

	/** The port listened on (the one chosen by the system when 0 was given). */
	public int getPort() {
		return _serverSocket.getLocalPort();
	}

	/** Starts the accept loop on its own thread. */
	public void start() {
		_acceptThread = new Thread("GenericTCPServer:" + getPort()) {
			public void run() {
				int count = 0;
				// After stop() closes the socket, accept() throws and this test ends the loop.
				while (!_serverSocket.isClosed()) {
					try {
						final Socket socket = _serverSocket.accept();
						// One new thread per connection; the count only names them.
						new Thread("Conn-" + (++count)) {
							public void run() {
								try {
									_handler.handleConnection(socket);
								}
								finally {
									// Closed here, so a handler must not use the socket after it
									// returns.
									try { socket.close(); } catch (IOException e) {}
								}
							}
						}.start();
					}
					catch (IOException e) {
						// Also reached once when stop() closes the socket.
						System.out.println("GenericTCPServer: " + e);
					}
				}
			}
		};
		_acceptThread.start();
	}

	/**
	 * Stops accepting connections and frees the port. The socket is only released once the
	 * accept thread has left accept(), so this waits for it.
	 */
	public void stop() throws IOException, InterruptedException {
		_serverSocket.close();
		if (_acceptThread != null)
			_acceptThread.join();
	}

	private ServerSocket _serverSocket;
	private ConnHandler _handler;
	private Thread _acceptThread;
}
