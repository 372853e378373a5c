package nlk.folderBrowser;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A folder of favourites (the root of the tree is one, named "root").
 */
public class FavoritesFolderNode extends FavoritesNode {
	public FavoritesFolderNode(String name) {
		// Allows children, so favourites can be filed in it.
		super(name, true);
	}

	public Icon getIcon() {
		return UIManager.getIcon("Tree.closedIcon");
	}
}
