package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Module that keeps the folder browser trees in step with resource events. It maps string keys
 * (cached server id text followed by folder or resource id text) to view node ids, and it moves
 * node ids through a private clipboard.
 */
public class FolderBrowserMod implements Module {

  /**
   * Helper class for inserting nodes into the model on the event thread.
   */
  public static class InsertNodeRunnable implements Runnable {
    private DefaultTreeModel     _model;
    private DefaultMutableTreeNode _node;
    private DefaultMutableTreeNode _parent;
    private int                    _index;

    public InsertNodeRunnable(DefaultTreeModel model,
                              DefaultMutableTreeNode node,
                              DefaultMutableTreeNode parent,
                              int index) {
      _model  = model;
      _node   = node;
      _parent = parent;
      _index  = index;
    }
    public void run() {
      // Insertion holds the monitor of the parent's root node, so it is serialized with any other
      // code that synchronizes on that same root object.
      synchronized (_parent.getRoot()) {
        _model.insertNodeInto(_node, _parent, _index);
      }
    }
  }

  private FolderBrowserMod  _thisModule;
  private Core                     _core;
  protected Vector                 _folderBrowserWnds;
  protected FolderBrowserWnd       _folderBrowserWnd;
  /**
   *  Contains information about the selected view node
   */
  protected SelectedNodeInfo       _selectedNodeInfo;
  private Vector                   _fbHelpers;
  protected JTree                  _myViewTree;
  protected SortableTreeModel      _myViewModel;
  protected SortableTreeModel      _placesViewModel;
  protected ViewNode               _rootNodeMyView;
  protected ViewNode               _rootNodePlacesView;
  /**
   * Keyed by server id string plus folder id string. For example, server "S" and folder "F" give
   * "SF". Values are ObjectId node ids.
   */
  protected Hashtable _folderIdToNodeId;
  /**
   * Same key form as _folderIdToNodeId, with the resource id in place of the folder id. The local
   * root is entered in both tables.
   */
  private Hashtable                _resourceIdToNodeId;
  private ResourceInfo             _localRootResourceInfo = null;
  private FBHelper _fbHelper = null;
  /**
   * Static, so every instance shares it, and it is separate from the system clipboard. Its
   * contents carry a Vector of ViewNode ObjectIds under TVN_FLAVOR.
   */
  private static final Clipboard   _clipboard = new Clipboard("ViewNodes");
  private boolean  _isCut = false;
  private boolean  _enablePaste = false; //true if it's okay to paste into the selected node
  private FolderFetcher  _folderFetcher;

