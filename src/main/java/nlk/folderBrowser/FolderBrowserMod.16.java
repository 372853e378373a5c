package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;

import us.ihmc.net.ssl.AuthenticatedSocketFactory;
import us.ihmc.net.ssl.PKIParams;

public class FolderBrowserMod implements Module
{
   //
   // Private data members
   //

   private Core                       _core;
   private FolderBrowserMod           _thisModule;

   // Forms the actual package of tightly-coupled module objects
   private FBHelper                   _fbHelper = null;

   // list of all the open views
   protected Vector                   _folderBrowserWnds;

   // view that has user focus
   protected FolderBrowserWnd         _folderBrowserWnd;

   protected SelectedNodeInfo         _selectedNodeInfo;
   private I18N                       _i18N = new I18N(
                                          "nlk.folderBrowser.encodings.FolderBrowserMod" );
   protected ViewNode                 _rootNodeMyView;
   protected ViewNode                 _rootNodePlacesView;

   /**
    * While this is null, every selection posts a deselected event.
    */
   private ResourceInfo               _localRootResourceInfo = null;
   /**
    * Starts as single selection until a left press records otherwise.
    */
   private boolean                    _isSingleSelection = true;

   private CMapSettings               _cmapSettings;

   private class MyTreeExpansionListener implements TreeExpansionListener
   {

      public MyTreeExpansionListener( )
      {
      }

      public void treeCollapsed( TreeExpansionEvent evt )
      {
      }

      public void treeExpanded( TreeExpansionEvent evt )
      {
         System.out.println("MyTreeExpansionListener (" + this + ".treeExpanded " + evt.getPath().toString());
         // Expansion work runs on its own thread so the listener returns at once.
         Thread t = new HandleNodeExpandedThread( evt );
         t.start();
      }
   }

   public static class MyDefaultTableCellRenderer
         extends DefaultTableCellRenderer
   {
      private Border _emptyBorder;

      // Use a constructor to initialize the border, so that we can build
      // some margin into our cell renderer
      public MyDefaultTableCellRenderer( int top, int left,
                                         int bottom, int right )
      {
         _emptyBorder = new EmptyBorder( top, left, bottom, right );
      }

      public Component getTableCellRendererComponent( JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      boolean hasFocus,
                                                      int row,
                                                      int column )
      {
         // A JLabel value is split into its text and icon; otherwise the cell would show the
         // label's toString.
         if( value instanceof JLabel )
         {
            JLabel label = (JLabel)value;
            value = label.getText();
            setIcon( label.getIcon() );
         }
         else
         {
            // The renderer component is reused for every cell, so the icon from a previous label
            // cell must be cleared.
            setIcon( null );
         }

         // The margin border is set after the superclass call because that call sets its own
         // border, which it would otherwise replace.
         super.getTableCellRendererComponent( table, value, isSelected,
                                              hasFocus, row, column );

         // Adjust the spacing around this cell a bit.
         setBorder( _emptyBorder );

         return this;
      }
   }

   private class MyMouseListener implements MouseListener
   {

      public MyMouseListener( )
      {
      }

      public void mousePressed( MouseEvent evt )
      {
         // Popups are checked on both press and release because platforms differ on which event is
         // the popup trigger.
         if( evt.isPopupTrigger() )
         {
            JTree tree = (JTree)evt.getSource();
            int selRow = tree.getRowForLocation( evt.getX(), evt.getY() );

            // A right click outside any row clears the selection, so the popup acts on nothing
            // selected.
            if( selRow < 0 )
               tree.clearSelection();

            // A right click on an already selected row keeps a multiple selection intact; on any
            // other row it selects only that row.
            if( selRow >= 0 && ! tree.isRowSelected(selRow) )
               tree.setSelectionRow( selRow );

            System.out.println( "Creating the Popup Menu now." );
            try
            {
               _core.createPopup(
                     _folderBrowserWnd,
                     _folderBrowserWnd.getViewInFocus(),
                     "FolderBrowserWndPopup",
                     evt.getComponent() )
                  .show( evt.getComponent(), evt.getX(), evt.getY() );
            }
            catch ( Exception e )
            {
               System.out.println( "Printing stack trace in FBMod::MyMouseListener" );
               e.printStackTrace();
            }
         }
         // The selection mode is recorded on press and applied on release, where a plain click
         // cuts a multiple selection down to one row.
         if( SysUtils.isLeftClick(evt) )
         {
            if( SysUtils.isMultiSelect(evt) ||
                  SysUtils.isConsecutiveSelect(evt) )
               _isSingleSelection = false;
            else
               _isSingleSelection = true;
         }
      }

