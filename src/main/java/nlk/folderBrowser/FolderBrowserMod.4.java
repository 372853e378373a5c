package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;

/**
 * _folderBrowserWnds and _fbHelpers are parallel vectors, and _folderBrowserWnd and _fbHelper hold
 * the pair for the active window.
 */
public class FolderBrowserMod implements Module {
    private Hashtable _tabViewMapping = new Hashtable();
    private Vector _folderBrowserTabEvts = new Vector();
    
    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener {
        private FBThumbTable _table;
        public ThumbTableSelListener(FBThumbTable table) {
        	_table = table;
        }
        public void selectionChanged() {
        	// Selection changes are posted only for the table showing in the active window; other
        	// tables stay silent.
        	if (_table == _folderBrowserWnd.getComponentShowing()) {
                ViewNode vn = _table.getSelectedViewNode();
                postViewNodeSelectionEvt(vn);
        	}
        }
    }
    
    private FolderBrowserMod _thisModule;

    private Vector _fbHelpers;

    private FBHelper _fbHelper = null;

    protected Vector _folderBrowserWnds;

    protected FolderBrowserWnd _folderBrowserWnd;

    private I18N _i18N = new I18N(
            "nlk.folderBrowser.encodings.FolderBrowserMod");

    protected JTree _myViewTree; // tree showing my views
    protected SortableTreeModel _myViewModel; // tree model showing "my views"
    protected ViewNode _rootNodeMyView; // root of the "my views" tree model
    
    private Hashtable _treeNodesCache;

    // this maps server and folder IDs to the node IDs as they appear on
    // the tree nodes
    protected Hashtable _folderIdToNodeId;

    protected Vector _myViewTreeModels; // tree models of the my views pane

    protected Vector _placesViewTreeModels; // tree models of the places pane
    
    private CMapSettings _cmapSettings;

    public static class ChangedSortingRunnable implements Runnable {
        private DefaultTreeModel _model;

        public ChangedSortingRunnable(DefaultTreeModel model) {
            _model = model;
        }

