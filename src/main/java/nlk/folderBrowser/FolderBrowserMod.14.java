package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;

/**
 * Module that builds Folder Browser windows holding My View, Places, history and favorites views.
 * It also tracks the open windows.
 */
public class FolderBrowserMod implements Module
{
	// Tab events to replay when a Folder Browser window is constructed
	private Vector _folderBrowserTabEvts = new Vector();

	// The core reference

	private Core _core;

	private FolderBrowserMod _thisModule;

	private Vector _fbHelpers;

	private class FavoritesTreeModelListener implements TreeModelListener
	{
		public void treeNodesChanged(TreeModelEvent e)
		{
			saveFavoritesTree();
		}

		public void treeNodesInserted(TreeModelEvent e)
		{
			saveFavoritesTree();
		}

		public void treeNodesRemoved(TreeModelEvent e)
		{
			saveFavoritesTree();
		}

		public void treeStructureChanged(TreeModelEvent e)
		{
			saveFavoritesTree();
		}

		/**
		 * Every model change rewrites the favorites file. Failures are printed, not rethrown, so
		 * the change itself still goes through.
		 */
		private void saveFavoritesTree()
		{
			try {
				FolderBrowserMod.this.saveFavoritesTree();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class MyDefaultTableCellRenderer extends DefaultTableCellRenderer
	{
		private Border _emptyBorder;

		public MyDefaultTableCellRenderer(int top, int left, int bottom, int right)
		{
			_emptyBorder = new EmptyBorder(top, left, bottom, right);
		}

		/**
		 * A JLabel value is shown with its text and icon. Otherwise the icon is cleared, because
		 * this one component is reused for every cell.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{

			if (value instanceof JLabel) {
				JLabel label = (JLabel)value;
				value = label.getText();
				this.setIcon(label.getIcon());
			}
			else {
				this.setIcon(null);
			}
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Set after the superclass call, which would otherwise leave its own focus border in
			// place.
			setBorder(_emptyBorder);
			return this;
		}
	}


	public static class MyPlacesTreeModel extends SortableTreeModel {
		public MyPlacesTreeModel(TreeNode root, int sortMode)
		{
			super(root, sortMode);
		}

		/**
		 * Drops every PlaceNode whose server is not preferred from the caller's vector before
		 * sorting, so this model lists preferred places only. Nodes of other types are kept.
		 */
		protected void sortNodes(Vector baseNodes)
		{
			Iterator it = baseNodes.iterator();
			while (it.hasNext()) {
				TreeNode node = (TreeNode)it.next();
				if (node instanceof PlaceNode) {
					if (((PlaceNode)node).getServerInfo().isPreferred() == false) {
						it.remove();
					}
				}
			}

			super.sortNodes(baseNodes);
		}
	}

	private class InsertNodesRunnable implements Runnable
	{
		private DefaultTreeModel _model;
		private ViewNode _parent;
		private Vector _viewNodes;

		public InsertNodesRunnable(DefaultTreeModel model, ViewNode parent,
			Vector viewNodes)
		{
			_model = model;
			_parent = parent;
			_viewNodes = viewNodes;
		}

		/**
		 * Adds the new nodes, re-sorts, then collects each new node's position in sorted order.
		 * The indices come out ascending, as nodesWereInserted expects; e.g. new nodes landing at
		 * 0 and 3 give {0, 3}. The edit holds the root's lock; the model is notified only after
		 * the lock is released.
		 */
		public void run()
		{
			Iterator it;
			int childIndex = 0;
			int i = 0;
			int[] childIndices = new int[_viewNodes.size()];

			synchronized (_parent.getRoot()) {
				for (it = _viewNodes.iterator(); it.hasNext(); ) {
					_parent.add((ViewNode)it.next());
				}
	
				_parent.sortChildren(_collator);
	
				Enumeration e = _parent.children();
				childIndex = 0;
				for (childIndex = 0; e.hasMoreElements(); childIndex++) {
					ViewNode n = (ViewNode)e.nextElement();
					if (_viewNodes.contains(n)) {
						childIndices[i] = childIndex;
						i++;
					}
				}
			}

			_model.nodesWereInserted(_parent, childIndices);
		}
	}

	/**
	 * Closes windows rooted at or below a child place or folder node, drops each child from the
	 * cache, then removes the children on the Swing thread. Any view other than MY_VIEW selects
	 * the places model. Must be called off the event dispatch thread, since invokeAndWait throws
	 * an Error there.
	 */
	public void removeChildrenFromNode(ViewNode parent, int view)
	{
		if (parent instanceof ResourceNode)
			return;

		// A leading LoadingNode's label thread is stopped before the node is discarded.
		if (parent.getChildCount() > 0) {
			ViewNode firstChild = (ViewNode)parent.getChildAt(0);
			if (firstChild instanceof LoadingNode) {
				((LoadingNode)firstChild).stopLoadingLabelThread();
			}
		}

		SortableTreeModel model = (view == MY_VIEW ? _myViewModel : _placesViewModel);

		Enumeration en = parent.children();
		while (en.hasMoreElements()) {
			ViewNode child = (ViewNode)en.nextElement();
			if (child instanceof PlaceNode || child instanceof FolderNode) {
				closeWndsWithRootNode(child);
			}
			removeViewNodeFromCache(child);
		}

		try {
			// Blocks until the children are gone, so callers see the removal as done on return.
			SwingUtilities.invokeAndWait( new RemoveChildrenRunnable(model, parent) );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class RemoveChildrenRunnable implements Runnable
	{
		private DefaultTreeModel _model;
		private ViewNode _parent;
		private Vector _viewNodes;

		public RemoveChildrenRunnable(DefaultTreeModel model, ViewNode parent)
		{
			_model = model;
			_parent = parent;
		}

		/**
		 * Children are cleared under the root's lock; listeners are notified after it is released.
		 */
		public void run()
		{

			synchronized (_parent.getRoot()) {
				_parent.removeAllChildren();
			}

			_model.nodeStructureChanged(_parent);
		}
	}


	/**
	 * Windows are gathered first and destroyed in a second pass, so the scan never walks a list
	 * that destroying windows may change. Only tree and thumbnail components are checked; windows
	 * showing anything else stay open. A failure closing one window is logged and the rest still
	 * close.
	 */
	protected void closeWndsWithRootNode(ViewNode rootNode)
	{
		Vector wndsToClose = new Vector();

		// Who is showing this rootNode in their components?

		for (int i = 0; i < _folderBrowserWnds.size(); i++) {
			FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(i);
			JComponent comp = wnd.getComponentShowing();

			if (comp instanceof FBTree || comp instanceof FBThumbTable) {
				ViewNode rn;

				if (comp instanceof FBTree)
					rn = (ViewNode)( ((FBTree)wnd.getComponentShowing()).getModel().getRoot() );
				else
					rn = (ViewNode)( ((FBThumbTable)wnd.getComponentShowing()).getTreeModel().getRoot() );

				// True when the window's displayed root lies within rootNode's subtree.
				if (rootNode.isNodeDescendant(rn))
					wndsToClose.addElement(wnd);
			}
		}

		for (int i = 0; i < wndsToClose.size(); i++) {
			try {
				_core.destroyWnd((FolderBrowserWnd)wndsToClose.elementAt(i));
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}


	/**
	 * collapsePathsForNode(), given viewNode, take care of collapsing
	 * paths that have viewNode somewhere along the paths.
	 * <BR><BR>
	 * Returns nothing
	 */
	protected void collapsePathsForNode(ViewNode viewNode, int view)
	{
		// Collapses the path to viewNode in every tree of the given view, in every window.
		for (int j = 0; j < _folderBrowserWnds.size(); j++) {
			FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(j);
			Vector trees = wnd.getTrees(view);
			for (Iterator it = trees.iterator(); it.hasNext(); ) {
				JTree tree = (JTree)it.next();
				DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
				tree.collapsePath(new TreePath(model.getPathToRoot(viewNode)));
			}
		}
	}


	/**
	 * isPlacesRootNode(), determine if given viewNode is the root node of the
	 * Places view.
	 * <BR><BR>
	 * Returns boolean
	 */
	public boolean isPlacesRootNode(ViewNode viewNode)
	{
		// Compared by id, not by identity. False when either id is null or the Places root is not
		// set.
		ObjectId viewNodeId = viewNode._id;

		if (viewNodeId == null)
			return false;

		if (_rootNodePlacesView == null)
			return false;

		if (viewNodeId.equals(_rootNodePlacesView._id))
			return true;

		return false;
	}


	private FBHelper _fbHelper = null;


	// Folder Browser windows, and the current one
	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;


	private Mapper _mapper;

	// Node currently selected by user, for generating context menus
	private ViewNode _selectedNode;
	protected SelectedNodeInfo _selectedNodeInfo;

	// Module info
	private String _moduleName;
	private String _moduleInfo;
	private String _version;
	private String _description;
	private String _authorEmailAddress;

	// Localized strings
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	// Used to count the number of Folder Browser Windows
	private int _maxWndIndex = 0;


	protected JTree _myViewTree;
	protected JTree _placesViewTree;
	protected SortableTreeModel _myViewModel;
	protected SortableTreeModel _placesViewModel;

	// Root node of the myView model
	protected ViewNode _rootNodeMyView;
	// Root node of the placesView model
	protected ViewNode _rootNodePlacesView;

	// Tree node cache: cache tree nodes
	private Hashtable _treeNodesCache;

	// Folder Id to tree node index
	protected Hashtable _folderIdToNodeId;

	// Resource Id to tree node index
	private Hashtable _resourceIdToNodeId;

	// Peer treemodels for the myView view and the places view
	protected Vector _myViewTreeModels;
	protected Vector _placesViewTreeModels;

	private ResourceInfo _localRootResourceInfo = null;

	// Used for transferring an operation: cut, copy, paste on a ViewNode to
	// another tree
	private TransferableViewNodes _tvn;

	// Used to create a cut/copy operation for the paste command
	// as well as across views
	private static final Clipboard _clipboard = new Clipboard("ViewNodes");

	private boolean _isCut = false;
	private boolean _enablePaste = false;
	private boolean _enablePasteFavorites = false;
	private boolean _enablePasteMyPlaces = false;
	private boolean _isSingleSelection = true;

	private FolderFetcher _folderFetcher;

	private Collator _collator = new ViewNodeCollator();

	private CMapSettings _cmapSettings;

	// Place Icons
	private static ImageIcon _unknownPlaceIcon;
	private static ImageIcon _downPlaceIcon;
	private static ImageIcon _haventTriedPlaceIcon;
	private static ImageIcon _tryingPlaceIcon1;
	private static ImageIcon _tryingPlaceIcon2;
	private static ImageIcon _upPlaceIcon;


	// History list
	private HistoryList _historyList;


	// Resource windows that have been opened

	private Vector _resWnds = new Vector();


	// Favorites tree
	private DefaultTreeModel _favoritesTreeModel;
	private Vector _favoritesTrees = new Vector();
	private String _favoritesFilename = "favorites.idx";

	// Trying Place Icons
	private TryingPlaceIconsThread _tryingPlaceIconsThread;

	// Private constants for this module.
	private static int FOLDER_BROWSER_WND_BTNWIDTH         =  80;
	private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;
	private static int FOLDER_BROWSER_WND_WIDTH            = 245;
	private static int FOLDER_BROWSER_WND_THUMBWIDTH       = 360;
	private static int FOLDER_BROWSER_WND_HEIGHT           = 520;
	private static int FOLDER_BROWSER_WND_POSX             = 75;
	private static int FOLDER_BROWSER_WND_POSY             = 100;

	private static final int NEW_WINDOW_OFFSET_X = 10;
	private static final int NEW_WINDOW_OFFSET_Y = 10;

	private static final int MY_VIEW      = 1;
	private static final int PLACES_VIEW  = 2; 
	private static final int HISTORY_VIEW = 4; 
	private static final int FAVORITES_VIEW  = 3; 

	private static final int PROGRESS_DIALOG_DELAY = 1;


	/**
	 * The model is chosen from the first node found. Every id is taken to belong to that same
	 * view: nodes under the My View root use the My View model, all others the Places model. Ids
	 * with no cached node are skipped.
	 */
	private void unCut(Vector ids)
	{
		DefaultTreeModel model = null;

		for (int i = 0; i < ids.size(); i++) {
			ViewNode viewNode = getViewNode( (ObjectId)ids.elementAt(i) );

			if (viewNode != null) {
				if (model == null) {
					// First node found, figure out which treeModel to use

					ViewNode root = (ViewNode)viewNode.getRoot();
					if (root.getId().equals(_rootNodeMyView.getId()))
						model = _myViewModel;
					else
						model = _placesViewModel;
				}

				viewNode.setValid(true);
				model.nodeChanged(viewNode);
			}
		}
	}


	private void constructFolderBrowserWnd(boolean showit, boolean iconsOnly)
	{
		try {
			FolderBrowserWnd wnd = (FolderBrowserWnd)_core.createWnd("FolderBrowserWnd", false);

			// Closing the window hides it rather than disposing it.
			wnd.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			// Set the Show menu item to false as we're constructing it!
			wnd.setMenuItemEnableVote(_thisModule, "Window/Show main window", false);

			_mapper = new Mapper();

			_fbHelpers = new Vector();
			_fbHelper = new FBHelper(_core, _thisModule, wnd, _mapper, _cmapSettings);
			_fbHelpers.addElement(_fbHelper);

 
			// Get the FBTree default sort
			Integer iFBTreeDefaultSortMode = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
			// Sort mode defaults to 0 (Name) when the setting is absent. Only 0, 1 and 2 name a
			// menu item; any other value leaves the path ending at "ArrangeIconsBy/".
			int fbTreeDefaultSortMode = 0;
			if (iFBTreeDefaultSortMode != null) {
				fbTreeDefaultSortMode = iFBTreeDefaultSortMode.intValue();
			}
			String menuItem = "Window/ArrangeIconsBy/";
			if (fbTreeDefaultSortMode == 0) {
				menuItem += "Name";
			}
			else if (fbTreeDefaultSortMode == 1) {
				menuItem += "Type";
			}
			else if (fbTreeDefaultSortMode == 2) {
				menuItem += "Modified";
			}
			wnd.setMenuItemState(_thisModule, menuItem, true);

			// The My View tree
			SortableTreeModel myViewModel = new SortableTreeModel(_rootNodeMyView, fbTreeDefaultSortMode);
			_myViewTreeModels.addElement(myViewModel);
			// Each model joins a shared peer list, so a change made through one model reaches the
			// others of the same view.
			myViewModel.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));

			_myViewTree = new FBTree(myViewModel, _fbHelper);

			// Set My View tree to show the loading node
			LoadingNode loadingNodeMyView = new LoadingNode(myViewModel);
			loadingNodeMyView.startLoadingLabelThread();
			_rootNodeMyView.add(loadingNodeMyView);

			_myViewTree.expandPath(new TreePath(_rootNodeMyView.getPath()));
			addListenersToTree(_myViewTree);
			_myViewTree.setRootVisible(false);
			_myViewTree.setShowsRootHandles(false);

			// The Places tree
			SortableTreeModel placesViewModel = new MyPlacesTreeModel(_rootNodePlacesView, fbTreeDefaultSortMode);
			_placesViewTreeModels.addElement(placesViewModel);
			placesViewModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));

			_placesViewTree = new FBTree(placesViewModel, _fbHelper);
			_placesViewTree.expandPath(new TreePath(_rootNodePlacesView.getPath()));
			addListenersToTree(_placesViewTree);
			_placesViewTree.setRootVisible(false);
			_placesViewTree.setShowsRootHandles(true);

			// A second Places tree
			SortableTreeModel secondPlacesViewModel = new SortableTreeModel(_rootNodePlacesView, fbTreeDefaultSortMode);
			_placesViewTreeModels.addElement(secondPlacesViewModel);
			secondPlacesViewModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));

			JTree secondPlacesViewTree = new FBTree(secondPlacesViewModel, _fbHelper);
			secondPlacesViewTree.expandPath(new TreePath(_rootNodePlacesView.getPath()));
			addListenersToTree(secondPlacesViewTree);
			secondPlacesViewTree.setRootVisible(false);
			secondPlacesViewTree.setShowsRootHandles(true);

			wnd.setTitle(_i18N.getString("mainViewsTitle"));

			wnd.setIcon( ImageLoader.getImageAsImageIcon(_thisModule, "cmapHead.gif").getImage() );

			// The history table
			JTable historyTable = createHistoryTable(wnd);
			// The favorites tree
			JTree favoritesTree = createFavoritesTree();

			wnd.buildViews(_myViewTree, myViewModel, _placesViewTree, placesViewModel,
				secondPlacesViewTree, secondPlacesViewModel, historyTable, favoritesTree);


			wnd.setIconsOnly(iconsOnly);
			wnd._iconsOnlyBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saves the icons-only choice each time the box is toggled.
					_cmapSettings.put("iconsOnly", Boolean.valueOf( ((JCheckBox)e.getSource()).isSelected() ));
				}
			});