      public void mouseReleased( MouseEvent evt )
      {
         JTree tree = (JTree)evt.getSource();
         int selRow = tree.getRowForLocation( evt.getX(), evt.getY() );
               
         // If this is a single selection command, then clear the selection
         // if more than one item got selected.
         if( _isSingleSelection && tree.getSelectionCount() > 1 )
         {
            tree.clearSelection();
            // A release outside any row (-1) leaves the selection empty.
            if( selRow != -1 )
               tree.setSelectionRow( selRow );
         }

         if( evt.isPopupTrigger() )
         {
            if( selRow >= 0 )
            {
               if( ! tree.isRowSelected(selRow) )
                  tree.setSelectionRow( selRow );
            }
            else
               tree.clearSelection();
            
            System.out.println( "Creating the Popup Menu now." );
            try
            {
               _core.createPopup(
                     _folderBrowserWnd,
                     _folderBrowserWnd.getViewInFocus(),
                     "FolderBrowserWndPopup",
                     evt.getComponent() )
                  .show( evt.getComponent(), evt.getX(), evt.getY() );
            }
            catch ( Exception e )
            {
               System.out.println( "Printing stack trace in FBMod::MyMouseListener" );
               e.printStackTrace();
            }
         }
      }

      public void mouseClicked( MouseEvent evt )
      {
         JTree tree = (JTree)evt.getSource();
         TreePath treePath = tree.getClosestPathForLocation( evt.getX(), evt.getY() );
                    
         // The closest path is null only when the tree shows no rows.
         if( treePath != null )
         {
            ViewNode vn = (ViewNode)treePath.getLastPathComponent();
            // Only nodes with children have a handle to guard against.
            if( vn.getChildCount() > 0 )
            {
               // Ignore clicks on the expand / collapse handle of the node
               Rectangle r = tree.getPathBounds( treePath );
               Point p = r.getLocation();
               // The expand or collapse handle is taken to be a 10 by 16 pixel box starting 17
               // pixels left of the node's bounds; for a node at x=40, y=100 that covers x 23 to
               // 32 and y 100 to 115. A click there returns before any selection change or open.
               Rectangle rCollapse = new Rectangle( p.x - 17,
                                                    p.y,
                                                    10,
                                                    16 );
               if( rCollapse.contains(evt.getPoint()) )
                  return;
            }
         }

         int selRow = tree.getRowForLocation( evt.getX(), evt.getY() );
         System.out.println("Click Count = " + evt.getClickCount() + " selRow = " + selRow);
            
         if( selRow < 0 )
            tree.clearSelection();

         // Opening runs on its own thread so the mouse handler returns at once.
         if ( selRow >= 0 && SysUtils.isLeftClick(evt) && evt.getClickCount() >= 2 )
         {
            ViewNode vn = (ViewNode)tree.getPathForRow( selRow ).getLastPathComponent();
            Thread t = new HandleOpenThread( vn );
            t.start();
         }
      }

      public void mouseEntered( MouseEvent evt )
      {
      }

      public void mouseExited( MouseEvent evt )
      {
      }
   }

   private class ThumbTableMouseListener implements MouseListener 
   {
      public ThumbTableMouseListener( ) {
      }

      public void mousePressed( MouseEvent e ) {
         checkPopupTrigger( e );
      }

      public void mouseReleased( MouseEvent e ) {
         JTable table = ( JTable )e.getSource();
         int row = table.rowAtPoint( e.getPoint() );
         int column = table.columnAtPoint( e.getPoint() );
         checkPopupTrigger( e );
      }