        /**
         * Every PeerTreeModelListener is switched off while the re-sort fires nodeStructureChanged
         * and switched back on afterwards, so a change caused only by re-sorting is not passed on
         * through them. Both loops use the same listener array, so a listener added in between is
         * never disabled.
         */
        public void run() {
            EventListener[] listeners = _model
                    .getListeners(TreeModelListener.class);

            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] instanceof PeerTreeModelListener)
                    ((PeerTreeModelListener) listeners[i]).setEnabled(false);
            }

            _model.nodeStructureChanged((TreeNode) _model.getRoot());

            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] instanceof PeerTreeModelListener)
                    ((PeerTreeModelListener) listeners[i]).setEnabled(true);
            }
        }
    }
    
    public static class MyPlacesTreeModel extends SortableTreeModel {
        public MyPlacesTreeModel(TreeNode root, int sortBy) {
        	super(root, sortBy);
        }
        /**
         * Drops the place nodes of non-preferred servers, then sorts the
         * rest by calling super.
         */
        protected void sortNodes(Vector elements) {
        	// Nodes are removed from the vector passed in, so the caller's list also loses the
        	// place nodes of non-preferred servers.
        	Iterator it = elements.iterator();
        	while (it.hasNext()) {
        		TreeNode tn = (TreeNode) it.next();
        		if (tn instanceof PlaceNode &&
        				!((PlaceNode) tn).getServerInfo().isPreferred()) {
        			it.remove();
        		}
        	}
        	super.sortNodes(elements);
        }
    }

    // Settings key and values remembering whether the folder browser window
    // shows thumbnails or a tree.
    public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";
    public static final String THUMBNAIL_VIEW = "thumbnailView";
    public static final String TREE_VIEW = "treeView";
    
    private static Icon _loadingIcon1 = null;
    private static Icon _loadingIcon2 = null;
    
    
    public void handleChangeViewEvt(ChangeViewEvt evt) {
        // Unknown view numbers are logged and ignored. The tab is always switched in the first
        // window, so at least one window must exist.
        Integer tabIndex = (Integer) _tabViewMapping.get(new Integer(evt._view));
        if (tabIndex == null) {
            System.err.println("handleChangeViewEvt: no view found for " +
            		Integer.toString(evt._view));
            return;
        }

        FolderBrowserWnd fbw = (FolderBrowserWnd) _folderBrowserWnds
        .elementAt(0);

        fbw.changeView(tabIndex);
    }

    public void handleAddFolderBrowserTabEvt(AddFolderBrowserTabEvt evt) {
        // Tabs requested before any window exists are queued in _folderBrowserTabEvts. Otherwise
        // they go straight to the first window. The emptiness check and the queueing both happen
        // under the lock on _folderBrowserWnds.
        synchronized (_folderBrowserWnds) {
            if (_folderBrowserWnds.isEmpty()) {
                _folderBrowserTabEvts.add(evt);
            } else {
                addTab(evt._tab, evt._view);
            }
        }
    }

    /**
     * Add a tab to the folder browser window.
     * 
     * @param tab
     *            The tab to add
     * @param view
     *            The view to associate with that tab
     */
    private void addTab(FolderBrowserTab tab, int view) {
        FolderBrowserWnd fbw = (FolderBrowserWnd) _folderBrowserWnds
        .elementAt(0);
        int tabIndex = fbw.addTab(tab);
        // Tab indices are recorded per view number so handleChangeViewEvt can find the tab.
        // Registering a view again replaces its earlier index.
        _tabViewMapping.put(new Integer(view), new Integer(tabIndex));
    }


    public void handleAddResourcesRepEvt(BaseEvt evt) {
        AddResourcesRepEvt rep = (AddResourcesRepEvt) evt;
        AddResourcesEvt orig = (AddResourcesEvt)rep.getOriginatingEvt();
        Object fbMod = orig.getOriginatingModule();
        
        // Only replies to imports this module started are handled, and only the first imported
        // resource is selected. A null or empty list does nothing.
        if (fbMod == this &&
                rep._resourceIdentities != null &&
                !rep._resourceIdentities.isEmpty()) {
            ResourceIdentity res = (ResourceIdentity)
                    rep._resourceIdentities.firstElement();
            
            ObjectId serverId = res._resourceInfo.getCachedServerId();
            ObjectId resourceId = res._resourceInfo.getResourceId();
            
            ViewNode vn = getViewNodeForResource(serverId, resourceId);
            
            if (vn != null) {
                selectNodeInWindow(vn);
            }
        }
    }

    public void handleFixAndCopyResourcesEvt(BaseEvt evt) {
        System.out.println("FBMod: handleFixAndCopyResourcesEvt");
        FixAndCopyResourcesEvt fixAndCopyEvt = (FixAndCopyResourcesEvt) evt;

        Hashtable shortcutsToCopy = new Hashtable();
        Hashtable cmapsToCopy = new Hashtable();
        Hashtable sourceRIs = new Hashtable();
        
        for (Iterator iter = fixAndCopyEvt._cmapsToCopy.keySet().iterator(); iter
                .hasNext();) {
            ResourceInfo sri = (ResourceInfo) iter.next();
            // sourceRIs is keyed by resource id, so a resource listed both as a CMap and as a
            // shortcut keeps one entry, the one put last.
            sourceRIs.put(sri.getResourceId(), sri);
            ResourceReference npr = new ResourceReference(sri
                    .getCachedServerId(), sri.getCachedProjectId(), sri
                    .getResourceId());
            
            String dstFolderName = (String) fixAndCopyEvt._cmapsToCopy.get(sri);
            FBHelper.NameAndPath nap = new FBHelper.NameAndPath(sri.getResourceName(), null, sri.getResourceName(),
            		dstFolderName, sri.getResourceMIMETypeRef());
            cmapsToCopy.put(npr, nap);
        }

        for (Iterator iter = fixAndCopyEvt._shortcutsToCopy.keySet().iterator(); iter
                .hasNext();) {
            ResourceInfo sri = (ResourceInfo) iter.next();
            sourceRIs.put(sri.getResourceId(), sri);
            ResourceReference npr = new ResourceReference(sri
                    .getCachedServerId(), sri.getCachedProjectId(), sri
                    .getResourceId());
            
            String dstFolderName = (String) fixAndCopyEvt._shortcutsToCopy.get(sri);
            FBHelper.NameAndPath nap = new FBHelper.NameAndPath(sri.getResourceName(), null, sri.getResourceName(),
            		dstFolderName, sri.getResourceMIMETypeRef());
            shortcutsToCopy.put(npr, nap);
        }
        
        Vector errors = new Vector();
        Vector cri = new Vector();
        // The reply is built here around cri and errors, which are filled below. It is posted at
        // the end in every case, including after an exception.
        FixAndCopyResourcesRepEvt repEvt = new FixAndCopyResourcesRepEvt(_thisModule,
                cri, errors);
        Hashtable newCMapIdsToOldRefs = new Hashtable();
        Hashtable newShortcutIdsToOldRefs = new Hashtable();
        Hashtable newShortcutNamesToOldRefs = new Hashtable();
        Hashtable newShortcutFldrPathsToOldRefs = new Hashtable();

        try {
            // Shortcuts are copied before CMaps and are given cmapsToCopy as well. The name and
            // folder path tables start empty and can only be filled by this call. Each step is
            // skipped when its input is empty, and an exception in any step skips all later ones.
            if (shortcutsToCopy.size() > 0) {
                newShortcutIdsToOldRefs = _fbHelper.fixAndCopyShortcuts(
                        shortcutsToCopy, cmapsToCopy,
                        newShortcutNamesToOldRefs,
                        newShortcutFldrPathsToOldRefs, fixAndCopyEvt._idMap,
                        sourceRIs, fixAndCopyEvt._dstServerId,
                        fixAndCopyEvt._dstFolderId, false,
                        (CoreProgressDialog) fixAndCopyEvt._pr, false);
                System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied shortcuts");
            }

            if (cmapsToCopy.size() > 0) {
                newCMapIdsToOldRefs = _fbHelper.fixAndCopyCMaps(cmapsToCopy,
                        fixAndCopyEvt._idMap, sourceRIs,
                        fixAndCopyEvt._dstServerId, fixAndCopyEvt._dstFolderId,
                        false, (CoreProgressDialog) fixAndCopyEvt._pr, false,
                        fixAndCopyEvt._origSaveEvts);
                System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied cmaps");
            }

            // shortcuts left in the folder path table by the first pass are
            // copied in a second pass
            if (newShortcutFldrPathsToOldRefs.size() > 0) {
                Hashtable idsToOldRefs = _fbHelper.fixAndCopyShortcuts(
                        newShortcutFldrPathsToOldRefs, new Hashtable(),
                        new Hashtable(), new Hashtable(), fixAndCopyEvt._idMap,
                        sourceRIs, fixAndCopyEvt._dstServerId,
                        fixAndCopyEvt._dstFolderId, false,
                        (CoreProgressDialog) fixAndCopyEvt._pr, false);
                newShortcutIdsToOldRefs.putAll(idsToOldRefs);
            }

            if (fixAndCopyEvt._foldersToFix.size() > 0) {
                _fbHelper.fixFolderRefs(fixAndCopyEvt._foldersToFix,
                        fixAndCopyEvt._idMap, fixAndCopyEvt._dstServerId,
                        fixAndCopyEvt._dstFolderId,
                        (CoreProgressDialog) fixAndCopyEvt._pr, false);
                System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied folder refs");
            }
            
            // Map each copied reference through the id map and collect the
            // matching ResourceInfos for the reply.
            Vector refsToCopy = new Vector();
            refsToCopy.addAll(newShortcutIdsToOldRefs.keySet());
            refsToCopy.addAll(newCMapIdsToOldRefs.keySet());
            // Each collected key's resource id is mapped through _idMap, and the result is looked
            // up in sourceRIs. Keys with no mapping or no ResourceInfo are logged and left out of
            // the reply.
            for (Iterator iter = refsToCopy.iterator(); iter.hasNext();) {
                ResourceReference oldRef = (ResourceReference)iter.next();
                ObjectId newResourceId = (ObjectId)fixAndCopyEvt._idMap.get(oldRef.getResourceId());
                if (newResourceId != null) {
                    ResourceInfo ri = (ResourceInfo)sourceRIs.get(newResourceId);
                    if (ri != null) {
                        cri.add(ri);
                    }
                    else {
                        System.err.println("handleFixAndCopyResources: could not find RI for " + newResourceId);
                    }
                }
                else {
                    System.err.println("handleFixAndCopyResources: could not find destination rid for " + oldRef.getResourceId());
                }
            }
        }

        catch (Exception ex) {
            // Whatever was added to cri before the failure stays in the reply alongside the
            // exception.
            errors.add(ex);
            ex.printStackTrace();
        }
        System.out.println("FBMod: handleFixAndCopyResourcesEvt, about to post reply");
        fixAndCopyEvt.reply(repEvt);
    }

    public void handleSetProjectAclInfoRepEvt(BaseEvt evt) {
        SetProjectAclInfoRepEvt repEvt = (SetProjectAclInfoRepEvt) evt;
        // A failed ACL change leaves the folder untouched.
        if (repEvt._exception != null)
            return;

        SetProjectAclInfoEvt oe = (SetProjectAclInfoEvt) repEvt
                .getOriginatingEvt();

        // The folder is looked up by the server id string followed by the folder id string, then
        // the node by its id string in _treeNodesCache. If either lookup misses, nothing is
        // refreshed.
        ObjectId id = (ObjectId) _folderIdToNodeId.get(oe._serverId.toString()
                + oe._folderId.toString());

        if (id != null) {
            ViewNode vn = (ViewNode) _treeNodesCache.get(id.toString());
            if (vn != null) {
                _fbHelper.refreshFolder(vn, null);
            }
        }
    }

    public void handleDeleteViewNodesEvt(BaseEvt evt) {
        DeleteViewNodesEvt doe = (DeleteViewNodesEvt) (Object) evt;

        // A null id list deletes nothing and shows no dialog.
        if (doe._nodeIds != null) {
            Vector viewNodes = new Vector(doe._nodeIds.size());
            for (Iterator iter = doe._nodeIds.iterator(); iter.hasNext();) {
                ObjectId nextId = (ObjectId)iter.next();
                viewNodes.addElement(getViewNode(nextId));
            }
            removeDescendants(viewNodes);

            CoreProgressDialog pd = new CoreProgressDialog(_i18N.getString(
                    "deleteProgressTitle"), "", null, 1, _folderBrowserWnd,
                    true);
            pd.showDialog(0, true, 1);
            for (Iterator iter = viewNodes.iterator(); iter.hasNext();) {
                ViewNode vn = (ViewNode) iter.next();
                pd.updateUpperMessage(_i18N.getString("deleteProgressText",
                        new String[] { vn._label }));
                ResourceInfo ri;

                // Every node to delete must be a FolderNode or a ResourceNode; anything else fails
                // the cast.
                if (vn instanceof FolderNode) {
                    ri = ((FolderNode) vn).getResourceInfo();
                } else {
                    ri = ((ResourceNode) vn).getResourceInfo();
                }

                _fbHelper.removeViewNode(vn.getId(), ri);
            }
            pd.dispose();
        }
    }

    // Part of FolderBrowser's View > Arrange Icons By menu. For each open
    //  tree in the active FolderBrowser window, sort its elements.
    public void handleArrangeIconsBy(MenuItemChosenEvt evt) {
        // Trees of pane 1 and pane 2 are merged in a set, so a tree returned for both panes is
        // sorted once.
        HashSet trees = new HashSet(3);
        trees.addAll(_folderBrowserWnd.getTrees(1));
        trees.addAll(_folderBrowserWnd.getTrees(2));

        java.util.Map treesAndModels = new HashMap();
        
        if (!trees.isEmpty()) {
            for (Iterator it = trees.iterator(); it.hasNext();) {
                JTree tree = (JTree) it.next();
                // The model is the map key, so two trees sharing one model are sorted once, and
                // only the tree put last gets its expanded and selected paths restored.
                treesAndModels.put(tree.getModel(), tree);
            }
        } else {
            // No tree is open: sort the view models directly.
            HashSet models = new HashSet(3);
            models.addAll(_folderBrowserWnd
                    .getViewModels(1));
            models.addAll(_folderBrowserWnd
                    .getViewModels(2));
            for (Iterator it = models.iterator(); it.hasNext();) {
                Object modelToSort = it.next();
                treesAndModels.put(modelToSort, null);
            }
        }
        
        int sortBy = -1;
        // Specs are matched by substring in the order Name, Type, Modified. Any other spec leaves
        // sortBy at -1, and nothing is sorted.
        if (evt.menuSpec
                .indexOf("ArrangeIconsBy/Name") >= 0) {
            sortBy = 0;
        } else if (evt.menuSpec
                .indexOf("ArrangeIconsBy/Type") >= 0) {
            sortBy = 1;
        } else if (evt.menuSpec
                .indexOf("ArrangeIconsBy/Modified") >= 0) {
            sortBy = 2;
        } else {
            System.err.println("unsupported menu option: " + evt.menuSpec);
        }

        if (sortBy < 0) {
            return;
        }

        for (Iterator it = treesAndModels.keySet().iterator(); it.hasNext();) {
            SortableTreeModel nextModel = (SortableTreeModel) it.next();
            JTree nextTree = (JTree) treesAndModels.get(nextModel);

            // Choosing the key already in use reverses the direction instead, so choosing Name
            // twice flips the name order.
            if (nextModel.getSortBy() != sortBy) {
                nextModel.sortBy(sortBy);
            } else {
                nextModel.toggleSortDirection();
            }

            Vector expandedPaths = null;
            TreePath[] selectedPaths = null;
            if (nextTree != null) {
                // Save the expanded and selected paths so they can be
                // restored after re-sorting.
                expandedPaths = _fbHelper.getExpandedPaths(nextTree);
                selectedPaths = nextTree.getSelectionPaths();
            }
            
            try {
                // invokeAndWait throws an Error when called on the Swing event thread, and the
                // catch below does not handle it, so this handler must run off that thread. The
                // saved paths are restored only after the re-sort has finished.
                SwingUtilities.invokeAndWait(new ChangedSortingRunnable(
                        nextModel));
                if (nextTree != null) {
                    _fbHelper.setExpandedPaths(expandedPaths, nextTree);
                    nextTree.addSelectionPaths(selectedPaths);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
    
	// This handles FolderBrowser > View > Thumbnails and the tree view choice.
    public void handleWindowView(MenuItemChosenEvt evt) {
        // Window 0 is treated as the main window, and only there is the choice stored under
        // WINDOW_VIEW_KEY.
        if (_folderBrowserWnd == _folderBrowserWnds.elementAt(0)) {
            // Main folder browser window: switch the my views pane and the
            // places pane, and remember the choice in the settings.
            String nextView = null;
            Vector treesMyViews = _folderBrowserWnd
                    .getTrees(1);
            // The my views pane counts as showing a tree when getTrees(1) is non-empty. Choosing
            // the view already shown therefore only logs.
            if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) { // thumbnails
                if (treesMyViews.size() > 0) {
                        // Switch the places pane as well.
                        setPlacesViewThumbs(true);
                        DefaultTreeModel treeModel = (DefaultTreeModel) _myViewTree.getModel();

                        FBThumbTable table = createThumbTable(treeModel, _fbHelper);
                    _folderBrowserWnd.setComponentShowing(table,
                            1);
                    _fbHelper.startGetThumbnails(_rootNodeMyView.getChildRIs(),
                        1);
                } else {
                    System.out.println("handleWindowView: no change");
                }

                nextView = THUMBNAIL_VIEW;
            } else { // tree view
                if (treesMyViews.size() == 0) {
                    // Switch the places pane as well.
                    setPlacesViewThumbs(false);
                    _myViewTree.expandPath(new TreePath(_myViewModel.getRoot()));
                    _folderBrowserWnd.setComponentShowing(_myViewTree,
                            1);
                } else {
                    System.out.println("handleWindowView: no change");
                }
                
                nextView = TREE_VIEW;
            }
            
            // The choice is stored even when the view did not change.
            _cmapSettings.put(WINDOW_VIEW_KEY, nextView);
        } else { // else this is NOT the main folder browser window, so just
                    // change the JComponent that is being shown
            JComponent comp = _folderBrowserWnd.getComponentShowing();
            if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) { // thumbnails
                if (comp instanceof FBTree) {
                    DefaultTreeModel treeModel = (DefaultTreeModel) (((FBTree) comp)
                            .getModel());
                    // Only a model rooted in the my views tree gets a thumb
                    // table here; otherwise the places pane is switched.
                    ViewNode rootNode = (ViewNode) treeModel.getRoot();
                    // The decision uses the topmost ancestor, so a subtree of my views also gets a
                    // thumb table in pane 1.
                    if ((ViewNode) rootNode.getRoot() == _rootNodeMyView) {
                        FBThumbTable table = createThumbTable(treeModel, _fbHelper);
                        _folderBrowserWnd.setComponentShowing(table,
                                1);
                        _folderBrowserWnd.setThumbnailView(true);                        

                        _fbHelper.startGetThumbnails(rootNode.getChildRIs(),
                                1);
                    } else {
                        // currently showing places nodes, update both of the
                        // tables in the places view
                        setPlacesViewThumbs(true);
                    }
                } else {
                    System.out.println("handleWindowView: no change");
                }
            } else { // tree view
                if (comp instanceof FBThumbTable) {
                    DefaultTreeModel treeModel = (DefaultTreeModel) (((FBThumbTable) comp)
                            .getTreeModel());
                    ViewNode rootNode = (ViewNode)
                            ((ViewNode) treeModel.getRoot()).getRoot();
                    if (rootNode == _rootNodeMyView) {
                        FBTree tree = createFBTree(treeModel, _fbHelper);

                        _folderBrowserWnd.setComponentShowing(tree,
                                1); // tree
                        _folderBrowserWnd.setThumbnailView(false);
                    } else {
                        // currently showing places nodes, update both trees
                        // in the places view
                        setPlacesViewThumbs(false);
                    }
                }
                else {
                    System.out.println("handleWindowView: no change");
                }
            }
        }
    }
    
    // Update the places tables to be either thumb tables (thumbView)
    // or trees.
    private void setPlacesViewThumbs(boolean thumbView) {
        Vector placeModels = _folderBrowserWnd
                .getViewModels(2);

        // Exactly two place models are expected, one of them a MyPlacesTreeModel. Otherwise the
        // panes are left as they are.
        if (placeModels.size() != 2) {
            System.err.println("setPlacesViewThumbs: "
                    + "Unexpected number of places models " + placeModels.size());
            return;
        }

        FBThumbTable myPlacesTable, otherPlacesTable;
        DefaultTreeModel firstModel = (DefaultTreeModel) placeModels
                .elementAt(0);
        DefaultTreeModel secondModel = (DefaultTreeModel) placeModels
                .elementAt(1);
        DefaultTreeModel myPlacesModel, otherPlacesModel;
        if (firstModel instanceof MyPlacesTreeModel) {
            myPlacesModel = firstModel;
            otherPlacesModel = secondModel;
        } else if (secondModel instanceof MyPlacesTreeModel) {
            myPlacesModel = secondModel;
            otherPlacesModel = firstModel;
        } else {
            System.err.println("setPlacesViewThumbs: did not find "
                    + "MyPlacesTreeModel");
            return;
        }

        if (thumbView) {
            myPlacesTable = createThumbTable(myPlacesModel, _fbHelper);
            otherPlacesTable = createThumbTable(otherPlacesModel, _fbHelper);
            _folderBrowserWnd.setPlacesComponents(myPlacesTable,
                    otherPlacesTable);
            _folderBrowserWnd.setThumbnailView(true);
        } else {
            FBTree myPlacesTree = createFBTree(myPlacesModel, _fbHelper);
            
            FBTree otherPlacesTree = createFBTree(otherPlacesModel, _fbHelper);
            
            _folderBrowserWnd.setPlacesComponents(myPlacesTree, otherPlacesTree);
            _folderBrowserWnd.setThumbnailView(false);
        }

        // Thumbnails are fetched for the children of the my places root unless that node is a
        // root. In that case the other places root is used instead, and if it is also a root,
        // nothing is fetched.
        ViewNode rootNode = ((ViewNode) myPlacesModel.getRoot());
        if (rootNode.isRoot()) {
            rootNode = (ViewNode) otherPlacesModel.getRoot();
        }
        if (!rootNode.isRoot()) {
            _fbHelper.startGetThumbnails(rootNode.getChildRIs(),
                    2);
        }
    }
    // Create a thumb table showing the children of the tree model's root node.
    private FBThumbTable createThumbTable(DefaultTreeModel treeModel, FBHelper fbHelper) {
        ThumbTableModel model = new ThumbTableModel();
        FBThumbTable table = new FBThumbTable(model, treeModel, fbHelper);

        // Keep the table in sync with the tree model.
        ThumbTreeModelListener ttml = new ThumbTreeModelListener(model, table);
        // Entries are loaded from the model's current state before the listener is added, and
        // later model changes reach the table through the listener. Each call adds another
        // listener to the tree model.
        model.setViewEntries(ttml.getViewEntries(treeModel, table));
        treeModel.addTreeModelListener(ttml);
        ThumbSelectionModel thumbSelModel = table.getThumbSelectionModel();
        thumbSelModel.addThumbSelectionListener(new ThumbTableSelListener(table));
        table.addMouseListener(new ThumbTableMouseListener());
        table.addKeyListener(new MyKeyListener());
        return table;
    }
    
    // Called when a folder browser window becomes active.
    public void handleFBWndActivated(BaseEvt base) throws Exception {

        WndActivatedEvt evt = (WndActivatedEvt) (Object) base;

        _folderBrowserWnd = (FolderBrowserWnd) evt._coreWnd;

        System.out.println("HandleFBWndActivated:: window title = "
                + _folderBrowserWnd.getTitle());

        // _fbHelpers runs parallel to _folderBrowserWnds by index. A window missing from the
        // vector keeps the previous helper.
        int index = _folderBrowserWnds.indexOf(_folderBrowserWnd);
        if (index > -1) {
            _fbHelper = (FBHelper) _fbHelpers.elementAt(index);
        } else {
            System.out.println("FBMod::handleFBWndActivated:"
                    + "window not found in vector!");
        }

        handleChangedTabbedViewPane(new BaseEvt());

    }

    // Called when a folder browser window is closed.
    public void handleFBWndClosed(BaseEvt base) throws Exception {
        WndClosedEvt evt = (WndClosedEvt) (Object) base;
        FolderBrowserWnd closedWnd = (FolderBrowserWnd)evt._coreWnd;

        // When the active window closes, window 0 becomes the active one before the closed window
        // is removed.
        if (closedWnd == _folderBrowserWnd) {
            _folderBrowserWnd = (FolderBrowserWnd) _folderBrowserWnds
                    .elementAt(0);
        }
        int index = _folderBrowserWnds.indexOf(closedWnd);
        if (index > -1) {
            JComponent comp = closedWnd.getComponentShowing();
            TreeModel treeModel = null;
            if (comp instanceof FBTree) {
                treeModel = ((JTree) comp).getModel();
            } else if (comp instanceof FBThumbTable) {
                treeModel = ((FBThumbTable) comp).getTreeModel();
            }

            if (treeModel != null) {
                // Find the right set of tree models: the MyView set or the
                // MyPlaces set.
                if (_myViewTreeModels.contains(treeModel)) {
                    _myViewTreeModels.removeElement(treeModel);
                } else if (_placesViewTreeModels.contains(treeModel)) {
                    _placesViewTreeModels.removeElement(treeModel);
                }
            }
            // Both vectors lose the same index so they stay parallel.
            _folderBrowserWnds.removeElementAt(index);
            _fbHelpers.removeElementAt(index);

        } else {
            System.out.println("FBMod::handleFBWndClosed:window not found in vector!");
        }
    }

    // Posts a selection event for the node currently selected in the
    // component showing in the active folder browser window.
    public void handleChangedTabbedViewPane(BaseEvt base) throws Exception {
        System.out.println("View pane changed");
        ViewNode curNode = null;
        // With nothing selected in a tree, the model root is posted. Otherwise the lead
        // selection's node is posted, not the last of the selection paths. A component that is
        // neither a tree nor a thumb table posts null.
        JComponent source = _folderBrowserWnd.getComponentShowing();
        if (source instanceof FBTree) {
            // Use the lead selection path; if no row is selected, use the
            // root of the tree.
            JTree sourceTree = (JTree) _folderBrowserWnd.getComponentShowing();
            if (sourceTree != null) {
                if (sourceTree.isSelectionEmpty()) {
                    curNode = (ViewNode) sourceTree.getModel().getRoot();
                } else {
                    TreePath[] selectedPath = sourceTree.getSelectionPaths();
                    ViewNode selectedNode = (ViewNode) selectedPath[selectedPath.length - 1]
                            .getLastPathComponent();
                    ViewNode leadSelectionPathNode = (ViewNode) sourceTree
                            .getLeadSelectionPath().getLastPathComponent();
                    System.out.println("lead selection path = " + leadSelectionPathNode);
                    System.out.println("plain selection path = " + sourceTree.getSelectionPath());
                    for (int i = 0; i < selectedPath.length; i++) {
                        System.out.println("selected path: " + selectedPath[i]);
                    }
                    
                    curNode = leadSelectionPathNode;
                }
            }
        } else if (source instanceof FBThumbTable) {
            curNode = ((FBThumbTable) source).getSelectedViewNode();
        }

        // in either case (thumbnails or tree view) we send out the
        // currently selected view node.
        postViewNodeSelectionEvt(curNode);
    }
}
