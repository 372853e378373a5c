package nlk.base;

import java.io.Serializable;
import java.util.Vector;

/**
 * A named link to a resource, with the target's name, type and folder path as last seen.
 */
public class ResourceLink implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ResourceReference _resourceReference;
	/**
	 * The link's own name, the label a GraphicalResourceLink shows, which may differ from the
	 * target's cached name.
	 */
	private final String _resourceName;
	/**
	 * The cached values are as last seen and are not refreshed here; the target may have been
	 * renamed or moved since.
	 */
	private final String _cachedResourceName;
	private final MIMEType _cachedResourceMIMEType;
	/**
	 * The getter returns this Vector itself, so changing it changes the link.
	 */
	private final Vector _cachedPathToResource;

	/**
	 * @param iconString the icon to show; nothing reads it, so it is not kept
	 */
	public ResourceLink(ResourceReference resourceReference, String resourceName, String iconString,
			String cachedResourceName, MIMEType cachedResourceMIMEType,
			Vector cachedPathToResource) {
		_resourceReference = resourceReference;
		_resourceName = resourceName;
		_cachedResourceName = cachedResourceName;
		_cachedResourceMIMEType = cachedResourceMIMEType;
		_cachedPathToResource = cachedPathToResource;
	}

	public ResourceReference getResourceReferenceRef() {
		return _resourceReference;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public String getCachedResourceName() {
		return _cachedResourceName;
	}

	public MIMEType getCachedResourceMIMEType() {
		return _cachedResourceMIMEType;
	}

	/** The target's folder path, or null when not known. */
	public Vector getCachedPathToResource() {
		return _cachedPathToResource;
	}
}
