package nlk.folderBrowser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import nlk.base.ResourceInfo;

/**
 * A tree model that shows the children of each node sorted by name (0), type (1) or modification
 * date (2), ascending or descending; a loading placeholder comes first and folders and places
 * before resources. The shown children of a node are made by sortNodes, which a subclass may
 * override to leave some out.
 *
 * The nodes keep their children in their own order; the model keeps, for each node, the children
 * its listeners were last told about and turns the changes reported with raw child indices
 * (insertNodeInto, removeNodeFromParent, nodeChanged, ...) into events with shown indices.
 */
public class SortableTreeModel extends DefaultTreeModel {
	protected int _sortBy;
	protected boolean _ascending = true;
	protected ViewNodeCollator _collator = new ViewNodeCollator();
	/**
	 * Weak keys let nodes that left the tree drop their cached lists.
	 */
	protected Map _shown = new WeakHashMap();	// node -> Vector of its shown children

	public SortableTreeModel(TreeNode root, int sortBy) {
		super(root);
		_sortBy = sortBy;
	}

	public int getSortBy() {
		return _sortBy;
	}

	/**
	 * Sorts by the key from now on, ascending; the listeners see it after nodeStructureChanged.
	 */
	public void sortBy(int sortBy) {
		_sortBy = sortBy;
		// A new key always starts ascending.
		_ascending = true;
	}

	public void toggleSortDirection() {
		_ascending = !_ascending;
	}

	/**
	 * Sorts nodes, the children of one node, in place into the order shown.
	 */
	protected void sortNodes(Vector nodes) {
		Collections.sort(nodes, new Comparator() {
			public int compare(Object a, Object b) {
				// Rank is returned before the direction is applied, so the placeholder and folders
				// stay first even when descending.
				int c = ViewNodeCollator.rank(a) - ViewNodeCollator.rank(b);
				if (c != 0)
					return c;
				ResourceInfo ia = info(a), ib = info(b);
				// Type and date apply only when both nodes have resource info. Places and other
				// nodes fall through to the collator.
				if (_sortBy == 1 && ia != null && ib != null)
					c = String.valueOf(ia.getResourceMIMETypeRef()).compareToIgnoreCase(
							String.valueOf(ib.getResourceMIMETypeRef()));
				else if (_sortBy == 2 && ia != null && ib != null)
					c = Long.compare(time(ia.getTimeResourceModifiedRef()),
							time(ib.getTimeResourceModifiedRef()));
				// Ties on type or date are broken by the collator's order.
				if (c == 0)
					c = _collator.compare(a, b);
				return _ascending ? c : -c;
			}
		});
	}

	protected static ResourceInfo info(Object node) {
		if (node instanceof FolderNode)
			return ((FolderNode)node).getResourceInfo();
		return (node instanceof ResourceNode) ? ((ResourceNode)node).getResourceInfo() : null;
	}

	protected static long time(Date date) {
		return (date == null) ? 0 : date.getTime();
	}

	/**
	 * The children of parent as they are now, in the shown order.
	 */
	protected Vector sorted(Object parent) {
		TreeNode node = (TreeNode)parent;
		Vector children = new Vector();
		// Children are copied while holding the tree root's monitor and sorted after it is
		// released.
		synchronized (node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getRoot() : node) {
			for (int i = 0; i < node.getChildCount(); i++)
				children.add(node.getChildAt(i));
		}
		sortNodes(children);
		return children;
	}

	/**
	 * The children of parent as the listeners know them.
	 */
	protected Vector shown(Object parent) {
		synchronized (_shown) {
			Vector children = (Vector)_shown.get(parent);
			if (children != null)
				return children;
		}
		// Sorted outside the lock. Two threads may both build the list, and the later put wins.
		Vector children = sorted(parent);
		synchronized (_shown) {
			_shown.put(parent, children);
		}
		return children;
	}

	public Object getChild(Object parent, int index) {
		// Indexes into the list the listeners were told about, not the node's own child order.
		return shown(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return shown(parent).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return (parent == null || child == null) ? -1 : shown(parent).indexOf(child);
	}

	public void nodesWereInserted(TreeNode parent, int[] childIndices) {
		if (parent != null && childIndices != null)
			fireChanges(parent, rawChildren(parent, childIndices), 1);
	}

	/**
	 * The child indices are not needed: the removed children tell.
	 */
	public void nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren) {
		// The removed children are no longer in parent, so raw indices could not be mapped to
		// shown ones.
		if (parent != null && removedChildren != null)
			fireChanges(parent, removedChildren, 2);
	}

