package nlk.base;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A linking phrase on a map: the words that join concepts into propositions.
 */
public class GraphicalLinkingPhrase extends GraphicalNode {
	public GraphicalLinkingPhrase(GraphicalConceptMap gcm, ObjectId id, String label, String shortComment,
			String longComment, String uri, Vector localStyles, StyleSheet style, Rectangle bounds,
			boolean expanded) {
		super(gcm, id, label, shortComment, longComment, uri, localStyles, style, bounds, expanded);
	}

	/** The prefix of the style keys that apply to this kind of node. */
	public static String getEntityStyleType() {
		// Static, so the class named in the call picks the prefix, not the object. It differs from
		// the concept's prefix.
		return "nlk.base.graphicallinkingphrase";
	}
}
