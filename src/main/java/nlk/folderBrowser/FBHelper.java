package nlk.folderBrowser;

import core.base.Core;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;

/**
 * The work of one folder browser window that is not drawing: it loads the children of folders
 * and places into the module's view nodes, opens nodes, and asks the resource manager for each
 * change (new folder, rename, move, copy, delete, shortcuts, access lists). The trees follow the
 * change when the resource manager's reply is broadcast to the module.
 */
public class FBHelper {
	/** How long a request to the resource manager is waited for, in ms. */
	protected static final long REQUEST_TIMEOUT = 60000;
	/**
	 * Longest side, in pixels, of a made thumbnail; smaller images keep their size.
	 */
	protected static final int THUMBNAIL_SIZE = 96;
	/** Held while children are loaded, so that a folder is loaded once; never while a message
	 * shows. (Not a tree's root: the module holds that while it changes the tree.) */
	protected static final Object LOADING = new Object();
	/**
	 * The MIME type of every shortcut createAliasResourceSRE makes.
	 */
	protected static final MIMEType ALIAS_TYPE = new MIMEType("x-nlk-alias", "x-binary");

	protected Core _core;
	protected FolderBrowserMod _mod;
	protected FolderBrowserWnd _wnd;
	protected FolderFetcher _fetcher;
	protected I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/**
	 * @param mapper not used: Mapper's methods are static
	 * @param settings not used
	 */
	public FBHelper(Core core, FolderBrowserMod mod, FolderBrowserWnd wnd, Mapper mapper,
			CMapSettings settings) {
		_core = core;
		_mod = mod;
		_wnd = wnd;
		_fetcher = new FolderFetcher(core, mod);
	}

	/**
	 * The info of the local root folder.
	 */
	public ResourceInfo getLocalInfo() {
		return (ResourceInfo)_mod._rootNodeMyView.getUserObject();
	}

	/**
	 * @param localInfo not kept: My View's root holds it
	 */
	public void setLocalInfo(ResourceInfo localInfo) {
	}

	//-----------------------------------------------
	// Loading
	//-----------------------------------------------

	/**
	 * Fills the views at start: My View (the places come as the place manager finds them).
	 */
	public void updateViews() {
		updateMyView();
	}

	/**
	 * Loads My View again from the local root folder, the user object of its root node: the first
	 * time, or after a root change, when it may still list the children of the old root. A failure
	 * is shown once LOADING is released.
	 */
	public void updateMyView() {
		ViewNode root = _mod._rootNodeMyView;
		Vector failures = new Vector();
		// refresh collects its failures under the lock; they are shown after it, since no message
		// may show while LOADING is held.
		synchronized (LOADING) {
			refresh(root, failures);
		}
		errors(failures);
		// The first time the root is not loaded yet, so refresh returned at once and loadOnce
		// fills it here.
		loadOnce(root);
		if (_wnd.isThumbnailView())
			startGetThumbnails(root.getChildRIs(), 1);
	}

	/**
	 * Loads the children of an expanded folder or place the first time.
	 */
	public void handleNodeExpanded(TreeExpansionEvent evt) {
		ViewNode node = (ViewNode)evt.getPath().getLastPathComponent();
		// Collapse only when loading failed and the node is still not loaded, so expanding it
		// again retries.
		if (!loadOnce(node) && !isLoaded(node))
			_mod.collapsePathsForNode(node, view(node));
	}

	/**
	 * Loads the node's children unless they are; false when that failed (the error was shown).
	 */
	protected boolean loadOnce(ViewNode node) {
		Exception failure = null;
		// The check and the load share one lock, so two expansions cannot add the children twice.
		synchronized (LOADING) {
			try {
				if (!isLoaded(node))
					load(node);
			}
			catch (Exception x) {
				failure = x;
			}
		}
		// Shown outside the lock: a message never shows while LOADING is held.
		if (failure != null)
			error(node, failure);
		return failure == null;
	}

	protected static boolean isLoaded(ViewNode node) {
		if (node instanceof FolderNode)
			return ((FolderNode)node).isExpanded();
		// Other nodes, such as My View's root, count as loaded unless their first child is the
		// loading placeholder.
		return (node instanceof PlaceNode) ? ((PlaceNode)node).isExpanded() : !(node.getChildCount() > 0
				&& node.getChildAt(0) instanceof LoadingNode);
	}

	protected static void setLoaded(ViewNode node) {
		if (node instanceof FolderNode)
			((FolderNode)node).setExpanded(true);
		else if (node instanceof PlaceNode)
			((PlaceNode)node).setExpanded(true);
	}

	/**
	 * 1 for a node of My View, 2 for one of Places.
	 */
	protected int view(ViewNode node) {
		// Only two views exist: any node not under My View's root is taken as Places.
		return (node.getRoot() == _mod._rootNodeMyView) ? 1 : 2;
	}

