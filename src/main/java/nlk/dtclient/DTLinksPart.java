package nlk.dtclient;

import nlk.base.ObjectId;
import nlk.base.Resource;

/**
 * The links from a concept map to its discussion threads, stored beside the map.
 */
public class DTLinksPart extends Resource {
	private static final long serialVersionUID = 1L;

	public DTLinksPart(ObjectId id) {
		// Keeps the given id instead of making a new one. There are no transient fields to
		// restore.
		super(id, 0);
	}
}