  /**
   * Selects a node in the folder browser window if it's showing.
   *
   * @param node     The node to select.
   */
  private void selectNodeInWindow( ViewNode node )
  {
    JComponent folderBrowserComponent = _folderBrowserWnd.getComponentShowing();
    if (folderBrowserComponent instanceof FBTree)
    {
      final FBTree tree = (FBTree)folderBrowserComponent;
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      final TreePath path = new TreePath( model.getPathToRoot(node) );
      // Selection happens only when the node's parent is expanded. For the root itself
      // getParentPath() is null and JTree.isExpanded(null) is false, so the root is never selected
      // here.
      if ( (path.getPathCount() > 0) && (tree.isExpanded(path.getParentPath()))) {
        // Deferred to the event thread, because callers may reach this right after inserting the
        // node through invokeAndWait.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() { tree.setSelectionPath(path); }
        });
      }
    }
    else if (folderBrowserComponent instanceof FBThumbTable)
    {
      final FBThumbTable table = (FBThumbTable)folderBrowserComponent;
      final ThumbTableModel model = (ThumbTableModel)table.getModel();
      // Resources and folders are looked up by resource id, places by their server id wrapped in
      // an ObjectId. Any other node type leaves psId null.
      ObjectId psId = null;
      if (node instanceof ResourceNode)
        psId =((ResourceNode)node).getResourceInfo().getResourceId();
      else if (node instanceof FolderNode)
        psId = ((FolderNode)node).getResourceInfo().getResourceId();
      else if (node instanceof PlaceNode)
        psId = new ObjectId(((PlaceNode)node).getServerInfo().getServerId());
      ViewEntry entry = model.getViewEntry(psId);
      if (entry != null)
      {
        final int row = model.getRowForEntry(entry);
        final int col = model.getColumnForEntry(entry);
        // A negative row or column means the entry has no cell, so there is nothing to select or
        // scroll to.
        if (row >= 0 && col >= 0) SwingUtilities.invokeLater(new Runnable()
        {
          public void run() { table.getThumbSelectionModel().setOnlySelection(row, col);
            table.scrollRectToVisible(table.getCellRect(row, col, true)); }
        });
      }
    }
  }

  /**
   * On a successful copy reply, refreshes the node already showing the copied resource, or adds a
   * new ResourceNode under its folder. Replies carrying an exception are ignored. Side 1 means the
   * resource sits on the same cached server as the local root, which must already be set. Must not
   * run on the event thread, because it calls invokeAndWait.
   */
  public void handleCopyResourceRepEvt( CopyResourceRepEvt evt ) throws Exception {

    if (evt._exception == null) {
      //1 is the my view side, 2 the places view side
      int viewSide;
      if (evt._resourceInfo.getCachedServerId().equals(
        _localRootResourceInfo.getCachedServerId() )  ) {
          viewSide = 1;
      }
      else {
        viewSide = 2;
      }
      // Key is server id text followed by resource id text, matching _resourceIdToNodeId.
      ObjectId nodeId = (ObjectId) _resourceIdToNodeId.get(
        evt._resourceInfo.getCachedServerId().toString() +
        evt._resourceInfo.getResourceId().toString()      );
      // An existing node is refreshed in place and the method returns, so the resource never gets
      // a second node.
      if (nodeId != null) { //there is an existing node with the resource id
        ViewNode viewNode = getViewNode( nodeId );
        boolean copiedThumb = copyOriginalThumbnail(evt._serverId,
                      evt._resourceId, evt._resourceInfo);
        _fbHelper.handleResourceInfoChanged(viewNode, evt._resourceInfo,
          false);
        selectNodeInWindow( viewNode );
        if (!copiedThumb) { //No thumbnail yet
          if (isThumbnailShowing(viewNode, viewSide)) {
            Vector vi = new Vector(1);
            vi.add(evt._resourceInfo);
            _fbHelper.startGetThumbnails(vi, viewSide);
          }
        }
        return;
      }
      // The parent is found by the resource's cached project id in the folder table. If that
      // folder is not tracked, there is no node to update and the reply is dropped.
      ObjectId parentId = (ObjectId) _folderIdToNodeId.get(
        evt._resourceInfo.getCachedServerId().toString() +
        evt._resourceInfo.getCachedProjectId().toString()   );
      if (parentId == null) { return; }
      ViewNode parentNode = getViewNode( parentId );
      if (parentNode == null) { throw new NullPointerException(
        "FBMod::handleCopyResourceRepEvt:parent");
      }
      boolean shouldAdd = true;
      if (parentNode instanceof FolderNode ||
        parentNode instanceof PlaceNode) {
          //if this parent node is not expanded, we need to insert a
	  //loading node as the only child if the parent node does not
	  //have any children
        boolean expanded;
        if (parentNode instanceof FolderNode) {
          expanded = ((FolderNode)parentNode).isExpanded();
        }
        else {
          expanded = ((PlaceNode)parentNode).isExpanded();
        }
        // A collapsed parent never gets the new child. If it has no children at all, a single
        // LoadingNode is inserted so it is not left childless.
        if (!expanded) {
          shouldAdd = false;
            if ( parentNode.getChildCount() == 0 ) {
            ViewNode root; SortableTreeModel model;
            if (viewSide == 1 ) {
              root  = _rootNodePlacesView;
              model = _myViewModel;
            } else {
              root  = _rootNodeMyView;
              model = _placesViewModel;
            }
            LoadingNode loadingNode = new LoadingNode(model);
            Runnable runnable = new InsertNodeRunnable(model,
              loadingNode, parentNode, 0);
            // Blocks until the insert has run on the event thread. Interruption or a failure
            // inside the runnable surfaces through "throws Exception".
            SwingUtilities.invokeAndWait(runnable);
          }
        }
      }
      if (shouldAdd) {
        // Assumes the reply originated from a CopyResourceEvt. The thumbnail is taken from the
        // request's source ids, unlike the existing-node branch, which uses the reply's ids.
        CopyResourceEvt copyEvt = (CopyResourceEvt)(evt.getOriginatingEvt());
        boolean copiedThumb = copyOriginalThumbnail(copyEvt._srcServerId,
                                                    copyEvt._srcResourceId,
                                                    evt._resourceInfo); 
        // Each new node gets a fresh ObjectId; its parent link is the id found in the folder
        // table.
        ViewNode viewNode = new ResourceNode( evt._resourceInfo, 
                                              new ObjectId(), 
                                              parentId         );
        addViewNode(viewNode, viewSide);
        selectNodeInWindow( viewNode );
        // A thumbnail is fetched only when none could be copied and that side is currently showing
        // thumbnails.
        if (!copiedThumb) {
          if ( isThumbnailShowing(viewNode, viewSide) ) {
            Vector vi = new Vector(1);
            vi.add(evt._resourceInfo);
            _fbHelper.startGetThumbnails(vi, viewSide);
          }
        }
      }
    }
  }

  /**
   * Copies the thumbnail of the original resource over to the
   * destination resource info, if the original has one.
   *
   * @param srcServerId  The server id of the original resource
   * @param srcResourceId  The resource id of the original resource
   * @param resourceInfo The destination resource info
   * @return true if the thumbnail was succesfully copied.
   */
  public boolean copyOriginalThumbnail(
                                       ObjectId srcServerId,
                                       ObjectId srcResourceId,
                                       ResourceInfo resourceInfo ) {

    //Check to see if we have a thumbnail for the original resource,
    //and if we do, copy that over.
    ViewNode origNode = getViewNodeForResource(srcServerId, srcResourceId);
    // instanceof is false for null too, so an unknown or non-resource origin returns false and
    // leaves resourceInfo untouched.
    if (origNode instanceof ResourceNode) {
      ResourceInfo tempInfo = ((ResourceNode)origNode).getResourceInfo();
      if (tempInfo.getThumbnail() != null) {
        resourceInfo.setThumbnail(tempInfo.getThumbnail());
        // The modified thumbnail is a transient entry. It is copied only when present, so an
        // existing entry on the destination is not cleared.
        Object modedThumbnail = 
          tempInfo.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY);
        if (modedThumbnail != null) {
          resourceInfo.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, 
                                modedThumbnail);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Tears down everything tied to the current local root before it is replaced. First, local items
   * are purged from the clipboard. Then windows rooted at local folders are destroyed, the root's
   * lookup entries are dropped, and My View is emptied and given a LoadingNode. Returns at once if
   * no local root is set.
   */
  public void handleChangeRootDirectoryEvt( ChangeRootDirectoryEvt evt ) {

  
    //before we mangle the platform tree, we need to go through the clipboard
    //to see if anything needs to be deleted. If anything on there knows to 
    //be only local, then remove it from the clipboard.
    if (_localRootResourceInfo == null) { return; }
    try {
      Transferable t = _clipboard.getContents(this);
      if (t != null && 
        t.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
        Vector viewNodesIds = (Vector) t.getTransferData(
          TransferableViewNodes.TVN_FLAVOR);
        // Ids whose node can no longer be found stay on the clipboard. Only folders and resources
        // on the local root's server are removed.
        for (Iterator i = viewNodesIds.iterator(); i.hasNext(); ) {
          ViewNode vn = getViewNode( (ObjectId)i.next() );
          if (vn != null) {
            if ( vn instanceof FolderNode ) {
              FolderNode fn = (FolderNode)vn;
              if (fn.getResourceInfo().getCachedServerId().equals(
                _localRootResourceInfo.getCachedServerId())) {
                i.remove(); 
              }
            }
            else if (vn instanceof ResourceNode ) {
              ResourceNode rn = (ResourceNode)vn;
              if ( rn.getResourceInfo().getCachedServerId().equals(
                _localRootResourceInfo.getCachedServerId())) {
                i.remove();
              }
            }
          }
        }
        // Paste and cut are reset only when every id was removed. A partial purge leaves both
        // flags as they were.
        if (viewNodesIds.isEmpty()) { //nothing left on the clipboard
          _enablePaste = false;
          _isCut = false;
          updateMenuItems();
        }
      }
    }
    catch ( Exception e ) { e.printStackTrace(); }

    //destroy all folderBrowserWnds that are views into resources on the local disk
    Enumeration wndEnum = _folderBrowserWnds.elements();
    while (wndEnum.hasMoreElements()) {
      FolderBrowserWnd funct = (FolderBrowserWnd)wndEnum.nextElement();
      JComponent component = funct.getComponentShowing();
      ViewNode undo;
      // Windows showing any other component are skipped. A window is destroyed only when its model
      // root is a FolderNode on the local server.
      if (component instanceof FBTree || component instanceof FBThumbTable) {
        TreeModel treeModel;
        if (component instanceof FBTree)
          treeModel = ((FBTree)component).getModel();
        else
          treeModel = ((FBThumbTable)component).getTreeModel();
        undo = (ViewNode)treeModel.getRoot();
      }
      else continue;
      if (undo instanceof FolderNode) {
        FolderNode folder = (FolderNode)undo;
        if (folder._resourceInfo.getCachedServerId().equals(
          _localRootResourceInfo.getCachedServerId())) {
          // A failure destroying one window is printed and the loop goes on to the next.
          try { _core.destroyWnd(funct); }
          catch ( Exception e ) { e.printStackTrace(); }
        }
      }
    }
    //eliminate the local root from the lookup tables
    _folderIdToNodeId.remove(
      _localRootResourceInfo.getCachedServerId().toString() +
      _localRootResourceInfo.getResourceId().toString()    );
    // Same key that handleRootDirectoryChangedEvt writes, so the old root leaves both tables.
    _resourceIdToNodeId.remove(
      _localRootResourceInfo.getCachedServerId().toString() +
      _localRootResourceInfo.getResourceId().toString()    );
    // Side 1 is the My View side, as in handleCopyResourceRepEvt.
    removeChildrenFromNode( _rootNodeMyView, 1 );
      LoadingNode loadingNode = new LoadingNode(_myViewModel);
      Runnable insertTempRoot = new InsertNodeRunnable(_myViewModel, 
         loadingNode, _rootNodeMyView, 0);
      try {
        // The placeholder must be in the model before its label thread starts and the root is
        // expanded. invokeAndWait throws if called on the event thread.
        SwingUtilities.invokeAndWait( insertTempRoot );
        loadingNode.startLoadingLabelThread();
        _myViewTree.expandPath( new TreePath(_rootNodeMyView) );
      }
      catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Registers the new local root in both lookup tables against the existing My View root node id.
   * The root node object itself is reused. Errors are printed, not thrown.
   */
  public void handleRootDirectoryChangedEvt( 
    RootDirectoryChangedEvt evt ) {
    try {
      _localRootResourceInfo = _folderFetcher.getLocalInfo();
      _folderIdToNodeId.put(
        _localRootResourceInfo.getCachedServerId().toString() +
        _localRootResourceInfo.getResourceId().toString(),  
        _rootNodeMyView._id);
      _resourceIdToNodeId.put(
        _localRootResourceInfo.getCachedServerId().toString() +
        _localRootResourceInfo.getResourceId().toString(),  
        _rootNodeMyView._id);
      //if the user had the edited node selected, it's still selected, but
      //we wanna make sure that the highlighted folder info points
      //to the new edited info.
      if (_selectedNodeInfo._viewNodeId.equals(_rootNodeMyView.getId())) {
        _selectedNodeInfo._resourceInfo = _localRootResourceInfo;
      }
      // The root's user object must hold the new info before the first helper rebuilds My View.
      // This assumes _fbHelpers has at least one element.
      _rootNodeMyView.setUserObject(_localRootResourceInfo);
      ((FBHelper)_fbHelpers.elementAt(0)).updateMyView();
    }
    catch ( Exception e ) { e.printStackTrace(); }
  }

  /**
   * Sets the enable votes and states of the context popup menu items
   * for the folder browser window, tabbed pane and favorites tree popups.
   */
  public void handlePopupOpenEvts( PopupOpeningEvt evt ) { 
    // Each popup item mirrors the enable vote of the matching frame menu item. Popup specs drop
    // the frame's top-level menu, as in "Open" versus "File/Open".
    CorePopup cp = evt._corePopup;
    if ( cp.getContainerType().equals("FolderBrowserWndPopup") ) {
      try {
        cp.setMenuItemEnableVote(_thisModule, "Open", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "File/Open"));
        cp.setMenuItemEnableVote(_thisModule, "Delete", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Delete"));
        cp.setMenuItemEnableVote(_thisModule, "New/New Folder", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "File/New Folder"));    
        cp.setMenuItemEnableVote(_thisModule, "Cut", 
                                   _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Cut"));
        cp.setMenuItemEnableVote(_thisModule, "Copy", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Copy"));
        cp.setMenuItemEnableVote(_thisModule, "Paste", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Paste"));
        cp.setMenuItemEnableVote(_thisModule, "Shortcut/PasteShortcut", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/PasteShortcut"));
        cp.setMenuItemEnableVote(_thisModule, "Permissions...", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Permissions..."));
        cp.setMenuItemEnableVote(_thisModule, "Properties...", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Properties..."));

        cp.setMenuItemEnableVote(_thisModule, "Shortcut/CreateShortcut", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/CreateShortcut"));

        cp.setMenuItemEnableVote(_thisModule, "AddToFavorites", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/AddToFavorites"));

        cp.setMenuItemEnableVote(_thisModule, "AddToMyPlaces", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/AddToMyPlaces"));


        cp.setMenuItemEnableVote(_thisModule, "Rename", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Rename"));
        cp.setMenuItemEnableVote(_thisModule, "Publish...", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Tools/Publish..."));
        // Picks whichever arrange-by item is checked on the frame, testing Name, then Type. If
        // neither is checked it falls back to Modified without testing it.
        String state = "Window/ArrangeIconsBy/Name";
        if (!_folderBrowserWnd.getMenuItemState(_thisModule, state)) {
          state = "Window/ArrangeIconsBy/Type";
          if (!_folderBrowserWnd.getMenuItemState(_thisModule, state)) {
            state = "Window/ArrangeIconsBy/Modified";
          }
        }
        // Drops the 7-character "Window/" prefix, for example "Window/ArrangeIconsBy/Name" becomes
        // "ArrangeIconsBy/Name".
        cp.setMenuItemState(_thisModule, state.substring(7), true);
      }
      catch ( Exception e ) { e.printStackTrace(); }
    }
    else if ( cp.getContainerType().equals("TabbedPanePopup") ) {
      try {        
        cp.setMenuItemEnableVote(_thisModule, "Open", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "File/Open"));
      }
      catch ( Exception e ) { e.printStackTrace(); }
    }
    else if ( cp.getContainerType().equals("FavoritesTreePopup") ) {
      try {        
        cp.setMenuItemEnableVote(_thisModule, "Open", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "File/Open"));
        cp.setMenuItemEnableVote(_thisModule, "Delete", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Delete"));    
        cp.setMenuItemEnableVote(_thisModule, "Rename", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Rename"));    
        cp.setMenuItemEnableVote(_thisModule, "Cut", 
                                   _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Cut"));
        cp.setMenuItemEnableVote(_thisModule, "Copy", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Copy"));
        cp.setMenuItemEnableVote(_thisModule, "Paste", 
                                  _folderBrowserWnd.getMenuItemEnableVote(
                                    _thisModule, "Edit/Paste"));
      }
      catch ( Exception e ) { e.printStackTrace(); }
    }
  }

  public void handlePopupMenuItemEvts( MenuItemChosenEvt evt ) {
  
    System.out.println("Handling PopupMenuItemEvts");
    
    // Events from any container other than a CorePopup are ignored.
    if (!(evt.menuContainer instanceof CorePopup)) { return; }
      
    // Specs are matched case-insensitively, except ArrangeIconsBy, which uses a case-sensitive
    // prefix. Most handlers get a new BaseEvt; Permissions, Properties, CreateShortcut,
    // AddToFavorites and AddToMyPlaces get the chosen event.
    if (evt.menuSpec.equalsIgnoreCase("Open"))  {
      try { handleFileOpen( new BaseEvt() ); }
      catch ( Exception e ) { e.printStackTrace(); }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Close"))  {
      try { handleFileClose( new BaseEvt() ); }
      catch ( Exception e ) { e.printStackTrace(); }
    }
    else if (evt.menuSpec.equalsIgnoreCase("New/New Folder"))  {
      try { handleNewFolder( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #2 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Delete"))  {
      try { handleEditDelete( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #3 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Cut"))  {
      try { handleEditCut( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #5 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Copy"))  {
      try { handleEditCopy( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #6 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Paste"))  {
      try { handleEditPaste( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #7 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Shortcut/PasteShortcut"))  {
      try { handleEditPasteShortcut( new BaseEvt() ); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #7.5 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Permissions..."))  {
      try { handleEditPermissions(evt); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #7.75 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Properties..."))  {
      try { handleEditProperties(evt); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #8 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Shortcut/CreateShortcut"))  {
      try { handleEditCreateShortcut(evt); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("AddToFavorites"))  {
      try { handleEditAddToFavorites(evt); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("AddToMyPlaces"))  {
      try { handleEditAddToMyPlaces(evt); } 
      catch (Exception e) { 
        System.out.println(
          "stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Publish..."))  {
      try { handleToolsPublish( new BaseEvt() ); }
      catch (Exception e) { 
        System.out.println(
          "stack trace #9 in FolderBrowserMod::handlePopupMenuItemEvts");
          e.printStackTrace(); 
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Rename")) {
      handleEditRename( new BaseEvt() ); 
    }
    else if ( evt.menuSpec.startsWith("ArrangeIconsBy") ) {
      //set the check on the frame menubar
      try {
        // Adds back the "Window/" prefix that handlePopupOpenEvts strips, so the frame menu check
        // follows the popup choice.
        _folderBrowserWnd.setMenuItemState( 
          _thisModule, "Window/" + evt.menuSpec, true);
      }
      catch ( Exception e ) { e.printStackTrace(); }
      handleArrangeIconsBy(evt);
    }
  }
  
  /**
   * Marks the server of every selected PlaceNode as preferred. Other selected node types are
   * ignored, and any component other than a tree or thumb table returns without change.
   */
  public void handleEditAddToMyPlaces( BaseEvt evt ) {
    JComponent   component = _folderBrowserWnd.getComponentShowing();
    Vector viewNodes = new Vector();
    if ( component instanceof FBTree ) {
      TreePath[] treePaths = ((FBTree)component).getSelectionPaths();
      for (int i=0; i < treePaths.length; i++) {
        viewNodes.add( treePaths[i].getLastPathComponent() );
      }
    }
    else if ( component instanceof FBThumbTable ) {
      viewNodes.addAll(((FBThumbTable)component).getSelectedViewNodes());
    }
    else return;
    for (Iterator i=viewNodes.iterator(); i.hasNext(); ) {
      ViewNode viewNode = (ViewNode)i.next();
      if (viewNode instanceof PlaceNode) {
        ServerInfo serverInfo = ((PlaceNode)viewNode).getServerInfo();
        PlaceManagerMod.getPlaceManager().setPreferred(serverInfo.getServerId(), 
          true);
      }
    }
  }
  
}
