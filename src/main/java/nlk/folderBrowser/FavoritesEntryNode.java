package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.Icon;

import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;

/**
 * A favourite resource or folder.
 */
public class FavoritesEntryNode extends FavoritesNode {
	public MIMEType _mimeType;
	public ResourceReference _ref;
	/** The resource's name and then its folders up to the root folder; null until fetched. */
	public Vector _cachedPathToResource;

	public FavoritesEntryNode(String name, MIMEType mimeType, ResourceReference ref,
			Vector cachedPathToResource) {
		// An entry never takes children.
		super(name, false);
		_mimeType = mimeType;
		_ref = ref;
		// Kept as given, null until fetched.
		_cachedPathToResource = cachedPathToResource;
	}

	public Icon getIcon() {
		return IconMapper.getAssociatedIcon(_mimeType);
	}
}
