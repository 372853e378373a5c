package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;

/**
 * The class for the Folder Browser.
 */
public class FolderBrowserMod implements Module
{
	private FBHelper _fbHelper = null;

	protected Vector _folderBrowserWnds;

	protected FolderBrowserWnd _folderBrowserWnd;

	protected SelectedNodeInfo _selectedNodeInfo;

	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	
	private FolderBrowserMod _thisModule;
	private Core _core;

	// ViewNode caching
	protected Hashtable _folderIdToNodeId;
	private Hashtable _resourceIdToNodeId;

	protected ViewNode _rootNodeMyView; // local browser root viewNode

	private ResourceInfo _localRootResourceInfo = null;

	private FolderFetcher _folderFetcher;
	
	private CMapSettings _cmapSettings;

	private static ImageIcon _upPlaceIcon;
	
	/**
	 * Tree model for My Places tree view 
	 * (hides down places). 
	 */
	public static class MyPlacesTreeModel extends SortableTreeModel
	{
		public MyPlacesTreeModel(TreeNode root, int sortBy)
		{
			super(root, sortBy);
		}
		
		/**
		 * Hides nodes of down places when sorting.
		 */
		@Override
		protected void sortNodes(Vector nodesToSort)
		{
        		// Place nodes whose server is not preferred are taken out of the list before the
        		// sort, so they never reach super.sortNodes and stay hidden.
        		Iterator iter = nodesToSort.iterator();
			while (iter.hasNext())
			{
				TreeNode treeNode = (TreeNode)iter.next();
				if (treeNode instanceof PlaceNode 
					&& !((PlaceNode)treeNode).getServerInfo()
					.isPreferred())
				{
					// Removing through the iterator keeps the Vector in step with the loop;
					// calling nodesToSort.remove here would make the next iter.next() throw
					// ConcurrentModificationException.
					iter.remove();
				}
			}
			super.sortNodes(nodesToSort);
		}		
	}

	/*********
	 * Event handlers 
	 ********/

	public void handleShowMainWindow(BaseEvt event)
		throws Exception
	{
                // The first window in _folderBrowserWnds is taken as the main window, so the list
                // must hold at least one.
                FolderBrowserWnd mainWindow = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
                if (mainWindow.isShowing())
		{
			mainWindow.toFront();
		}
		else
		{
			mainWindow.setVisible(true);
		}
	}

