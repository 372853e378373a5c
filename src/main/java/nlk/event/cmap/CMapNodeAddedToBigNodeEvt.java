package nlk.event.cmap;

import nlk.base.GraphicalNode;

/**
 * A node was nested in another.
 */
public class CMapNodeAddedToBigNodeEvt extends CMapEntityEvt {
	/** The node it was nested in. */
	public GraphicalNode _geBigNode;
}
