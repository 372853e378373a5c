package nlk.folderBrowser;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Repeats the changes one tree model reports on the other models of its vector that show the
 * same nodes, so that every tree of a view follows. The repeated events are not repeated again,
 * and a disabled listener repeats nothing.
 */
public class PeerTreeModelListener implements TreeModelListener {
	/**
	 * Marks the current thread while it repeats. Events the peer models fire in return reach this
	 * listener again and are dropped here, so repeating never loops.
	 */
	protected static final ThreadLocal REPEATING = new ThreadLocal();

	protected Vector _models;
	protected boolean _enabled = true;

	/**
	 * @param models the DefaultTreeModels of one view; it may change later
	 */
	public PeerTreeModelListener(Vector models) {
		_models = models;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public void treeNodesChanged(TreeModelEvent e) {
		repeat(e, 0);
	}

	public void treeNodesInserted(TreeModelEvent e) {
		repeat(e, 1);
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		repeat(e, 2);
	}

	public void treeStructureChanged(TreeModelEvent e) {
		repeat(e, 3);
	}

	protected void repeat(TreeModelEvent e, int kind) {
		// An event without a tree path names no node to repeat on.
		if (!_enabled || REPEATING.get() != null || e.getTreePath() == null)
			return;
		REPEATING.set(Boolean.TRUE);
		try {
			TreeNode node = (TreeNode)e.getTreePath().getLastPathComponent();
			Object[] children = e.getChildren();
			// A snapshot, because the vector may change while events are repeated.
			Object[] models = _models.toArray();
			for (int i = 0; i < models.length; i++) {
				DefaultTreeModel model = (DefaultTreeModel)models[i];
				TreeNode root = (TreeNode)model.getRoot();
				// Skips the model that fired and every model whose tree does not hold the node.
				if (model == e.getSource() || !(node == root || (node instanceof DefaultMutableTreeNode
						&& ((DefaultMutableTreeNode)node).isNodeAncestor(root))))
					continue;
				if (kind == 3)
					model.nodeStructureChanged(node);
				else if (children == null)
					model.nodeChanged(node);
				else if (kind == 2)
					model.nodesWereRemoved(node, e.getChildIndices(), children);
				else {
					// Indices are looked up again in the node's own child order. That is what
					// nodesWereInserted and nodesChanged take, even when the source reported other
					// indices.
					int[] indices = new int[children.length];
					for (int j = 0; j < indices.length; j++)
						indices[j] = node.getIndex((TreeNode)children[j]);
					if (kind == 1)
						model.nodesWereInserted(node, indices);
					else
						model.nodesChanged(node, indices);
				}
			}
		}
		finally {
			// In finally, so a failing model never leaves the thread marked and silent.
			REPEATING.remove();
		}
	}
}
