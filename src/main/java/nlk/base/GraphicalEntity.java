package nlk.base;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Something drawn on a concept map: the map itself, a node, a connection, a resource group or
 * link. It has an id, its own style sheet (whose parent is a named sheet of the map) and the extra
 * properties that other programs stored with it.
 */
public class GraphicalEntity {
	private final ObjectId _id;
	private final StyleSheet _style;
	/**
	 * Never null, so callers of getExtraInfo need no check. A Hashtable holds no null keys or
	 * values.
	 */
	private final Hashtable _htExtraInfo = new Hashtable();

	/**
	 * @param id null gives a new id
	 */
	protected GraphicalEntity(ObjectId id, StyleSheet style) {
		_id = (id == null) ? new ObjectId() : id;
		_style = style;
	}

	public ObjectId getId() {
		return _id;
	}

	/** The entity's own styles, or null. */
	public StyleSheet getStyleSheet() {
		return _style;
	}

	public Hashtable getExtraInfo() {
		return _htExtraInfo;
	}

	/** Adds the properties of the table; null adds nothing. */
	public void putExtraInfo(Hashtable properties) {
		if (properties != null) {
			// Keys already present take the new table's values.
			_htExtraInfo.putAll(properties);
		}
	}

	/** Where the entity is drawn; an entity without a place of its own gives an empty rectangle. */
	public Rectangle getBounds(DrawingContext dc) {
		return new Rectangle();
	}
}