	protected SortableTreeModel model(int view) {
		return (view == 1) ? _mod._myViewModel : _mod._placesViewModel;
	}

	/**
	 * The folder the node stands for: the folder's info, the place's root folder (fetched the
	 * first time), or the local root folder for My View; null for other nodes.
	 */
	protected ResourceInfo folderInfo(ViewNode node) throws Exception {
		if (node instanceof FolderNode)
			return ((FolderNode)node).getResourceInfo();
		if (node instanceof PlaceNode) {
			PlaceInfo placeInfo = _mod.getPlaceInfo((PlaceNode)node, null, true);
			// getPlaceInfo may fetch the place's info, so this can block or throw.
			return placeInfo.getRootFolderInfo();
		}
		return (node.getUserObject() instanceof ResourceInfo) ? (ResourceInfo)node.getUserObject() : null;
	}

	protected static boolean isFolder(ResourceInfo info) {
		return "x-nlk-project".equals(info.getResourceMIMETypeRef().getMajorType());
	}

	/**
	 * A new node for the resource, child of the node with the id.
	 */
	protected static ViewNode newNode(ResourceInfo info, ObjectId parentId) {
		// Each node gets a fresh ObjectId of its own, apart from the resource id; parentId is the
		// parent node's id, not the folder's.
		if (isFolder(info))
			return new FolderNode(info, null, new ObjectId(), parentId);
		return new ResourceNode(info, new ObjectId(), parentId);
	}