      public void mouseClicked( MouseEvent evt) {
         FBThumbTable table = ( FBThumbTable )evt.getSource();
         ThumbTableModel model = ( ThumbTableModel )table.getModel();
         if ( SysUtils.isLeftClick ( evt ) )
         {
            if ( evt.getClickCount() >= 2 )
            {
               // get ViewNode entry on table click
               if ( table.getViewEntryAtPoint( evt.getX(), evt.getY() ) == null )
                  return;
               ViewNode vn = table.getSelectedViewNode();
               if ( vn != null )
               {
                  // In the first window, or for a resource, a double click opens the node;
                  // otherwise the folder or place becomes the new root of the table's tree model.
                  if ( _folderBrowserWnd ==
                        _folderBrowserWnds.firstElement() ||
                        vn instanceof ResourceNode )
                  {
                     new HandleOpenThread( vn ).start();
                     return;
                  }
                  
                  // set the current root of the tree in the folder browser
                  final ViewNode root = vn;
                  final FBThumbTable fbTable = (FBThumbTable)_folderBrowserWnd.getComponentShowing();
                  final DefaultTreeModel dtm =
                        (DefaultTreeModel)fbTable.getTreeModel();
                  dtm.setRoot( vn );
                  boolean isExpanded = false;
                  if ( vn instanceof PlaceNode )
                     isExpanded = ((PlaceNode)vn).isExpanded();
                  else if ( vn instanceof FolderNode )
                     isExpanded = ((FolderNode)vn).isExpanded();

                  // An unexpanded node is opened on a separate thread, which fills the thumbnails.
                  if ( ! isExpanded )
                  {
                     // if the node is not expanded, then do that, which will pop thumbnails
                     Thread t = new Thread()
                     {
                        public void run()
                        {
                           _fbHelper.openNode(root);
                        }
                     };
                     t.start();
                     return;
                  }

                  // if the node is already expanded, fill in the thumbs here.
                  int viewType;
                  TreeNode place = vn.getRoot();
                  // viewType is 1 for nodes under the my-view root and 2 for all others.
                  if ( place == _rootNodeMyView )
                     viewType = 1;
                  else
                     viewType = 2;
                     
                  _fbHelper.startGetThumbnails( vn.getChildRIs(), viewType );
               }
            }
         }
      }

      public void mouseEntered( MouseEvent e ) {
      }

      public void mouseExited( MouseEvent e ) {
      }

      /**
       * Called on both press and release, since either can be the popup trigger.
       */
      private void checkPopupTrigger( MouseEvent e )
      {
         if ( ! e.isPopupTrigger() )
            return;
         FBThumbTable table = ( FBThumbTable )e.getSource();
         // A right click on an empty area clears the selection before the popup.
         if ( table.getViewEntryAtPoint( e.getX(), e.getY() ) == null )
         {
            table.clearSelection();
         }
         else
         {
            int column = table.columnAtPoint( e.getPoint() );
            int row = table.rowAtPoint( e.getPoint() );

            // If the right clicked element is already
            // selected, leave it selected. If it is not already selected,
            // clear the other selections.
            ThumbSelectionModel tsm = (ThumbSelectionModel)table.getThumbSelectionModel();
            boolean isSelected = tsm.isSelected( row, column );
            if( ! isSelected )
               tsm.setOnlySelection( row, column );
         }

         System.out.println( "Creating the Popup Menu now." );
         try
         {
            _core.createPopup(
                  _folderBrowserWnd,
                  _folderBrowserWnd.getViewInFocus(),
                  "FolderBrowserWndPopup",
                  e.getComponent() )
               .show( e.getComponent(), e.getX(), e.getY() );
         }
         catch ( Exception ex )
         {
            System.out.println( "Printing stack trace in FBMod::MyMouseListener" );
            ex.printStackTrace();
         }
      }
   }

   public static class MyPlacesTreeModel extends SortableTreeModel
   {
      public MyPlacesTreeModel( TreeNode rootNode, int orderType )
      {
         super( rootNode, orderType );
      }

      /**
       * Overriding this method so that we only show places that are
       * marked as preferred.
       */
      protected void sortNodes( Vector nodesToUpdateCache )
      {
         // Non-preferred places are removed from the caller's vector itself, before sorting, so
         // they are never shown; nodes that are not PlaceNodes are always kept.
         Iterator it = nodesToUpdateCache.iterator();
         while( it.hasNext() )
         {
            TreeNode tn = (TreeNode)it.next();
            if( tn instanceof PlaceNode )
            {
               PlaceNode pn = (PlaceNode)tn;
               if( ! pn.getServerInfo().isPreferred() )
                  it.remove();
            }
         }
         
         super.sortNodes( nodesToUpdateCache );
      }
   }

   private class TryDownPlaceThread extends Thread
   {
      private PlaceNode _pn;

