package nlk.base;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * Identifier of a server, folder, resource or map entity. It is its string: two ids are equal
 * when their strings are, toString gives the string back unchanged, and new ObjectId(s) accepts
 * any text, null included. Tables are keyed by the id itself or by concatenated strings, such as
 * server "S1" and resource "R7" giving "S1R7".
 */
public class ObjectId implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _id;

	/**
	 * A new id, unique across runs (a random UUID string).
	 */
	public ObjectId() {
		this(UUID.randomUUID().toString());
	}

	public ObjectId(String id) {
		_id = id;
	}

	public boolean equals(Object obj) {
		// Objects.equals makes two ids made from null equal, and hashCode agrees by giving 0 for
		// null.
		return (obj instanceof ObjectId) && Objects.equals(_id, ((ObjectId) obj)._id);
	}

	public int hashCode() {
		return Objects.hashCode(_id);
	}

	public String toString() {
		// Null for an id made from null.
		return _id;
	}
}
