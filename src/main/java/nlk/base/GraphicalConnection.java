package nlk.base;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A line from one node to another, attached at given points of each, bent through control points.
 */
public class GraphicalConnection extends GraphicalEntity {
	private final Connection _connection;
	private final GraphicalNode _from;
	private final int _fromPos;
	private final GraphicalNode _to;
	private final int _toPos;
	private final Vector _ctrlPts;

	/**
	 * @param ctrlPts ExtPoints, or null
	 */
	public GraphicalConnection(ObjectId id, GraphicalNode from, int fromPos, GraphicalNode to,
			int toPos, StyleSheet style, boolean bidirectional, Vector ctrlPts) {
		super(id, style);
		// Each graphical connection gets its own Connection.
		_connection = new Connection(bidirectional);
		_from = from;
		_fromPos = fromPos;
		_to = to;
		_toPos = toPos;
		// Kept as given, not copied, and may be null.
		_ctrlPts = ctrlPts;
	}

	public Connection getConnectionRef() {
		return _connection;
	}

	public GraphicalNode getFirstGraphicalNodeRef() {
		return _from;
	}

	public GraphicalNode getSecondGraphicalNodeRef() {
		return _to;
	}

	/** The attachment point on the first node. */
	public int getFirstConnectionPoint() {
		return _fromPos;
	}

	public int getSecondConnectionPoint() {
		return _toPos;
	}

	public Vector getControlPoints() {
		return _ctrlPts;
	}

	/** The rectangle covering both nodes. */
	public Rectangle getBounds(DrawingContext dc) {
		// Control points are not included. Example: nodes at (0, 0, 10, 10) and (50, 20, 10, 10)
		// give (0, 0, 60, 30).
		return _from.getBounds(dc).union(_to.getBounds(dc));
	}
}
