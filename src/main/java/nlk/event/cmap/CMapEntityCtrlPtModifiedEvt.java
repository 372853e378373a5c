package nlk.event.cmap;

/**
 * A control point of an entity was dragged: a connection's bend point, or a node's corner (4 resizes the node).
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapEntityEvt {
	/**
	 * Its meaning depends on the entity's kind: a bend point for a connection, a corner for a
	 * node.
	 */
	public int _ctrlPt;
}
