package nlk.event.cmap;

import nlk.base.GraphicalEntity;

/**
 * Something that happened to one entity of a map.
 */
public class CMapEntityEvt extends CMapEvt {
	/**
	 * The entity concerned. For a new layout it is the map itself, and for a merge it is the node
	 * the others were merged into.
	 */
	public GraphicalEntity _ge;
}