	/**
	 * Puts the children of the node's folder under it in place of its loading placeholder.
	 */
	protected void load(ViewNode node) throws Exception {
		ResourceInfo folder = folderInfo(node);
		if (folder == null)
			return;
		Vector infos = _fetcher.getChildResourceInfos(folder.getCachedServerId(), folder.getResourceId());
		Vector nodes = new Vector();
		for (Iterator it = infos.iterator(); it.hasNext();)
			nodes.add(newNode((ResourceInfo)it.next(), node.getId()));
		int view = view(node);
		setLoaded(node);
		_mod.addViewNodes(nodes, node.getId(), view);
		// Placeholders go last, walked backwards so a removal does not shift the indexes still to
		// visit; the tree model is changed on the Swing thread.
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			if (node.getChildAt(i) instanceof LoadingNode) {
				LoadingNode loading = (LoadingNode)node.getChildAt(i);
				loading.stopLoadingLabelThread();
				SwingUtilities.invokeAndWait(new FolderBrowserMod.RemoveNodeRunnable(model(view), loading));
			}
		}
	}

	/**
	 * Reads the node's folder again: children that are gone are removed, new ones added and
	 * changed ones updated, and so on down the loaded folders.
	 * @param progress not used
	 */
	public void refreshFolder(ViewNode node, Object progress) {
		Vector failures = new Vector();
		refresh(node, failures);
		errors(failures);
	}

	/**
	 * Shows the errors that refresh collected.
	 */
	protected void errors(Vector failures) {
		// failures holds pairs: a node at an even index, its exception right after.
		for (int i = 0; i < failures.size(); i += 2)
			error((ViewNode)failures.elementAt(i), (Exception)failures.elementAt(i + 1));
	}

	/**
	 * refreshFolder's reading: each node whose folder could not be read is added to failures,
	 * followed by its exception.
	 */
	protected void refresh(ViewNode node, Vector failures) {
		// Folders never opened are skipped: nothing of theirs is in the tree to bring up to date.
		if (!isLoaded(node) || node instanceof LoadingNode)
			return;
		try {
			ResourceInfo folder = folderInfo(node);
			if (folder == null)
				return;
			Hashtable fresh = new Hashtable();
			Vector infos = _fetcher.getChildResourceInfos(folder.getCachedServerId(), folder.getResourceId());
			for (Iterator it = infos.iterator(); it.hasNext();) {
				ResourceInfo info = (ResourceInfo)it.next();
				fresh.put(info.getResourceId(), info);
			}
			int view = view(node);
			// Children are copied first because removeViewNode changes the child list while it is
			// walked.
			Vector children = new Vector();
			for (Enumeration e = node.children(); e.hasMoreElements();)
				children.add(e.nextElement());
			for (Iterator it = children.iterator(); it.hasNext();) {
				ViewNode child = (ViewNode)it.next();
				ResourceInfo old = SortableTreeModel.info(child);
				// Removing from fresh leaves in it only resources that have no node yet; those are
				// added below. Nodes without info, such as placeholders, are skipped.
				ResourceInfo info = (old == null) ? null : (ResourceInfo)fresh.remove(old.getResourceId());
				if (old == null)
					continue;
				if (info == null)
					_mod.removeViewNode(child.getId(), view);
				else {
					// Only the name and the modification time are compared; other info changes do
					// not update the node here.
					if (!info.getResourceName().equals(old.getResourceName()) || SortableTreeModel.time(
							info.getTimeResourceModifiedRef()) != SortableTreeModel.time(old.getTimeResourceModifiedRef()))
						handleResourceInfoChanged(child, info);
					// Recursion stops at nodes that were never loaded.
					refresh(child, failures);
				}
			}
			Vector nodes = new Vector();
			for (Iterator it = fresh.values().iterator(); it.hasNext();)
				nodes.add(newNode((ResourceInfo)it.next(), node.getId()));
			_mod.addViewNodes(nodes, node.getId(), view);
		}
		catch (Exception x) {
			// Kept instead of shown, since refresh may run while LOADING is held.
			failures.add(node);
			failures.add(x);
		}
	}

	/**
	 * The expanded paths of the tree, to expand again with setExpandedPaths.
	 */
	public Vector getExpandedPaths(JTree tree) {
		Vector paths = new Vector();
		// getExpandedDescendants returns null when the root itself is not expanded.
		Enumeration e = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
		while (e != null && e.hasMoreElements())
			paths.add(e.nextElement());
		return paths;
	}

	public void setExpandedPaths(final Vector paths, final JTree tree) {
		onSwingThread(new Runnable() {
			public void run() {
				for (Iterator it = paths.iterator(); it.hasNext();)
					tree.expandPath((TreePath)it.next());
			}
		});
	}

	/**
	 * Runs at once on the Swing thread, else waits for it there; invokeAndWait called from the
	 * Swing thread itself would throw.
	 */
	protected static void onSwingThread(Runnable r) {
		try {
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		}
		catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * The labels of the nodes from the top of the view down to the node, as "My Cmaps/A/B".
	 */
	public String getFolderPathToNode(ViewNode node) {
		StringBuffer path = new StringBuffer();
		Object[] nodes = node.getPath();
		// Index 0, the tree root, is left out: nodes root, My Cmaps, A, B give "My Cmaps/A/B".
		for (int i = 1; i < nodes.length; i++)
			path.append(i > 1 ? "/" : "").append(((ViewNode)nodes[i]).getLabel());
		return path.toString();
	}

	//-----------------------------------------------
	// Opening
	//-----------------------------------------------

	/**
	 * Opens a resource; loads a folder or place and expands it in this window's trees.
	 */
	public void openNode(final ViewNode node) {
		if (node instanceof ResourceNode) {
			ResourceInfo info = ((ResourceNode)node).getResourceInfo();
			openResource(info.getResourceName(), info.getCachedServerId(), info.getCachedProjectId(),
					info.getResourceId());
			return;
		}
		// A folder that failed to load is not expanded; the error was shown.
		if (!loadOnce(node))
			return;
		// Every tree this window has for the node's view is expanded.
		final Vector trees = _wnd.getTrees(view(node));
		onSwingThread(new Runnable() {
			public void run() {
				for (Iterator it = trees.iterator(); it.hasNext();) {
					JTree tree = (JTree)it.next();
					tree.expandPath(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node)));
				}
			}
		});
		if (_wnd.isThumbnailView())
			startGetThumbnails(node.getChildRIs(), view(node));
	}

	/**
	 * Opens the resource as FolderFetcher.openResource does; a failure is shown.
	 */
	public void openResource(String name, ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		Exception x = FolderFetcher.openResource(name, serverId, projectId, resourceId, _wnd, true, _core, _mod);
		if (x != null)
			error("openErrorTitle", "openErrorText", name, x);
	}

	//-----------------------------------------------
	// Changes, through the resource manager
	//-----------------------------------------------

	/**
	 * Posts the request and returns the reply to it.
	 */
	protected ModuleEvt request(ModuleEvt evt, ModuleEvt replyPrototype) throws Exception {
		// Blocks until the reply comes or REQUEST_TIMEOUT passes.
		EventSynchronizer sync = new EventSynchronizer(_core, _mod, evt, replyPrototype, REQUEST_TIMEOUT, 1);
		sync.go(0L, 4);
		return sync.getReplyEvent();
	}

	/**
	 * Rethrows the reply's exception as it is, so callers see the resource manager's own ResioXcp
	 * codes.
	 */
	protected static void check(Exception x) throws Exception {
		if (x != null)
			throw x;
	}

	/**
	 * Makes a folder (a knowledge model when isKM) in the parent folder; ResioXcp 26 when the
	 * name is taken.
	 * @param otherTypeInfo the folder's other type info, or null
	 */
	public ResourceInfo createFolder(String name, String description, Vector keywords, boolean isKM,
			ObjectId serverId, ObjectId parentFolderId, ProjectAclInfo projectAclInfo, String otherTypeInfo)
			throws ResioXcp {
		CreateFolderEvt evt = new CreateFolderEvt(_mod);
		evt._serverId = serverId;
		evt._folderId = parentFolderId;
		// A knowledge model is still a folder: its major type x-nlk-project is what isFolder
		// tests.
		evt._resourceInfo = new ResourceInfo(name, description, null, null,
				isKM ? new MIMEType("x-nlk-project", "x-nlk-knowledgemodel") : PrivServer.FOLDER_TYPE);
		evt._resourceInfo.setKeywords(keywords);
		evt._resourceInfo.setResourceOtherTypeInfo(otherTypeInfo);
		evt._projectAclInfo = projectAclInfo;
		try {
			CreateFolderRepEvt rep = (CreateFolderRepEvt)request(evt, new CreateFolderRepEvt());
			check(rep._exception);
			return rep._resourceInfo;
		}
		catch (ResioXcp x) {
			throw x;
		}
		catch (Exception x) {
			throw new ResioXcp(0, x.toString());
		}
	}

	/**
	 * Changes the resource's info (its name, description, ...); ResioXcp 37 when the new name is
	 * taken.
	 */
	public void setResourceInfo(ResourceInfo info) throws Exception {
		SetResourceInfoEvt evt = new SetResourceInfoEvt(_mod);
		evt._resourceInfo = info;
		check(((SetResourceInfoRepEvt)request(evt, new SetResourceInfoRepEvt()))._exception);
	}

	/**
	 * Deletes the resource or folder of the node; an error is shown.
	 */
	public void removeViewNode(ObjectId nodeId, ResourceInfo info) {
		RemoveResourceEvt evt = new RemoveResourceEvt(_mod);
		evt._serverId = info.getCachedServerId();
		evt._resourceId = info.getResourceId();
		try {
			// The tree loses the node only when the resource manager's reply is broadcast, not
			// here.
			check(((RemoveResourceRepEvt)request(evt, new RemoveResourceRepEvt()))._exception);
		}
		catch (Exception x) {
			error("deleteErrorTitle", "deleteErrorText", info.getResourceName(), x);
		}
	}

	/**
	 * @param user not used: the place knows the user
	 */
	public void setProjectAclInfo(ProjectAclInfo projectAclInfo, ObjectId serverId, ObjectId folderId,
			String user, String password, CoreProgressDialog progress) throws Exception {
		SetProjectAclInfoEvt evt = new SetProjectAclInfoEvt(_mod);
		evt._serverId = serverId;
		evt._folderId = folderId;
		evt._projectAclInfo = projectAclInfo;
		check(((SetProjectAclInfoRepEvt)request(evt, new SetProjectAclInfoRepEvt()))._exception);
	}

	/**
	 * Moves the folders and resources of the nodes into the folder; returns the new info of each
	 * by node id. Stops at the first failure, or when the progress dialog is cancelled.
	 * @param parentPath not used
	 * @param copyPerms not used: a folder keeps its access list
	 */
	public Hashtable moveNodes(Vector viewNodes, ResourceInfo parentInfo, String parentPath,
			boolean copyPerms, CoreProgressDialog progress) throws Exception {
		return transfer(viewNodes, parentInfo, progress, true, false);
	}

	/**
	 * Copies the folders and resources of the nodes into the folder, as moveNodes.
	 * @param copyPerms a copied folder gets the access list of its original
	 * @param withThumbnails not used
	 */
	public Hashtable copyNodes(Vector viewNodes, ResourceInfo parentInfo, String parentPath,
			boolean copyPerms, CoreProgressDialog progress, boolean withThumbnails) throws Exception {
		return transfer(viewNodes, parentInfo, progress, false, copyPerms);
	}

	protected Hashtable transfer(Vector viewNodes, ResourceInfo parentInfo, CoreProgressDialog progress,
			boolean move, boolean copyPerms) throws Exception {
		Hashtable done = new Hashtable();
		// The abort check runs before each node; nodes already done stay moved or copied.
		for (Iterator it = viewNodes.iterator(); it.hasNext() && (progress == null || !progress.checkAbort());) {
			ViewNode node = (ViewNode)it.next();
			ResourceInfo info = SortableTreeModel.info(node);
			if (progress != null)
				progress.updateUpperMessage(info.getResourceName());
			// A failure ends the whole batch by throwing; earlier items stay transferred.
			ResourceInfo copy = transfer(info, parentInfo.getCachedServerId(), parentInfo.getResourceId(), move);
			// Access lists go only with folders, read from the original once its copy exists.
			if (copyPerms && isFolder(info))
				setProjectAclInfo(_fetcher.getProjectAclInfo(info.getCachedServerId(), info.getResourceId(), null),
						copy.getCachedServerId(), copy.getResourceId(), null, null, null);
			// Keyed by view node id, not resource id, so the caller finds each node's new info.
			done.put(node.getId(), copy);
		}
		return done;
	}

	/**
	 * Moves or copies the resource into the folder; returns its new info.
	 */
	protected ResourceInfo transfer(ResourceInfo info, ObjectId serverId, ObjectId folderId, boolean move)
			throws Exception {
		if (move) {
			MoveResourceEvt evt = new MoveResourceEvt(_mod);
			evt._srcServerId = info.getCachedServerId();
			evt._srcResourceId = info.getResourceId();
			evt._dstServerId = serverId;
			evt._dstFolderId = folderId;
			MoveResourceRepEvt rep = (MoveResourceRepEvt)request(evt, new MoveResourceRepEvt());
			check(rep._exception);
			return rep._resourceInfo;
		}
		CopyResourceEvt evt = new CopyResourceEvt(_mod);
		evt._srcServerId = info.getCachedServerId();
		evt._srcResourceId = info.getResourceId();
		evt._dstServerId = serverId;
		evt._dstFolderId = folderId;
		CopyResourceRepEvt rep = (CopyResourceRepEvt)request(evt, new CopyResourceRepEvt());
		check(rep._exception);
		return rep._resourceInfo;
	}

	/**
	 * Asks the resource manager to import the files (java.io.File) into the folder of the node.
	 */
	public void addResources(List files, ViewNode folder) throws Exception {
		ResourceInfo info = folderInfo(folder);
		// No reply is awaited, so import failures do not reach this caller.
		_core.postModuleEvt(new AddResourcesEvt(_mod, new Vector(files), info.getCachedServerId(),
				info.getResourceId()));
	}

	/**
	 * Asks the module to move or copy the nodes into the target node's folder.
	 */
	public void copyViewNodes(Vector nodeIds, ViewNode target, boolean move) throws Exception {
		_core.postModuleEvt(new CopyViewNodesEvt(_mod, nodeIds, target.getId(), move));
	}

	/**
	 * Makes a shortcut to the target node's folder or resource in the parent node's folder (the
	 * folder of a resource node); an error is shown.
	 */
	public void createShortcut(ViewNode parent, ViewNode target) {
		try {
			// A resource node as parent puts the shortcut beside it, in its parent's folder.
			ResourceInfo folder = (parent instanceof ResourceNode)
					? folderInfo((ViewNode)parent.getParent()) : folderInfo(parent);
			// A shortcut to a place points to its root folder.
			ResourceInfo info = (target instanceof PlaceNode) ? folderInfo(target) : SortableTreeModel.info(target);
			Vector shortcut = new Vector();
			shortcut.add(createAliasResourceSRE(info.getCachedServerId(), info.getCachedProjectId(),
					info.getResourceId(), info.getResourceName(),
					_fetcher.getFolderPathNoXcp(info.getCachedServerId(), null, info.getResourceId(), false),
					info.getResourceMIMETypeRef(), null, folder.getCachedServerId(), folder.getResourceId(),
					target.getLabel()));
			saveShortcuts(shortcut);
		}
		catch (Exception x) {
			error(target, x);
		}
	}

	/**
	 * The request that saves a shortcut named name in the folder, to the target resource.
	 * @param cachedPath the folders that hold the target
	 * @param user not used
	 */
	public Object createAliasResourceSRE(ObjectId targetServerId, ObjectId targetProjectId,
			ObjectId targetResourceId, String cachedName, Collection cachedPath, MIMEType targetType,
			Object user, ObjectId serverId, ObjectId folderId, String name) {
		SaveResourceEvt evt = new SaveResourceEvt(_mod);
		evt._serverId = serverId;
		evt._folderId = folderId;
		// The content holds the target reference; the info keys only cache its name, type and
		// location.
		evt._resource = new AliasResource(new ResourceReference(targetServerId, targetProjectId, targetResourceId));
		evt._resourceInfo = new ResourceInfo(name, "", null, null, ALIAS_TYPE);
		evt._resourceInfo.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, cachedName);
		evt._resourceInfo.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetType);
		// Without a path the info has no location key at all, not an empty one.
		if (cachedPath != null) {
			ExtVector location = new ExtVector();
			location.addAll(cachedPath);
			evt._resourceInfo.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, location);
		}
		return evt;
	}

	/**
	 * Saves the shortcuts made by createAliasResourceSRE; an error is shown.
	 */
	public void saveShortcuts(Vector saveEvts) {
		for (Iterator it = saveEvts.iterator(); it.hasNext();) {
			SaveResourceEvt evt = (SaveResourceEvt)it.next();
			try {
				save(evt);
			}
			catch (Exception x) {
				error("shortcutErrorTitle", "shortcutErrorText", evt._resourceInfo.getResourceName(), x);
			}
		}
	}

	/**
	 * Saves the resource with the content the URL gives into its folder.
	 * @param user not used
	 */
	public ResourceInfo saveResource(ObjectId serverId, ObjectId folderId, ResourceInfo info, URL content,
			boolean replace, Object user, String password, boolean temporary) throws Exception {
		SaveResourceEvt evt = new SaveResourceEvt(_mod);
		evt._serverId = serverId;
		evt._folderId = folderId;
		evt._resourceInfo = info;
		evt._url = content;
		return save(evt);
	}

	/**
	 * @param progress not used
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
			String user, String password, Object progress) throws Exception {
		return _fetcher.getResourceInfo(serverId, projectId, resourceId, user, password, progress);
	}

	protected ResourceInfo save(SaveResourceEvt evt) throws Exception {
		SaveResourceRepEvt rep = (SaveResourceRepEvt)request(evt, new SaveResourceRepEvt());
		check(rep._exception);
		return rep._resourceInfo;
	}

	/**
	 * The address a web link resource (text/x-url) holds: its "URL=" line, else its first line.
	 */
	public String getURLInURLResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
			throws Exception {
		String text;
		InputStream in = PrivServer.getPlace(serverId).getResourceReader(null, resourceId)
				.getURLToResource().openStream();
		try {
			text = new String(in.readAllBytes(), "UTF-8");
		}
		finally {
			in.close();
		}
		// Both \n and \r\n endings split: "[InternetShortcut]" then "URL=x" gives "x"; a text of
		// just "x" also gives "x".
		String[] lines = text.split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("URL="))
				return lines[i].substring(4).trim();
		}
		// Empty or blank text gives null.
		return (lines.length == 0 || lines[0].trim().length() == 0) ? null : lines[0].trim();
	}

	/**
	 * A temporary file holding a web link to the address, for saveResource.
	 */
	public File createAliasURLFile(String url) throws IOException {
		File file = File.createTempFile("link", ".url");
		// Deleted when the JVM exits, so it has to be saved before then.
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		try {
			// The layout getURLInURLResource reads back through its "URL=" line.
			out.write("[InternetShortcut]\nURL=" + url + "\n");
		}
		finally {
			out.close();
		}
		return file;
	}

	/**
	 * Gives the node its resource's new info, keeping the old thumbnail.
	 */
	public void handleResourceInfoChanged(ViewNode node, ResourceInfo info) {
		handleResourceInfoChanged(node, info, true);
	}

	/**
	 * Gives the node its resource's new info and label and redraws it.
	 * @param keepThumbnail the old thumbnail goes on when the new info has none
	 */
	public void handleResourceInfoChanged(ViewNode node, ResourceInfo info, boolean keepThumbnail) {
		ResourceInfo old = SortableTreeModel.info(node);
		if (old == null)
			return;
		// A thumbnail made earlier survives new info that carries none, such as after a rename.
		if (keepThumbnail && info.getThumbnail() == null && old.getThumbnail() != null)
			info.setThumbnail(old.getThumbnail());
		if (node instanceof FolderNode)
			((FolderNode)node)._resourceInfo = info;
		else
			((ResourceNode)node)._resourceInfo = info;
		// The label follows the name so the tree shows a rename.
		node._label = info.getResourceName();
		// Model changes go through the Swing thread.
		onSwingThread(new FolderBrowserMod.NodeChangedRunnable(model(view(node)), node));
	}

	//-----------------------------------------------
	// Thumbnails, publishing, copies for other modules
	//-----------------------------------------------

	/**
	 * Makes, on a thread of its own, the missing thumbnails of the image resources among the infos
	 * from their content, and redraws their nodes.
	 * @param view 1 for My View, 2 for Places
	 */
	public void startGetThumbnails(final Vector resourceInfos, int view) {
		Thread thread = new Thread("FolderBrowser-Thumbnails") {
			public void run() {
				// Walks a copy, so later changes to the caller's vector do not disturb the loop.
				for (Iterator it = new Vector(resourceInfos).iterator(); it.hasNext();) {
					ResourceInfo info = (ResourceInfo)it.next();
					// Only images without a thumbnail are read.
					if (info.getThumbnail() != null || !"image".equals(info.getResourceMIMETypeRef().getMajorType()))
						continue;
					try {
						BufferedImage image = ImageIO.read(PrivServer.getPlace(info.getCachedServerId())
								.getResourceReader(null, info.getResourceId()).getURLToResource());
						// ImageIO.read returns null for a format it has no reader for.
						if (image == null)
							continue;
						// The longer side becomes at most 96 and nothing is enlarged: 400x200
						// gives 0.24 and 96x48; 50x30 stays 50x30.
						double scale = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
						// Math.max keeps a thin image at least one pixel across: 2000x10 would
						// otherwise give 96x0.
						BufferedImage thumbnail = new BufferedImage(Math.max(1, (int)(image.getWidth() * scale)),
								Math.max(1, (int)(image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
						Graphics2D g = thumbnail.createGraphics();
						g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
						g.drawImage(image, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
						g.dispose();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						ImageIO.write(thumbnail, "png", bytes);
						// Stored on the info itself, so later runs over the same info skip it.
						info.setThumbnail(bytes.toByteArray());
						// The node is looked up again; when it is gone only the info changes.
						ViewNode node = _mod.getViewNodeForResource(info.getCachedServerId(), info.getResourceId());
						if (node != null)
							handleResourceInfoChanged(node, info);
					}
					catch (Exception x) {
						// One bad image is logged and the rest go on.
						System.err.println("No thumbnail for " + info.getResourceName() + ": " + x);
					}
				}
			}
		};
		// Daemon, so an unfinished run does not keep the program from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Copies what the folder holds into the destination folder of a place; returns when.
	 * @param folderPath not used
	 * @param idMap takes the id of each copy by the id of its original
	 * @param path not used
	 */
	public ExtDate publishFolder(ResourceInfo folder, String folderPath, Hashtable idMap, ObjectId serverId,
			ObjectId folderId, String path, CoreProgressDialog progress) throws Exception {
		Vector infos = _fetcher.getChildResourceInfos(folder.getCachedServerId(), folder.getResourceId());
		for (Iterator it = infos.iterator(); it.hasNext();) {
			// Cancelling throws the same "cancelSelected" as showException; resources done stay
			// copied.
			if (progress != null && progress.checkAbort())
				throw new Exception("cancelSelected");
			ResourceInfo info = (ResourceInfo)it.next();
			// Only direct children are transferred, each by one CopyResourceEvt.
			idMap.put(info.getResourceId(), transfer(info, serverId, folderId, false).getResourceId());
		}
		// The time of the return, not of each copy.
		return new ExtDate();
	}

	/**
	 * What copyResources copies: a resource under its name, into the destination folder or its
	 * subfolder dstFolderName.
	 */
	public static class NameAndPath {
		public String _name;
		public Object _path;
		public String _newName;
		public String _dstFolderName;
		public MIMEType _mimeType;

		public NameAndPath(String name, Object path, String newName, String dstFolderName, MIMEType mimeType) {
			_name = name;
			_path = path;
			_newName = newName;
			_dstFolderName = dstFolderName;
			_mimeType = mimeType;
		}
	}

	/**
	 * Copies the maps (ResourceReference -> NameAndPath) into the destination; returns the new id
	 * of each by its old reference, which idMap takes too (old id -> new id), as sourceRIs takes
	 * the new infos by new id. The links inside the maps are left as they are.
	 * @param origSaveEvts not used
	 */
	public Hashtable fixAndCopyCMaps(Hashtable toCopy, Hashtable idMap, Hashtable sourceRIs, ObjectId serverId,
			ObjectId folderId, boolean withPerms, CoreProgressDialog progress, boolean showErrors,
			Object origSaveEvts) throws Exception {
		Hashtable copied = new Hashtable();
		for (Iterator it = toCopy.keySet().iterator(); it.hasNext();) {
			ResourceReference ref = (ResourceReference)it.next();
			ResourceInfo info = transfer(_fetcher.getResourceInfo(ref.getServerId(), null, ref.getResourceId(),
					null, null, null), serverId, destination(serverId, folderId, (NameAndPath)toCopy.get(ref)), false);
			copied(ref, info, copied, idMap, sourceRIs);
		}
		return copied;
	}

	protected static void copied(ResourceReference ref, ResourceInfo info, Hashtable copied, Hashtable idMap,
			Hashtable sourceRIs) {
		// The three tables change together so later steps (shortcuts, rootMapRef) find each copy
		// by old reference or old id.
		copied.put(ref, info.getResourceId());
		idMap.put(ref.getResourceId(), info.getResourceId());
		sourceRIs.put(info.getResourceId(), info);
	}

	/**
	 * The destination folder, or its subfolder of the name the NameAndPath gives (made when
	 * missing).
	 */
	protected ObjectId destination(ObjectId serverId, ObjectId folderId, NameAndPath nap) throws Exception {
		// A null or empty name means the destination folder itself.
		if (nap._dstFolderName == null || nap._dstFolderName.length() == 0)
			return folderId;
		Vector infos = _fetcher.getChildResourceInfos(serverId, folderId);
		for (Iterator it = infos.iterator(); it.hasNext();) {
			ResourceInfo info = (ResourceInfo)it.next();
			// The first folder with an equal name wins; a resource of that name that is not a
			// folder does not count.
			if (isFolder(info) && info.getResourceName().equals(nap._dstFolderName))
				return info.getResourceId();
		}
		// Made when missing, with no keywords, access list or other type info; ResioXcp 26 if the
		// name is taken by then.
		return createFolder(nap._dstFolderName, "", new Vector(), false, serverId, folderId, null, null).getResourceId();
	}

	/**
	 * Copies the shortcuts (ResourceReference -> NameAndPath) as fixAndCopyCMaps. A shortcut to
	 * one of cmapsToCopy is left for a second call, in fldrPathsToOldRefs; in that call, once the
	 * maps are copied, it is made anew to the copy of its target.
	 * @param namesToOldRefs not used
	 */
	public Hashtable fixAndCopyShortcuts(Hashtable toCopy, Hashtable cmapsToCopy, Hashtable namesToOldRefs,
			Hashtable fldrPathsToOldRefs, Hashtable idMap, Hashtable sourceRIs, ObjectId serverId,
			ObjectId folderId, boolean withPerms, CoreProgressDialog progress, boolean showErrors)
			throws Exception {
		Hashtable copied = new Hashtable();
		for (Iterator it = toCopy.keySet().iterator(); it.hasNext();) {
			ResourceReference ref = (ResourceReference)it.next();
			NameAndPath nap = (NameAndPath)toCopy.get(ref);
			AliasResource alias = _fetcher.getAliasResource(ref.getServerId(), null, ref.getResourceId());
			// A shortcut to an external file has no target inside a place, so it is copied as it
			// is.
			ResourceReference target = alias.isTargetExternalFile() ? null : new ResourceReference(
					alias.getTargetServerId(), alias.getTargetProjectId(), alias.getTargetResourceIdRef());
			// Its target map is not copied yet, so the shortcut waits for the second call.
			if (target != null && cmapsToCopy.containsKey(target)) {
				fldrPathsToOldRefs.put(ref, nap);
				continue;
			}
			ObjectId destination = destination(serverId, folderId, nap);
			// A target not copied in this run keeps its shortcut pointing to the original, copied
			// unchanged.
			ObjectId newTarget = (target == null) ? null : (ObjectId)idMap.get(target.getResourceId());
			if (newTarget == null) {
				copied(ref, transfer(_fetcher.getResourceInfo(ref.getServerId(), null, ref.getResourceId(),
						null, null, null), serverId, destination, false), copied, idMap, sourceRIs);
				continue;
			}
			ResourceInfo targetInfo = (ResourceInfo)sourceRIs.get(newTarget);
			// Made anew instead of copied so it points to the copy, under the name NameAndPath
			// gives.
			SaveResourceEvt evt = (SaveResourceEvt)createAliasResourceSRE(serverId, targetInfo.getCachedProjectId(),
					newTarget, targetInfo.getResourceName(), null, targetInfo.getResourceMIMETypeRef(), null,
					serverId, destination, nap._newName);
			copied(ref, save(evt), copied, idMap, sourceRIs);
		}
		return copied;
	}

	/**
	 * Points the "rootMapRef" of each folder (a ResourceInfo) to the copy of its map, when that
	 * was copied.
	 */
	public void fixFolderRefs(Vector foldersToFix, Hashtable idMap, ObjectId serverId, ObjectId folderId,
			CoreProgressDialog progress, boolean showErrors) throws Exception {
		for (Iterator it = foldersToFix.iterator(); it.hasNext();) {
			ResourceInfo folder = (ResourceInfo)it.next();
			ResourceReference ref = (ResourceReference)folder.get("rootMapRef");
			ObjectId newId = (ref == null) ? null : (ObjectId)idMap.get(ref.getResourceId());
			// A folder whose map was not copied keeps its old reference and is not saved.
			if (newId != null) {
				// The new reference is on the destination place, with the old project id.
				folder.put("rootMapRef", new ResourceReference(serverId, ref.getProjectId(), newId));
				setResourceInfo(folder);
			}
		}
	}

	//-----------------------------------------------
	// Errors
	//-----------------------------------------------

	/**
	 * Shows the text and the error. With allowCancel the user may cancel what is going on
	 * instead: then Exception("cancelSelected") is thrown.
	 */
	public void showException(String title, String text, Exception x, boolean allowCancel)
			throws Exception {
		x.printStackTrace();
		// toString stands in when there is no message, so at least the class name shows.
		String message = text + "\n" + ((x.getMessage() == null) ? x.toString() : x.getMessage());
		if (!allowCancel)
			CoreOptionPane.showMessage(_wnd, title, message, CoreOptionPane.ERROR_MESSAGE);
		else if (CoreOptionPane.showMessage(_wnd, title, message, new String[] {_i18n.getString("ok"),
				_i18n.getString("cancel")}, _i18n.getString("ok")) != 0)
			throw new Exception("cancelSelected");
	}

	/**
	 * Shows that the node's folder could not be read.
	 */
	protected void error(ViewNode node, Exception x) {
		error("getFolderErrorTitle", "getFolderErrorText", node.getLabel(), x);
	}

	/**
	 * Shows the error under the title of the key, after the text of the key about the named
	 * resource.
	 */
	protected void error(String titleKey, String textKey, String name, Exception x) {
		try {
			showException(_i18n.getString(titleKey), _i18n.getString(textKey, new Object[] {name}), x, false);
		}
		catch (Exception e) {
			// Showing never throws: callers report errors from inside catch blocks.
			e.printStackTrace();
		}
	}
}
