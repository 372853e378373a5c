package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.List;

import nlk.folderBrowser.FavoritesNode;

/**
 * Asks the folder browser to add entries (ViewEntries and LinkEntries) to a favorites folder.
 */
public class AddFavoritesEvt extends ModuleEvt {
	public FavoritesNode _parent;
	public List _entries;

	public AddFavoritesEvt() {
	}

	/**
	 * Stores the given list itself, not a copy. The list holds ViewEntries and LinkEntries.
	 */
	public AddFavoritesEvt(Module module, FavoritesNode parent, List entries) {
		super(module);
		_parent = parent;
		_entries = entries;
	}
}
