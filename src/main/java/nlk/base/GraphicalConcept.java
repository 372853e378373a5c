package nlk.base;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A concept on a map.
 */
public class GraphicalConcept extends GraphicalNode {
	public GraphicalConcept(GraphicalConceptMap gcm, ObjectId id, String label, String shortComment,
			String longComment, String uri, Vector localStyles, StyleSheet style, Rectangle bounds,
			boolean expanded) {
		super(gcm, id, label, shortComment, longComment, uri, localStyles, style, bounds, expanded);
	}

	/** The prefix of the style keys that apply to this kind of node. */
	public static String getEntityStyleType() {
		// Static, so the class named in the call picks the prefix, not the object. It differs from
		// the linking phrase's prefix.
		return "nlk.base.graphicalconcept";
	}
}
