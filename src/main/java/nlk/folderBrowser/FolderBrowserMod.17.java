package nlk.folderBrowser;
import core.base.Module;
import java.awt.datatransfer.Clipboard;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.tree.TreeNode;

public class FolderBrowserMod implements Module {
  private FolderBrowserMod _thisModule;
  protected FolderBrowserWnd _folderBrowserWnd;
  /**
   * One static clipboard is shared by every instance of this module and is kept apart from the
   * system clipboard.
   */
  private static final Clipboard _clipboard = new Clipboard("ViewNodes");
  private boolean _isCut = false;                 // true if menu select was a cut as opposed to a copy
  private boolean _enablePaste = false;           // true if Edit-Paste menu item is enabled
  private boolean _enablePasteFavorites = false;   // true if Edit-Paste menu item is enabled for favorites
  private boolean _enablePasteMyPlaces = false;   // true if Edit-Paste menu item is enabled for MyPlaces

  public static class MyPlacesTreeModel extends SortableTreeModel {
    public MyPlacesTreeModel(TreeNode top, int sortBy) { super(top, sortBy); }
    /**
     * Drops every PlaceNode whose server is not preferred before sorting, so My Places lists only
     * preferred servers. Other node types are kept. The caller's Vector is changed in place, and
     * removal goes through the iterator so the loop can keep walking the same Vector.
     */
    protected void sortNodes(Vector methods) {
      // first filter out any non-preferred nodes
      for (Iterator it = methods.iterator(); it.hasNext();) {
        TreeNode n = (TreeNode) it.next();
        if (n instanceof PlaceNode && !((PlaceNode) n).getServerInfo().isPreferred()) {
          it.remove();
        }
      }
      super.sortNodes(methods);
    }
  }

  /**
   * Casts this module's enable vote on each menu item from the selected node's type and the
   * focused component. Any exception stops voting, and the items not yet voted on are left as they
   * were.
   */
  private void voteOnMenuItems(ViewNode viewNode, boolean isFBTreeShowing) {
    System.out.println("Voting on menu items for " + viewNode);
    try {
      // The FolderNode and ResourceNode branches never vote on AddToMyPlaces, so this early false
      // is their vote. Keep it ahead of the branches.
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces", false);
      JComponent focus = _folderBrowserWnd.getComponentShowing();
      boolean isMyPlaces = false;
      if (focus instanceof FBTree) {
        isMyPlaces = ((FBTree) focus).getModel() instanceof MyPlacesTreeModel;
      } else if (focus instanceof FBThumbTable) {
        isMyPlaces = ((FBThumbTable) focus).getTreeModel() instanceof MyPlacesTreeModel;
      }
      if (viewNode instanceof PlaceNode) {
        if (((PlaceNode) viewNode).getServerInfo().getStatus() == "up") {
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder", true);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", isMyPlaces);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
          // After a copy, paste follows _enablePaste alone. After a cut, the clipboard must also
          // hold TVN_FLAVOR data.
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", _enablePaste && (!_isCut || 
            (_isCut && _clipboard.getContents(this).isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))));
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo", false);
          // Shortcuts can be pasted only after a copy, never after a cut.
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", _enablePaste && !_isCut);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...", true);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...", true); 
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites", true);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces", !isMyPlaces);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", false); 
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...", false);
        } else {
          // For a place whose status is not "up", only Copy, AddToFavorites, AddToMyPlaces
          // (outside My Places) and Delete (inside My Places) stay enabled.
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", isMyPlaces);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...", false); 
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut", false);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites", true);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces", !isMyPlaces);
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", false); 
          _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...", false);
        }
      } else if (viewNode instanceof FolderNode) {
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", _enablePaste && (!_isCut || 
          (_isCut && _clipboard.getContents(this).isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))));
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", _enablePaste && !_isCut);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...", true); 
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", true); 
        // Publish is enabled only for folders that are knowledge models.
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...", ((FolderNode) viewNode).isKnowledgeModel()); 
      } else if (viewNode instanceof ResourceNode) {
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", _enablePaste && (!_isCut || 
          (_isCut && _clipboard.getContents(this).isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))));
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", _enablePaste && !_isCut);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...", true);
        // Resources never get Permissions; only places and folders do.
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...", false); 
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites", true);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", true); 
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...", false); 
      } else {
        // Fallback for any other selection. Inside My Places, paste follows its own flag.
        // Elsewhere, paste also needs the folder tree to be showing.
        boolean enableMyPlacesPaste = isMyPlaces? _enablePasteMyPlaces:(isFBTreeShowing && _enablePaste && 
          (!_isCut || (_isCut && _clipboard.getContents(this).isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))));
        // New Folder is allowed only in the folder tree or the favorites tree.
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder", isFBTreeShowing || (focus instanceof FavoritesTree));
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", false);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", false);
        // Copy here needs a focused JTable with at least one selected row.
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", (focus instanceof JTable) && ((JTable) focus).getSelectedRowCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", enableMyPlacesPaste);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo", false);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo", false);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", isFBTreeShowing && _enablePaste && !_isCut);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...", false);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...", false); 
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut", false);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites", (focus instanceof JTable) && ((JTable) focus).getSelectedRowCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", false); 
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...", false); 
      }
      boolean enableOpen = true;
      // This block runs after the node-type branch and votes again on Delete, Cut, Copy, Rename,
      // Paste and PasteShortcut for the favorites tree. Those items follow the tree's own
      // selection instead of the node type.
      if (focus instanceof FavoritesTree) {
        FavoritesTree fbFavoritesTree = (FavoritesTree) focus;
        // With nothing selected, the path component is null and null instanceof is false, so Open
        // stays enabled. Open is voted off only for a favorites folder.
        enableOpen = !((FavoritesNode) fbFavoritesTree.getLastSelectedPathComponent() instanceof FavoritesFolderNode);
        // Either paste flag allows pasting into favorites. After a cut, the clipboard must also
        // hold favorites data.
        boolean enablePasteFavorites = _enablePaste || _enablePasteFavorites;
        if (enablePasteFavorites && _isCut) enablePasteFavorites = _clipboard.getContents(this).
          isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete", fbFavoritesTree.getSelectionCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut", fbFavoritesTree.getSelectionCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", fbFavoritesTree.getSelectionCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename", fbFavoritesTree.getSelectionCount() > 0);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste", enablePasteFavorites);
        _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut", false);
      } 
      // Print, Refresh, Arrange Icons and View switching apply only to the folder tree or the
      // thumbnail table.
      boolean isFBTreeOrFBThumbTable = (focus instanceof FBTree) || (focus instanceof FBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", enableOpen);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Refresh", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Name", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Type", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Modified", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Tree", isFBTreeOrFBThumbTable);
      _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Thumbnails", isFBTreeOrFBThumbTable);
    } catch (Exception e) {
      System.out.println("Caught exception in FBMod::voteOnMenuItems");
      e.printStackTrace();
    }
  }

}
