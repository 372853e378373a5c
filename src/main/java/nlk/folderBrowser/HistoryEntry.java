package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;

/**
 * A resource that was shown, when, and the folders that held it.
 */
public class HistoryEntry implements Serializable {
	public ResourceReference _ref;
	public String _resourceName;
	public MIMEType _mimeType;
	/** Names of the folders from the resource's own folder up to the root folder. */
	public Vector _pathToResource;
	public Date _accessTime;

	public HistoryEntry(ResourceReference ref, String resourceName, MIMEType mimeType,
			Vector pathToResource, Date accessTime) {
		_ref = ref;
		_resourceName = resourceName;
		_mimeType = mimeType;
		_pathToResource = pathToResource;
		_accessTime = accessTime;
	}

	/**
	 * The folders from the root folder down, as "Root/A/B".
	 */
	public String getPathString() {
		StringBuffer path = new StringBuffer();
		// Walks the stored names backwards because they run from the resource's folder up to the
		// root. ["B", "A", "Root"] gives "Root/A/B"; a null path gives "".
		for (int i = (_pathToResource == null) ? -1 : _pathToResource.size() - 1; i >= 0; i--)
			path.append(_pathToResource.get(i)).append(i > 0 ? "/" : "");
		return path.toString();
	}
}
