package nlk.base;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A concept or linking phrase on a map: its label, comments, link, runs of styled text, place and
 * size (a width or height of -1 means sized to its text), the node it is nested in, its resource
 * groups and the shortcut it opens.
 */
public class GraphicalNode extends GraphicalEntity {
	/** TextAttribute.UNDERLINE value for "no underline". */
	public static final Object UNDERLINE_OFF = Integer.valueOf(-1);
	/** TextAttribute.SUPERSCRIPT value for "neither super- nor subscript". */
	public static final Object SUPERSCRIPT_OFF = Integer.valueOf(0);

	private final GraphicalConceptMap _gcm;
	private final String _label;
	private final String _shortComment;
	private final String _longComment;
	private final String _uri;
	private final Vector _localStyles;
	private final Rectangle _bounds;
	private final boolean _expanded;
	/**
	 * The live list, filled by callers.
	 */
	private final Vector _resourceGroups = new Vector();
	private GraphicalNode _parent;
	private GraphicalResourceLink _shortcut;

	/**
	 * @param localStyles LocalStyleInfo runs of the label, or null
	 */
	public GraphicalNode(GraphicalConceptMap gcm, ObjectId id, String label, String shortComment,
			String longComment, String uri, Vector localStyles, StyleSheet style, Rectangle bounds,
			boolean expanded) {
		super(id, style);
		_gcm = gcm;
		_label = label;
		_shortComment = shortComment;
		_longComment = longComment;
		_uri = uri;
		// Kept as given, not copied, and may be null.
		_localStyles = localStyles;
		_bounds = bounds;
		_expanded = expanded;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	public String getNodeLabel() {
		return _label;
	}

	public String getShortComment() {
		return _shortComment;
	}

	public String getLongComment() {
		return _longComment;
	}

	public String getURI() {
		return _uri;
	}

	public Vector getLocalStyles() {
		return _localStyles;
	}

	public Rectangle getBounds(DrawingContext dc) {
		// A copy, so changing it does not move the node. Null bounds make this throw
		// NullPointerException.
		return new Rectangle(_bounds);
	}

	/** For a node others are nested in: whether it shows them. */
	public boolean isExpanded() {
		return _expanded;
	}

	public Vector getResourceGroups() {
		return _resourceGroups;
	}

	/** The node this one is nested in, or null. */
	public GraphicalNode getParentNode() {
		return _parent;
	}

	/**
	 * Only this node's link is set; the parent is not told.
	 */
	public void setParentNode(GraphicalNode parent) {
		_parent = parent;
	}

	/** The link opened by the node itself, or null. */
	public GraphicalResourceLink getShortcut() {
		return _shortcut;
	}

	/**
	 * Only the node's link is set; the link itself is not changed.
	 */
	public void setShortcut(GraphicalResourceLink shortcut) {
		_shortcut = shortcut;
	}
}
