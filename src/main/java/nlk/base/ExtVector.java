package nlk.base;

import java.util.Vector;

/**
 * A Vector stored inside resources, such as a map history's actions.
 */
public class ExtVector extends Vector {
	private static final long serialVersionUID = 1L;

	/**
	 * Removes every element; the change is saved with the resource that holds the vector.
	 */
	public void clearModified() {
		// The vector object stays the same, so everything holding it sees it empty.
		removeAllElements();
	}
}