			////
			//// Now figure out which view is the default view and set up the viewer accordingly
			//// *** MUST BE DONE AFTER BUILDING THE VIEW (wnd.buildViews() above), BUT BEFORE
			//// *** SHOWING IT (wnd.setVisible() below) ***
			////

			boolean isThumbnailView = false;
			String defaultView = (String)_cmapSettings.get("FolderBrowserMod_Window_View");
			if (defaultView != null && defaultView.equals("thumbnailView")) {
				//
				// If we're in Thumbnail mode, configure the thumbnail views
				//

				isThumbnailView = true;

				// Set the menuitem here.
				wnd.setMenuItemState(this, "Window/View/Thumbnails", true);

				// For the Places views...
				wnd.setPlacesComponents(createThumbTable(placesViewModel, _fbHelper),
					createThumbTable(secondPlacesViewModel, _fbHelper));

				// and...
				wnd.setComponentShowing( 
					createThumbTable(myViewModel, _fbHelper), 1);

				wnd.setThumbnailView(true);
			}
			else {
				wnd.setMenuItemState(_thisModule, "Window/View/Tree", true);
			}

			// Registering the window, replaying the queued tab events and setting the current
			// window happen under one lock. Threads waiting on _folderBrowserWnds therefore wake
			// only once all of this is in place.
			synchronized (_folderBrowserWnds) {
				_folderBrowserWnds.addElement(wnd);
				_maxWndIndex++;

				// Add the tabs requested so far
    			Iterator en = _folderBrowserTabEvts.iterator();
	    		while (en.hasNext()) {
		    		AddFolderBrowserTabEvt ev = (AddFolderBrowserTabEvt) en.next();
			    	addTab(ev._tab, ev._view);
			    }

				_folderBrowserWnd = wnd;

				// Wake up the threads that were waiting for a Folder Browser Window
				_folderBrowserWnds.notifyAll();
			}


