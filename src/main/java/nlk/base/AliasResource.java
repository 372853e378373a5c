package nlk.base;

/**
 * The stored form of a shortcut: it points at another resource, or at an external file whose
 * locations its ResourceInfo holds under ResourceInfo.ALIAS_TARGET_LOCATION_KEY.
 */
public class AliasResource extends Resource {
	private static final long serialVersionUID = 1L;

	private final ResourceReference _target;

	/**
	 * @param target the resource pointed at, or null for an external file
	 */
	public AliasResource(ResourceReference target) {
		super(0);
		_target = target;
	}

	public boolean isTargetExternalFile() {
		return _target == null;
	}

	/**
	 * Check isTargetExternalFile first. For an external file the target is null, and these three
	 * getters throw NullPointerException.
	 */
	public ObjectId getTargetServerId() {
		return _target.getServerId();
	}

	public ObjectId getTargetProjectId() {
		return _target.getProjectId();
	}

	public ObjectId getTargetResourceIdRef() {
		return _target.getResourceId();
	}
}
