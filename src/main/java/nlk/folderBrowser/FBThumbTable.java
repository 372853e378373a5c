package nlk.folderBrowser;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.ThumbTable;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * The thumbnails of the children of a tree model's root, each cell standing for one of the view
 * nodes. A name edited in a cell asks the window's module to rename the node
 * (ChangeViewNodeLabelEvt); the cell keeps the old name until the rename is done.
 */
public class FBThumbTable extends ThumbTable {
	protected DefaultTreeModel _treeModel;

	/**
	 * @param helper not used
	 */
	public FBThumbTable(ThumbTableModel model, DefaultTreeModel treeModel, FBHelper helper) {
		super(model, true);
		_treeModel = treeModel;
	}

	public TreeModel getTreeModel() {
		return _treeModel;
	}

	/**
	 * The child of the root the entry stands for, or null.
	 */
	protected ViewNode getViewNode(ViewEntry entry) {
		Object root = _treeModel.getRoot();
		// A null entry skips the loop and matches nothing.
		for (int i = 0; entry != null && i < _treeModel.getChildCount(root); i++) {
			ViewNode node = (ViewNode)_treeModel.getChild(root, i);
			ResourceInfo info = SortableTreeModel.info(node);
			// A node matches by resource id. A place node also matches an entry that has a server
			// but no resource, by server id.
			if ((info != null && entry.getResourceInfo() != null
					&& info.getResourceId().equals(entry.getResourceInfo().getResourceId()))
					|| (node instanceof PlaceNode && entry.getServerInfo() != null && entry.getResourceInfo() == null
							&& ((PlaceNode)node).getServerInfo().getServerId().equals(entry.getServerInfo().getServerId())))
				return node;
		}
		return null;
	}

	/**
	 * The node of the focus entry when it is selected, else of the first selected one; null when
	 * nothing is selected.
	 */
	public ViewNode getSelectedViewNode() {
		return getViewNode(getLeadEntry());
	}

	public List getSelectedViewNodes() {
		Vector nodes = new Vector();
		for (Iterator it = getSelectedItems().iterator(); it.hasNext();) {
			ViewNode node = getViewNode((ViewEntry)it.next());
			// Entries without a node are left out, so the list can be shorter than the selection.
			if (node != null)
				nodes.add(node);
		}
		return nodes;
	}

	/**
	 * A name edited in a cell: renames its node.
	 */
	public void setValueAt(Object value, int row, int column) {
		// Nothing is stored in the table. An empty, unchanged or unmatched name posts no event.
		FBTree.rename(this, getViewNode((ViewEntry)getValueAt(row, column)), value);
	}
}
