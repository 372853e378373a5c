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
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/*****************************************************************************
 **
 **  The folder browser module.  It handles the events for the views of
 **  the folder browser window (the places trees, the favorites tree, the
 **  thumbnail table and the history table), such as creating new folders
 **  and cutting and copying the selected nodes to the clipboard.
 **
 *****************************************************************************/
public class FolderBrowserMod implements Module
{
  /** reference to the core object */
  private Core           _core;

  /** this module, used as the source and listener of posted events */
  private FolderBrowserMod _thisModule;

  /**
     Inserts a node into a tree model; meant to be run on the Swing thread.
  **/
  public static class InsertNodeRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _node;
    private DefaultMutableTreeNode _parent;
    private int _index;

    public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node,
                              DefaultMutableTreeNode parent, int index)
    {
      _model = model;
      _node = node;
      _parent = parent;
      _index = index;
    }

    public void run()
    {
      // The insert locks the root of the tree the parent belongs to at run time, so it is
      // serialized with other code that locks that same root object.
      synchronized (_parent.getRoot())
      {
        _model.insertNodeInto(_node, _parent, _index);
      }
    }
  }

  /** helper class for non-gui methods */
  private FBHelper          _fbHelper = null;

  /** the object that displays the tabbed document browser */
  protected FolderBrowserWnd _folderBrowserWnd;

  /** a representation of the selected node */
  protected SelectedNodeInfo _selectedNodeInfo;

  /** The I18N string encoding */
  private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

  /**
     The model used for the view nodes within my view.
  **/
  protected SortableTreeModel _myViewModel;

  /**
     The model used for the view nodes of the "places view".
  **/
  protected SortableTreeModel _placesViewModel;

  /**
     The root view node for the my view tree.
  **/
  protected ViewNode _rootNodeMyView;

  /**
   * The clipboard is static and private to this class, not the system clipboard. Every instance of
   * the module shares it, so paste state follows whatever was last put on it.
   */
  private static final Clipboard _clipboard = new Clipboard("ViewNodes");

  /**
     Flag that tells us that the current clipboard is the result of a "cut"
     (as opposed to a "copy") so if nothing is pasted, the old nodes should be
     reset to valid.
  **/
  private boolean _isCut = false;

  /**
     Flag telling me when I can enable paste.
  **/
  private boolean _enablePaste = false;
  private boolean _enablePasteFavorites = false;
  private boolean _enablePasteMyPlaces = false;

  /**
     A class for the "My Places" tree model in 'My View'. This model by default
     does the same thing as SortableTreeModel, but it instead takes out all the
     servers that are not preferred ("Show the server in the MWB").
  **/
  public static class MyPlacesTreeModel extends SortableTreeModel
  {
    public MyPlacesTreeModel(TreeNode node, int maxTraingleWidth)
    {
      super(node, maxTraingleWidth);
    }

    @Override
    protected void sortNodes(Vector treeNodes)
    {
      TreeNode tn;

      // The iterator's remove is used so the vector can shrink while it is walked without a
      // ConcurrentModificationException. Non-preferred place nodes are gone before the superclass
      // sorts.
      for(Iterator i = treeNodes.iterator(); i.hasNext(); )
      {
        tn = (TreeNode)i.next();
        if(tn instanceof PlaceNode)
        {
          PlaceNode pn = (PlaceNode)tn;
          // Only PlaceNodes are filtered. Every other node type is kept and sorted.
          if(!pn.getServerInfo().isPreferred())
          { //Not a preferred node (not shown in the MWB), remove it
            i.remove();
          } //else, leave it attached to the tree
        } //else, other nodes stay
      }//end iterator for loop

      //Sort the remaining nodes we could use
      super.sortNodes(treeNodes);
    } //End sortnodes
  }//end class MyPlacesTreeModel

    private CMapSettings  _cmapSettings;
    private FolderFetcher _folderFetcher;
    private DefaultTreeModel _favoritesTreeModel;

  /**
   ** handlers for the new folder event.  The resulting event causes
   ** a new empty folder to be created in the current place
   **/
    public void handleNewFolder(BaseEvt aEvent) throws Exception
    {
        if (_folderBrowserWnd.getComponentShowing() instanceof FavoritesTree)
        {
            FavoritesTree fTree =
              (FavoritesTree)_folderBrowserWnd.getComponentShowing();
            FavoritesNode selNode =
              (FavoritesNode) fTree.getLastSelectedPathComponent();
            FavoritesNode parent;
            // No selection puts the folder under the root. A node that allows children becomes the
            // parent, and a leaf uses its own parent.
            if (selNode == null)
            {
                parent = (FavoritesNode)_favoritesTreeModel.getRoot();              
            } 
            else if (selNode.getAllowsChildren())
            {
                parent = selNode;                
            }
            else
            { //Must be a leaf...use it's parent.
                parent = (FavoritesNode)selNode.getParent();
            }
            Enumeration kids = parent.children();
                
            /*
                Use kids enum to make a vector of names of all the
                FavoritesFolderNodes, we then use this to generate
                a unique name for the new folder to be created.
             */
            Vector existingFolderNames = new Vector();
            DefaultMutableTreeNode tmpNode;
            // Only folder children are collected, so a favorite leaf with the same text does not
            // force a numbered name.
            while(kids.hasMoreElements())
            {
                tmpNode = (DefaultMutableTreeNode) kids.nextElement();
              if (tmpNode instanceof FavoritesFolderNode)
              {
                  FavoritesFolderNode tmpFolderNode = (FavoritesFolderNode)tmpNode;
                  existingFolderNames.addElement(tmpFolderNode.getName());
              }
            }//---------end while moreElements

            /*
                Search the vector until we get a name that isn't already
                in the vector,  We will use this name as the default name
                of the new folder to be created, when we get done.
             */
            String label = _i18N.getString("newFavoritesFolder");
            int i = 0;
            // Numbering starts at 1 and counts up until a free label is found. With the plain
            // label and number 1 already taken by sibling folders, the new folder gets number 2.
            while(existingFolderNames.contains(label))
            {//------------------------Keep going until we get a label
             //                        not in the list.
              i++;
              String num = i + "";
              Object[] labelArgs = {num};
              label = _i18N.getString("newFavoritesFolderNum",
                                      labelArgs);
            }//=====================================================
                
            //--make a new folder and add it to the selected folder
            FavoritesFolderNode newChild =
                new FavoritesFolderNode(label);
                
            //---------------------------------------------------------------
            //                                   Do This On Swing Thread
            int insertAt = newChild.getInsertionIndex(parent);
            // The insertion index is computed on this thread, before the insert is queued to the
            // Swing thread.
            InsertNodeRunnable insertRunnable =
              new InsertNodeRunnable(_favoritesTreeModel,
                                     newChild,
                                     parent,
                                     insertAt);
            // invokeAndWait blocks until the node is in the model, so the startEditingAtPath call
            // below finds the new path in the tree. SwingUtilities throws an Error if
            // invokeAndWait is called on the event dispatch thread, so this handler must run on
            // another thread.
            SwingUtilities.invokeAndWait(insertRunnable);
            //---------------------------------------------------------------
                
            //---------put Tree in editing mode with new node selected
            fTree.startEditingAtPath(new TreePath(newChild.getPath()));
        } else 
        {//Not working in favorites tab...use _selectedNodeInfo stuff
          
          UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
          String myName = "";
          if (ui != null)
          {
            myName = ui.getName();
          }
          ViewNode selectedNode =
            getViewNode(_selectedNodeInfo._viewNodeId);
          System.out.println("FBMod.handleNewFolder: selected node = "
                             + (selectedNode == null ? "null" : selectedNode.getLabel()));
        
          // The progress dialog is disposed before the ACL error dialog and before the edit dialog
          // is shown.
          CoreProgressDialog prDlg =
            new CoreProgressDialog(_i18N.getString("newFolderTitle"),
                                   "", null,
                                   1,
                                   _folderBrowserWnd,
                                   true);
          prDlg.showDialog(0, true, 1);
        
          // Place nodes carry no resource info until it is fetched. A null result from the fetch
          // ends the handler without creating a folder.
          if(_selectedNodeInfo._resourceInfo == null && _selectedNodeInfo._serverInfo != null)
          {//--no resource info stored, must be a place node
            prDlg.updateUpperMessage(_i18N.getString("getPlaceInfoText",new String[]{selectedNode.getLabel()}));
            //----get place info
            if(getPlaceInfoNoXcp((PlaceNode)selectedNode, prDlg) == null)
              return;
          }
              
          ObjectId clientServerId = _selectedNodeInfo._resourceInfo.getCachedServerId();
          
          ObjectId resourceFolderId;
          // With a folder selected, the new folder goes inside it; with a resource selected, it
          // goes into that resource's cached project.
          if(_selectedNodeInfo._isFolder)
            resourceFolderId = _selectedNodeInfo._resourceInfo.getResourceId();
          else
            resourceFolderId = _selectedNodeInfo._resourceInfo.getCachedProjectId();
          
          boolean needsRetry = false;                                  
          ProjectAclInfo defaultProjectAclInfo = null;
        
          //--show progress dialog (retrieving permissions)
          prDlg.updateUpperMessage(_i18N.getString("getDefaultPermsText"));
            
          //----get current default project acL Info
          GetDefaultProjectAclInfoEvt getDefaultProjectAclInfoEvt = 
            new GetDefaultProjectAclInfoEvt(_thisModule,
                                            clientServerId,
                                            resourceFolderId,
                                            "guest",
                                            "guest",
                                            null);
          //-----------------------------------------------------------------
          //                                                 Get Default Perms
          //-----------------------------------------------------------------
            
          EventSynchronizer getDefaultProjectAclSync = new EventSynchronizer(_core, _thisModule);
          getDefaultProjectAclSync.addEventToPost(getDefaultProjectAclInfoEvt);
          getDefaultProjectAclSync.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
          getDefaultProjectAclSync.setNrExpectedReplies(1);
          getDefaultProjectAclSync.setTimeout(-1);
          getDefaultProjectAclSync.go(0L, 17);
          GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt)getDefaultProjectAclSync.getReplyEvent();
          // On failure the progress dialog is closed before the error is shown, and no folder is
          // created.
          if(repEvt._exception != null)
          {
            prDlg.dispose();
            _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                                    _i18N.getString("getDefaultPermsErrorText"),
                                    repEvt._exception,
                                    false);
            return;
          }
          defaultProjectAclInfo = repEvt._defaultProjectAclInfo;
              
          // The default ACL may hold a placeholder owner entry. It is replaced by the current
          // user, as a directory principal when the server supports a user directory, and
          // otherwise by account and password.
          String defaultOwnerEntryAccount = "dummy_owner";                    
          if(defaultProjectAclInfo.getPermissions().containsKey(defaultOwnerEntryAccount))
          {//------we have a dummy owner, replace with current admin info
              
            if(ACLDialog.supportsUserDirectory(clientServerId))
            {
              prDlg.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
              Principal adminPrincipal = this.getUserPrincipal(clientServerId);
              if(adminPrincipal != null)
              {//------admin principal was found
                // The permission bits are read before removeEntry drops the placeholder entry. The
                // principal then gets exactly the rights the placeholder had.
                Vector adminPermBits = defaultProjectAclInfo.getPermissionsForEntry(defaultOwnerEntryAccount);
                defaultProjectAclInfo.removeEntry(defaultOwnerEntryAccount);
                defaultProjectAclInfo.addEntry(adminPrincipal, adminPermBits);
              } 
              else if(ACLDialog.supportsStandardAuth(clientServerId))
              { //--Not a valid Principal in the SharedUserDirectory
                defaultProjectAclInfo.replaceEntry(defaultOwnerEntryAccount,
                                                   ui.getAccount(),
                                                   ui.getPassword());
              } //---------------the dummy entry owner is replaced
            }//--end if supportsUserDirectory
            else
            {//Server does not support shared user directory, use the current account
              defaultProjectAclInfo.replaceEntry(defaultOwnerEntryAccount,
                                                 ui.getAccount(), ui.getPassword());
            }
          }//--------------------------------------------------------------                      
          prDlg.dispose();
              
          FolderFetcher folderFetcher = new FolderFetcher(_core, _thisModule);                
          ResourceReference parentFolderRef = 
            new ResourceReference(clientServerId, resourceFolderId, resourceFolderId);
          EditLinkDialog editLinkDlg = 
            new EditLinkDialog("",
                               "x-nlk-project/x-binary",
                               null,
                               "",
                               new Vector(),
                               (String)null,
                               (Date)null,
                               (Date)null,
                               0L,
                               folderFetcher,
                               defaultProjectAclInfo,
                               parentFolderRef,
                               _folderBrowserWnd);
          editLinkDlg.setTitle(_i18N.getString("newFolder"));
          SysUtils.centerDialog(editLinkDlg);
        
          // The same dialog is shown again after a duplicate-name error, so the user edits the
          // earlier input instead of starting over. Cancelling the dialog ends the loop, because
          // needsRetry stays false.
          do
          {
            // The flag is cleared on every pass, so only the duplicate-name branch below can cause
            // another pass.
            needsRetry = false;
            if(editLinkDlg.showDlg() == 1)
            {
              EditLinkDialog.Properties props = editLinkDlg.getInput();                
                                
              updateAccountManagerInfo(new ProjectAclInfo(), props._projectAclInfo);
                                
              prDlg = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                                             _i18N.getString("creatingFolderText", 
                                                             new String[]{props._resourceName}),
                                             null,
                                             1,
                                             _folderBrowserWnd,
                                             true);
              prDlg.showDialog(0, true, 1);
              try 
              {
                _fbHelper.createFolder(props._resourceName,
                                       props._description,
                                       props._keywords,
                                       props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"),
                                       clientServerId,
                                       resourceFolderId,
                                       props._projectAclInfo)
                  .setResourceOtherTypeInfo(props._resourceOtherTypeInfo);
                prDlg.dispose();
                                    
                // Admin credentials are written to the XML profile only after createFolder
                // returned, since a ResioXcp skips this block.
                if(props._cacheAdmin)
                {
                  XmlProfileHelper helper =
                  XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                  AccountPassword admin =
                  props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                  helper.addPrincipal(admin._account, admin._password,
                                      clientServerId);
                }
                                    
              } 
              catch(ResioXcp xcp) 
              {
                prDlg.dispose();
                // Any other error code is shown to the user, and the loop ends because needsRetry
                // stays false.
                if(xcp.getCode() == 26)
                {//--name already in use, let the user pick another one
                  needsRetry = true;
                  CoreOptionPane.showMessage(_folderBrowserWnd,
                                             _i18N.getString("renameDuplicateTitle"),
                                             _i18N.getString("renameDuplicateFolderText",
                                                             new String[]{props._resourceName}),
                                             2);
                } 
                else 
                {
                  _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                          _i18N.getString("errorCreatingFolderText",
                                                          new String[]{props._resourceName}),
                                          xcp,
                                          false);
                }
              } 
            }
          }//-----------------------------------end do-while
          while(needsRetry);
        }
    }

  //Gets the Principal for this user, using the UserInfo that
  //  the user has typed in when you started the client.
  //  Returns null when the user cannot be authenticated.
  //PRECONDITION -- _cmapSettings and _folderFetcher must
  //  be initialized before you can use this. 
  private Principal getUserPrincipal(ObjectId serverId)
  {
    // The account and password come from the settings-based user info, not from the server being
    // queried.
    UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
    try
    {
      return _folderFetcher.authenticateUser(serverId,
                                             ui.getAccount(),
                                             ui.getPassword(),
                                             null);
    }
    catch(ResioXcp xcp)
    {
      // Every failure returns null. Only codes other than 57 print a stack trace.
      if(xcp.getCode() != 57)
        xcp.printStackTrace();
      return null;
    }
  }

    /**
       Cuts the selected nodes of the showing component to the clipboard.
       Cut nodes are marked invalid until they are pasted or un-cut.
    **/
    public void handleEditCut(BaseEvt aEvent)
    {
        System.out.println("FBMod: handleEditCut");
        // All paste targets are disabled first. Each branch below re-enables only what its new
        // clipboard contents allow.
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // The previous cut's nodes are still drawn as invalid. They are made valid again before
        // the clipboard is overwritten, whichever of the two flavors the old contents hold.
        if (_isCut)
        {//--a previous cut is replaced, mark its nodes valid again
            Transferable oldContents = _clipboard.getContents(this);
            if (oldContents != null)
            {
                if (oldContents.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
                {
                    try
                    {
                        unCut((Vector)oldContents.getTransferData(TransferableViewNodes.TVN_FLAVOR));
                    }
                    catch (Exception e)
                    {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        e.printStackTrace();
                    }
                }
                else if (oldContents.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
                {
                    try
                    {
                        Vector cutFavorites = (Vector)oldContents.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        for (Iterator i = cutFavorites.iterator(); i.hasNext(); )
                        {
                            FavoritesNode favNode = (FavoritesNode)i.next();
                            favNode.setValid(true);
                            _favoritesTreeModel.nodeChanged(favNode);
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("FBMod: trouble getting favorites nodes to un-cut");
                        e.printStackTrace();
                    }
                }
            }
        }
        JComponent showing = _folderBrowserWnd.getComponentShowing();
        Vector cutNodes = null;
        if (showing instanceof JTree)
        {
            TreePath[] paths = ((JTree)showing).getSelectionPaths();
            // With no selection the handler returns here, leaving all paste flags cleared.
            if (paths == null)
                return;
            if (showing instanceof FBTree)
            {
                cutNodes = new Vector();
                for (int i = 0; i < paths.length; i++)
                    cutNodes.add(paths[i].getLastPathComponent());
            }
            else if (showing instanceof FavoritesTree)
            {
                Vector cutFavorites = new Vector();
                for (int i = 0; i < paths.length; i++)
                {
                    FavoritesNode favNode = (FavoritesNode)paths[i].getLastPathComponent();
                    // Nodes are marked invalid and nodeChanged repaints them, so cut entries show
                    // as pending until pasted or un-cut.
                    favNode.setValid(false);
                    cutFavorites.addElement(favNode);
                    _favoritesTreeModel.nodeChanged(favNode);
                }
                FavoritesTree.TransferableFavoritesNodes transferableFavorites =
                  new FavoritesTree.TransferableFavoritesNodes(cutFavorites);
                _clipboard.setContents(transferableFavorites, transferableFavorites);
                _isCut = true;
                _enablePaste = true;
                updateMenuItems();
            }
        }
        else if (showing instanceof FBThumbTable)
        {
            FBThumbTable thumbTable = (FBThumbTable)showing;
            cutNodes = new Vector(thumbTable.getSelectedViewNodes());
        }
        if (cutNodes != null)
        {
            Vector validNodes = new Vector();
            DefaultTreeModel model = null;
            int i = 0;
            for (Iterator it = cutNodes.iterator(); it.hasNext(); i++)
            {
                ViewNode vn = (ViewNode)it.next();
                if (vn != null)
                {
                    // The model comes from the root of the first entry. Every selected node is
                    // taken to be in that same tree, either My View or the places view.
                    if (i == 0)
                    {//--the first node tells which tree the nodes are in
                        if (((ViewNode)vn.getRoot()).getId().equals(_rootNodeMyView.getId()))
                            model = _myViewModel;
                        else
                            model = _placesViewModel;
                    }
                    // Only resources and folders are cut. Other view nodes in the selection are
                    // left as they are and are not placed on the clipboard.
                    if (vn instanceof ResourceNode || vn instanceof FolderNode)
                    {//--only resources and folders can be cut
                        vn.setValid(false);
                        model.nodeChanged(vn);
                        validNodes.addElement(vn);
                    }
                }
            }
            TransferableViewNodes transferableViewNodes =
              new TransferableViewNodes(null, validNodes, _fbHelper, false, false);
            _clipboard.setContents(transferableViewNodes, transferableViewNodes);
            _isCut = true;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    /**
       Copies the selected entries of the showing component to the clipboard.
    **/
    public void handleEditCopy(BaseEvt aEvent)
    {
        System.out.println("FBMod: handleEditCopy");
        // As in cut, the paste flags start cleared and each branch sets them from its own
        // contents.
        _enablePasteMyPlaces = false;
        _enablePasteFavorites = false;
        _enablePaste = false;
        // Same rule as in handleEditCut: a pending cut is undone before the clipboard gets new
        // contents.
        if (_isCut)
        {//--a previous cut is replaced, mark its nodes valid again
            Transferable oldContents = _clipboard.getContents(this);
            if (oldContents != null)
            {
                if (oldContents.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
                {
                    try
                    {
                        unCut((Vector)oldContents.getTransferData(TransferableViewNodes.TVN_FLAVOR));
                    }
                    catch (Exception e)
                    {
                        System.out.println("Stack trace #1 in FBMod::handleEditCopy");
                        e.printStackTrace();
                    }
                }
                else if (oldContents.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
                {
                    try
                    {
                        Vector cutFavorites = (Vector)oldContents.getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                        for (Iterator i = cutFavorites.iterator(); i.hasNext(); )
                        {
                            FavoritesNode favNode = (FavoritesNode)i.next();
                            favNode.setValid(true);
                            _favoritesTreeModel.nodeChanged(favNode);
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("Problem un-cutting favorites nodes");
                        e.printStackTrace();
                    }
                }
            }
        }
        JComponent showing = _folderBrowserWnd.getComponentShowing();
        if (showing instanceof JTree)
        {
            TreePath[] paths = ((JTree)showing).getSelectionPaths();
            if (paths == null)
                return;
            if (showing instanceof FBTree)
            {
                Vector copiedNodes = new Vector();
                for (int i = 0; i < paths.length; i++)
                {
                    ViewNode vn = (ViewNode)paths[i].getLastPathComponent();
                    // Copy also accepts place nodes, unlike cut, which takes only resources and
                    // folders.
                    if (vn instanceof ResourceNode || vn instanceof FolderNode
                        || vn instanceof PlaceNode)
                        copiedNodes.addElement(vn);
                }
                // Non-preferred servers are dropped from the transfer only when the source tree
                // uses the My Places model.
                copyViewNodes(copiedNodes, ((FBTree)showing).getModel() instanceof MyPlacesTreeModel);
            }
            else if (showing instanceof FavoritesTree)
            {
                Vector copiedFavorites = new Vector();
                for (int i = 0; i < paths.length; i++)
                    copiedFavorites.addElement((FavoritesNode)paths[i].getLastPathComponent());
                FavoritesTree.TransferableFavoritesNodes transferableFavorites =
                  new FavoritesTree.TransferableFavoritesNodes(copiedFavorites);
                _clipboard.setContents(transferableFavorites, transferableFavorites);
                _isCut = false;
                // After a favorites copy, favorites paste is always enabled. Folder paste and My
                // Places paste depend on the flavors the favorites expose.
                _enablePaste =
                  transferableFavorites.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                _enablePasteFavorites = true;
                _enablePasteMyPlaces =
                  transferableFavorites.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);
                updateMenuItems();
            }
        }
        else if (showing instanceof FBThumbTable)
        {
            FBThumbTable thumbTable = (FBThumbTable)showing;
            Vector copiedNodes = new Vector(thumbTable.getSelectedViewNodes());
            // An empty thumbnail selection leaves the clipboard untouched and the paste flags
            // cleared.
            if (copiedNodes.isEmpty())
                return;
            copyViewNodes(copiedNodes, thumbTable.getTreeModel() instanceof MyPlacesTreeModel);
        }
        else if (showing instanceof JTable)
        {//--the history table, copy its entries as links
            JTable historyTable = (JTable)showing;
            int[] selectedRows = historyTable.getSelectedRows();
            HistoryTableModel historyModel = (HistoryTableModel)historyTable.getModel();
            Vector linkEntries = new Vector(selectedRows.length);
            for (int i = 0; i < selectedRows.length; i++)
            {
                HistoryEntry entry = historyModel.getEntryForRow(selectedRows[i]);
                ResourceLink link = new ResourceLink(entry._ref, entry._resourceName, "",
                                                     entry._resourceName, entry._mimeType,
                                                     entry._pathToResource);
                linkEntries.addElement(new LinkEntry(link, null));
            }
            FolderEntriesTransferable transferable = new FolderEntriesTransferable(linkEntries);
            _clipboard.setContents(transferable, transferable);
            _isCut = false;
            _enablePaste = true;
            updateMenuItems();
        }
    }

    /**
     * Holds the entries vector as given. Asking for any flavor except FOLDER_ENTRIES_FLAVOR
     * through getTransferData throws UnsupportedFlavorException.
     */
    public static class FolderEntriesTransferable 
        implements Transferable, ClipboardOwner
    {
    private Vector _entries;
    public FolderEntriesTransferable(Vector entries)
    {
        _entries = entries;
    }
    
    
    //Methods to implement Transferable:
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only the folder entries flavor is reported as supported.
        return flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
    }

    public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException, IOException
    {
        if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
            return _entries;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor[] flavors = { FolderEntry.FOLDER_ENTRIES_FLAVOR,
                                 DataFlavor.stringFlavor };
        return flavors;
    }
    
    
    //Method from the ClipboardOwner interface:
    public void lostOwnership(Clipboard clipboard, Transferable contents) 
    {}
    }//end class FolderEntriesTransferable

    /**
       Used to copy view nodes to the clipboard and update the paste flags
       from the flavors the copied nodes support.
    **/
    private void copyViewNodes(Vector viewNodes, boolean removeNonPrefSvr)
    {
      // A copy never leaves a pending cut, so _isCut is cleared. Each paste target is enabled from
      // the flavors the new contents report.
      TransferableViewNodes transferableViewNodes =
        new TransferableViewNodes(null, viewNodes, _fbHelper, false, removeNonPrefSvr);


      _clipboard.setContents(transferableViewNodes, transferableViewNodes);
      _isCut = false;
      _enablePaste =
        transferableViewNodes.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR);
      // Paste into favorites needs only the server infos flavor.
      _enablePasteFavorites =
        transferableViewNodes.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);

      // My Places paste needs the server infos flavor without the my places flavor. Nodes that
      // carry the my places flavor can therefore be pasted into favorites but not back into My
      // Places.
      _enablePasteMyPlaces =
        transferableViewNodes.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR)
        && !transferableViewNodes.isDataFlavorSupported(TransferableViewNodes.MY_PLACES_FLAVOR);
      updateMenuItems();
    }
}
