package nlk.base;

import java.awt.Rectangle;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * What a concept map holds and how it looks: its concepts, linking phrases and connections (the
 * resource groups hang on the nodes), header, footer and size, its default style sheet (id
 * "_Default_", the entity's own), the sheet of the latest changes, the named sheet new entities
 * take, and its style-sheet groups.
 */
public class GraphicalConceptMap extends GraphicalEntity {
	private final ConceptMap _cmap;
	private final String _header;
	private final String _footer;
	private final int _width;
	private final int _height;
	private final StyleSheet _latestChanges;
	private final StyleSheet _defaultNamed;
	private final Vector _concepts = new Vector();
	private final Vector _linkingPhrases = new Vector();
	private final Vector _connections = new Vector();
	private final Vector _styleSheetGroups = new Vector();

	public GraphicalConceptMap(ConceptMap cmap, String header, String footer, int width,
			int height, StyleSheet defaultStyle, StyleSheet latestChanges, StyleSheet defaultNamed) {
		// The map shares the ConceptMap's id, and its own style sheet is the default sheet.
		super(cmap.getId(), defaultStyle);
		_cmap = cmap;
		// This links back, so cmap.getGraphicalConceptMapRef() returns this map. A later map built
		// on the same cmap replaces the link.
		cmap._gcm = this;
		_header = header;
		_footer = footer;
		_width = width;
		_height = height;
		_latestChanges = latestChanges;
		_defaultNamed = defaultNamed;
	}

	public ConceptMap getConceptMapRef() {
		return _cmap;
	}

	public String getHeader() {
		return _header;
	}

	public String getFooter() {
		return _footer;
	}

	/** The map's size; -1 where it is sized to its content. */
	public Rectangle getBounds(DrawingContext dc) {
		// Example: a width of -1 and a height of 400 give (0, 0, -1, 400), an empty rectangle.
		// Callers must read a negative size as sized to content.
		return new Rectangle(0, 0, _width, _height);
	}

	public StyleSheet getLatestChangesStyleSheet() {
		return _latestChanges;
	}

	public StyleSheet getDefaultNamedStyleSheet() {
		return _defaultNamed;
	}

	/** The GraphicalConcepts, in the order they were added. */
	public Vector getConcepts() {
		// This is the live list, so changes to it change the map. Unlike style-sheet groups,
		// nothing here checks for duplicates.
		return _concepts;
	}

	public Vector getLinkingPhrases() {
		return _linkingPhrases;
	}

	public Vector getConnections() {
		return _connections;
	}

	public Vector getStyleSheetGroups() {
		return _styleSheetGroups;
	}

	/**
	 * @throws DuplicateElementXcp when a group with the same id is already there
	 */
	public void addStyleSheetGroup(StyleSheetGroup group) throws DuplicateElementXcp {
		// Ids are compared with equals. On a duplicate the group is not added.
		for (int i = 0; i < _styleSheetGroups.size(); i++) {
			if (((StyleSheetGroup) _styleSheetGroups.elementAt(i)).getId().equals(group.getId())) {
				throw new DuplicateElementXcp("Style sheet group already in the map: " + group.getId());
			}
		}
		_styleSheetGroups.addElement(group);
	}
}
