package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
* This is the main block of the nLk file manager component
*/
public class FolderBrowserMod implements Module {
    /**
     * Typical reference to the Core.
     */
    private Core _core;
    /**
     * Typical reference to this module.
     */
    private FolderBrowserMod _thisModule;

    /**
     * The helper class. Most methods are delegated to this class.
     * For method docs see FBHelper.
     */
    private FBHelper _fbHelper = null;

    /**
    * Reference to the FolderBrowserWnd holding all UI stuff.
    */
    protected FolderBrowserWnd _folderBrowserWnd;
    /**
    * Copy of the SelectedNodeInfo of the events.
    * Used, when an action is postponed until the user confirmed
    * an alert dialog.<BR>
    * By caching the SelectedNodeInfo we don't need to add a
    * parameter at every level we want to use the info at.
    */
    protected SelectedNodeInfo _selectedNodeInfo;
    /**
    * Bundle for localized messages.
    */
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    private ResourceInfo _localRootResourceInfo = null;

    /**
     * A private clipboard, not the system one, so view nodes never leave this JVM. Being static,
     * it is shared by every FolderBrowserMod instance.
     */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
    // true when a CutEvt has been posted, but not (yet) handled
    private boolean _isCut = false;
    // controls the activation of edit->Paste menuItem and popup item
    private boolean _enablePaste = false;
    // controls the activation of edit->Paste menuItem and popup item in FavoritesTree
    private boolean _enablePasteFavorites = false;
    // controls the activation of edit->Paste menuItem and popup item in MyPlacesTree
    private boolean _enablePasteMyPlaces = false;

    //used for "go to..." and the copy/move dialogs
    private FolderFetcher _folderFetcher;

    private DefaultTreeModel _favoritesTreeModel;

    public static class MyPlacesTreeModel extends SortableTreeModel {
	public MyPlacesTreeModel(TreeNode rootNode, int sortFoldersToTop) {
	    super(rootNode, sortFoldersToTop);
	}
	protected void sortNodes(Vector children) {
	    // The removal goes through the iterator, because removing from the vector directly inside
	    // this loop would throw ConcurrentModificationException.
	    for (java.util.Iterator iter=children.iterator(); iter.hasNext();) {
		Object obj = iter.next();
		//PlaceNodes which are not preferred are left out
		if (obj instanceof PlaceNode && !((PlaceNode)obj).getServerInfo().isPreferred()) {
		    //take obj out of the list for sorting!
		    iter.remove();
		}
	    }
	    super.sortNodes(children);
	}
    }	
	
