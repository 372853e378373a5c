package nlk.event.cmap;

import java.util.Vector;

/**
 * Nodes were merged into one (_ge).
 */
public class CMapNodesMergedEvt extends CMapEntityEvt {
	/** The merged nodes (entities or their ids). */
	public Vector _vNodesMerged;
}
