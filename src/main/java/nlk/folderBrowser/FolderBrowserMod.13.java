package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Mediator for the folder browser windows. It also maintains a cache of view
 * nodes to enable quick lookups.
 */
public class FolderBrowserMod implements Module {

	protected Vector _folderBrowserWnds; // FolderBrowserWnds
	protected SortableTreeModel _myViewModel; // model for my-view trees
	protected SortableTreeModel _placesViewModel; // model for places-view trees
	protected ViewNode _rootNodeMyView; // invisible root node of my-view trees
	protected ViewNode _rootNodePlacesView; // invisible root node of places-view trees
	private Hashtable _treeNodesCache; // <String(nodeId), ViewNode>
	/**
	 * Also holds place nodes, keyed by their root folder.
	 */
	protected Hashtable _folderIdToNodeId; // server id + folder resource id -> node id
	/**
	 * Same key format, for resources, folders and place root folders.
	 */
	private Hashtable _resourceIdToNodeId;
	private ResourceInfo _localRootResourceInfo = null; // tells us the local server id and the root id
	/**
	 * Static, so every instance shares one clipboard. It is separate from the system clipboard.
	 */
	private static final Clipboard _clipboard = new Clipboard("ViewNodes");

	private boolean _isCut = false;
	private boolean _enablePaste = false;
	private boolean _enablePasteFavorites = false;
	private boolean _enablePasteMyPlaces = false;

	private FolderFetcher _folderFetcher;
	private Collator _collator = new ViewNodeCollator();

	// favorites trees
	private DefaultTreeModel _favoritesTreeModel;
	private Vector _favoritesTrees = new Vector();

	private TryingPlaceIconsThread _tryingPlaceIconsThread;

	public static class RemoveNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;

		public RemoveNodeRunnable(DefaultTreeModel treeModel, DefaultMutableTreeNode node) {
			_model = treeModel;
			_node = node;
		}

