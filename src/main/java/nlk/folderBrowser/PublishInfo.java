package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.base.ExtDate;
import nlk.base.ObjectId;

/**
 * A destination a knowledge-model folder is published to: a folder of a place, with the ids of
 * the copies by the ids of their originals and the time of the last publishing. The folder keeps
 * its destinations in its info under "knowledgeModelInfo".
 */
public class PublishInfo implements Serializable {
	public String _path;
	/**
	 * Starts empty; a destination never published to maps nothing.
	 */
	public Hashtable _idMap = new Hashtable();
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ExtDate _lastPublished;

	public PublishInfo(String path, ObjectId serverId, ObjectId folderId) {
		_path = path;
		_serverId = serverId;
		_folderId = folderId;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PublishInfo))
			return false;
		PublishInfo other = (PublishInfo)obj;
		// Times are compared as text, so two unpublished destinations (both null) are equal.
		return _path.equals(other._path) && _serverId.equals(other._serverId) && _folderId.equals(other._folderId)
				&& String.valueOf(_lastPublished).equals(String.valueOf(other._lastPublished));
	}

	public int hashCode() {
		// Uses only the folder id. Equal destinations always share it, so this agrees with equals.
		return _folderId.hashCode();
	}

	public String toString() {
		// Shows "Root/A/B" before the first publishing, and the path with the time in parentheses
		// after it.
		return _path + ((_lastPublished == null) ? "" : "  (" + _lastPublished + ")");
	}
}