    public synchronized void handleEditPaste(BaseEvt evt)
    throws Exception
    {
	System.out.println("FBMod: handleEditPaste");
	Transferable clipData = _clipboard.getContents(this);
	if (_selectedNodeInfo != null) {
	    //a node in a FolderContentsTree is selected, since the selectedNodeInfo
	    //is available. We're pasting into a FolderContentsTree!
	    ViewNode targetNode = getViewNode(_selectedNodeInfo._viewNodeId);
	    // A resource cannot hold children, so pasting onto one pastes into its parent.
	    if (targetNode instanceof ResourceNode) {
		//one cannot copy onto a resource!!!
		//take the parent of the source ViewNode as the copy target.
		targetNode = (ViewNode)targetNode.getParent();
	    }
	
	    //check for flavors, process them if necessary
	    if (clipData.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
		Vector tVNs=null;
		try {
		    tVNs = (Vector)clipData.getTransferData(TransferableViewNodes.TVN_FLAVOR);
		} catch (Exception e) {
		    System.out.println("Stack trace #1 in FBMod::handleEditPaste");
		    e.printStackTrace();
		    return;
		}
	    
		CopyViewNodesEvt copyEvt = new CopyViewNodesEvt(_thisModule,
			 tVNs, targetNode.getId(), _isCut);
		EventSynchronizer es = new EventSynchronizer(_core, _thisModule);
		es.addEventToPost(copyEvt);
		es.addExpectedReplyEvent(new CopyViewNodesRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17); 
		// The reply is read as soon as go returns, so go is relied on to have gathered the one
		// expected CopyViewNodesRepEvt.
		CopyViewNodesRepEvt repEvt = 
		(CopyViewNodesRepEvt)es.getReplyEvent();

		//remove "fading" from the tVNs
		if (_isCut) {
		    unCut(tVNs);
		}

		//if we got an exception from the copy, show an appropriate message.
		if (repEvt._xcp != null) {
		    String title;
		    String mess;
		    if (_isCut) {
			title = _i18N.getString("moveError");
			mess = _i18N.getString("errorMovingResourcesTo",
				new String[] {
				    targetNode.getLabel()
				});
		    } else {
			title = _i18N.getString("copyError");
			mess = _i18N.getString("errorCopyingResourcesTo",
				new String[] {
				    targetNode.getLabel()
				});
		    }
		    try {
			_fbHelper.showException(title, mess, repEvt._xcp, false);
		    } catch (Exception e) {
			// A "cancelSelected" message means the user cancelled the dialog, so it is not printed
			// as an error.
			if (e.getMessage() == null || !e.getMessage().equals("cancelSelected")) {
			    e.printStackTrace();
			}
		    }
		}
	    } else if (clipData.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
		//Paste FolderEntries from componentShowing into the targetNode
		ResourceInfo rootResourceInfo;
		// The shortcut's root comes from the target. For a PlaceNode it is the place's root
		// folder, for a FolderNode the folder itself, and otherwise the local root. A PlaceInfo
		// lookup failure has already been reported, so the paste just stops.
		if (targetNode instanceof PlaceNode) {
		    PlaceInfo pi = getPlaceInfoNoXcp((PlaceNode)targetNode, null);
		    if (pi == null) {
			return;
		    }
		    rootResourceInfo = pi.getRootFolderInfo();
		} else if (targetNode instanceof FolderNode) {
		    rootResourceInfo = ((FolderNode)targetNode).getResourceInfo();
		} else {
		    rootResourceInfo = _localRootResourceInfo;
		}
		Vector entries = (Vector)clipData.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		Vector shortcuts = new Vector();
		LinkEntry link;
		for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
		    FolderEntry entry = (FolderEntry)iter.next();
		    // Only LinkEntry entries become shortcuts. Any other FolderEntry in the clipboard is
		    // ignored.
		    if (entry instanceof LinkEntry) {
			link = (LinkEntry)entry;
			ResourceLink resourceLink = link.getResourceLink();
			ResourceReference resourceRef = resourceLink.getResourceReferenceRef();
			shortcuts.addElement(_fbHelper.createAliasResourceSRE(
			    resourceRef.getServerId(),
			    resourceRef.getProjectId(),
			    resourceRef.getResourceId(),
			    resourceLink.getCachedResourceName(),
			    resourceLink.getCachedPathToResource(),
			    resourceLink.getCachedResourceMIMEType(),
			    null,
			    rootResourceInfo.getCachedServerId(),
			    rootResourceInfo.getResourceId(),
			    resourceLink.getResourceName()));

		    }
		}
		// saveShortcuts is skipped when no LinkEntry was found.
		if (!shortcuts.isEmpty()) {
		    _fbHelper.saveShortcuts(shortcuts);
		}
	    }
	} else {
	    //A FolderContentsTree is probably showing but no resource is currently selected.
	    //The only way this will work is if the source is from FB's trees.
	    //Get the source directly from the _folderBrowserWnd.
	    
	    JComponent showing = _folderBrowserWnd.getComponentShowing();
	    if ((showing instanceof FBTree &&
		((FBTree)showing).getModel() instanceof MyPlacesTreeModel) ||
		(showing instanceof FBThumbTable &&
		((FBThumbTable)showing).getTreeModel() instanceof MyPlacesTreeModel)) {
		//This is the MyPlacesRootNode. 
		//Check the dataFlavors of the Transferable, which should be of SERVER_INFOS_FLAVOR
		if (clipData.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR)) {
		    //we've got a bunch of serverInfos. Add them to MyPlaces...
		    for (Iterator iter = ((List)clipData.getTransferData(
			    TransferableViewNodes.SERVER_INFOS_FLAVOR)).iterator();
			    iter.hasNext(); ) {
			// Marking a server preferred is what lets MyPlacesTreeModel.sortNodes keep its
			// PlaceNode, so this is how a pasted server shows up in My Places.
			PlaceManagerMod.getPlaceManager().setPreferred(
			    ((ServerInfo)iter.next()).getServerId(), true);
		    }
		}
	    } else if (showing instanceof FavoritesTree) {
		FavoritesTree tree = (FavoritesTree)_folderBrowserWnd.getComponentShowing();
		FavoritesNode target;
		
		// With no selection the paste goes to the favorites root. With several selected paths,
		// only the last one is used.
		if (tree.isSelectionEmpty()) {
		    //we should paste onto the root
		    target = (FavoritesNode)_favoritesTreeModel.getRoot();
		} else {
		    TreePath[] selection = tree.getSelectionPaths();
		    //take the last selected tree path
		    TreePath selectedTreePath = selection[selection.length-1];
		    target = (FavoritesNode)selectedTreePath.getLastPathComponent();
		    
		    // We can't paste onto an entry or a place, so take its parent
		    if (target instanceof FavoritesEntryNode ||
			target instanceof FavoritesPlaceNode) {
			target = (FavoritesNode)target.getParent();
		    }
		}
		
		if (clipData.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)) {
		    //we're pasting from another FavoritesTree. Just move the node, if _isCut.
		    Vector favoritesNodes = (Vector)clipData.getTransferData(
			    FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
		    if (_isCut) {
			//move the favorites
			handleMoveFavoritesEvt(new MoveFavoritesEvt(_thisModule, target, favoritesNodes));
			// After the move, each node is marked valid again and nodeChanged is fired so the tree
			// repaints it.
			for (Iterator iter = favoritesNodes.iterator(); iter.hasNext(); ) {
			    FavoritesNode node = (FavoritesNode)iter.next();
			    node.setValid(true);
			    _favoritesTreeModel.nodeChanged(node);
			}
		    } else {
			//copy the favorites
			handleCopyFavoritesEvt(new CopyFavoritesEvt(_thisModule, target, favoritesNodes));
		    }
		} else {
		    // The two flavors are checked independently, so a transferable carrying both adds
		    // entries and places in the same paste.
		    if (clipData.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
			//we've got FolderEntries in the transferable. 
			//Add them to the place identified by target
			Vector favEntries = new Vector();
			List sourceEntries = (List)clipData.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
			if (!sourceEntries.isEmpty()) {
			    //add these entries as FavoritesEntryNode to the target
			    handleAddFavoritesEvt(new AddFavoritesEvt(_thisModule, target, sourceEntries));
			}
		    }
		    if (clipData.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR)) {
			//we've got a bunch of serverInfos. Add them as ViewEntries to the target
			Vector viewEntries = new Vector();
			Iterator iter = ((List)clipData.getTransferData(
				TransferableViewNodes.SERVER_INFOS_FLAVOR)).iterator();
			while (iter.hasNext()) {
			    viewEntries.addElement(new ViewEntry((ServerInfo)iter.next()));
			}
			if (!viewEntries.isEmpty()) {
			    //add these entries as FavoritesPlaceNode to the target
			    handleAddFavoritesEvt(new AddFavoritesEvt(_thisModule, target, viewEntries));
			}
		    }
		}
	    }
	}

	//if this was a Cut, i.e. a ( Move ) at this point, we need to set
	//_enablePaste (to false!!!) so that popup and menu items can be updated	    
	if (_isCut) {
	    _enablePaste = false;
	    _enablePasteFavorites = false;
	    _enablePasteMyPlaces = false;
	    updateMenuItems();
	}
	//also, reset _isCut...
	_isCut = false;
    }
    //THE COPY TO ACTION
    public void handleEditCopyTo(BaseEvt evt) {
	copyTo(false);
    }
    //moving to another folder
    public void handleEditMoveTo(BaseEvt evt) {
	copyTo(true);
    }
    //A CopyAction variant to do "special" copy where the user 
    //chooses the destination.
    private void copyTo(boolean move) {
	//get the list of viewNodeIds to send with the CopyViewNodesEvt
	Vector ids = new Vector();
	//keep track of the cached serverId of the viewnodes
	ObjectId cachedServerId = null;
	JComponent showing = _folderBrowserWnd.getComponentShowing();
	Vector selection = new Vector();
	if (showing instanceof FBTree) {
	    TreePath[] tps = ((JTree)showing).getSelectionPaths();
	    if (tps == null) {
		//nothing selected, nothing to copy
		return;
	    }
	    for (int i=0; i<tps.length; i++) {
		selection.add(tps[i].getLastPathComponent());
	    }
	} else if (showing instanceof FBThumbTable) {
	    FBThumbTable thumbTable = (FBThumbTable)showing;
	    selection.addAll(thumbTable.getSelectedViewNodes());
	}
	
	for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
	    ViewNode vn = (ViewNode)iter.next();
	    if (vn instanceof ResourceNode || vn instanceof FolderNode) {
		ids.addElement(vn.getId());
		//the serverId of the first resource or folder is used for the dialog
		if (cachedServerId == null) {
		    if (vn instanceof ResourceNode) { 
			cachedServerId = ((ResourceNode)vn).getResourceInfo().getCachedServerId();
		    } else {
			cachedServerId = ((FolderNode)vn).getResourceInfo().getCachedServerId();
		    }
		}
	    }
	}
	// With no resource or folder selected, no dialog is shown.
	if (ids.isEmpty()) {
	    return;
	}

	CopyToDialog copyToDialog = new CopyToDialog(cachedServerId, _folderFetcher, _folderBrowserWnd, move);
	SysUtils.centerDialog(copyToDialog);
	int choice = copyToDialog.showDlg();
	// Only a dialog result of 1 starts the copy. Failures are printed, not shown to the user.
	if (choice == 1) {
	    ResourceInfo ri = copyToDialog.getSelectedItem();
	    CopyViewNodesEvt copyEvt = new CopyViewNodesEvt(_thisModule, ids, ri, move, copyToDialog.getCopyPerms());
	    try {
		handleCopyViewNodesEvt(copyEvt);
	    }catch (Exception re) {
		re.printStackTrace();
	    }
	}
    }
   public synchronized void handleEditPasteShortcut(BaseEvt evt)
    throws Exception
    {
	if (_selectedNodeInfo != null) {
	    // A node in a FolderContentsTree is selected, since the selectedNodeInfo
	    // is available. We're pasting into a FolderContentsTree!
	    ViewNode targetParentNode = getViewNode(_selectedNodeInfo._viewNodeId);
	    
	    Transferable clipData = _clipboard.getContents(this);
	    
	    // check for flavors, process them if necessary
	    if (clipData.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
		Vector tVNs=null;
		try {
		    tVNs = (Vector)clipData.getTransferData(TransferableViewNodes.TVN_FLAVOR);
		} catch (Exception e) {
		    System.out.println("Stack trace #1 in FBMod::handleEditPaste");
		    e.printStackTrace();
		    return;
		}
		
		// The TVN_FLAVOR vector is read here as ObjectIds. Each one becomes a shortcut under the
		// selected node.
		for (Iterator iter = tVNs.iterator(); iter.hasNext(); ) {
		    ViewNode targetNode = getViewNode((ObjectId)iter.next());
		    _fbHelper.createShortcut(targetParentNode, targetNode);
		}
	    } else if (clipData.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
		//we should Paste FolderEntries 
		handleEditPaste(new BaseEvt());
	    }
	} else {
	    // no node selected in a FolderContentsTree. The only way, this
	    // will work is if the source is the current selection in the FB Tree
	    handleEditPaste(new BaseEvt());
	}
    }

    public synchronized void handleEditCreateShortcut(BaseEvt evt) {
	JComponent showing = _folderBrowserWnd.getComponentShowing();
	Vector selection = new Vector();
	if (showing instanceof FBTree) {
	    TreePath[] tps = ((FBTree)showing).getSelectionPaths();
	    for (int i=0; i<tps.length; i++) {
		selection.add(tps[i].getLastPathComponent());
	    }
	} else if (showing instanceof FBThumbTable) {
	    selection.addAll(((FBThumbTable)showing).getSelectedViewNodes());
	}
	
	for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
	    ViewNode vn = (ViewNode)iter.next();
	    //parent and target of shortcut is vn
	    _fbHelper.createShortcut(vn, vn);
	}
    }
    
    public void handleEditAddToFavorites(BaseEvt evt) {
	Vector v = new Vector();
	JComponent showing = _folderBrowserWnd.getComponentShowing();
	if (showing instanceof FBTree || showing instanceof FBThumbTable) {
	    Vector selection = new Vector();
	    if (showing instanceof FBTree) {
		TreePath[] tps = ((FBTree)showing).getSelectionPaths();
		for (int i=0; i<tps.length; i++) {
		    selection.add(tps[i].getLastPathComponent());
		}
	    } else {
		selection.addAll(((FBThumbTable)showing).getSelectedViewNodes());
	    }
	    for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
		ViewNode vn = (ViewNode)iter.next();
		ResourceInfo resourceInfo = null;
		if (vn instanceof ResourceNode) {
		    resourceInfo = ((ResourceNode)vn).getResourceInfo();
		} else if (vn instanceof FolderNode) {
		    resourceInfo = ((FolderNode)vn).getResourceInfo();
		}
		if (resourceInfo  != null) {
		    // Resource and folder favorites get a null path. PlaceNodes become
		    // FavoritesPlaceNodes, and any other node type is skipped.
		    v.addElement(new FavoritesEntryNode(
			resourceInfo.getResourceName(), 
			resourceInfo.getResourceMIMETypeRef(), 
			new ResourceReference(
			    resourceInfo.getCachedServerId(),
			    resourceInfo.getCachedProjectId(),
			    resourceInfo.getResourceId()),
			null));
		} else if (vn instanceof PlaceNode) {
		    v.addElement(new FavoritesPlaceNode(((PlaceNode)vn).getServerInfo()));
		}
	    }
	} else if (showing instanceof JTable) {
	    //this must be the HistoryList
	    JTable table = (JTable)showing;
	    // Any JTable showing here is cast to the history table, so its model must be a
	    // HistoryTableModel.
	    HistoryTableModel htm = (HistoryTableModel)table.getModel();
	    int[] selectedRows = table.getSelectedRows();
	    for (int i=0; i<selectedRows.length; i++) {
		HistoryEntry entry = htm.getEntryForRow(selectedRows[i]);
		Vector path = new Vector(entry._pathToResource);
		// The stored path starts with the resource name. For example, name "a" with
		// _pathToResource [x, y] gives [a, x, y].
		path.insertElementAt(entry._resourceName, 0);
		
		v.addElement(new FavoritesEntryNode(entry._resourceName, entry._mimeType, entry._ref, path));
	    }
	}
	if (!v.isEmpty()) {
	    // Added favorites always go to the favorites root, never to a selected favorites folder.
	    addFavorites((FavoritesNode)_favoritesTreeModel.getRoot(), v);
	}
    }
    
    /**
    * Handles the renaming of a view node. The action
    * is delegated to the FBHelper.
    */
    public void handleChangeViewNodeLabelEvt(ChangeViewNodeLabelEvt renameEvt)
	throws Exception
    {
	ResourceInfo ri = null;
	boolean isResourceFolder = false;
	if (renameEvt._viewNode instanceof ResourceNode) {
	    ri = ((ResourceNode)renameEvt._viewNode).getResourceInfo();
	} else if (renameEvt._viewNode instanceof FolderNode) {
	    isResourceFolder = true;
	    ri =  ((FolderNode)renameEvt._viewNode).getResourceInfo();
	}
	if (ri != null) {
	    String oldName = ri.getResourceName();
	    // The extension only appears in the messages. The name that is set is _newLabel without
	    // it.
	    String ext = Mapper.getFileExtension(ri.getResourceMIMETypeRef());
	    try {
		// When the clone succeeds, the new name is set on a copy, so the node's own ResourceInfo
		// keeps oldName until the server accepts the change.
		ri = (ResourceInfo)ri.clone();
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    ri.setResourceName(renameEvt._newLabel);
	    CoreProgressDialog pDlg = new CoreProgressDialog(_i18N.getString("renameTitle"),
		_i18N.getString("renameText",
		new String[] {
		    oldName+ext,
		    renameEvt._newLabel+ext
		}),
		"",
		1,
		_folderBrowserWnd,
		true);

	    pDlg.showDialog(1, true, 1);
    
	    try {
		_fbHelper.setResourceInfo(ri);
		pDlg.dispose();
	    } catch (Exception re) {
		// The progress dialog is disposed before any message is shown, so the message is not
		// hidden behind it.
		pDlg.dispose();
		// Code 37 is handled as a duplicate name with a plain warning. Every other failure goes
		// through showException.
		if (re instanceof ResioXcp && ((ResioXcp)re).getCode() == 37) {
	    
		    //the new name is already taken
		    String warnTxt;
		    // A folder's duplicate message shows the bare label, while a resource's adds the
		    // extension.
		    if (isResourceFolder) {
			warnTxt = _i18N.getString(
			  "renameDuplicateFolderText",
			  new String[] {
			    renameEvt._newLabel
			  });
		    } else {
			warnTxt = _i18N.getString(
			  "renameDuplicateResourceText",
			  new String[] {
			    renameEvt._newLabel+ext
			  });
		    }
		    CoreOptionPane.showMessage(_folderBrowserWnd,
			  _i18N.getString("renameDuplicateTitle"),
			  warnTxt,
			  2);
		} else {
		    _fbHelper.showException(_i18N.getString("renameErrorTitle"),
		      _i18N.getString("renameErrorText",
		      new String[] {
			oldName+ext,
			renameEvt._newLabel+ext
		      }),
		      re,
		      false);
		}
	    }
	}
    }

    /**
    * Action for Edit->Refresh.
    * The root of the currently showing tree model gets refreshed.
    */
    public void handleEditRefresh(BaseEvt e)
	throws Exception
    {
	//get the root node from the showing component and rebuild its children...
	JComponent showing = _folderBrowserWnd.getComponentShowing();
	TreeModel model = null;
	if (showing instanceof FBTree) {
	    model = ((FBTree)showing).getModel();
	} else if (showing instanceof FBThumbTable) {
	    model = ((FBThumbTable)showing).getTreeModel();
	}
	if (model != null) {
	    ViewNode node = (ViewNode)model.getRoot();
	    // Only the root of the showing model is refreshed.
	    _fbHelper.refreshFolder(node, null);
	}
    }
    public void handleEditPermissions(BaseEvt evt)
	throws Exception
    {
	String dlgTitle = _i18N.getString("getACLTitle");
	CoreProgressDialog progressDialog = new CoreProgressDialog(
	  dlgTitle,
	  "",
	  "",
	  1,
	  _folderBrowserWnd,
	  true);
	  progressDialog.showDialog(0,
	    true, 1);
	
	
	// A PlaceNode arrives without a ResourceInfo, so its PlaceInfo is fetched first. On failure,
	// getPlaceInfoNoXcp has already disposed the progress dialog and shown the error.
	if (_selectedNodeInfo._resourceInfo == null && _selectedNodeInfo._serverInfo != null) {
	    //this was some placeNode, so _selectedNodeInfo._resourceInfo is still null
	    //we should try to get a PlaceInfo for this PlaceNode
	    PlaceNode pn = (PlaceNode)getViewNode(_selectedNodeInfo._viewNodeId);
	    if (getPlaceInfoNoXcp(pn, progressDialog) == null) {
		return;
	    }
	}
	    
	//make a clone of the selected ResourceInfo so we have the original around also
	ResourceInfo ri = (ResourceInfo)_selectedNodeInfo._resourceInfo.clone();
	ProjectAclInfo pai = null;
	progressDialog.updateUpperMessage(_i18N.getString("getACLText",
	  new String[] {
	    ri.getResourceName()
	  }));
	try {
	    pai = _folderFetcher.getProjectAclInfo(
	      ri.getCachedServerId(), 
	      ri.getResourceId(),
	      progressDialog);
	    progressDialog.dispose();
	} catch (ResioXcp re) {
	    progressDialog.dispose();
	    _fbHelper.showException(_i18N.getString("projectACLErrorTitle"),
	      _i18N.getString("projectACLErrorText",
	      new String[] {
		ri.getResourceName()
	      }),
	      re,
	      false);
	    return;
	}

	ResourceReference ref = new ResourceReference(
	  ri.getCachedServerId(),
	  ri.getCachedProjectId(),
	  ri.getResourceId());
	ACLDialog aclDlg = new ACLDialog(ri.getResourceName(), pai,
	  _folderFetcher, ref, _selectedNodeInfo._serverInfo != null, false, _folderBrowserWnd);
	aclDlg.centerOnScreen();
	int dlgResult = aclDlg.showDlg();
	if (dlgResult == 1) {
	    //get the new permissions from the aclDialog
	    ProjectAclInfo newpai = aclDlg.getResult();
	    System.out.println("new projectAclInfo:\n" + newpai.toString());
	    
	    //compare with the old one and send to _folderFetcher
	    if (!pai.equals(newpai)) {
		//something really changed!
		CoreProgressDialog pDlg = new CoreProgressDialog(
		  _i18N.getString("setResourceInfoTitle"),
		  _i18N.getString("setResourceInfoText",
		  new String[] {
		    ri.getResourceName()
		  }),
		  _i18N.getString("setProjectACL"),
		  1,
		  _folderBrowserWnd,
		  true);
		pDlg.showDialog(1,
		  true,
		  1);

		//we have to update the local accountManagerInfos to reflect the
		//changed permissions
		updateAccountManagerInfo(pai, newpai);
		//send the newly set permissions
		try {
		  _fbHelper.setProjectAclInfo(
		    newpai,
		    ri.getCachedServerId(),
		    ri.getResourceId(),
		    "guest",
		    "guest",
		    pDlg);
		  pDlg.dispose();
		} catch (Exception e) {
		  pDlg.dispose();
		  _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
		    _i18N.getString("setProjectACLErrorText",
		    new String[] {
		      ri.getResourceName()
		    }), e, false);
		}

	    }
	}

    }
	    
    /**
    * Helper method to get a PlaceInfo from a PlaceNode, catching any kind of Xcps and displaying
    * appropriate error messages.
    */
    public PlaceInfo getPlaceInfoNoXcp(PlaceNode pn, CoreProgressDialog pDlg) {
	// The one-argument-shorter form always passes startThread as true.
	return getPlaceInfoNoXcp(pn, pDlg, true);
    }
    /*
    * @param startThread passed on to getPlaceInfo
    */
    public PlaceInfo getPlaceInfoNoXcp(PlaceNode pn, CoreProgressDialog pDlg, boolean startThread) {
	// The dialog is disposed only on failure. On success the caller still owns it and must dispose
	// it.
	boolean gaveDialog = (pDlg != null);
	try {
	    return getPlaceInfo(pn, pDlg, startThread);
	} catch (Exception e) {
	    if (gaveDialog) {
		pDlg.dispose();
	    }
	    // If showing the error itself fails, the failure is only printed and null is still
	    // returned.
	    try {
		_fbHelper.showException(_i18N.getString("getPlaceInfoErrorTitle"),
		  _i18N.getString("getPlaceInfoErrorText",
		  new String[] {
		    pn.getLabel()
		  }),
		  e,
		  false);
	    } catch (Exception t) {
		t.printStackTrace();
	    }
	    // A null result means the error has already been shown, so callers just return.
	    return null;
	}
    }
}
