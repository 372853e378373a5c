package nlk.util.resourceChoosers;

import javax.swing.Icon;

import nlk.base.ResourceLink;
import nlk.util.IconMapper;

/**
 * A link to a resource, as a history row or a favourite gives it.
 */
public class LinkEntry extends FolderEntry {
	protected ResourceLink _resourceLink;

	/**
	 * @param icon the icon to show; null for the icon of the resource's type
	 */
	public LinkEntry(ResourceLink resourceLink, Icon icon) {
		_resourceLink = resourceLink;
		// A null icon stays null; getIcon() then uses the icon of the cached MIME type.
		_icon = icon;
	}

	public ResourceLink getResourceLink() {
		return _resourceLink;
	}

	public String getName() {
		return _resourceLink.getResourceName();
	}

	public Icon getIcon() {
		// Unlike ViewEntry, no thumbnail is shown: the icon that was set, else the icon of the
		// type.
		return _icon != null ? _icon : IconMapper.getAssociatedIcon(_resourceLink.getCachedResourceMIMEType());
	}
}