      public TryDownPlaceThread( PlaceNode pn )
      {
         _pn = pn;
      }

      public void run()
      {
         // The status moves to "trying" before the query and ends as "up" or "down" whatever the
         // outcome.
         setPlaceStatus( _pn, "trying" );
         try
         {
            getPlaceInfo( _pn, true );
            setPlaceStatus( _pn, "up" );
         }
         catch( Exception e )
         {
            setPlaceStatus( _pn, "down" );

            if( _pn.getServerInfo().secureModeSupported() )
            {
               // The cause chain is walked until the first CertificateException or
               // SocketException, which ends the walk; other exception types are skipped. A place
               // that doesn't support secure mode only gets the "down" status.
               for( Throwable t = e; t != null; t = t.getCause() )
               {
                  // 
                  // First check for any cert errors.
                  //
                  if( t instanceof CertificateException )
                  {
                     String reason =
                           GenericPKIConfigPanel.getReasonForCertException(
                                 (CertificateException)t );
                     CoreOptionPane.showMessage(
                           _folderBrowserWnd,
                           _i18N.getString( "certErrorTitle" ),
                           _i18N.getString( "certErrorText",
                                            new String[] { _pn.getLabel(), reason } ),
                           2 );
                     return;
                  }
                  // 
                  // Check for a rejected socket...
                  //
                  else if( t instanceof SocketException )
                  {
                     // Without PKI settings the socket error is not reported beyond the "down"
                     // status.
                     PKIParams pkiParams = PKIParams.getPKIParams( _cmapSettings );
                     if( pkiParams == null )
                        return;
                     
                     try
                     {
                        // Building the trust managers again from the PKI settings is what shows
                        // whether a certificate problem lies behind the socket error. If it
                        // succeeds, no dialog is shown.
                        AuthenticatedSocketFactory.getTrustManagers(
                              pkiParams._privateCert,
                              pkiParams._privateCertPassword,
                              pkiParams._caCert,
                              null,
                              pkiParams._ldapHost,
                              pkiParams._ldapPort,
                              pkiParams._ldapMode );
                        return;
                     }
                     catch( Exception e2 )
                     {
                        // Look for a cert error behind the socket error.
                        for( Throwable t2 = e2; t2 != null; t2 = t2.getCause() )
                        {
                           if( t2 instanceof CertificateException )
                           {
                              String reason2 =
                                    GenericPKIConfigPanel.getReasonForCertException(
                                          (CertificateException)t2 );
                              CoreOptionPane.showMessage(
                                    _folderBrowserWnd,
                                    _i18N.getString( "socketErrorTitle" ),
                                    _i18N.getString( "socketErrorText",
                                                     new String[] { _pn.getLabel(),
                                                                    reason2 } ),
                                    2 );
                              return;
                           }
                        }
                     }
                     return;
                  }
               }
            }
         }
      }
   }

   private class FavoritesTreeMouseListener extends MouseAdapter
   {
      public void mousePressed( MouseEvent evt )
      {
         if( evt.isPopupTrigger() )
         {
            JTree tree = (JTree)evt.getSource();
            Point point = evt.getPoint();
            int selRow = tree.getRowForLocation( point.x, point.y );

            // The favorites tree uses the same selection rules as the main tree before showing its
            // own popup.
            if( selRow < 0 )
               tree.clearSelection();

            if( selRow >= 0 && ! tree.isRowSelected(selRow) )
               tree.setSelectionRow( selRow );

            try
            {
               _core.createPopup(
                     _folderBrowserWnd,
                     _folderBrowserWnd.getViewInFocus(),
                     "FavoritesTreePopup",
                     evt.getComponent() )
                  .show( evt.getComponent(), evt.getX(), evt.getY() );
            }
            catch ( Exception e )
            {
               System.out.println( "Printing stack trace in FBMod::MyMouseListener" );
               e.printStackTrace();
            }
         }
      }

      public void mouseClicked( MouseEvent evt )
      {
         JTree tree = (JTree)evt.getSource();
         Point point = evt.getPoint();
         int selRow = tree.getRowForLocation( point.x, point.y );
         if( selRow < 0 )
            tree.clearSelection();

         if ( SysUtils.isLeftClick(evt) && evt.getClickCount() >= 2 && selRow >= 0 )
         {
            TreePath tp = tree.getPathForRow( selRow );
            Object selected = tp.getLastPathComponent();

            // Bring up the double-clickable leaves of this tree.
            if( selected instanceof FavoritesEntryNode ||
                selected instanceof FavoritesPlaceNode )
            {
               Thread t = new Thread( "FolderBrowser-FileOpen" )
               {
                  public void run()
                  {
                     try
                     {
                        handleFileOpen( new BaseEvt() );
                     }
                     catch( Exception e )
                     {
                        e.printStackTrace();
                     }
                  }
               };
               t.start();
            }
         }
      }

