package nlk.event.cmap;

import nlk.base.GraphicalNode;

/**
 * A node was taken out of the node it was nested in.
 */
public class CMapNodeRemovedFromBigNodeEvt extends CMapEntityEvt {
	/** The node it was nested in, or null. */
	public GraphicalNode _geBigNode;
}