			// Start the thread that updates the Trying Place Icons
			_tryingPlaceIconsThread.start();


			// Resize the folder browser wnd according to whether its in the thumbnail view and
			// icons only is displayed or not
			wnd.pack();

			// Base width plus the button strip: thumbnails with buttons give 360 + 80 = 440; tree
			// with icons only gives 245 + 30 = 275. Height is always 520.
			int width_to_set = FOLDER_BROWSER_WND_WIDTH;
			if (isThumbnailView) {
				width_to_set = FOLDER_BROWSER_WND_THUMBWIDTH;
			}

			if (iconsOnly) {
				width_to_set = width_to_set + FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH;
			}
			else {
				width_to_set = width_to_set + FOLDER_BROWSER_WND_BTNWIDTH;
			}

			wnd.setSize(width_to_set, FOLDER_BROWSER_WND_HEIGHT);

			wnd.setLocation(FOLDER_BROWSER_WND_POSX, FOLDER_BROWSER_WND_POSY);

			wnd.setVisible(showit);
		}
		catch (Exception e) {
			System.out.println("stack trace #1 in FolderBrowserMod::constructFolderBrowserWnd");
			e.printStackTrace();
		}
	}


	private class FavoritesTreeSelectionListener implements TreeSelectionListener 
	{
    	public void valueChanged(TreeSelectionEvent e) 
		{
    		// The lead path is null when the selection is cleared; menu votes are refreshed either
    		// way.
    		if (e.getNewLeadSelectionPath() != null) 
			{
    			JTree source = (JTree)e.getSource();
    			source.scrollPathToVisible( e.getNewLeadSelectionPath() );
    		}

			voteOnMenuItems(null, false);	
	    }
	}


	private JTree createFavoritesTree()
	{
		// One favorites model is built once and shared by every favorites tree.
		if (_favoritesTreeModel == null) {
			_favoritesFilename = _cmapSettings.getWorkingDirectory() + File.separator + "favorites.idx";

			FavoritesNode root = (FavoritesNode)_cmapSettings.get("favorites");
			System.out.println("Got the favorites from the profile");
			// Favorites found in the profile are written to the file and only then removed from
			// the profile. If saving throws, they stay in the profile.
			if (root != null) {
				_favoritesTreeModel = new DefaultTreeModel(root);

				try {
					saveFavoritesTree();

					//
					// Now that the favorites have been saved, remove them from
					// the profile
					//
					_cmapSettings.remove("favorites");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				System.out.println("Got the favorites from a file");
				try {
					FileInputStream fis = null;
					ObjectInputStream ois = null;

					File f = new File(_favoritesFilename);
					if (f.exists()) {
						fis = new FileInputStream(f);

						ois = new ObjectInputStream(fis);
						root = (FavoritesNode)ois.readObject();
						ois.close();
						fis.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// A missing or unreadable file yields an empty folder root.
				if (root == null) {
					root = new FavoritesFolderNode("root");
				}

				_favoritesTreeModel = new DefaultTreeModel(root);
			}

			// The save listener is attached after loading, so building the model never triggers a
			// save.
			_favoritesTreeModel.addTreeModelListener( new FavoritesTreeModelListener() );
		}

		FavoritesTree tree = new FavoritesTree(_favoritesTreeModel, _fbHelper);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.expandPath( new TreePath(_favoritesTreeModel.getRoot()) );
		tree.addMouseListener( new FavoritesTreeMouseListener() );
		tree.addKeyListener( new FavoritesTreeKeyListener() );
		tree.addTreeSelectionListener( new FavoritesTreeSelectionListener() );

		_favoritesTrees.addElement(tree);

		return tree;
	}


	/**
	 * createHistoryTable(), construct a new table panel
	 * <BR><BR>
	 * Returns JTable
	 */
 	private JTable createHistoryTable(CoreWnd wnd)
 	{
		HistoryTable table = new HistoryTable( new HistoryTableModel(_historyList) );

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int clickCount = e.getClickCount();
				// Only open a resource if the row has been selected with a double-click
				if (clickCount >= 2 && ((JTable)e.getSource()).getSelectedRowCount() > 0 ) {
					new Thread("FolderBrowser-HistoryTable") {
						public void run() {
							try {
								handleFileOpen(new BaseEvt());
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				voteOnMenuItems(null, false);	
			}
		});


		// We'll resize manually, thanks very much
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Set up the "resource"column's renderer, header value, and width
		TableColumn tc0 = table.getColumnModel().getColumn(0);
		MyDefaultTableCellRenderer leftRenderer = new MyDefaultTableCellRenderer(0, 5, 0, 5);
		tc0.setCellRenderer(leftRenderer);
		tc0.setHeaderValue( _i18N.getString("histTableResource") );
		tc0.setPreferredWidth(130);

		// Set up the "accessed" column's renderer, header value, and width
		TableColumn tc1 = table.getColumnModel().getColumn(1);
		MyDefaultTableCellRenderer centerRenderer = new MyDefaultTableCellRenderer(0, 5, 0, 5);
		tc1.setCellRenderer(centerRenderer);
		tc1.setHeaderValue( _i18N.getString("histTableAccessed") );
		tc1.setPreferredWidth(140);

		// Set up the "location" column's renderer, header value, and width
		TableColumn tc2 = table.getColumnModel().getColumn(2);
		MyDefaultTableCellRenderer locationRenderer = new MyDefaultTableCellRenderer(0, 5, 0, 5);
		tc2.setCellRenderer(locationRenderer);
		tc2.setHeaderValue( _i18N.getString("histTableLocation") );
		tc2.setPreferredWidth(250);

		table.setRowHeight(18);

		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				JTableHeader th = (JTableHeader)e.getSource();
				JTable table = th.getTable();
				Point pt = e.getPoint();
				// col is -1 when the click falls outside every column.
				int col = table.columnAtPoint(pt);

				HistoryTableModel model = (HistoryTableModel)table.getModel();
				model.sort(col);
			}
		});

   		return table;
	}
}