      public void mouseReleased( MouseEvent evt )
      {
         if( evt.isPopupTrigger() )
         {
            JTree tree = (JTree)evt.getSource();
            Point point = evt.getPoint();
            int selRow = tree.getRowForLocation( point.x, point.y );

            // Same as on press, since the popup trigger may come on release instead.
            if( selRow < 0 )
               tree.clearSelection();

            if( selRow >= 0 && ! tree.isRowSelected(selRow) )
               tree.setSelectionRow( selRow );

            try
            {
               _core.createPopup(
                     _folderBrowserWnd,
                     _folderBrowserWnd.getViewInFocus(),
                     "FavoritesTreePopup",
                     evt.getComponent() )
                  .show( evt.getComponent(), evt.getX(), evt.getY() );
            }
            catch ( Exception e )
            {
               System.out.println( "Printing stack trace in FBMod::MyMouseListener" );
               e.printStackTrace();
            }
         }
      }
   }

   private class PrintableJTree implements Printable
   {
      private JTree _tree;

      public PrintableJTree( JTree tree)
      {
         _tree = tree;
      }

      public int print( Graphics pg, PageFormat pageFormat, int pageIndex )
      {
         pg.create();
         Rectangle r = pg.getClipBounds();

         //Get Page Height and Width as Int
         int pfHeight;
         int pfWidth;

         // In landscape the clip's width and height are swapped before the page height is taken.
         if( pageFormat.getOrientation() == PageFormat.PORTRAIT )
         {
            pfHeight = (int)r.height;
            pfWidth = (int)r.width;
         }
         else
         {
            pfHeight = (int)r.width;
            pfWidth = (int)r.height;
         }

         float treeHeight = _tree.getHeight();
         // The page count is the tree height divided by the page height, rounded up; a 1000 pixel
         // tree on 300 pixel pages gives 3.33, so 4 pages.
         float pageTrack = treeHeight / pfHeight;
         int pages = (int)pageTrack;
         if( pageTrack > pages )
            pages += 1;

         // The page step is rounded down to whole rows so no row is split across pages; a 300
         // pixel page with 18 pixel rows gives 16 rows, or 288 pixels.
         int pgOffset = (pfHeight / _tree.getRowHeight()) * _tree.getRowHeight();

         if( pageIndex < pages )
         {
            // Shifting up by pageIndex times the step brings that page's first row to the top of
            // the printable area.
            pg.translate( r.x, r.y - (pageIndex * pgOffset) );
            r = pg.getClipBounds();
            // Clipping to the step keeps the partial row below the last whole row off this page;
            // it prints at the top of the next page.
            r.height = pgOffset;
            pg.setClip( r );
            _tree.print( pg );
         }
         else
         {
            return NO_SUCH_PAGE;
         }

         return PAGE_EXISTS;
      }
   }

   //
   // Simple class that starts a handleFileOpen in a thread.
   //
   private class HandleOpenThread extends Thread
   {
      private ViewNode _vn;
      
      public HandleOpenThread ( ViewNode vn )
      {
         _vn = vn;
      }
      
      public void run()
      {
         try
         {
            handleFileOpen( new BaseEvt() );
         }
         catch ( Exception e )
         {
            e.printStackTrace();
         }
      }
   }
   
   private class HandleNodeExpandedThread extends Thread
   {
      private TreeExpansionEvent _evt;
            
      public HandleNodeExpandedThread( TreeExpansionEvent evt )
      {
         _evt = evt;
      }
      
      public void run()
      {
         System.out.println("calling fbHelper.handleNodeExpanded");
         _fbHelper.handleNodeExpanded( _evt );
      }
   }

