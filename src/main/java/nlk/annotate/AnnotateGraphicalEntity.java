/*
 * Pairs a note's text with a map entity id, so the note can be drawn over a map.
 */
package nlk.annotate;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;

/**
 * A note as drawn over a map.
 */
public class AnnotateGraphicalEntity extends GraphicalEntity {
	private final AnnotateEntity _entity;

	public AnnotateGraphicalEntity(ObjectId id, AnnotateEntity entity) {
		// A null id gets a new one, and the null style leaves getStyleSheet null.
		super(id, null);
		_entity = entity;
	}

	public AnnotateEntity getEntityRef() {
		return _entity;
	}
}
