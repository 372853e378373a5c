package nlk.base;

import java.awt.Point;

/**
 * A point stored with a map, such as a connection's control point.
 */
public class ExtPoint extends Point {
	/**
	 * Fixed, so that maps holding points stay readable.
	 */
	private static final long serialVersionUID = 1L;

	public ExtPoint(int x, int y) {
		super(x, y);
	}
}