   private void addListenersToTree( JTree tree )
   {
      tree.addKeyListener( new MyKeyListener() );
      
      tree.addMouseListener( new MyMouseListener() );
      tree.addTreeSelectionListener( new MyTreeSelListener() );
      // Every tree gets the same key, mouse, selection and expansion listeners.
      tree.addTreeExpansionListener( new MyTreeExpansionListener() );

      // To keep this from fighting with the expand / collapse action
      tree.setToggleClickCount( 0 );
   }

   /**
    * Post a VNS (view node selected) event with the currently selected 
    * ViewNode in the tab to which it's passed.
    */
   private void postViewNodeSelectionEvt( ViewNode vn )
   {
      System.out.println("posting vnse for " + ( vn == null ? "null" : vn.getLabel()));
      ModuleEvt evt = null;
      boolean isMyView = false;
      // A deselected event is posted for no node, the places root, a place whose status is not
      // "up", or while the local root resource info is still null.
      if ( vn == null ||
            ( vn == _rootNodePlacesView ) || 
            ( _localRootResourceInfo == null ) ||
            ( ( vn instanceof PlaceNode ) &&
            ( ((PlaceNode)vn).getServerInfo().getStatus() != "up" )))
      {
         _selectedNodeInfo = null;
         System.out.println("Posting VNDeselectedEvt");
         evt = new ViewNodeDeselectedEvt( _thisModule, _folderBrowserWnd );
      }
      else
      {
         // Locality is judged against the cached server id of the local root.
         _selectedNodeInfo =
               new SelectedNodeInfo( vn,
                                     _localRootResourceInfo.getCachedServerId() );
         isMyView = _selectedNodeInfo._isLocal;
         // The event carries the server info when the node has one, and otherwise carries the
         // local flag.
         if (_selectedNodeInfo._serverInfo != null)
            evt = new ViewNodeSelectedEvt( _thisModule,
                                           _folderBrowserWnd,
                                           _selectedNodeInfo._serverInfo,
                                           _selectedNodeInfo._resourceInfo,
                                           _selectedNodeInfo._viewNodeId );
         else
            evt = new ViewNodeSelectedEvt( _thisModule,
                                           _folderBrowserWnd,
                                           _selectedNodeInfo._resourceInfo,
                                           _selectedNodeInfo._isLocal,
                                           _selectedNodeInfo._viewNodeId );
      }

      // Menu items are voted before the event is posted, and in both branches.
      voteOnMenuItems( vn, isMyView );

      // A failed post is only logged; _selectedNodeInfo has already been updated.
      try
      {
         _core.postModuleEvt( evt );
      }
      catch( Exception e )
      {
         System.out.println( "Printing stack trace #2 in FBMod::postViewNodeSelectionEvt" );
         e.printStackTrace();
      }
   }

   /**
    * Updates the menu items for every open view.
    */
   private void updateMenuItems()
   {
      // Each window is made the current one in turn while its menu items are voted; the focused
      // window is restored at the end.
      FolderBrowserWnd tab = _folderBrowserWnd;
      for ( int i = 0; i < _folderBrowserWnds.size(); ++i )
      {
         _folderBrowserWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(i);
         JComponent comp = _folderBrowserWnd.getComponentShowing();
         ViewNode vn = null;
         if ( comp instanceof FBTree )
         {
            FBTree tree = (FBTree)comp;
            ViewNode root = (ViewNode)tree.getModel().getRoot();
            boolean isMyView = true;
            // A tree whose root lies under the places root is not my view; every other tree is.
            if ( root.getRoot().equals( _rootNodePlacesView ) )
               isMyView = false;
            if ( tree.isSelectionEmpty() )
               voteOnMenuItems( null, isMyView );
            else
            {
               TreePath[]  treePaths = tree.getSelectionPaths();
               // With several rows selected, the last selected path drives the vote.
               vn = (ViewNode)(treePaths[treePaths.length - 1]).getLastPathComponent();
               voteOnMenuItems( vn, isMyView );
            }
         }
         else if ( comp instanceof FBThumbTable )
         {
            FBThumbTable table = (FBThumbTable)comp;
            // A thumb table counts as my view only when its selected node lies under the my-view
            // root; with no selection it does not.
            boolean isMyView = false;
            vn = table.getSelectedViewNode();
            if ( vn != null )
            {
               if ( vn.getRoot() == _rootNodeMyView )
                  isMyView = true;
            }
            voteOnMenuItems( vn, isMyView );
         }
         else
            voteOnMenuItems( null, false );
      }
      _folderBrowserWnd = tab;
   }
}
