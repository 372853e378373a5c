package nlk.event.cmap;

import java.util.Vector;

/**
 * An event about several entities at once.
 */
public interface CMapVectorEvtInterface {
	/**
	 * Returns the entities the event is about, in a raw Vector whose element types are not fixed.
	 */
	Vector getEntities();
}
