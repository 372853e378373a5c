package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Collection;

import nlk.folderBrowser.FavoritesNode;

/**
 * Asks the folder browser to copy favorites nodes into a favorites folder.
 */
public class CopyFavoritesEvt extends ModuleEvt {
	public FavoritesNode _parent;
	public Collection _nodes;

	public CopyFavoritesEvt() {
	}

	/**
	 * Stores the given collection itself, not a copy, along with the target favorites folder.
	 */
	public CopyFavoritesEvt(Module module, FavoritesNode parent, Collection nodes) {
		super(module);
		_parent = parent;
		_nodes = nodes;
	}
}
