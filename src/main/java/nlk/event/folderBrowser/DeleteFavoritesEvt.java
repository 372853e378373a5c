package nlk.event.folderBrowser;

import core.event.ModuleEvt;

import java.util.Collection;

/**
 * Asks the folder browser to remove favorites nodes.
 */
public class DeleteFavoritesEvt extends ModuleEvt {
	public Collection _nodes;

	/**
	 * Takes no module argument, so _nodes must be set after constructing.
	 */
	public DeleteFavoritesEvt() {
	}
}
