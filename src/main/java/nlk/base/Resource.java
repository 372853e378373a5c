package nlk.base;

import java.io.ObjectStreamException;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Hashtable;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A stored object (map, history, soup, alias ...). Its lasting values are kept in a table under
 * string keys; a subclass keeps working copies in transient fields. Before it is written,
 * updateHashtable puts those fields into the table; after it is read, updateTransients takes them
 * back out.
 */
public class Resource implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ObjectId _id;
	private final Hashtable _hashtable = new Hashtable();
	/** Set by subclasses that describe themselves with a ResourceInfo. */
	protected ResourceInfo _resourceInfo;

	/**
	 * A resource with a new id.
	 * @param transientVarCount the number of transient fields the subclass restores
	 */
	public Resource(int transientVarCount) {
		this(new ObjectId(), transientVarCount);
	}

	public Resource(ObjectId id, int transientVarCount) {
		_id = id;
	}

	public ObjectId getId() {
		return _id;
	}

	public ResourceInfo getResourceInfoRef() {
		return _resourceInfo;
	}

	public Object get(String key) {
		return _hashtable.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public Object put(String key, Object value) {
		// Hashtable refuses null values, so null means remove. Either way, the previous value
		// comes back.
		return (value == null) ? _hashtable.remove(key) : _hashtable.put(key, value);
	}

	/**
	 * Restores the transient fields from the table. Called after the resource is read.
	 */
	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
			VersionMismatchXcp {
	}

	/**
	 * Puts the transient fields into the table. Called before the resource is written.
	 */
	public void updateHashtable() {
	}

	protected Object writeReplace() throws ObjectStreamException {
		// Serialization calls this before writing, so the table carries the transient fields'
		// current values.
		updateHashtable();
		// Returning this writes the same object; only its table has been refreshed.
		return this;
	}

	protected Object readResolve() throws ObjectStreamException {
		try {
			// Runs after the fields are read, so a subclass can rebuild its transient fields from
			// the table.
			updateTransients();
		} catch (Exception xcp) {
			// readResolve may throw only ObjectStreamException, so a failed restore becomes
			// InvalidObjectException and the whole read fails.
			throw new InvalidObjectException(xcp.toString());
		}
		return this;
	}
}