		public void run() {
			// synchronize on the root of the tree holding the node
			synchronized (_node.getRoot()) {
				_model.removeNodeFromParent(_node);
			}
		}
	}

	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;

		public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent,
				int index) {
			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}

		public void run() {
			// synchronize on the root of the tree holding the parent
			synchronized (_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}

	public void handleCopyFavoritesEvt(BaseEvt baseEvt) {
		System.out.println("FBMOD: handleCopyFavoritesEvt");
		CopyFavoritesEvt evt = (CopyFavoritesEvt) baseEvt;

		// The event's list is copied so that removeDescendants works on a local vector.
		Vector nodes = new Vector();
		nodes.addAll(evt._nodes);
		removeDescendants(nodes);

		Vector newNodes = new Vector();
		Iterator nodesItr = nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			FavoritesNode newNode = cloneFavoritesNodeForCopy(node);
			newNodes.addElement(newNode);
		}

		addFavorites(evt._parent, newNodes);
	}

	/**
	 * Children are cloned recursively and added to the copy, so the whole subtree is duplicated
	 * rather than shared with the source.
	 */
	public static FavoritesNode cloneFavoritesNodeForCopy(FavoritesNode node) {
		FavoritesNode newNode = (FavoritesNode) node.clone();

		Enumeration childrenEnum = node.children();
		while (childrenEnum.hasMoreElements()) {
			FavoritesNode childNode = (FavoritesNode) childrenEnum.nextElement();
			newNode.add(cloneFavoritesNodeForCopy(childNode));
		}

		return newNode;
	}

	/**
	 * Nodes whose new parent is one of their descendants or already their parent
	 * are dropped from the move. The other nodes are removed from their old
	 * location and added to the new parent.
	 */
	public void handleMoveFavoritesEvt(BaseEvt baseEvt) {
		MoveFavoritesEvt moveEvt = (MoveFavoritesEvt) baseEvt;

		Vector nodes = new Vector();
		nodes.addAll(moveEvt._nodes);// copy in case we modify the vector
		removeDescendants(nodes);

		// Remove from their old locations
		Iterator nodesItr = nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			// isNodeDescendant is also true when the target parent is the node itself, so a node
			// dropped onto itself, onto its own subtree (which would form a cycle), or onto its
			// current parent stays where it is.
			if (node.isNodeDescendant(moveEvt._parent) || moveEvt._parent == node.getParent())
				// leave this node where it is
				nodesItr.remove();
			else {
				// These handlers must run off the event dispatch thread. Called on it,
				// invokeAndWait throws an Error, which this catch does not handle.
				try { // remove the node from the tree so we can add it back
					SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel, node));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// add to the new location
		addFavorites(moveEvt._parent, nodes);
	}

	public void handleDeleteFavoritesEvt(BaseEvt baseEvt) {
		DeleteFavoritesEvt deleteEvt = (DeleteFavoritesEvt) baseEvt;

		Iterator nodesItr = deleteEvt._nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			try {
				// invokeLater queues the removal, so the nodes may still be in the model when this
				// method returns.
				SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel, node));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleAddFavoritesEvt(BaseEvt baseEvt) {
		AddFavoritesEvt evt = (AddFavoritesEvt) baseEvt;

		List nodes = getFavoritesNodesForEntries(evt._entries);
		addFavorites(evt._parent, nodes);
	}

	private List getFavoritesNodesForEntries(List entries) {
		Vector newNodes = new Vector();

		Iterator entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			FolderEntry entry = (FolderEntry) entriesItr.next();
			if (entry instanceof ViewEntry) {
				ViewEntry viewEntry = (ViewEntry) entry;

				ResourceInfo rInfo = viewEntry.getResourceInfo();
				if (rInfo != null) { // resource
					MIMEType type;
					String name;
					ResourceReference ref;
					// A favorite for an alias points at the alias target, unless the target is an
					// external file; then it points at the alias itself. If the alias cannot be
					// fetched, the entry is skipped.
					if (rInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
						// if alias
						type = (MIMEType) rInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						name = (String) rInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
						try {
							AliasResource alias = _folderFetcher.getAliasResource(rInfo.getCachedServerId(),
									rInfo.getCachedProjectId(), rInfo.getResourceId());
							if (alias.isTargetExternalFile()) {
								ref = new ResourceReference(rInfo.getCachedServerId(), rInfo.getCachedProjectId(),
										rInfo.getResourceId());
							} else {
								ref = new ResourceReference(alias.getTargetServerId(), alias.getTargetProjectId(),
										alias.getTargetResourceIdRef());
							}
						} catch (Exception e) {
							continue;
						}
					} else {
						type = rInfo.getResourceMIMETypeRef();
						name = rInfo.getResourceName();
						ref = new ResourceReference(rInfo.getCachedServerId(), rInfo.getCachedProjectId(),
								rInfo.getResourceId());
					}
					FavoritesEntryNode newNode = new FavoritesEntryNode(name, type, ref, null);
					newNodes.addElement(newNode);
				} else {
					ServerInfo sInfo = viewEntry.getServerInfo();
					if (sInfo != null) { // place
						FavoritesPlaceNode newNode = new FavoritesPlaceNode(sInfo);
						newNodes.addElement(newNode);
					}
				}
			} else if (entry instanceof LinkEntry) {
				LinkEntry linkEntry = (LinkEntry) entry;
				ResourceLink link = linkEntry.getResourceLink();

				Vector cachedPath = null;
				if (link.getCachedPathToResource() != null) {
					// The cached path is copied with the resource name put at index 0. With no
					// cached path it stays null, and addFavorites fetches a path.
					cachedPath = new Vector(link.getCachedPathToResource());
					cachedPath.insertElementAt(link.getCachedResourceName(), 0);
				}

				FavoritesEntryNode newNode = new FavoritesEntryNode(link.getResourceName(),
						link.getCachedResourceMIMEType(), link.getResourceReferenceRef(), cachedPath);
				newNodes.addElement(newNode);
			}
		}

		return newNodes;
	}

	private void addFavorites(FavoritesNode newParent, List newNodes) {
		System.out.println("FBMOD: addFavorites");
		// Only the root can be expanded by this method. A non-root parent that is not a
		// FavoritesFolderNode makes the whole batch be dropped.
		boolean wasOriginallyChildless = false; // if the newParent originally
		// had no children
		if (newParent.isRoot()) {
			wasOriginallyChildless = newParent.getChildCount() == 0;
		} else {
			if (!(newParent instanceof FavoritesFolderNode)) {
				System.err.println("addFavorites: can't add children to parent node " + newParent);
				return;
			}
		}

		// never allow duplicate names (say "Act" followed by "Act (2)"
		// followed by "Act (3)" and so on)
		Iterator nodesItr = newNodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode newNode = (FavoritesNode) nodesItr.next();

			int result = 0;
			if (newNode instanceof FavoritesEntryNode) {
				FavoritesEntryNode node = (FavoritesEntryNode) newNode;

				// if we don't have a cached path already
				if (node._cachedPathToResource == null) {
					node._cachedPathToResource = _folderFetcher.getFolderPathNoXcp(node._ref.getServerId(),
							node._ref.getProjectId(), node._ref.getResourceId(), true);
				}
			}

			// compare only with siblings that have the same icon
			Vector sameTypeNames = new Vector();
			Enumeration childrenEnum = newParent.children();
			while (childrenEnum.hasMoreElements()) {
				FavoritesNode child = (FavoritesNode) childrenEnum.nextElement();
				if (child.getIcon().equals(newNode.getIcon())) {
					sameTypeNames.addElement(child.getName());
				}
			}

			// Names are checked only against siblings with the same icon. For example, if "Act"
			// and "Act (2)" already exist, the new node becomes "Act (3)".
			String newName = newNode.getName();
			if (sameTypeNames.contains(newName)) {
				int i = 2;
				while (sameTypeNames.contains(newName + " (" + i + ")"))
					i++;
				newName += " (" + i + ")";
			}
			newNode.setName(newName);

			try {
				// invokeAndWait lets the insert finish before the next node's name check, so two
				// new nodes with the same name in one batch still get distinct suffixes.
				SwingUtilities.invokeAndWait(
						new InsertNodeRunnable(_favoritesTreeModel, newNode, newParent, newNode.getInsertionIndex(newParent)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// expand the newParent in all favorites trees if it had no children
		// before
		if (wasOriginallyChildless) {
			Iterator treesItr = _favoritesTrees.iterator();
			while (treesItr.hasNext()) {
				JTree tree = (JTree) treesItr.next();
				tree.expandPath(new TreePath(newParent));
			}
		}
	}

	private String mutex = "mutex";

	private Core _core;

	private FolderBrowserMod _thisModule;

	private Vector _fbHelpers; // the fb helpers that this fb mod is using

	/**
	 * view is 1 for my-view and 2 for places-view. Any other value throws, but only after the
	 * parent was found in the cache. A PlaceNode is always put under the places-view root.
	 */
	public void addViewNode(ViewNode newNode, int view) {
		ViewNode rootNode;
		if (view == 1) {
			rootNode = _rootNodeMyView;
		} else {
			rootNode = _rootNodePlacesView;
		}

		ObjectId parentId;
		if (newNode instanceof PlaceNode) {
			parentId = _rootNodePlacesView._id;
		} else {
			parentId = newNode.getParentId();
		}

		if (parentId == null) {
			throw new NullPointerException("FBMod::addViewNode:parentId");
		}

		ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
		// A parent that is not cached means the node is dropped without an error.
		if (parentNode == null) {
			System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
			return;
		}

		SortableTreeModel model;
		if (view == 1) {
			model = _myViewModel;
		} else if (view == 2) {
			model = _placesViewModel;
		} else {
			throw new IllegalArgumentException("view");
		}

		boolean expanded;
		if (parentNode instanceof PlaceNode) {
			expanded = ((PlaceNode) parentNode).isExpanded();
		} else if (parentNode instanceof FolderNode) {
			expanded = ((FolderNode) parentNode).isExpanded();
		}
		// top, invisible root nodes of each tree
		else if ((parentNode == _rootNodeMyView) || (parentNode == _rootNodePlacesView)) {
			expanded = true;
		} else {
			throw new IllegalArgumentException("invalid parent node");
		}

		// if not expanded, add a loading node
		if (!expanded) {
			if (parentNode.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);
				try {
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, node, parentNode, 0));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		boolean shouldAddToCache = true;
		// A folder that already has a cached node, found by server id plus folder id, is replaced
		// by that cached node and its subtree. The cache is then left unchanged.
		if (newNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) newNode;
			ObjectId folderNodeId = (ObjectId) _folderIdToNodeId.get(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
			if (folderNodeId != null) {
				ViewNode cachedViewNode = getViewNode(folderNodeId);
				newNode = cachedViewNode;
				newNode.setParent(null);
				shouldAddToCache = false;
			}
		}

		if (shouldAddToCache) {
			addViewNodeToCache(newNode);
		}

		// This relies on the children already being in collator order. The new node goes before
		// the first child that sorts after it; for children A, C and new node B, i is 1.
		int i = -1;
		Enumeration e = parentNode.children();
		int j = 0;
		while (e.hasMoreElements()) {
			ViewNode n = (ViewNode) e.nextElement();
			if (_collator.compare(n, newNode) > 0) {
				i = j;
				break;
			}
			j++;
		}

		// insert at the end of tree if newNode is alphabetically last
		if (i == -1) {
			i = parentNode.getChildCount();
		}

		// This is taken before the insert, which changes the child count. Only a parent that was
		// empty gets expanded, and only in trees whose root is that parent.
		boolean shouldExpand = expanded && (parentNode.getChildCount() == 0);
		// The new node takes the parent's valid flag.
		newNode.setValid(parentNode.isValid());
		try {
			SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, newNode, parentNode, i));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (shouldExpand) {
			// find any trees who have this expanded root
			for (int z = 0; z < _folderBrowserWnds.size(); z++) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(z);
				Vector trees = wnd.getTrees(view);
				for (int k = 0; k < trees.size(); k++) {
					JTree tree = (JTree) trees.elementAt(k);
					if (tree.getModel().getRoot().equals(parentNode)) // found it
						tree.expandPath(new TreePath(parentNode));
				}
			}
		}
	}

	/**
	 * parentId must not be null. An empty newNodes does nothing.
	 */
	public void addViewNodes(Vector newNodes, ObjectId parentId, int view) {
		if (newNodes.isEmpty())
			return;

		ViewNode rootNode;
		if (view == 1) {
			rootNode = _rootNodeMyView;
		} else {
			rootNode = _rootNodePlacesView;
		}

		ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
		if (parentNode == null) {
			System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
			return;
		}

		SortableTreeModel model;
		if (view == 1) {
			model = _myViewModel;
		} else if (view == 2) {
			model = _placesViewModel;
		} else {
			throw new IllegalArgumentException("view");
		}

		boolean expanded;
		if (parentNode instanceof PlaceNode) {
			expanded = ((PlaceNode) parentNode).isExpanded();
		} else if (parentNode instanceof FolderNode) {
			expanded = ((FolderNode) parentNode).isExpanded();
		}
		// top, invisible root nodes of each tree
		else if ((parentNode == _rootNodeMyView) || (parentNode == _rootNodePlacesView)) {
			expanded = true;
		} else {
			throw new IllegalArgumentException("invalid parent node");
		}

		// if not expanded, add a loading node
		if (!expanded) {
			if (parentNode.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);
				try {
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, node, parentNode, 0));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		// This is taken before any insert, for the same reason as in addViewNode.
		boolean shouldExpand = expanded && (parentNode.getChildCount() == 0);
		for (int i = 0; i < newNodes.size(); i++) {
			ViewNode newNode = (ViewNode) newNodes.elementAt(i);
			newNode.setValid(parentNode.isValid());

			boolean shouldAddToCache = true;
			if (newNode instanceof FolderNode) {
				FolderNode folderNode = (FolderNode) newNode;
				ObjectId folderNodeId = (ObjectId) _folderIdToNodeId.get(folderNode._resourceInfo.getCachedServerId()
						.toString() + folderNode._resourceInfo.getResourceId().toString());
				// Because the cached node is written back into newNodes at the same index, the
				// caller's vector is changed and InsertNodesRunnable inserts the reused node, not
				// the new one.
				if (folderNodeId != null) {
					// reuse the cached node in place of the new one
					newNode = getViewNode(folderNodeId);
					newNode.setParent(null);
					shouldAddToCache = false;
					newNodes.removeElementAt(i);
					newNodes.insertElementAt(newNode, i);
				}
			}

			if (shouldAddToCache) {
				addViewNodeToCache(newNode);
			}
		}

		try {
			SwingUtilities.invokeAndWait(new InsertNodesRunnable(model, parentNode, newNodes));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (shouldExpand) {
			// find any trees who have this expanded root
			for (int z = 0; z < _folderBrowserWnds.size(); z++) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(z);
				Vector trees = wnd.getTrees(view);
				for (int k = 0; k < trees.size(); k++) {
					JTree tree = (JTree) trees.elementAt(k);
					if (tree.getModel().getRoot().equals(parentNode)) // found it
						tree.expandPath(new TreePath(parentNode));
				}
			}
		}
	}

	/**
	 * A failed removal is ignored. A node on the local server is removed from my-view, any other
	 * from places-view. _localRootResourceInfo must be set by now.
	 */
	public void handleRemoveResourceRepEvt(RemoveResourceRepEvt evt) {
		if (evt._exception != null)
			return;

		ObjectId nodeId = (ObjectId) _resourceIdToNodeId.get(evt._serverId.toString() + evt._resourceId.toString());
		if (nodeId == null) // have not ever opened it
			return;

		ViewNode node = getViewNode(nodeId);
		if (node == null)
			return;

		ObjectId serverId;
		if (node instanceof FolderNode) {
			serverId = ((FolderNode) node)._resourceInfo.getCachedServerId();
		} else if (node instanceof ResourceNode) {
			serverId = ((ResourceNode) node)._resourceInfo.getCachedServerId();
		} else {
			// Only folder and resource nodes are expected here.
			throw new NullPointerException("serverId");
		}

		if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
			removeViewNode(nodeId, 1);
		} else {
			removeViewNode(nodeId, 2);
		}
	}

	/**
	 * Order matters: the node leaves the model first, then windows rooted at it are closed, and
	 * only then is its subtree dropped from the cache. Returns null if the id is not cached.
	 */
	public ViewNode removeViewNode(final ObjectId id, int view) {
		ViewNode rootNode;
		if (view == 1) {
			rootNode = _rootNodeMyView;
		} else {
			rootNode = _rootNodePlacesView;
		}

		ViewNode viewNode = null;
		SortableTreeModel viewModel = null;

		System.out.println("FBMOD:Remove node with id: " + id.toString());
		viewNode = (ViewNode) _treeNodesCache.get(id.toString());
		if (viewNode == null)
			return null;

		if (view == 1)
			viewModel = _myViewModel;
		else if (view == 2)
			viewModel = _placesViewModel;
		else
			System.err.println("Unknown view: " + view);

		try {
			SwingUtilities.invokeAndWait(new RemoveNodeRunnable(viewModel, viewNode));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if ((viewNode instanceof PlaceNode) || (viewNode instanceof FolderNode)) {
			closeWndsWithRootNode(viewNode);
		}

		removeViewNodeFromCache(viewNode);

		return viewNode;
	}

	/**
	 * Remove all entries from the cache belonging to the passed node and its
	 * descendants.
	 */
	public void removeViewNodeFromCache(ViewNode node) {
		// Keys in _folderIdToNodeId and _resourceIdToNodeId are the server id string and resource
		// id string joined with nothing between them. Put, get and remove must build them the same
		// way.
		_treeNodesCache.remove(node.getId().toString());

		// remove any clipboard cuts associated with this deleted node
		Transferable contents = _clipboard.getContents(this);
		if (contents != null) {
			if (contents.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
				Vector nodeIds = null;
				try {
					nodeIds = (Vector) contents.getTransferData(TransferableViewNodes.TVN_FLAVOR);
					if (nodeIds != null) {
						// If a cut in progress includes this node, its id is dropped, the rest are
						// un-cut and all paste actions are disabled.
						if (nodeIds.contains(node.getId())) {
							nodeIds.remove(node.getId());
							unCut(nodeIds);
							_enablePaste = false;
							_enablePasteFavorites = false;
							_enablePasteMyPlaces = false;
							_isCut = false;
							updateMenuItems();
						}
					}
				} catch (Exception ex) { // IOE or UnsupportedFlavorE
					System.out.println("Stack trace #1 in FBMod::removeViewNodeFromCache");
					ex.printStackTrace();
				}
			}
		}

		if (node instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) node;
			_resourceIdToNodeId.remove(resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString());
			// A ResourceNode returns here, so its children are not walked.
			return;
		} else if (node instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) node;

			_folderIdToNodeId.remove(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
			_resourceIdToNodeId.remove(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
		} else if (node instanceof PlaceNode) { // place node
			// Place nodes are also removed from the icon thread.
			_tryingPlaceIconsThread.removePlaceNode((PlaceNode) node);

			PlaceInfo placeInfo = ((PlaceNode) node)._placeInfo;
			if (placeInfo != null) {
				ResourceInfo resInfo = placeInfo.getRootFolderInfo();
				_folderIdToNodeId
						.remove(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString());
				_resourceIdToNodeId
						.remove(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString());
			}
		}

		Enumeration e = node.children();
		ViewNode child;
		while (e.hasMoreElements()) {
			child = (ViewNode) e.nextElement();
			removeViewNodeFromCache(child);
		}
	}

	/**
	 * Add all entries to the cache belonging to the passed node and its
	 * descendants.
	 */
	public void addViewNodeToCache(ViewNode node) {
		// LoadingNodes never get an id entry, but their children are still walked.
		if (!(node instanceof LoadingNode))
			_treeNodesCache.put(node.getId().toString(), node);

		if (node instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) node;
			_resourceIdToNodeId.put(resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString(), node.getId());
			return;
		} else if (node instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) node;

			_folderIdToNodeId.put(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(), folderNode.getId());
			_resourceIdToNodeId.put(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(), folderNode.getId());
		} else if (node instanceof PlaceNode) { // place node
			PlaceInfo placeInfo = ((PlaceNode) node)._placeInfo;
			if (placeInfo != null) {
				ResourceInfo resInfo = placeInfo.getRootFolderInfo();
				// A place is indexed by its root folder's server id and resource id, so a later
				// folder lookup for that root folder yields the PlaceNode's id.
				_folderIdToNodeId.put(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString(),
						node.getId());
				_resourceIdToNodeId.put(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString(),
						node.getId());
			}
		}

		Enumeration e = node.children();
		ViewNode child;
		while (e.hasMoreElements()) {
			child = (ViewNode) e.nextElement();
			addViewNodeToCache(child);
		}
	}

	public ViewNode getViewNode(ObjectId id) {
		// The local root folder id maps to the invisible my-view root, which is not in the cache.
		// Any other id not cached gives null.
		if ((_localRootResourceInfo != null) && id.equals(_localRootResourceInfo.getResourceId())) {
			return _rootNodeMyView;
		} else {
			ViewNode node = (ViewNode) _treeNodesCache.get(id.toString());
			if (node == null)
				System.out.println("GetViewNode == null");
			return node;
		}
	}
}