	public void handleFileOpen(BaseEvt event)
		throws Exception
	{
		if (_selectedNodeInfo == null)
		{
			// No selected node info, so look at the currently showing component
			JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
			if (componentShowing instanceof FBTree || componentShowing instanceof FBThumbTable)
			{
				ViewNode viewNode;
				if (componentShowing instanceof FBTree)
				{
					viewNode = (ViewNode) ((FBTree) componentShowing).getLastSelectedPathComponent();
				}
				else
				{
					viewNode = ((FBThumbTable) componentShowing).getSelectedViewNode();
				}
				// A missing selection, a non-place node or a place that is "up" opens a new
				// window. A place in another status starts a retry thread, unless a try is already
				// running.
				if (viewNode == null || !(viewNode instanceof PlaceNode)
					|| ((PlaceNode) viewNode).getServerInfo().getStatus().equals("up"))
				{
					handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
				}
				else if (!((PlaceNode) viewNode).getServerInfo().getStatus().equals("trying"))
				{
					(new TryDownPlaceThread((PlaceNode) viewNode)).start();
				}
			}
			else if (componentShowing instanceof JTable)
			{
				// History Browser
				JTable historyBrowser = (JTable) componentShowing;
				int rowNum = historyBrowser.getSelectedRow();
				// getSelectedRow returns -1 when no row is selected, and then a new browser window
				// is opened instead.
				if (rowNum >= 0)
				{
					HistoryEntry histEntry = ((HistoryTableModel) historyBrowser.getModel()).getEntryForRow(rowNum);
					_fbHelper.openResource(histEntry._resourceName, histEntry._ref.getServerId(), histEntry._ref.getProjectId(), histEntry._ref.getResourceId());
				}
				else
				{
					MenuItemChosenEvt openEvt = new MenuItemChosenEvt();
					openEvt.menuSpec = "Open";
					handleNewFolderBrowserWnd(openEvt);
				}
			}
			else if (componentShowing instanceof FavoritesTree)
			{
				FavoritesTree favoritesTree = (FavoritesTree) componentShowing;
				Object node = favoritesTree.getLastSelectedPathComponent();
				if (node instanceof FavoritesEntryNode)
				{
					FavoritesEntryNode feNode = (FavoritesEntryNode) node;
					if (feNode._mimeType.getMajorType().equals("x-nlk-project"))
					{
						// A project shortcut opens as a new browser window rooted at the project,
						// not as a resource.
						NewFolderBrowserWndEvt nfbEvt = new NewFolderBrowserWndEvt(_thisModule,
							feNode._ref.getServerId(),
							feNode._ref.getProjectId(),
							feNode._ref.getResourceId());
						EventSynchronizer waitingForReply = new EventSynchronizer(_core, _thisModule);
						waitingForReply.addEventToPost(nfbEvt);
						waitingForReply.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
						waitingForReply.setNrExpectedReplies(1);
						waitingForReply.setTimeout(-1);
						// The reply is read right after go(); its _xcp, if set, is shown with the
						// shortcut's name.
						waitingForReply.go(0L, 17);
						NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt) waitingForReply.getReplyEvent();
						if (repEvt._xcp != null)
						{
							String args[] = new String[1];
							args[0] = feNode.getName();
							_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
								_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
						}
					}
					else
					{
						_fbHelper.openResource(feNode.getName(), feNode._ref.getServerId(), feNode._ref.getProjectId(), feNode._ref.getResourceId());
					}
				}
				else if (node instanceof FavoritesPlaceNode)
				{
					FavoritesPlaceNode fpNode = (FavoritesPlaceNode) node;
					NewFolderBrowserWndEvt nfbEvt = new NewFolderBrowserWndEvt(_thisModule, fpNode.getServerInfo());
					EventSynchronizer waitingForReply = new EventSynchronizer(_core, _thisModule);
					waitingForReply.addEventToPost(nfbEvt);
					waitingForReply.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
					waitingForReply.setNrExpectedReplies(1);
					waitingForReply.setTimeout(-1);
					waitingForReply.go(0L, 17);
					NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt) waitingForReply.getReplyEvent();
					if (repEvt._xcp != null)
					{
						String args[] = new String[1];
						args[0] = fpNode.getName();
						_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
							_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
					}
				}
				else
				{
					MenuItemChosenEvt openEvt = new MenuItemChosenEvt();
					openEvt.menuSpec = "Open";
					handleNewFolderBrowserWnd(openEvt);
				}
			}
		}
		else
		{
			// Resource nodes open directly. Any other node opens a new window through the plain
			// BaseEvt path, which reads _selectedNodeInfo again.
			ViewNode viewNode = getViewNode(_selectedNodeInfo._viewNodeId);
			if (viewNode instanceof ResourceNode)
			{
				_fbHelper.openNode(viewNode);
			}
			else
			{
				handleNewFolderBrowserWnd(new BaseEvt());
			}
		}
	}

	public void handleShowContainingFolder(BaseEvt event)
	{
		// The reply starts with a null exception, meaning success, and is replaced only if
		// something below throws.
		ShowContainingFolderRepEvt repEvt = new ShowContainingFolderRepEvt(_thisModule, null);
		ObjectId serverId;
		ObjectId folderId;
		ObjectId resourceId;
		if (event instanceof ShowContainingFolderEvt)
		{
			ShowContainingFolderEvt scfEvent = (ShowContainingFolderEvt) event;
			serverId = scfEvent._serverId;
			folderId = scfEvent._folderId;
			resourceId = scfEvent._resourceId;
		}
		else if (_selectedNodeInfo != null)
		{
			ResourceInfo resourceInfo = _selectedNodeInfo._resourceInfo;
			serverId = resourceInfo.getCachedServerId();
			folderId = resourceInfo.getCachedProjectId();
			resourceId = resourceInfo.getResourceId();
		}
		else
		{
			// Do nothing, because this command requires a selected resource to work.
			return;
		}

		// Look for desired folder in an existing tree
		FolderBrowserWnd shwingWindow = null;
		FBTree shwingTree = null;
		ViewNode rootNode = null;
		Iterator iter = _folderBrowserWnds.iterator();
		while (iter.hasNext())
		{
			FolderBrowserWnd wnd = (FolderBrowserWnd) iter.next();
			// Only windows showing a tree are searched; thumbnail, history and favorites views are
			// skipped.
			if (!(wnd.getComponentShowing() instanceof FBTree))
			{
				continue;
			}

			FBTree tree = (FBTree) wnd.getComponentShowing();
			DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
			ViewNode root = (ViewNode) treeModel.getRoot();
			ResourceInfo treeRootInfo = null;
			if (root instanceof PlaceNode)
			{
				treeRootInfo = ((PlaceNode) root).getPlaceInfo().getRootFolderInfo();
			}
			else if (root instanceof FolderNode)
			{
				treeRootInfo = ((FolderNode) root).getResourceInfo();
			}
			else if (root == _rootNodeMyView)
			{
				treeRootInfo = _localRootResourceInfo;
			}
			// A tree matches only if its root is the containing folder itself, on the same server.
			if (treeRootInfo != null && serverId.equals(treeRootInfo.getCachedServerId()) && folderId.equals(treeRootInfo.getResourceId()))
			{
				// found existing tree containing desired folder
				shwingWindow = wnd;
				shwingTree = tree;
				rootNode = root;
				break;
			}
		}

		try
		{
			if (shwingWindow != null)
			{
				shwingWindow.toFront();
				_fbHelper.openNode(rootNode);

				// A resource with no cached node throws here; the catch below turns that into the
				// failure reply.
				ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
				if (viewNodeId == null)
				{
					throw (new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId));
				}
				ViewNode node = getViewNode(viewNodeId);
				DefaultTreeModel model = (DefaultTreeModel) shwingTree.getModel();
				TreePath treePath = new TreePath(model.getPathToRoot(node));

				shwingTree.scrollPathToVisible(treePath);
				shwingTree.setSelectionPath(treePath);
			}
			else
			{
				ViewNode viewNode;
				boolean newViewNodeCreated = false;
				int serverType;
				if (serverId.equals(_localRootResourceInfo.getCachedServerId()))
				{
					serverType = 1; // local tree
				}
				else
				{
					serverType = 2; // remote tree
				}
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(serverId.toString() + folderId.toString());
				if (viewNodeId != null)
				{
					viewNode = getViewNode(viewNodeId);
				}
				else
				{
					viewNode = constructFolderNode(serverId, folderId, serverType);
					newViewNodeCreated = true;
				}
				constructFolderBrowserWnd(viewNode, newViewNodeCreated, serverType,
					0, false,
					_folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"),
					resourceId);
			}
		}
		catch (Exception e)
		{
			repEvt = new ShowContainingFolderRepEvt(_thisModule, e);
		}
		// Only a ShowContainingFolderEvt expects a reply; a menu call has no one to answer.
		if (event instanceof ShowContainingFolderEvt)
		{
			((ShowContainingFolderEvt) event).reply(repEvt);
		}
	}

	public void handleNewFolderBrowserWnd(BaseEvt event)
		throws Exception
	{
		// Sort order starts at 0 and is replaced by the stored fbTreeDefaultSortMode, then by
		// whatever the triggering event supplies.
		int arrangeIconsBy = 0;
		int serverType;
		boolean newViewNodeCreated = false;
		boolean isMyPlaces = false;
		ViewNode node = null;

		Integer fbSort = (Integer) _cmapSettings.get("fbTreeDefaultSortMode");
		if (fbSort != null)
		{
			arrangeIconsBy = fbSort.intValue();
		}

		if (event instanceof MenuItemChosenEvt)
		{
			// Menu items other than "Open" are ignored.
			if (!((MenuItemChosenEvt) event).menuSpec.equals("Open"))
			{
				return;
			}

			JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
			if (componentShowing instanceof FBTree || componentShowing instanceof FBThumbTable)
			{
				SortableTreeModel treeModel;
				if (componentShowing instanceof FBTree)
				{
					treeModel = (SortableTreeModel) ((FBTree) componentShowing).getModel();
				}
				else
				{
					treeModel = (SortableTreeModel) ((FBThumbTable) componentShowing).getTreeModel();
				}
				arrangeIconsBy = treeModel.getSortBy();
				node = (ViewNode) treeModel.getRoot();
				// The tree counts as local when the root of its chain is the local browser root.
				if (node.getRoot().equals(_rootNodeMyView))
				{
					serverType = 1; // local tree
				}
				else
				{
					serverType = 2; // remote tree
					if (!(treeModel instanceof MyPlacesTreeModel))
					{
						isMyPlaces = true;
					}
				}
			}
			else
			{
				if (componentShowing instanceof FavoritesTree)
				{
					serverType = 3; // favorites tree
				}
				else
				{
					serverType = 4; // history table
				}
			}
		}
		else if (event instanceof NewFolderBrowserWndEvt)
		{
			NewFolderBrowserWndEvt nfbEvt = (NewFolderBrowserWndEvt) event;
			if (nfbEvt._serverInfo != null)
			{
				serverType = 2; // remote tree
				// Reuse the cached place node for this server; otherwise create one with the up
				// icon and cache it.
				ViewNode placeNode = getPlaceNode(nfbEvt._serverInfo.getServerId());
				if (placeNode == null)
				{
					placeNode = new PlaceNode(nfbEvt._serverInfo, _upPlaceIcon, new ObjectId());
					addViewNodeToCache(placeNode);
				}
				node = placeNode;
			}
			else
			{
				if (nfbEvt._serverId.equals(_localRootResourceInfo.getCachedServerId()))
				{
					serverType = 1; // local tree
				}
				else
				{
					serverType = 2; // remote tree
				}
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(nfbEvt._serverId.toString() + nfbEvt._resourceId.toString());
				if (viewNodeId != null)
				{
					node = getViewNode(viewNodeId);
				}
				else
				{
					try
					{
						node = constructFolderNode(nfbEvt._serverId, nfbEvt._resourceId, serverType);
						newViewNodeCreated = true;
					}
					catch (Exception e)
					{
						// The failure goes back in the reply, and no window is opened.
						nfbEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, e));
						return;
					}
				}
			}

			// Success is replied before the window is built, so a failure in
			// constructFolderBrowserWnd reaches the caller as a thrown exception, not through this
			// reply.
			nfbEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, null));
		}
		else
		{
			// If no Arrange Icons By item is checked, the stored default from above is kept.
			String s = "Window/ArrangeIconsBy/";
			if (_folderBrowserWnd.getMenuItemState(this, s + "Name"))
			{
				arrangeIconsBy = 0;
			}
			else if (_folderBrowserWnd.getMenuItemState(this, s + "Type"))
			{
				arrangeIconsBy = 1;
			}
			else if (_folderBrowserWnd.getMenuItemState(this, s + "Modified"))
			{
				arrangeIconsBy = 2;
			}
			// This path needs _selectedNodeInfo to be set.
			node = getViewNode(_selectedNodeInfo._viewNodeId);
			if (_selectedNodeInfo._isLocal == true)
			{
				serverType = 1; // local tree
			}
			else
			{
				serverType = 2; // remote tree
			}
		}
		constructFolderBrowserWnd(node, newViewNodeCreated, serverType, arrangeIconsBy, isMyPlaces,
			_folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
	}

	/**
	 * Builds a folder node for the given folder and links it to its parents,
	 * reusing cached parent nodes where available.
	 */
	private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderId, int serverType)
		throws Exception
	{
		// The first entry is the folder itself and the rest are its ancestors, each a ResourceInfo
		// or a PlaceInfo. An empty result makes the next() below throw NoSuchElementException.
		Iterator iter = _folderFetcher.getParentResourceInfos(serverId, null, folderId).iterator();
		ResourceInfo folderInfo = (ResourceInfo) iter.next();
		FolderNode folderNode = new FolderNode(folderInfo, null, new ObjectId(), null);
		addViewNodeToCache(folderNode);
		ViewNode childNode = folderNode;
		boolean foundCachedParent = false;
		// Climb the ancestors until one is already cached. That node joins the new chain to the
		// existing tree, so the climb stops there and the cached node is not added to the cache
		// again.
		while (iter.hasNext() && !foundCachedParent)
		{
			Object parentInfo = iter.next();
			ViewNode parentNode;
			if (parentInfo instanceof ResourceInfo)
			{
				ResourceInfo parentResourceInfo = (ResourceInfo) parentInfo;
				// Cache keys are the server id string followed by the resource id string, the same
				// key form used in the lookups of both handlers.
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(parentResourceInfo.getCachedServerId().toString()
					+ parentResourceInfo.getResourceId().toString());
				if (viewNodeId == null)
				{
					parentNode = new FolderNode(parentResourceInfo, null, new ObjectId(), null);
				}
				else
				{
					parentNode = getViewNode(viewNodeId);
					foundCachedParent = true;
				}
			}
			else
			{
				PlaceInfo placeInfo = (PlaceInfo) parentInfo;
				parentNode = getPlaceNode(placeInfo.getServerInfoRef().getServerId());
				if (parentNode == null)
				{
					parentNode = new PlaceNode(placeInfo, _upPlaceIcon, new ObjectId());
				}
				else
				{
					foundCachedParent = true;
				}
			}
			if (!foundCachedParent)
			{
				addViewNodeToCache(parentNode);
			}
			// Only the child-to-parent link is set here.
			childNode.setParent(parentNode);
			childNode = parentNode;
		}
		// Local folders hang below the local browser root
		if (serverType == 1 && !foundCachedParent)
		{
			childNode.setParent(_rootNodeMyView);
		}
		return folderNode;
	}

}
