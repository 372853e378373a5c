package nlk.folderBrowser;

import javax.swing.Icon;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A resource (a map, a file, a shortcut, ...), drawn with the icon of its MIME type.
 */
public class ResourceNode extends ViewNode {
	public ResourceInfo _resourceInfo;

	/**
	 * @param parentId the parent node's id, or null
	 */
	public ResourceNode(ResourceInfo resourceInfo, ObjectId id, ObjectId parentId) {
		// The label is the resource's name.
		super(resourceInfo.getResourceName(), id, parentId);
		_resourceInfo = resourceInfo;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public Icon getIcon(boolean expanded) {
		// Same icon whether expanded or not; expansion does not change a resource.
		return IconMapper.getAssociatedIcon(_resourceInfo.getResourceMIMETypeRef());
	}
}
