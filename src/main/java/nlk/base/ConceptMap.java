package nlk.base;

/**
 * A stored concept map. Its id is the resource id in its ResourceInfo when there is one; what it
 * holds and how it looks is its GraphicalConceptMap.
 */
public class ConceptMap extends Resource {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so that GraphicalConceptMap's constructor can set it; it is null until then.
	 */
	GraphicalConceptMap _gcm;

	public ConceptMap(ResourceInfo ri) {
		// Without a ResourceInfo or a resource id, the map gets a fresh ObjectId.
		super(((ri != null) && (ri.getResourceId() != null)) ? ri.getResourceId() : new ObjectId(), 0);
		_resourceInfo = ri;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}
}
