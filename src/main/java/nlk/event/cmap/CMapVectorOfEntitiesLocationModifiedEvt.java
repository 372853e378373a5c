/*
 * Adds a vector of moved entities to the single-entity move event; getEntities hands it out.
 */
package nlk.event.cmap;

import java.util.Vector;

/**
 * Several entities were moved together.
 */
public class CMapVectorOfEntitiesLocationModifiedEvt extends CMapEntityLocationModifiedEvt implements
		CMapVectorEvtInterface {
	public Vector _vEntities;

	public Vector getEntities() {
		// Returns the field itself, not a copy.
		return _vEntities;
	}
}
