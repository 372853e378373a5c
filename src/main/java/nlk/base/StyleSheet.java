package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named styles of map entities, keyed by the entity kind and the style, such as
 * "nlk.base.graphicalconcept.text.font.size". An entity's own sheet has a named sheet as its
 * parent, and a named sheet may have another; whoever draws the map reads a style the sheet does
 * not hold from its parents.
 */
public class StyleSheet {
	private ObjectId _id = new ObjectId();
	private String _name;
	private String _type;
	private StyleSheet _parent;
	/**
	 * Only the sheet's own styles: get does not look in the parent, so callers walk getParent
	 * themselves.
	 */
	private final Hashtable _styles = new Hashtable();

	public void setIdToNewId(ObjectId id) {
		_id = id;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setName(String name) {
		_name = name;
	}

	/** The name, or null for an entity's own sheet. */
	public String getName() {
		return _name;
	}

	public void setType(String type) {
		_type = type;
	}

	/** The kind of layer in a style-sheet group, or null. */
	public String getType() {
		return _type;
	}

	public void setParent(StyleSheet parent) {
		_parent = parent;
	}

	public StyleSheet getParent() {
		return _parent;
	}

	/** Nothing reads a sheet's group back (the group holds its sheets), so it is not kept. */
	public void setStyleGroup(StyleSheetGroup group) {
	}

	public void put(String key, Object value) {
		// Hashtable refuses null keys and values, so put with null throws NullPointerException.
		_styles.put(key, value);
	}

	/** The sheet's own value, or null. */
	public Object get(String key) {
		return _styles.get(key);
	}

	/** The keys of the sheet's own styles. */
	public Enumeration getAllKeys() {
		return _styles.keys();
	}
}
