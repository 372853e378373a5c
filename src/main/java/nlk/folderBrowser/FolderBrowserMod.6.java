package nlk.folderBrowser;
import core.base.Core;
import core.base.Module;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

// ##########################################################################
//
// FolderBrowser - Implements the folder browser module
//
// ##########################################################################

public class FolderBrowserMod implements Module
{
   
   /**
    * This inserts a node through the model so that listeners are notified. It is meant to be
    * passed to SwingUtilities so the change happens on the event dispatch thread.
    */
   public static class InsertNodeRunnable implements Runnable
   {
      private DefaultTreeModel _model;
      private DefaultMutableTreeNode _node, _parent;
      private int _index;
      
      public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node,
            DefaultMutableTreeNode parent, int index)
      {
         _model = model; _node = node; _parent = parent; _index = index;
      }
      public void run()
      {
         // Locking the tree's root serializes this insert with other code that locks the same
         // root. invokeAndWait puts the insert itself on the event dispatch thread.
         synchronized (_parent.getRoot())
         {
            _model.insertNodeInto(_node, _parent, _index);
         }
      }
   } // InsertNodeRunnable class

   private FBHelper _fbHelper = null;

   protected Vector _folderBrowserWnds;
   protected FolderBrowserWnd _folderBrowserWnd;
   private Mapper _mapper;
   private Core _core;
   private FolderBrowserMod _thisModule;
   private Vector _fbHelpers;   // one FBHelper per folder browser window

   private int _maxWndIndex = 0;   // number of windows created, used to offset new windows

   /**
    * To display the Places view, we link together two Trees. For the root
    * ("Places") of the Places view under which all Places icons are grouped,
    * we use a special ViewNode: _rootNodePlacesView.
    */
   protected ViewNode _rootNodePlacesView;
   
   /**
    * Keys are the server id string concatenated with the resource id string.
    */
   private Hashtable _resourceIdToNodeId; // server id + resource id to ViewNode id

   /**
    * Models of the two peer trees of every Places view. Each of these
    * models is listened to by a PeerTreeModelListener so that the trees
    * stay in sync as the user expands and collapses folders.
    */
   protected Vector _placesViewTreeModels;

   /**
    * Models of all the trees in the "my computer" views, kept in sync
    * through PeerTreeModelListener.
    */
   protected Vector _myViewTreeModels;
   
   private ResourceInfo _localRootResourceInfo = null;
   
   private CMapSettings _cmapSettings;

   // initial size of folder browser window
   private static int FOLDER_BROWSER_WND_WIDTH = 245;
   private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;
   private static int FOLDER_BROWSER_WND_HEIGHT = 520;
   // these are the coordinates of the initial position of first FB,
   // further FB windows are offset from this initial position
   private static int FOLDER_BROWSER_WND_POSX = 75;
   private static int FOLDER_BROWSER_WND_POSY = 100;

   public static class MyPlacesTreeModel extends SortableTreeModel
   {
      public MyPlacesTreeModel (TreeNode rootNode, int sortBy)
      {
         super (rootNode, sortBy);
      }
      
      // kick out all non-preferred servers
      protected void sortNodes (Vector nodes)
      {
         // The iterator's remove call drops non-preferred servers from the vector in place, before
         // sorting. Non-place nodes are always kept.
         Iterator iter = nodes.iterator();
         while (iter.hasNext())
         {
            TreeNode node = (TreeNode)iter.next();
            if (node instanceof PlaceNode)
            {
               ServerInfo svInfo = ((PlaceNode)node).getServerInfo();
               if (!svInfo.isPreferred())
                  iter.remove();
            }
         }
         super.sortNodes (nodes);
      }
   } // MyPlacesTreeModel class

   // config: 1=MyComputer
   //         2=MyPlaces
   //         3=MyFavorites
   //         4=MyHistory
   private FolderBrowserWnd constructFolderBrowserWnd (ViewNode node, boolean expandAllFirstTime,
                                               int config, int sortByType, boolean placesOnTop, 
                                               boolean thumbnailView, final ObjectId idToExpand)
   throws Exception
   {
      // The config value selects the view: 1 for my computer, 2 for places, 3 for favorites, 4 for
      // history. sortByType is 0 for name, 1 for type, 2 for modified.
      final FolderBrowserWnd fbNew = (FolderBrowserWnd)_core.createWnd("FolderBrowserWnd", false);
      // Allow menus for File/Open and File/Print
      if (config != 4 && config != 3)
      {
         // These menus are enabled for every config except favorites (3) and history (4).
         fbNew.setMenuItemEnableVote(_thisModule, "File/Open", true);
         fbNew.setMenuItemEnableVote(_thisModule, "File/Print...", true);
         String path = "Window/ArrangeIconsBy/";
         if (sortByType == 0)
            path += "Name";
         else if (sortByType == 1)
            path += "Type"; 
         else if (sortByType == 2)
            path += "Modified";
         // A sortByType other than 0, 1 or 2 leaves the path ending at "ArrangeIconsBy/".
         fbNew.setMenuItemState(_thisModule, path, true);
               
      }
            
      final FBHelper helper = new FBHelper(_core, _thisModule, fbNew, _mapper, _cmapSettings);
      // This needs _fbHelper to be non-null already, because it starts as null. The first call
      // therefore depends on a helper being set before it.
      helper.setLocalInfo(_fbHelper.getLocalInfo());
      boolean bExpanded = true;
      JTree tree = null;

      if (config == 1)
      {
         final DefaultTreeModel model = new SortableTreeModel(node, sortByType);
         model.addTreeModelListener(new RootNodeChangedListener (model));
         _myViewTreeModels.addElement(model);
         model.addTreeModelListener(
            new PeerTreeModelListener(_myViewTreeModels));
         
         tree = new FBTree(model, helper);
         
         if (node instanceof FolderNode)
            bExpanded = ((FolderNode)node).isExpanded();
         else if (node instanceof PlaceNode)
            bExpanded = ((PlaceNode)node).isExpanded();
         // A LoadingNode placeholder is added when expansion is forced, or when the node has never
         // been expanded and has no children yet.
         if (expandAllFirstTime || (!bExpanded && node.getChildCount() == 0))
         {
            LoadingNode fn = new LoadingNode (model);
            SwingUtilities.invokeAndWait(new InsertNodeRunnable(
                  model, fn, node, 0));
         }
         addListenersToTree(tree);
         
         tree.setShowsRootHandles(true);
         tree.setRootVisible(false);
         // Now put in it a scrollpane and put the scrollpane in the root pane
         if (thumbnailView)
         {
            fbNew.buildScrollPane(createThumbTable(model, helper), model, config);
            fbNew.setThumbnailView(true);
            fbNew.setMenuItemState(this, "Window/View/Thumbnails", true);
         }
         else
         {
            fbNew.buildScrollPane(tree, config);
            fbNew.setMenuItemState(this, "Window/View/Tree", true);
         }
      }
      else if (config == 2)
      {
         // if the node belongs to a server that is not a preferred one,
         // the Places are shown on top
         if (!placesOnTop)
         {
            ServerInfo svInfo = null;
            if (node instanceof FolderNode)
            {
               ObjectId serverId = ((FolderNode)node).getResourceInfo().getCachedServerId();
               svInfo = ServerList.getServerList().getServerInfo(serverId);
            }
            else if (node instanceof PlaceNode)
            {
               svInfo = ((PlaceNode)node).getServerInfo();
            }
            if (svInfo != null && !svInfo.isPreferred())
               placesOnTop = true;
         }
         
         SortableTreeModel leftModel, rightModel;
         if (placesOnTop)
         {
            leftModel = new MyPlacesTreeModel (_rootNodePlacesView, sortByType);
            rightModel = new SortableTreeModel(node, sortByType);
         }
         else
         {
            leftModel = new MyPlacesTreeModel (node, sortByType);
            rightModel = new SortableTreeModel(_rootNodePlacesView, sortByType);
         }
         leftModel.addTreeModelListener(new RootNodeChangedListener (leftModel));
         rightModel.addTreeModelListener(new RootNodeChangedListener (rightModel));
         _placesViewTreeModels.addElement(leftModel); 
         _placesViewTreeModels.addElement(rightModel);
         leftModel.addTreeModelListener(
            new PeerTreeModelListener(_placesViewTreeModels));
         rightModel.addTreeModelListener(
            new PeerTreeModelListener(_placesViewTreeModels));
         
         JTree tree1 = new FBTree (leftModel, helper);
         JTree tree2 = new FBTree (rightModel, helper);
         // The tree holding the caller's node goes on the non-places side. With places on top that
         // is tree2, the right model.
         tree = (placesOnTop)? tree2 : tree1;
         
         if (node instanceof FolderNode)
            bExpanded = ((FolderNode)node).isExpanded();
         else if (node instanceof PlaceNode)
            bExpanded = ((PlaceNode)node).isExpanded();
         if (expandAllFirstTime || (!bExpanded && node.getChildCount() == 0))
         {
            LoadingNode fn = new LoadingNode (rightModel);
            SwingUtilities.invokeAndWait(
               new InsertNodeRunnable(rightModel, // this peerModel is the one of interest
               fn, node, 0)); // hence: node is added under rightModel
         }
         addListenersToTree(tree1);
         addListenersToTree(tree2);
         tree1.setShowsRootHandles(true);
         tree2.setShowsRootHandles(true);
         tree1.setRootVisible(false);
         tree2.setRootVisible(false);

         fbNew.buildPlacesView(tree1, tree2, !placesOnTop);
         if (thumbnailView)
         {
            FBThumbTable placesTable = createThumbTable(leftModel, helper);
            FBThumbTable computerTable = createThumbTable(rightModel, helper);
            fbNew.setPlacesComponents(placesTable, computerTable);
            fbNew.setThumbnailView(true);
            fbNew.setMenuItemState(this, "Window/View/Thumbnails", true);
         }
         else
            fbNew.setMenuItemState(this, "Window/View/Tree", true);
      }
      else if (config == 4)
      {
         fbNew.buildScrollPane(createHistoryTable(fbNew));
      }
      else
      {
         // Any config other than 1, 2 or 4 gets the favorites tree.
         fbNew.buildScrollPane(createFavoritesTree(), 3);
      }

      // The folder browser is ready; put in it the helper
      // and add it to the list of folder browser buckets
      synchronized (_folderBrowserWnds)
      {
         _folderBrowserWnds.addElement(fbNew);
         _fbHelpers.addElement(helper);
         _maxWndIndex++;
      }
      
      // bExpanded stays true for configs 3 and 4 and for nodes that are neither folders nor
      // places. Thumbnails are still only fetched when thumbnailView is set.
      if (thumbnailView && bExpanded)   // we know which are the ResourceInfos
      {
         helper.startGetThumbnails(node.getChildRIs(), config);
      }
      

      //  ----- show it -----
      fbNew.pack();
      if (thumbnailView)
         fbNew.setSize(FOLDER_BROWSER_WND_THUMBWIDTH, FOLDER_BROWSER_WND_HEIGHT);
      else
         fbNew.setSize(FOLDER_BROWSER_WND_WIDTH, FOLDER_BROWSER_WND_HEIGHT);            
      // _maxWndIndex was already raised above, so even the first window is offset. The third
      // window, for example, lands at (75+30, 100+30) = (105, 130).
      fbNew.setLocation(FOLDER_BROWSER_WND_POSX + _maxWndIndex*10, FOLDER_BROWSER_WND_POSY + _maxWndIndex*10);      
      fbNew.setVisible(true);
      // The newest helper becomes _fbHelper, so the next window copies its local info from this
      // one.
      _fbHelper = helper;
      BasicMod.setActiveCoreWnd(fbNew);

      if (tree != null)
      {
         final JTree treeToExpand = tree;
         final ViewNode vn = node;
         // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread,
         // so constructFolderBrowserWnd must run on another thread. The earlier placeholder
         // inserts have the same rule.
         SwingUtilities.invokeAndWait(
           new Runnable()
           {
              public void run()
              {
                 // This expands both a one-element path and the node's full path to the root. When
                 // the node is not the model root, only the second matches the model.
                 treeToExpand.expandPath(new TreePath(vn));
                 treeToExpand.expandPath(new TreePath(vn.getPath()));
              }
           });

         // scroll to the id specified (if any)
         if (idToExpand != null)
         {
            _fbHelper.openNode(node);
            
            // The server id comes from the place or folder node. For any other node type it falls
            // back to _localRootResourceInfo, which must then be set.
            ObjectId serverId = (node instanceof PlaceNode)? 
               new ObjectId(((PlaceNode)node).getServerInfo().getServerId()):
               (node instanceof FolderNode)? 
               ((FolderNode)node).getResourceInfo().getCachedServerId():
               _localRootResourceInfo.getCachedServerId();

            // The key is the server id string followed by the resource id string, the same form
            // getViewNodeForResource uses.
            ObjectId nodeId = (ObjectId)_resourceIdToNodeId.
               get(serverId.toString() + idToExpand.toString());
            if (nodeId == null)
            {
               // By this point the window is already visible and registered. The exception does
               // not undo that.
               throw new Exception("constructFolderBrowserWnd: can't find viewNode for resourceId " +
                                   idToExpand);
            }
            else
            {
               ViewNode foundNode = getViewNode(nodeId);
               DefaultTreeModel model = (DefaultTreeModel)treeToExpand.getModel();
               TreePath tp = new TreePath(model.getPathToRoot(foundNode));
               treeToExpand.scrollPathToVisible(tp);
               treeToExpand.setSelectionPath(tp);
            }
         }
      }
      return fbNew;
   } // end method constructFolderBrowserWnd()

   private class RootNodeChangedListener implements TreeModelListener
   {
      private DefaultTreeModel _dtm;

      public RootNodeChangedListener (DefaultTreeModel dtm)
      { _dtm = dtm; }

      // post a node selection event when the structure under the root changes
      public void treeStructureChanged(TreeModelEvent e)
      {
         Object[] tp = e.getPath();
         // This reacts only to a structure change reported at the root with no child list, meaning
         // everything under the root was replaced.
         if (tp.length != 1 || e.getChildren() != null)
            return;
         JComponent tree = _folderBrowserWnd.getComponentShowing();
         TreeModel model = null;
         if (tree instanceof FBTree)
            model = ((FBTree)tree).getModel();
         else if (tree instanceof FBThumbTable)
            model = ((FBThumbTable)tree).getTreeModel();
         // A change to a model the window is not currently showing posts no selection event.
         if (_dtm != model)   // only if it belongs to the tree we are showing
            return;
         ViewNode rootNode = (ViewNode)_dtm.getRoot();
         postViewNodeSelectionEvt(rootNode);
      }

      public void treeNodesChanged(TreeModelEvent e) {}
      public void treeNodesInserted(TreeModelEvent e) {}
      public void treeNodesRemoved(TreeModelEvent e) {}
   }
   
   private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener
   {
      private FBThumbTable _table;

      public ThumbTableSelListener (FBThumbTable table)
      { _table = table; }
      
      public void selectionChanged()
      {
         // Selection changes in a table that is not the one shown are ignored.
         if (_table != _folderBrowserWnd.getComponentShowing())
            return;
         ViewNode vn = _table.getSelectedViewNode();
         postViewNodeSelectionEvt(vn);
      }
   }

   /**
    * This gives a tree the same listeners and root settings that constructFolderBrowserWnd applies
    * inline.
    */
   private FBTree createFBTree(TreeModel model, FBHelper helper)
   {
      FBTree tree = new FBTree(model, helper);
      addListenersToTree(tree);
      tree.setShowsRootHandles(true);
      tree.setRootVisible(false);
      return tree;
   }
   
   /**
    * Returns null, after logging, when no node is known for the pair.
    */
   public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId)
   {
      ObjectId nodeId = (ObjectId)_resourceIdToNodeId.
         get(serverId.toString() + resourceId.toString());
      if (nodeId == null)
      {
         System.err.println("No ViewNode found for resource (" + resourceId + ")");
         return null;
      }
      else
      {
         return getViewNode(nodeId);
      }      
   }

   /**
    * Helper class for thumbnail views -- keeps things in sync.
    */
   
   private class ThumbTreeModelListener implements TreeModelListener
   {
      ThumbTableModel _model;
      FBThumbTable _table;

      public ThumbTreeModelListener (ThumbTableModel model, FBThumbTable table)
      { _model = model; _table = table; }
      
      public void treeNodesChanged(TreeModelEvent e)
      {
         Object[] changedNodes = e.getChildren();
         if (changedNodes == null)
            return;
         for (int i = 0; i < changedNodes.length; i++)
         {
            ViewEntry entry = null;
            ViewNode vn = (ViewNode)changedNodes[i];
            ObjectId resourceId = null;
            if (vn instanceof ResourceNode)
            {
               ResourceNode rn = (ResourceNode)vn;
               resourceId = rn.getResourceInfo().getResourceId();
               entry = _model.getViewEntry(resourceId);
               // A node without a table entry ends the whole loop. Later nodes in the same event
               // are not updated.
               if (entry == null)
                  return;
               entry.setResourceInfo(rn.getResourceInfo());
            }
            else if (vn instanceof FolderNode)
            {
               FolderNode fn = (FolderNode)vn;
               resourceId = fn.getResourceInfo().getResourceId();
               entry = _model.getViewEntry(resourceId);
               if (entry == null)
                  return;
               entry.setResourceInfo(fn.getResourceInfo());
            }
            else if (vn instanceof PlaceNode)
            {
               resourceId = new ObjectId
                  (((PlaceNode)vn).getServerInfo().getServerId());
               entry = _model.getViewEntry(resourceId);
               if (entry == null)
                  return;
               entry.setServerInfo(((PlaceNode)vn).getServerInfo());
               entry.setIcon(vn.getIcon(false));
            }
            
            // Nodes of any other type have no resource id and are skipped.
            if (resourceId == null)
               continue;
            
            if (entry == null)
            {
               entry = _model.getViewEntry(resourceId);
               if (entry == null)
                  return;
            }
            entry.setEnabled(vn.isValid());
            
            _model.viewEntryChanged(resourceId);
         }
      }
      
      public void treeNodesInserted(TreeModelEvent e)
      {
         updateTableEntries(e);
      }
      
      public void treeNodesRemoved(TreeModelEvent e)
      {
         updateTableEntries(e);
      }
      
      public void treeStructureChanged(TreeModelEvent e)
      {
         updateTableEntries(e);
      }
      
      private void updateTableEntries (TreeModelEvent e)
      {
         // only update the table if the root node was changed
         if (!((DefaultTreeModel)e.getSource()).getRoot().equals(
            e.getTreePath().getLastPathComponent()))
            return;
         
         // Selection and focus are captured before the entries are replaced, so they can be
         // restored afterwards.
         List selectedEntries = _table.getSelectedItems();
         ViewEntry focusEntry = _table.getFocusItem();
         
         // flush old items
         _model.setViewEntries(getViewEntries(
            (DefaultTreeModel)e.getSource(), _table));
         
         // restore selection/focus
         _table.setSelectedItems(selectedEntries);
         if (focusEntry != null)
            _table.setFocusItem(focusEntry);
      }
      
      public Vector getViewEntries(DefaultTreeModel model, JComponent table)
      {
         Vector entries = new Vector();
         
         // Only one level is listed: the direct children of the root, in model order.
         ViewNode rootNode = (ViewNode)model.getRoot();
         int nKids = model.getChildCount(rootNode);
         
         for (int i = 0; i < nKids; i++)
         {
            ViewNode node = (ViewNode)model.getChild(rootNode, i);
            
            if (node instanceof FolderNode)
            {
               ViewEntry entry = new ViewEntry(((FolderNode)node).
                  getResourceInfo());
               entry.setEnabled(node.isValid());
               entries.add (entry);
            }
            else if (node instanceof ResourceNode)
            {
               ViewEntry entry = new ViewEntry(((ResourceNode)node).
                  getResourceInfo());
               entry.setEnabled(node.isValid());
               entries.add (entry);
            }
            else if (node instanceof PlaceNode)
            {
               PlaceNode pn = (PlaceNode)node;
               PlaceInfo pi = pn.getPlaceInfo();
               if (pi != null)
               {
                  ViewEntry entry = new ViewEntry(pi);
                  entry.setEnabled(node.isValid());
                  // Place entries have their icon cleared here, whether they are built from
                  // PlaceInfo or from ServerInfo.
                  entry.setIcon(null);
                  entries.add (entry);
               }
               else
               {
                  ViewEntry entry = new ViewEntry(pn.getServerInfo());
                  entry.setEnabled(node.isValid());
                  entry.setIcon(null);
                  entries.add (entry);
               }
            }
            else if (node instanceof LoadingNode)
            {
               // Each loading entry starts its own label thread.
               LoadingEntry entry = new ThumbLoadingEntry (table);
               entry.startLoadingLabelThread();
               entries.add (entry);
            }
         }
         
         return entries;
      }
   }
   
   private static Icon _loadingIcon1 = null, _loadingIcon2 = null;
   
   private class ThumbLoadingEntry extends LoadingEntry
   {
      private Icon _firstIcon;
      
      public ThumbLoadingEntry (JComponent parent)
      {
         super (parent);
         // The icon the entry starts with is captured here. getIcon alternates frames by checking
         // whether the parent's current icon is still that one.
         _firstIcon = super.getIcon();
         // The two frames are static and loaded by the first entry created. If loading fails, both
         // stay null and getIcon returns null.
         if (_loadingIcon1 == null)
         {
            try
            {
               // The image paths resolve relative to IconMapper's class.
               _loadingIcon1 = new ImageIcon(IconMapper.class.getResource(
                  "images/thumbnails/loading1.png"));
               _loadingIcon2 = new ImageIcon(IconMapper.class.getResource(
                  "images/thumbnails/loading2.png"));
            }
            catch (Exception e)
            { e.printStackTrace(); }
         }
      }
      
      /**
       * Switches between two frames of a 'loading' picture.
       */
      
      public Icon getIcon()
      {
         if (super.getIcon() == _firstIcon)
            return _loadingIcon1;
         else
            return _loadingIcon2;
      }
   } // ThumbLoadingEntry

} // FolderBrowserMod class
