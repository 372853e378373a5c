package nlk.resio;

import nlk.base.ResourceInfo;

/**
 * A write of a resource under way (see WriteManager): the resource's info and the content
 * written so far.
 */
public class WriteToken {
	protected ResourceInfo _resourceInfo;
	/**
	 * Null until writePart, and then saveResource keeps the existing content.
	 */
	protected byte[] _content;

	protected WriteToken(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}
}
