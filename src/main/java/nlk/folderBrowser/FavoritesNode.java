package nlk.folderBrowser;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the Favorites tree: a named folder, resource or place. The whole tree is serialized
 * to the favorites file; clone() copies a node without its children. A node that was cut is not
 * valid and is drawn faded.
 */
public abstract class FavoritesNode extends DefaultMutableTreeNode {
	protected String _name;
	protected boolean _valid = true;

	protected FavoritesNode(String name, boolean allowsChildren) {
		// The user object stays null. The label comes from _name through toString.
		super(null, allowsChildren);
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * Renaming in the tree sets the name.
	 */
	public void setUserObject(Object name) {
		// A null value keeps the old name.
		if (name != null)
			_name = name.toString();
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	public boolean isValid() {
		return _valid;
	}

	/**
	 * The icon of the node's kind of favourite.
	 */
	public abstract Icon getIcon();

	/**
	 * Where the node goes among the children of parent: folders first, then by name.
	 */
	public int getInsertionIndex(FavoritesNode parent) {
		int i = 0;
		// The index is that of the first child not ordered before this node. For example, folder
		// "b" among folder "a", folder "c", entry "x" gets 1.
		while (i < parent.getChildCount() && compareTo((FavoritesNode)parent.getChildAt(i)) > 0)
			i++;
		return i;
	}

	protected int compareTo(FavoritesNode other) {
		// This is 1 when only the other is a folder, which puts this node after it, and -1 when
		// only this is one.
		int c = (other instanceof FavoritesFolderNode ? 1 : 0) - (this instanceof FavoritesFolderNode ? 1 : 0);
		// Names compare ignoring case. String.valueOf keeps a null name from throwing.
		return c != 0 ? c : String.valueOf(_name).compareToIgnoreCase(String.valueOf(other._name));
	}

	public String toString() {
		return _name;
	}
}
