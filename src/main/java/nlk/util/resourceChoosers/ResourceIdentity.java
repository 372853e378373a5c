package nlk.util.resourceChoosers;

import nlk.base.ResourceInfo;

/**
 * Names a resource that a request made or chose, by its info.
 */
public class ResourceIdentity {
	/**
	 * The info is stored as given, not copied.
	 */
	public ResourceInfo _resourceInfo;

	public ResourceIdentity(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}
}
