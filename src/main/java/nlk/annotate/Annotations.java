package nlk.annotate;

import nlk.base.ObjectId;
import nlk.base.Resource;

/**
 * The notes laid over a concept map, stored beside it as a resource of their own.
 */
public class Annotations extends Resource {
	private static final long serialVersionUID = 1L;

	public Annotations(ObjectId id) {
		// The given id becomes the resource's id; nothing else is kept here.
		super(id, 0);
	}
}
