package nlk.base;

import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * Style sheets used together, as layers in the order they were added.
 */
public class StyleSheetGroup {
	private final ObjectId _id;
	private String _name;
	private final Vector _styleSheets = new Vector();

	public StyleSheetGroup(ObjectId id) {
		_id = id;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Adds a layer on top. The sheet carries its own type.
	 * @throws DuplicateElementXcp when the sheet is already a layer
	 */
	public void addStyleSheet(String type, StyleSheet styleSheet) throws DuplicateElementXcp {
		// contains uses equals, which StyleSheet does not override, so only the same object
		// counts, not another sheet with the same id.
		if (_styleSheets.contains(styleSheet)) {
			throw new DuplicateElementXcp("Style sheet already in the group: " + styleSheet.getId());
		}
		// Appended last, which makes it the top layer.
		_styleSheets.addElement(styleSheet);
	}

	/** The layers, bottom first. */
	public Vector getStyleSheets() {
		return _styleSheets;
	}
}