	/**
	 * A change reported off the Swing thread (a cut fades its nodes in its handler's thread) is
	 * told to the listeners on the Swing thread, where the trees read the model.
	 */
	public void nodesChanged(final TreeNode parent, int[] childIndices) {
		// Null arguments go to the default handling unchanged.
		if (parent == null || childIndices == null)
			super.nodesChanged(parent, childIndices);
		else if (SwingUtilities.isEventDispatchThread())
			fireChanges(parent, rawChildren(parent, childIndices), 0);
		else {
			// Raw indices are resolved now, while they still match the node's children.
			final Object[] children = rawChildren(parent, childIndices);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireChanges(parent, children, 0);
				}
			});
		}
	}

	protected static Object[] rawChildren(TreeNode parent, int[] childIndices) {
		Object[] children = new Object[childIndices.length];
		for (int i = 0; i < children.length; i++)
			children[i] = parent.getChildAt(childIndices[i]);
		return children;
	}

	/**
	 * Tells the listeners about the changed (0), inserted (1) or removed (2) children of parent in
	 * shown indices: those whose place among the shown children changed leave and come back, the
	 * others are reported changed. When the other children changed as well, the whole structure
	 * below parent is reported.
	 */
	protected void fireChanges(TreeNode parent, Object[] children, int kind) {
		Vector kids = new Vector();
		Collections.addAll(kids, children);
		Vector before;
		synchronized (_shown) {
			before = (Vector)_shown.get(parent);
		}
		Vector after = sorted(parent);
		// The listeners never saw these children. A believed earlier state is rebuilt: after
		// without inserted kids, or after plus removed kids.
		if (before == null) {
			before = new Vector(after);
			if (kind == 1)
				before.removeAll(kids);
			else if (kind == 2) {
				before.addAll(kids);
				sortNodes(before);
			}
		}
		// rest and others are the other children before and after. If they differ, something
		// unreported changed too.
		Vector rest = new Vector(before);
		rest.removeAll(kids);
		Vector others = new Vector(after);
		others.removeAll(kids);
		synchronized (_shown) {
			_shown.put(parent, after);
		}
		Object[] path = getPathToRoot(parent);
		if (!rest.equals(others))
			fireTreeStructureChanged(this, path, null, null);
		else if (before.equals(after)) {
			if (kind == 0)
				fire(0, path, after, kids);
		}
		else {
			synchronized (_shown) {
				// During the removal event the cache holds the children without kids, so listeners
				// reading the model then see no kids. For example, [A, B, C] with B renamed to Z
				// is removed at 1, then inserted at 2 into [A, C, Z].
				_shown.put(parent, rest);
			}
			fire(2, path, before, kids);
			synchronized (_shown) {
				_shown.put(parent, after);
			}
			fire(1, path, after, kids);
		}
	}

	/**
	 * Fires the event for those of kids that are in shown, in the order of their indices there.
	 */
	protected void fire(int kind, Object[] path, Vector shown, Vector kids) {
		Vector found = new Vector();
		// Indices are collected in ascending order. Kids not in shown are skipped, and no event
		// fires when none are found.
		for (int i = 0; i < shown.size(); i++) {
			if (kids.contains(shown.get(i)))
				found.add(Integer.valueOf(i));
		}
		if (found.isEmpty())
			return;
		int[] indices = new int[found.size()];
		Object[] nodes = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = ((Integer)found.get(i)).intValue();
			nodes[i] = shown.get(indices[i]);
		}
		if (kind == 0)
			fireTreeNodesChanged(this, path, indices, nodes);
		else if (kind == 1)
			fireTreeNodesInserted(this, path, indices, nodes);
		else
			fireTreeNodesRemoved(this, path, indices, nodes);
	}

	/**
	 * Forgets the shown children below the changed node before the listeners hear of it.
	 */
	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices,
			Object[] children) {
		// Without a path the whole cache is forgotten.
		Object node = (path == null || path.length == 0) ? null : path[path.length - 1];
		synchronized (_shown) {
			for (Iterator it = _shown.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				if (node == null || key == node || (key instanceof DefaultMutableTreeNode
						&& ((DefaultMutableTreeNode)key).isNodeAncestor((TreeNode)node)))
					it.remove();
			}
		}
		// The cache is cleared first, so listeners rebuilding the tree read freshly sorted
		// children.
		super.fireTreeStructureChanged(source, path, childIndices, children);
	}
}
