package nlk.util.resourceChoosers;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.IconMapper;

/**
 * A resource or folder (by its ResourceInfo) or a place (by its ServerInfo) in a thumbnail view.
 * Entries are equal when they stand for the same resource or place (getId()).
 */
public class ViewEntry extends FolderEntry {
	protected ResourceInfo _resourceInfo;
	protected ServerInfo _serverInfo;
	protected boolean _enabled = true;
	protected byte[] _thumbnailBytes;
	protected Icon _thumbnail;

	/**
	 * For subclasses such as LoadingEntry. With no info the entry has no id and is equal only to
	 * itself.
	 */
	protected ViewEntry() {
	}

	public ViewEntry(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	public ViewEntry(PlaceInfo placeInfo) {
		// The place's server info is taken from placeInfo.
		_serverInfo = placeInfo.getServerInfoRef();
	}

	public ViewEntry(ServerInfo serverInfo) {
		_serverInfo = serverInfo;
	}

	/**
	 * The info of the resource or folder; null for a place.
	 */
	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	/**
	 * The place; null for a resource or folder.
	 */
	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		_serverInfo = serverInfo;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	/**
	 * A disabled entry (one that was cut) is drawn faded.
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * The resource id, or for a place an ObjectId of its server id; null for neither.
	 */
	public ObjectId getId() {
		if (_resourceInfo != null)
			return _resourceInfo.getResourceId();
		return _serverInfo == null ? null : new ObjectId(_serverInfo.getServerId());
	}

	public String getName() {
		if (_resourceInfo != null)
			return _resourceInfo.getResourceName();
		return _serverInfo == null ? "" : _serverInfo.getServerName();
	}

	/**
	 * The icon set, else the resource's thumbnail, else the icon of its type.
	 */
	public Icon getIcon() {
		// A set icon takes precedence over the thumbnail. A place with no icon set gives null.
		if (_icon != null || _resourceInfo == null)
			return _icon;
		byte[] bytes = _resourceInfo.getThumbnail();
		if (bytes == null)
			return IconMapper.getAssociatedIcon(_resourceInfo.getResourceMIMETypeRef());
		// A new ImageIcon is built only when getThumbnail() returns a different array object than
		// last time, so repeated paints reuse the decoded image.
		if (bytes != _thumbnailBytes) {
			_thumbnailBytes = bytes;
			_thumbnail = new ImageIcon(bytes);
		}
		return _thumbnail;
	}

	public boolean equals(Object obj) {
		// Without an id, an entry is equal only to itself.
		if (getId() == null || !(obj instanceof ViewEntry))
			return obj == this;
		return getId().equals(((ViewEntry)obj).getId());
	}

	public int hashCode() {
		// Matches equals(): the identity hash without an id, else the id's hash.
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}
}
