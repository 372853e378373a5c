package edu.cyverix.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Lines and objects over the object streams of one socket, for both ends of a service connection.
 */
public class CommHelper {
	/**
	 * Opens the object streams. Both ends write their stream header first, so a peer that does not
	 * speak this protocol fails here.
	 */
	public void initSocket(Socket socket) throws IOException {
		_socket = socket;
		_objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// The header is flushed before the input is opened, since the ObjectInputStream
		// constructor blocks until the peer's header arrives; without this both ends would wait
		// for ever.
		_objectOutputStream.flush();
		_objectInputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	public String receiveLine() throws IOException {
		// readUTF reads a length-prefixed string, not a text line; it cannot carry more than 65535
		// encoded bytes.
		return _objectInputStream.readUTF();
	}

	public void sendLine(String line) throws IOException {
		_objectOutputStream.writeUTF(line);
		_objectOutputStream.flush();
	}

	public Object receiveObject() throws IOException, ClassNotFoundException {
		return _objectInputStream.readObject();
	}

	public void sendObject(Object object) throws IOException {
		_objectOutputStream.writeObject(object);
		_objectOutputStream.flush();
	}

	/**
	 * Closing the socket also closes both streams; an error while closing is ignored.
	 */
	public void closeConnection() {
		try {
			if (_socket != null)
				_socket.close();
		}
		catch (IOException e) {}
	}

	public ObjectOutputStream _objectOutputStream;
	private ObjectInputStream _objectInputStream;
	private Socket _socket;
}
