package edu.cyverix.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A reply held in serialized form: an object-stream body without the stream header.
 * ConnManager copies its bytes straight to the socket, and the client reads them as an object.
 */
public abstract class SerializableObject implements Serializable {
	/**
	 * Its bytes are copied as they are, so they must form exactly one object in the format the
	 * client reads.
	 */
	public abstract InputStream getInputStream() throws IOException;
}
