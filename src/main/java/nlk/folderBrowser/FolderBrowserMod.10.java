package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

/**
 * <code>FolderBrowserMod</code> launches a folder browser window that
 * lets the user browse resources hierarchically.
 */
public class FolderBrowserMod implements Module
{
  private Core _core;
  private FolderBrowserMod _thisModule;

  /**
   * Removes the node on the event thread while holding the lock of its tree root. The same root
   * lock is taken by getPlaceNode, so a scan of the places view never sees the tree half changed.
   */
  public static class RemoveNodeRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _node;

    public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      synchronized (_node.getRoot())
      {
        _model.removeNodeFromParent(_node);
      }
    }
  }

  /**
   * Inserts the node at index under parent on the event thread, holding the root lock for the same
   * reason as RemoveNodeRunnable.
   */
  public static class InsertNodeRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private DefaultMutableTreeNode _node;
    private DefaultMutableTreeNode _parent;
    private int _index;

    public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent,
        int index)
    {
      _model = model;
      _node = node;
      _parent = parent;
      _index = index;
    }

    public void run()
    {
      synchronized (_parent.getRoot())
      {
        _model.insertNodeInto(_node, _parent, _index);
      }
    }
  }

  private FBHelper _fbHelper = null;

  protected Vector _folderBrowserWnds; // element type is FolderBrowserWnd.
  protected FolderBrowserWnd _folderBrowserWnd;
  protected SelectedNodeInfo _selectedNodeInfo;

  private I18N _i18N =
      new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

  protected SortableTreeModel _placesViewModel;

  protected ViewNode _rootNodePlacesView;

  // hashtables to determine if two folders/resources are the same
  // (i.e., link to the same resource)
  protected Hashtable _folderIdToNodeId; // key is server id + folder id, value is viewNode id
  private Hashtable _resourceIdToNodeId; // key is server id + resource id

  private CMapSettings _cmapSettings;

  private static ImageIcon _unknownPlaceIcon; // server up status unknown (up, down, etc.)
  private static ImageIcon _downPlaceIcon;
  private static ImageIcon _haventTriedPlaceIcon;
  private static ImageIcon _tryingPlaceIcon1;
  private static ImageIcon _upPlaceIcon;

  private DefaultTreeModel _favoritesTreeModel;

  private TryingPlaceIconsThread _tryingPlaceIconsThread;

  public static class NodeChangedRunnable implements Runnable
  {
    private DefaultTreeModel _model;
    private TreeNode _node;

    public NodeChangedRunnable(DefaultTreeModel model, TreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      _model.nodeChanged(_node);
    }
  }

  /**
   * Merges account-manager ownership from paInfo (old accounts) into apInfo (new accounts). An
   * account that is new in apInfo is credited to the current user and taken away from every other
   * manager. An account that is gone from apInfo is taken away from every manager. A manager left
   * with no accounts is dropped. For example, old {M1:[a,b]}, old accounts a,b, new accounts a,c:
   * c is added to the current user's list, b is removed from M1, giving {M1:[a], current
   * user:[c]}. The "guest" account is never credited.
   */
  public void updateAccountManagerInfo(ProjectAclInfo paInfo, ProjectAclInfo apInfo)
  {
    UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
    AccountManagerInfo currAMInfo =
        new AccountManagerInfo(userInfo.getName(), userInfo.getAccount(), userInfo.getEmail());

    ExtHashtable amInfoTable = paInfo.getAccountManagerInfoTable();
    if (amInfoTable == null) {
        amInfoTable = new ExtHashtable();
    }

    System.out.println("FolderBrowserMod: updateAccountManagerInfo: old amInfoTable == " +
                       amInfoTable);

    AccountsPasswords apTable2 = paInfo.getAccountsPasswords();
    AccountsPasswords apTable1 = apInfo.getAccountsPasswords();
    ExtVector accList = null;
    HashSet amInfoToRemove = new HashSet();
    for (Enumeration e = apTable1.elements(); e.hasMoreElements(); ) {
      AccountPassword ap = (AccountPassword)e.nextElement();

      // No-op if this is the guest account.
      if (ap._account.equalsIgnoreCase("guest")) {
        continue;
      }

      // If this account/password is already present, we don't
      // need to do anything.
      if (apTable2.contains(ap)) {
        continue;
      }

      // This account is a new one for this amInfo, so add it to
      // the account list for this amInfo.
      if (accList == null) {
        // This amInfo isn't in the table yet, so add it with an
        // empty account list.
        if (!amInfoTable.containsKey(currAMInfo.toString())) {
          amInfoTable.put(currAMInfo.toString(), new ExtVector());
        }
        // The current user's list is looked up once, on the first new account, and reused for the
        // rest.
        accList = (ExtVector) amInfoTable.get(currAMInfo.toString());
      }
      accList.addElement(ap._account);

      // Remove this account from the account list for any other amInfo.
      for (Enumeration keys = amInfoTable.keys(); keys.hasMoreElements(); ) {
        String key = (String) keys.nextElement();

        if (key.equals(currAMInfo.toString())) {
          continue;
        }

        ExtVector accList2 = (ExtVector) amInfoTable.get(key);
        accList2.removeElement(ap._account);
        if (accList2.isEmpty()) {
          amInfoToRemove.add(key);
        }
      }
    }

    // Remove old accounts that no longer have account managers.
    for (Enumeration e = apTable2.keys(); e.hasMoreElements(); ) {
      String account = (String)e.nextElement();
      if (!apTable1.containsKey(account)) {
        // Go through amInfoTable and remove this account from any
        // ExtVector that contains it.
        for (Enumeration keys = amInfoTable.keys(); keys.hasMoreElements(); ) {
          String key = (String) keys.nextElement();
          ExtVector accList2 = (ExtVector) amInfoTable.get(key);
          accList2.removeElement(account);
          if (accList2.isEmpty()) {
            amInfoToRemove.add(key);
          }
        }
      }
    }

    // Remove empty amInfo/account list entries from amInfoTable.
    for (Iterator iter = amInfoToRemove.iterator(); iter.hasNext(); ) {
      amInfoTable.remove(iter.next());
    }

    System.out.println("FolderBrowserMod: updateAccountManagerInfo: updated amInfoTable == " +
                       amInfoTable);

    // The result is stored on apInfo. When paInfo had no table, a new one is used.
    apInfo.setAccountManagerInfoTable(amInfoTable);
  }


  public void handleEditRename(BaseEvt evt)
  {
      JComponent currentFB =
          _folderBrowserWnd.getComponentShowing();
      if (currentFB instanceof JTree) {
          JTree fbTree = (JTree)currentFB;
          fbTree.startEditingAtPath(fbTree.getSelectionPath());
      }
      else if (currentFB instanceof FBThumbTable) {
          FBThumbTable fbTTable =
              (FBThumbTable)currentFB;
          int selectedRow = fbTTable.getSelectedRow();
          int selectedCol = fbTTable.getSelectedColumn();
          // A cell is edited only when both a row and a column are selected.
          if ((selectedRow >= 0) && (selectedCol >= 0)) {
              fbTTable.editCellAt(selectedRow, selectedCol);
          }
      }
  }

  
    /**
     * Removes from nodes, in place, every node that has an ancestor also in the list. The node !=
     * outer test is needed because isNodeDescendant is true for a node and itself. Cost is
     * quadratic in the list size.
     */
    protected static void removeDescendants(List nodes) {
	Iterator listIter = nodes.iterator();
	Vector toRemove = new Vector();
	while (listIter.hasNext()) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) listIter.next();
	    Iterator outerIter = nodes.iterator();
	    while (outerIter.hasNext()) {
		// Mark the node if another node of the list is its ancestor.
		DefaultMutableTreeNode outer = (DefaultMutableTreeNode) outerIter.next();
		if (node != outer && outer.isNodeDescendant(node)) {
		    if (!toRemove.contains(node)) {
			toRemove.addElement(node);
		    }
		    break;
		} // if
	    } // while
	} // while

	// Remove any nodes that are descendants of other nodes
	Iterator removeIter = toRemove.iterator();
	while (removeIter.hasNext()) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) removeIter.next();
	    nodes.remove(node);
	}
    }

    public void handleEditDelete(BaseEvt evt) throws Exception
    {
	boolean yesToAll = false;

      JComponent currentFB = _folderBrowserWnd.getComponentShowing();
      Vector selections = new Vector(); //List of ViewNodes

      if (currentFB instanceof JTree) {
          TreePath[] pathSelections =
              ((JTree)currentFB).getSelectionPaths();
          if (pathSelections == null) {
              return;
          }
          for (int i = 0; i < pathSelections.length; i++) {
              selections.addElement(pathSelections[i].getLastPathComponent());
          }
      }
      else if (currentFB instanceof FBThumbTable) {
          selections.addAll(((FBThumbTable)currentFB).getSelectedViewNodes());
      }

      if (selections.isEmpty()) {
          return;
      }

      // Drops selected nodes that have a selected ancestor, so that deleting the ancestor is not
      // followed by a second delete of a child it already took with it.
      removeDescendants(selections);

      // Favorites entries are removed without confirmation, on the event thread, and one at a
      // time.
      if (currentFB instanceof FavoritesTree) {
	   // Delete without asking since this cannot remove resources if we're in a favorites panel
	   for (Iterator iter = selections.iterator(); iter.hasNext();) {
	       FavoritesNode node = (FavoritesNode) iter.next();
	       final RemoveNodeRunnable remover = new RemoveNodeRunnable(_favoritesTreeModel, node);
	       SwingUtilities.invokeLater(remover);
	   } // for
      } else {
          CoreProgressDialog progDlg = new CoreProgressDialog(_i18N.getString("deleteProgressTitle"), "", null,
							      1, _folderBrowserWnd, true);
	  progDlg.showDialog(0, true, 1);

	  Iterator iter = selections.iterator();

	    try {
		while (iter.hasNext()) {
		    ViewNode node = (ViewNode)iter.next();

		    String args[] = {node._label};
		    int answer = 0;

		    String question = _i18N.getString("deleteProgressText", args);
		    progDlg.updateUpperMessage(question);

		    String options[];
		    int defaultChoice;
		    if (selections.size() > 1) {
			String options_3[] = {_i18N.getString("yes"), _i18N.getString("yesToAll"),
					      _i18N.getString("no"), _i18N.getString("cancel")};
			defaultChoice = 2;
			options = options_3;
		    } else {
			String options_2[] = {_i18N.getString("yes"), _i18N.getString("no")};
			options = options_2;
			defaultChoice = 1;
		    }

		    if (!yesToAll) {
			String title = "";
			String message = "";
			if (node instanceof FolderNode) {
			    title = _i18N.getString("deleteFolder");
			    message = _i18N.getString("deleteFolderMsg", args);
			} else if (node instanceof ResourceNode) {
			    ResourceNode resNode = (ResourceNode) node;
			    if (resNode._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
				title = _i18N.getString("deleteShortcutTitle");
				message = _i18N.getString("deleteShortcutText", args);
			    } else {
				title = _i18N.getString("delete");
				message = _i18N.getString("deleteMsg", args);
			    }
			} else if (node instanceof PlaceNode) {
			    title = _i18N.getString("deletePlaceTitle");
			    message = _i18N.getString("deletePlaceText", args);
			}
			// Delayed progress dialogs are turned off only while the question is shown, and are
			// turned back on afterwards.
			CoreProgressDialog.setEnableDelayedDialogs(false);
			answer = CoreOptionPane.showMessage(_folderBrowserWnd, title, message, options, options[defaultChoice]);
			CoreProgressDialog.setEnableDelayedDialogs(true);
		    } // if (!yesToAll)

		    // answer is an index into options. Index 3 (Cancel) exists only in the four-button
		    // form, and -1 means the dialog was closed. defaultChoice is always the index of "no",
		    // so in the two-button form answer 1 is taken as "no" before it can be read as Yes to
		    // All. Once Yes to All is set, answer stays 0 and every remaining node is deleted
		    // without asking.
		    if (answer == 3 || answer == -1) { // Cancel or dialog closed
			break;
		    } else if (answer == defaultChoice) { // no
			continue;
		    } else if (answer == 1) { // yesToAll
			yesToAll = true;
		    }

		    if (node instanceof FolderNode) {
			_fbHelper.removeViewNode(node.getId(),((FolderNode)node).getResourceInfo());
		    } else if (node instanceof ResourceNode) {
			_fbHelper.removeViewNode(node.getId(), ((ResourceNode) node).getResourceInfo());
		    } else if (node instanceof PlaceNode) {
			ServerInfo servInfo = ((PlaceNode)node).getServerInfo();
			PlaceManagerMod.getPlaceManager().setPreferred(servInfo.getServerId(), false);
		    } else {
			// Any other node type stops the loop. The finally block still closes the progress
			// dialog.
			throw new Exception("invalid node type");
		    }
		}
	    } catch (Exception ex) {
		throw ex;
	    }
	    finally {
		progDlg.dispose();
	    }
      } // if (currentFB instanceof FavoritesTree)
      
    }

  /**
   * Publishes the selected folder to the destinations chosen in a dialog.
   */
  public void handleToolsPublish(BaseEvt evt) throws Exception
  {
    ResourceInfo resInfo =
        _selectedNodeInfo._resourceInfo;

    String folderPath =
        _fbHelper.getFolderPathToNode(
            getViewNode(_selectedNodeInfo._viewNodeId));

    // Determine the list of destinations, if any, this resource
    // was exported to previously.
    ExtVector oldInfos =
        (ExtVector)resInfo.get("knowledgeModelInfo");
    if (oldInfos == null) {
        oldInfos = new ExtVector();
    }
    Vector infos = new Vector();
    for (int i = 0; i < oldInfos.size(); i++) {
        infos.addElement(oldInfos.elementAt(i));
    }

    // Show a dialog that lists the previous destinations and has
    // the option of adding/removing other destinations. It will be
    // pre-populated with the destinations in 'infos'.
    PublishDlg publishDlg =
        new PublishDlg(
            resInfo.getResourceName(),
            infos,
            new FolderFetcher(_core, _thisModule),
            _folderBrowserWnd);
    publishDlg.setModal(true);
    SysUtils.centerDialog(publishDlg);
    int status = publishDlg.showDlg();
    if (status == 1) {
      CoreProgressDialog progDlg =
        new CoreProgressDialog(_i18N.getString("publishKMTitle"),
			       "", "",
			       1,
			       _folderBrowserWnd, true,
			       2,
			       3);
      progDlg.showDialog(1, true);

      // Publish to each of the locations chosen by the end user.
      Vector publishInfoVector = publishDlg.getSelectedPublishInfos();
      for (Iterator iter = publishInfoVector.iterator(); iter.hasNext(); ) {
	  PublishInfo pubInfo = (PublishInfo)iter.next();
	  String args[] = {resInfo.getResourceName(), pubInfo._path};
	  progDlg.updateStatusMessage(_i18N.getString("publishToServer", args));
	  try {
	      ExtDate lastPublished =
		  _fbHelper.publishFolder(
		      resInfo, folderPath, pubInfo._idMap,
		      pubInfo._serverId, pubInfo._folderId,
		      pubInfo._path, progDlg);
	      if (lastPublished != null) {
		  pubInfo._lastPublished = lastPublished;
	      } else {
		  // With no publish date, the epoch date is stored.
		  pubInfo._lastPublished = new ExtDate(0L);
	      }
	  }
	  catch (Exception e) {
	      // A cancel only skips this destination, and the loop goes on to the next one. Other
	      // errors are printed and are not rethrown.
	      if (e.getMessage() != null && e.getMessage().equals("cancelSelected")) {
		  // User pressed cancel while a publish was in process
		  continue;
	      } else {
		  e.printStackTrace();
	      }
	  }
      }

      progDlg.dispose();
    }
    
    if (infos.equals(publishDlg.getPublishInfos())) {
        System.out.println("publish: dialog closed, nothing changed");
        // Don't bother updating the resource info object.
        return;
    }

    // Stored as an ExtVector because it is read back from "knowledgeModelInfo" with an ExtVector
    // cast.
    ExtVector newInfos = new ExtVector();
    Iterator iter = publishDlg.getPublishInfos().iterator();
    while (iter.hasNext()) {
        newInfos.addElement(iter.next());
    }

    // Update the source resource with a new list.
    resInfo.put("knowledgeModelInfo", newInfos);


    // Update to database.
    _fbHelper.setResourceInfo(resInfo);
  }

  public void handleFilePrint(BaseEvt evt) throws Exception
  {
    // Only the tree view is printed. Other views are ignored.
    if (_folderBrowserWnd.getComponentShowing() instanceof JTree) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(
            new PrintableJTree(
                (JTree) _folderBrowserWnd.getComponentShowing()));
        System.out.println("about to show dialog");
        if (printJob.printDialog()) {
            printJob.print();
        }
    }
  }

  public void handleFileClose(BaseEvt evt) throws Exception
  {
      // If the current FolderBrowserWnd is not the oldest one,
      // destroy it, else, just make it invisible.
      FolderBrowserWnd oldestFolderBrowserWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
      if (!_folderBrowserWnd.equals(oldestFolderBrowserWnd)) {
          _core.destroyWnd(_folderBrowserWnd);
      }
      else {
          _folderBrowserWnd.setVisible(false);
      }
  }

  /**
   * ResMngrReadyEvt has been received, so the Folder Browser startup
   * tasks are run in a separate thread.
   */
  public void handleResMngrReadyEvt(BaseEvt evt) throws Exception
  {
    // The startup tasks run off the thread that delivers the event, so that the event is not held
    // up by them.
    Thread startupThread = new Thread(new StartupManager(),
                                      "FolderBrowser-StartupManager");
    startupThread.start();
  }

  public static ImageIcon getPlaceIconForStatus(String status)
  {
    // null is treated as "down". Any status other than "up" or "down", including "trying" and
    // "havent_tried", gets the unknown icon.
    if (status == null) {
      return _downPlaceIcon;
    }

    if (status.equals("up")) {
      return _upPlaceIcon;
    }
    
    if (status.equals("down")) {
      return _downPlaceIcon;
    } else {
      return _unknownPlaceIcon;
    }
  }

  public void handleServerFoundEvt(BaseEvt evt) throws Exception
  {
    ServerFoundEvt sevt = (ServerFoundEvt) evt;
    // Only "cmapV3" servers with an empty filter are shown. Other events are ignored.
    if (!sevt._serviceType.equals("cmapV3") || !sevt._filter.equals("")) {
      return;
    }

    ViewNode node =
        new PlaceNode(sevt._serverInfo, _haventTriedPlaceIcon, new ObjectId());
    addViewNode(node, 2);
  }

  public PlaceNode getPlaceNode(String serverId)
  {
    PlaceNode node = null;

    // Every child of the places root is cast to PlaceNode. A place that has been entered is
    // matched by the server id in its PlaceInfo, otherwise by its ServerInfo. Returns null when no
    // place matches.
    synchronized(_rootNodePlacesView) {
      for (Enumeration e = _rootNodePlacesView.children();
          e.hasMoreElements();) {
        PlaceNode currNode = (PlaceNode) e.nextElement();
        if (currNode.getPlaceInfo() != null) {
          if (serverId.equals(currNode.getPlaceInfo().getServerInfoRef().getServerId())) {
            node = currNode;
            break;
          }
        } else {
          if (serverId.equals(currNode.getServerInfo().getServerId())) {
            node = currNode;
            break;
          }
        }
      }
    }

    return node;
  }

  public void setPlaceStatus(PlaceNode node, String status)
  {
    // Unchanged statuses return at once, so repeated reports cost nothing.
    synchronized (node) {
      String oldStatus = node._serverInfo.getStatus();
      // Avoid duplicating work if there's no change.
      if (status.equals(oldStatus)) {
          return;
      }

      node._serverInfo.setStatus(status);

      if (status.equals("up")) {
        // Stop cycling the "trying" icon before setting the "up" icon.
        _tryingPlaceIconsThread.removePlaceNode(node);
        node.setIcon(_upPlaceIcon);

        // Only a place with no children gets the loading placeholder. The insert is waited for, so
        // the child exists before a selection event is posted for this node.
        if (node.getChildCount() == 0) {
          // node is ready to be expanded by end user.
          ViewNode loadingNode = new LoadingNode(_placesViewModel);
          try {
            // Run in the AWT thread and wait for it.
            SwingUtilities.invokeAndWait(
              new InsertNodeRunnable(_placesViewModel, loadingNode, node, 0));
          } catch (Exception e) {
            e.printStackTrace();
          }

          // If this server is currently selected in a visible FolderBrowserWnd
          // window, trigger a fake selection event.
          if (_folderBrowserWnd != null) {
            JComponent currTab = _folderBrowserWnd.getComponentShowing();
            if (currTab instanceof FBTree || currTab instanceof FBThumbTable) {
              ViewNode selectedNode;
              if (currTab instanceof FBTree) {
                FBTree currFBTree = (FBTree) currTab;
                selectedNode = (ViewNode) currFBTree.getLastSelectedPathComponent();
              } else {
                FBThumbTable currFBThumbTable = (FBThumbTable) currTab;
                selectedNode = currFBThumbTable.getSelectedViewNode();
              }
              // A selection event is posted again only if this place is the selected node in the
              // tree or thumb view now showing, so that the view reloads it now that it is up.
              if (node == selectedNode) {
                postViewNodeSelectionEvt(node);
              }
            }
          }
        }
      } else if (status.equals("trying")) {
        // A "trying" report never replaces "up". The old status is put back, and the early return
        // also skips the nodeChanged repaint at the end, because the icon did not change.
        if (oldStatus.equals("up")) {
          // A "trying" status doesn't replace the "up" status, so
          // reset the status and skip the icon change below.
          node._serverInfo.setStatus(oldStatus);
          return;
        }

        node.setIcon(_tryingPlaceIcon1);
        _tryingPlaceIconsThread.addPlaceNode(node);  // start blinking icon
      } else if (status.equals("havent_tried")) {
        node.setIcon(_haventTriedPlaceIcon);
      } else if (status.equals("down") || status.equals("unknown")) {
        // Remove any kids and forget the place's root folder.
        removeChildrenFromNode(node, 2);
        if (node._placeInfo != null) {
        	ResourceInfo rootFolderInfo =
                node._placeInfo.getRootFolderInfo();
            _folderIdToNodeId.remove(
                rootFolderInfo.getCachedServerId().toString() +
                rootFolderInfo.getResourceId().toString());
            _resourceIdToNodeId.remove(
                rootFolderInfo.getCachedServerId().toString() +
                rootFolderInfo.getResourceId().toString());
            node.clearPlaceInfo();
            node.setExpanded(false);
        }
        _tryingPlaceIconsThread.removePlaceNode(node);  // stop blinking icon

        // Close the windows whose tree is rooted at this node, and
        // deselect the node in the other trees.
        FolderBrowserWnd currFBwnd;
        Vector toDelete = new Vector();
        for (Iterator iter0 = _folderBrowserWnds.iterator(); iter0.hasNext(); ) {
          currFBwnd = (FolderBrowserWnd) iter0.next();
          for (Iterator iter1 = currFBwnd.getTrees(2).iterator();
              iter1.hasNext(); ) {
            JTree currTree = (JTree) iter1.next();
            DefaultTreeModel currModel = (DefaultTreeModel) currTree.getModel();
            // Windows are only collected here and destroyed after the scan, so destroying a window
            // cannot disturb the iteration over _folderBrowserWnds. A failure to destroy one
            // window does not stop the others.
            if (currModel.getRoot().equals(node)) {
            	toDelete.addElement(currFBwnd);
            } else {
                TreePath[] selPaths = currTree.getSelectionPaths();
                if (selPaths != null) {
                	for (int i = 0; i < selPaths.length; i++) {
                    	if (selPaths[i].getLastPathComponent().equals(node)) {
                    		currTree.removeSelectionPath(selPaths[i]);
                    	}
                	}
                }
            }
          }
        }
        for (Iterator iter = toDelete.iterator(); iter.hasNext(); ) {
        	currFBwnd = (FolderBrowserWnd)iter.next();
        	try {
        		_core.destroyWnd(currFBwnd);
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        if (status.equals("down")) {
          node.setIcon(_downPlaceIcon);
        } else {
          node.setIcon(_unknownPlaceIcon);
        }
      }
    }

    // Queued on the event thread to repaint the node after its icon or status changed.
    SwingUtilities.invokeLater(
        new NodeChangedRunnable(_placesViewModel, node));
  }

  public void handleServerChangedEvt(BaseEvt evt) throws Exception
  {
    ServerChangedEvt sevt = (ServerChangedEvt) evt;
    if (!sevt._serviceType.equals("cmapV3") || !sevt._filter.equals("")) {
      return;
    }

    PlaceNode node =
        getPlaceNode(sevt._oldServerInfo.getServerId());
    // An unknown server id is reported as an error instead of being ignored.
    if (node == null) {
      throw new NullPointerException("no PlaceNode found for serverId " +
          sevt._oldServerInfo.getServerId());
    }

    setServerInfo(node, sevt._newServerInfo);
  }

  private void setServerInfo(PlaceNode node, ServerInfo newServInfo)
  {
    synchronized (node) {
      // This call will do the redundancy-checking stuff.
      setPlaceStatus(node, newServInfo.getStatus());

      String oldId = node._serverInfo.getServerId();

      // Used by other methods to determine if place is up or not.
      newServInfo.setStatus(node._serverInfo.getStatus());

      node._serverInfo = newServInfo;

      if (oldId.equals(newServInfo.getServerId())) {
        // The node remains, and simply needs its label and
        // associated ServerInfo object updated.
        if (node._label.equals(newServInfo.getServerName())) {
          // Name hasn't changed, though other things have.
          // If this place has already been entered, create a new
          // PlaceInfo object containing the new ServerInfo object
          // and the old root folder ResourceInfo object.
          if (node._placeInfo != null) {
              node._placeInfo = new PlaceInfo(newServInfo,
                  node._placeInfo.getRootFolderInfo());
          }
          SwingUtilities.invokeLater(
              new NodeChangedRunnable(_placesViewModel, node));
        } else {
          // Name has changed: remove the node and add it again so
          // that it is placed by its new label.
          removeViewNode(node.getId(), 2);
          node._label = newServInfo.getServerName();
          node._placeInfo = null;
          addViewNode(node, 2);
        }
      } else {
        // The old id no longer exists; remove the old node and
        // add a brand new node for the new place.
        removeViewNode(node.getId(), 2);
        PlaceNode newNode = new PlaceNode(newServInfo,
            _haventTriedPlaceIcon,
            new ObjectId());
        // The new node gets the status it arrived with, but is first set to "havent_tried" so that
        // setPlaceStatus sees a change and does not return early. For example, an arriving "up"
        // becomes "havent_tried" here and then "up" below, which sets the up icon and inserts the
        // loading child.
        String oldStatus = newNode._serverInfo.getStatus();
        newNode._serverInfo.setStatus("havent_tried");
        addViewNode(newNode, 2);
        setPlaceStatus(newNode, oldStatus);
      }
    }
  }

  public void handleServerStateChangedEvt(BaseEvt evt) throws Exception
  {
      System.err.println("*********\n *********\n handleServerStateChangedEvt!!!");
  }

  public void handleServerRemovedEvt(BaseEvt evt) throws Exception
  {
    ServerRemovedEvt sevt = (ServerRemovedEvt) evt;
    if (!sevt._serviceType.equals("cmapV3") || !sevt._filter.equals("")) {
      return;
    }

    // Same filter as handleServerFoundEvt. An unknown server id is an error.
    PlaceNode node = getPlaceNode(sevt._serverInfo.getServerId());
    if (node == null) {
      throw new NullPointerException("no PlaceNode found for serverId " + sevt._serverInfo.getServerId());
    }

    removeViewNode(node.getId(), 2);
  }
}
