package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.placeManager.PlaceManagerMod;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

import us.ihmc.net.ssl.AuthenticatedSocketFactory;
import us.ihmc.net.ssl.PKIParams;

/**
 * Core module for browsing folders of concept maps and other resources.
 */
public class FolderBrowserMod implements Module
{

	////////////////////////////////////////////////////////////////////////////////
	// Instance fields
	////////////////////////////////////////////////////////////////////////////////
    /**
     * Every registration in addMenus goes through this core, so it must be set before addMenus
     * runs. If it is null, the first call throws NullPointerException and nothing is registered.
     * Any registration that throws also ends addMenus at that point and leaves the later menus
     * out.
     */
	private Core _core;

	/** Hold a reference to the local FolderBrowserMod so we can use 
	    ImageLoader later on. */
	private FolderBrowserMod _thisModule;

	/** Collection of folder browser helpers. */
	private Vector _fbHelpers; // the fb helpers that this fb mod is using

    /**
     * The helper class. Most methods are delegated to this class.
     * For method docs see FBHelper.
     */
    private FBHelper _fbHelper = null;

	/**
	 * Holds the windows of this module and is null until initialize() runs.
	 */
/**
 * _folderBrowserWnds and _fbHelpers are parallel vectors, and _folderBrowserWnd and _fbHelper hold
 * the pair for the active window.
 */
  protected Vector _folderBrowserWnds; // element type is FolderBrowserWnd.

    /**
    * Reference to the FolderBrowserWnd holding all UI stuff.
    */
    protected FolderBrowserWnd _folderBrowserWnd;

   private Mapper _mapper;

	// Node currently selected by user, for generating context menus
	private ViewNode _selectedNode;

    /**
    * Copy of the SelectedNodeInfo of the events.
    * Used, when an action is postponed until the user confirmed
    * an alert dialog.<BR>
    * By caching the SelectedNodeInfo we don't need to add a
    * parameter at every level we want to use the info at.
    */
	protected SelectedNodeInfo _selectedNodeInfo;

	// Module info
	private String _moduleName;

	/** The module information string */
	private String _moduleInfo;

	/** module version identifier */
	private String _version;

	/** Textual description of the folder browser */
	private String _description;

	/** Email address of folder browser module author. */
	private String _authorEmailAddress;

	/**
	 * The bundle name passed here decides which resource labels such as "MyCmapsRootNode" come
	 * from.
	 */
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	// Used to count the number of Folder Browser Windows
   private int _maxWndIndex = 0;   // number of windows created, used to offset new windows

    protected JTree _myViewTree; // tree showing my views

	protected JTree _placesViewTree;

  /**
     The model used for the view nodes within my view.
  **/
    protected SortableTreeModel _myViewModel; // tree model showing "my views"

  /**
     The model used for the view nodes of the "places view".
  **/
	protected SortableTreeModel _placesViewModel; // model for places-view trees

  /**
     The root view node for the my view tree.
  **/
	protected ViewNode _rootNodeMyView; // invisible root node of my-view trees

   /**
    * To display the Places view, we link together two Trees. For the root
    * ("Places") of the Places view under which all Places icons are grouped,
    * we use a special ViewNode: _rootNodePlacesView.
    */
	protected ViewNode _rootNodePlacesView; // invisible root node of places-view trees

	/** A cache of tree node objects, keyed by node identifier string. */
	private Hashtable _treeNodesCache; // <String(nodeId), ViewNode>

    /**
     * Maps a folder key (server id string + resource id string) to a node id. getPlaceInfo puts
     * the key of each place's root folder here.
     */
  protected Hashtable _folderIdToNodeId; // key is server id + folder id, value is viewNode id

  /**
   * Same key form as _folderIdToNodeId, with the resource id in place of the folder id. The local
   * root is entered in both tables.
   */
   private Hashtable _resourceIdToNodeId; // server id + resource id to ViewNode id

	/** A collection of folder browser tree models (TreeModels).
	    Keeping track of all the models for the "MyView" tree.
	    At least one item (the default model constructed 
	    during initialization) will be in the collection. */
    protected Vector _myViewTreeModels; // tree models of the my views pane

	/** A collection of folder browser tree models (TreeModels).
	    Keeping track of all the models for the "Places" tree.
	    At least one item (the default model constructed 
	    during initialization) will be in the collection. */
    protected Vector _placesViewTreeModels; // tree models of the places pane

   /**
    * While this is null, every selection posts a deselected event.
    */
	private ResourceInfo _localRootResourceInfo = null; // tells us the local server id and the root id

	// Used for transferring an operation: cut, copy, paste on a ViewNode to
	// another tree
	private TransferableViewNodes _tvn;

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
  private boolean _isCut = false;                 // true if menu select was a cut as opposed to a copy

    // controls the activation of edit->Paste menuItem and popup item
  private boolean  _enablePaste = false; //true if it's okay to paste into the selected node

    // controls the activation of edit->Paste menuItem and popup item in FavoritesTree
  private boolean _enablePasteFavorites = false;   // true if Edit-Paste menu item is enabled for favorites

    // controls the activation of edit->Paste menuItem and popup item in MyPlacesTree
  private boolean _enablePasteMyPlaces = false;   // true if Edit-Paste menu item is enabled for MyPlaces

   /**
    * Starts as single selection until a left press records otherwise.
    */
	private boolean _isSingleSelection = true;

    //used for "go to..." and the copy/move dialogs
	private FolderFetcher _folderFetcher;

	private Collator _collator = new ViewNodeCollator();

	private CMapSettings _cmapSettings;

    // Settings key and values remembering whether the folder browser window
    // shows thumbnails or a tree.
    public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";

    public static final String THUMBNAIL_VIEW = "thumbnailView";

    public static final String TREE_VIEW = "treeView";

    private static Icon _loadingIcon1 = null;

    private static Icon _loadingIcon2 = null;

	/** Place icon displayed when place is unknown type or otherwise. */
  private static ImageIcon _unknownPlaceIcon; // server up status unknown (up, down, etc.)

	/** Place icon displayed when place is considered down. */
	private static ImageIcon _downPlaceIcon;

	/** Place icon displayed when place has not yet been tried. */
	private static ImageIcon _haventTriedPlaceIcon;

	/** First place icon to blink at user when place is being tried. */
	private static ImageIcon _tryingPlaceIcon1;

	/** Second place icon to use for blinking when place is being tried. */
	private static ImageIcon _tryingPlaceIcon2;

	/** Place icon to be used when place is considered up. */
	private static ImageIcon _upPlaceIcon;

	// History list
	private HistoryList _historyList;

	/**
	 * Holds resource windows whose folder path lookup failed with code 39. Entries are only
	 * removed by handleResourceWndClosedEvt.
	 */
	private Vector _resWnds = new Vector(); // ResourceWnds

	private Hashtable _tabViewMapping = new Hashtable();

	// Tab events to replay when a Folder Browser window is constructed
	private Vector _folderBrowserTabEvts = new Vector();

	// favorites trees
    private DefaultTreeModel _favoritesTreeModel;

	private Vector _favoritesTrees = new Vector();

	private String _favoritesFilename = "favorites.idx";

	/** Thread used to blink place icons when places are being tried. */
	private TryingPlaceIconsThread _tryingPlaceIconsThread;

	/** Notified when a place is added (waitForPlaceNode). */
	private String mutex = "mutex";

	// Private constants for this module.
	private static int FOLDER_BROWSER_WND_BTNWIDTH         =  80;

	private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;

   // initial size of folder browser window
   private static int FOLDER_BROWSER_WND_WIDTH = 245;

   private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;

	/** Height in pixels for FolderBrowserWnds created by this module. */
	private static int FOLDER_BROWSER_WND_HEIGHT = 520;

   // these are the coordinates of the initial position of first FB,
   // further FB windows are offset from this initial position
	private static int FOLDER_BROWSER_WND_POSX = 75;

	/** Y position in screen pixels where new FolderBrowserWnds will be located. 
	    If FOLDER_BROWSER_WND_POSY + FOLDER_BROWSER_WND_HEIGHT is greater
	    than the screen height, FOLDER_BROWSER_WND_POSX and FOLDER_BROWSER_WND_POSY
	    are set very small, and FOLDER_BROWSER_WND_HEIGHT is reduced to make
	    sure the folder browser will show-up on the screen. */
	private static int FOLDER_BROWSER_WND_POSY = 100;

	private static final int NEW_WINDOW_OFFSET_X = 10;

	private static final int NEW_WINDOW_OFFSET_Y = 10;

	private static final int MY_VIEW      = 1;

	private static final int PLACES_VIEW  = 2; 

	private static final int HISTORY_VIEW = 4; 

	private static final int FAVORITES_VIEW  = 3; 

	private static final int PROGRESS_DIALOG_DELAY = 1;

	public static final String KM_INFO_KEY = "knowledgeModelInfo";

	//================================================================
	// SLP related parameters, etc. //
	//================================================================

	/** Service type of services to look for with SLP. */
	public static final String SLP_SERVICE_TYPE = "cmapV3";

	/** Filter string used for SLP queries. */
	public static final String SLP_FILTER = "";

	/** Key in module registry for the icons-only setting. */
	public static final String ICONS_ONLY_KEY = "iconsOnly";

	/** Key in module registry for the history list. */
	public static final String HISTORY_LIST_KEY = "historyList";

	/** Key in module registry for the "Favorites". */
	public static final String FAVORITES_KEY = "favorites";

	/** Key in module registry to get information on the default sort mode for
	    folder browser trees. */
	public static final String FBTREE_DEFAULT_SORT_MODE = "fbTreeDefaultSortMode";

	/** Constructor for the 'FolderBrowserMod' class. */
	public FolderBrowserMod()
	{
		_thisModule = this;
		_moduleInfo = "Folder Browser Module";
		_version = "$Revision: 1.412 $";
		_description = "The folder browser enables users to browse folders concept maps and other resources in any of the three views called 'MyView', 'Places', and 'Category'";
		_authorEmailAddress = "devlist@mail.example";

		//================================================================
		// Adjust location and size of the folder browser windows.  //
		//================================================================
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Both values are static, so an adjustment made here holds for every later instance and
		// window. For a 600-pixel screen, 100 + 520 = 620 exceeds 600, so the window is placed at
		// (10, 10) with height 600 - 20 = 580.
		if (FOLDER_BROWSER_WND_POSY + FOLDER_BROWSER_WND_HEIGHT > screenSize.height)
		{
			FOLDER_BROWSER_WND_POSX = 10;
			FOLDER_BROWSER_WND_POSY = 10;
			FOLDER_BROWSER_WND_HEIGHT = screenSize.height - 20;
		}

		// A failed icon load is only printed, so construction still completes. Icons assigned
		// before the failure keep their new values and the rest keep whatever they held before.
		// Since these fields are static, each construction replaces the icons for all instances.
		try
		{
			// Load all the place icons. //
			_unknownPlaceIcon = ImageLoader.getImageAsImageIcon(this, "unknown_place.gif");
			_downPlaceIcon = ImageLoader.getImageAsImageIcon(this, "down_place.gif");
			_haventTriedPlaceIcon = ImageLoader.getImageAsImageIcon(this, "havent_tried_place.gif");
			_tryingPlaceIcon1 = ImageLoader.getImageAsImageIcon(this, "trying_place1.gif");
			_tryingPlaceIcon2 = ImageLoader.getImageAsImageIcon(this, "trying_place2.gif");
			_upPlaceIcon = ImageLoader.getImageAsImageIcon(this, "up_place.gif");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Initializes this module within the framework. */
	public void initialize(Core core) throws Exception
	{
		// Fail before any state is assigned, so a rejected call leaves the module uninitialized.
		if (core == null)
		{
			throw new NullPointerException("core");
		}

		_core = core;

		// These collections and models are created here rather than in the constructor, so they
		// are null until initialize() has run.
		_folderBrowserWnds = new Vector();

		_fbHelpers = new Vector();

		// These are initial capacities only, since Hashtable grows past them.
		_folderIdToNodeId = new Hashtable(200);

		_resourceIdToNodeId = new Hashtable(500);

		_rootNodeMyView = new ViewNode();
		_rootNodeMyView._label = _i18N.getString("MyCmapsRootNode");
		// _thisModule is the same object as this and is only used as the ImageLoader anchor.
		_rootNodeMyView.setIcon(ImageLoader.getImageAsImageIcon(_thisModule, "myView.gif"));
		
		_rootNodePlacesView = new ViewNode();
		_rootNodePlacesView._label = _i18N.getString("PlacesRootNode");
		_rootNodePlacesView.setIcon(ImageLoader.getImageAsImageIcon(_thisModule, "placesView.gif"));

		// Cache the root nodes. //
		// Root node ids are stored as strings. //
		_treeNodesCache = new Hashtable(200);
		// Entries are keyed by the string form of the node id, so lookups must use toString() as
		// well.
		_treeNodesCache.put(_rootNodeMyView.getId().toString(), _rootNodeMyView);
		_treeNodesCache.put(_rootNodePlacesView.getId().toString(), _rootNodePlacesView);

		_myViewModel = new SortableTreeModel(_rootNodeMyView, 0);
		
		_myViewTreeModels = new Vector();
		// The default model is added before its listener is built, so the collection handed to
		// PeerTreeModelListener always holds at least this model.
		_myViewTreeModels.addElement(_myViewModel);
		_myViewModel.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));
		
		// Create the "Places" view model. //
		_placesViewModel = new SortableTreeModel(_rootNodePlacesView, 0);
		
		_placesViewTreeModels = new Vector();
		// This follows the same order as the "MyView" setup, so the "Places" collection also
		// starts with its default model.
		_placesViewTreeModels.addElement(_placesViewModel);
		_placesViewModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));

		_tryingPlaceIconsThread = new TryingPlaceIconsThread();
	}

	/** Returns the name of this module. */
	public String getName()
	{
		return _moduleInfo;
	}

	/** Returns the version information of this module. */
	public String getVersion()
	{
		return _version;
	}

	/** Returns a brief description of this module. */
	public String getDescription()
	{
		return _description;	
	}

	/** Registers this module's data source types. */
	public void registerDSTypes() throws Exception
	{
		// No data sources for folder browser.
	}

	/** Registers this module's popup types. */
	public void registerPopupTypes() throws Exception
	{
		// This uses _core, so it throws a NullPointerException if called before initialize().
		_core.registerPopupType("FolderBrowserWndPopup");
		_core.registerPopupType("TabbedPanePopup");
		_core.registerPopupType("FavoritesTreePopup");
	}

    /** Adds core menus (folder browser window menus, <code>Window</code> application menu,
     * folder browser window popup menu, tabbed pane popup menu and Favorites popup menu). */
    public void addMenus() throws Exception {

        // *** Folder window menu

        // Folder window File menu New Folder menu item params

        KeyStroke newFolderKey=KeyStroke.getKeyStroke(KeyEvent.VK_N,SysUtils.metaMask()+InputEvent.SHIFT_MASK);
        MenuItemParams fileNewFolderParams=
            new MenuItemParams(_i18N.getString("fileNewFolder"),500,KeyEvent.VK_F,newFolderKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/New Folder",fileNewFolderParams);
        // New Folder and Refresh pass true to the voting registration. All other folder window
        // items pass false.
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/New Folder",true);

        // Folder window File menu top separator

        MenuSeparatorParams fileTopSeparatorParams=new MenuSeparatorParams(2000);

        // Separators carry only an order value and a path. Each separator in one menu gets its own
        // path, hence "-", "--", "---" and "----". Here 2000 falls between New Folder (500) and
        // Open (2500).
        _core.addWndMenuItem(this,"FolderBrowserWnd","File/-",fileTopSeparatorParams);

        // Folder window File menu Open menu item params

        KeyStroke openKey=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        MenuItemParams fileOpenParams=
            new MenuItemParams(_i18N.getString("fileOpen"),2500,KeyEvent.VK_O,openKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Open",fileOpenParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/Open",false);

        // Folder window File menu Close menu item params

        KeyStroke closeKey=KeyStroke.getKeyStroke(KeyEvent.VK_W,SysUtils.metaMask());
        MenuItemParams fileCloseParams=
            new MenuItemParams(_i18N.getString("fileClose"),3000,KeyEvent.VK_C,closeKey);

        // Close is added without a registerForWndMenuItemEnableVoting call.
        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Close",fileCloseParams);

        // Folder window File menu middle separator

        MenuSeparatorParams fileLowerSeparatorParams=new MenuSeparatorParams(4500);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/--",fileLowerSeparatorParams);

        // Folder window File menu bottom separator

        MenuSeparatorParams fileBottomSeparatorParams=new MenuSeparatorParams(7000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/---",fileBottomSeparatorParams);

        // Folder window File menu Print menu item params

        KeyStroke printKey=KeyStroke.getKeyStroke(KeyEvent.VK_P,SysUtils.metaMask());
        MenuItemParams filePrintParams=
            new MenuItemParams(_i18N.getString("filePrint"),9000,KeyEvent.VK_V,printKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","File/Print...",filePrintParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","File/Print...",false);

        // Folder window Edit menu Cut menu item params

        KeyStroke cutKey=KeyStroke.getKeyStroke(KeyEvent.VK_X,SysUtils.metaMask());
        MenuItemParams editCutParams=
            new MenuItemParams(_i18N.getString("editCut"),100,KeyEvent.VK_T,cutKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Cut",editCutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Cut",false);

        // Folder window Edit menu Copy menu item params

        KeyStroke copyKey=KeyStroke.getKeyStroke(KeyEvent.VK_C,SysUtils.metaMask());
        MenuItemParams editCopyParams=
            new MenuItemParams(_i18N.getString("editCopy"),500,KeyEvent.VK_C,copyKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Copy",editCopyParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Copy",false);

        // Folder window Edit menu Paste menu item params

        KeyStroke pasteKey=KeyStroke.getKeyStroke(KeyEvent.VK_V,SysUtils.metaMask());
        MenuItemParams editPasteParams=
            new MenuItemParams(_i18N.getString("editPaste"),1000,KeyEvent.VK_P,pasteKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Paste",editPasteParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Paste",false);

        // Folder window Edit menu top separator

        MenuSeparatorParams editTopSeparatorParams=new MenuSeparatorParams(1100);

        // 1100 falls between Paste (1000) and Copy to (1200), which splits the clipboard items
        // from the copy and move commands.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/-",editTopSeparatorParams);

        // Folder window Edit menu Copy to menu item params

        MenuItemParams editCopyToParams=
            new MenuItemParams(_i18N.getString("editCopyTo"),1200);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/CopyTo",editCopyToParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/CopyTo",false);

        // Folder window Edit menu Move to menu item params

        MenuItemParams editMoveToParams=
            new MenuItemParams(_i18N.getString("editMoveTo"),1300);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/MoveTo",editMoveToParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/MoveTo",false);

        // Folder window Edit menu middle separator

        MenuSeparatorParams editMidSeparatorParams=new MenuSeparatorParams(2000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/--",editMidSeparatorParams);

        // Folder window Edit menu Rename menu item params

        KeyStroke renameKey=KeyStroke.getKeyStroke(KeyEvent.VK_F2,0);
        // Refresh already takes R as its mnemonic in the Edit menu, so Rename uses N here. The
        // popup has no Refresh and gives Rename R.
        MenuItemParams editRenameParams=
            new MenuItemParams(_i18N.getString("editRename"),2500,KeyEvent.VK_N,renameKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Rename",editRenameParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Rename",false);

        // Folder window Edit menu Delete menu item params

        KeyStroke deleteKey;
        // When SysUtils.currentOS() returns 4, Delete is bound to meta+Backspace. For any other
        // value it is the bare Delete key.
        if (SysUtils.currentOS()==4)
            deleteKey=KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,SysUtils.metaMask());
        else
            deleteKey=KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);

        MenuItemParams editDeleteParams=
            new MenuItemParams(_i18N.getString("editDelete"),3000,KeyEvent.VK_D,deleteKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Delete",editDeleteParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Delete",false);

        // Folder window Edit menu Refresh menu item params

        KeyStroke refreshKey=KeyStroke.getKeyStroke(KeyEvent.VK_F5,0);
        MenuItemParams editRefreshParams=
            new MenuItemParams(_i18N.getString("editRefresh"),3500,KeyEvent.VK_R,refreshKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Refresh",editRefreshParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Refresh",true);

        // Folder window Edit menu separator

        MenuSeparatorParams editRefreshSeparatorParams=new MenuSeparatorParams(4000);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/---",editRefreshSeparatorParams);

        // Folder window Edit menu Create shortcut menu item params

        MenuItemParams editCreateShortcutParams=
            new MenuItemParams(_i18N.getString("editCreateShortcut"),4100,KeyEvent.VK_E);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/CreateShortcut",editCreateShortcutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/CreateShortcut",false);

        // Folder window Edit menu Paste shortcut menu item params

        MenuItemParams editPasteShortcutParams=
            new MenuItemParams(_i18N.getString("editPasteShortcut"),4200,KeyEvent.VK_S);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/PasteShortcut",editPasteShortcutParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/PasteShortcut",false);

        // Folder window Edit menu Add to favorites menu item params

        MenuItemParams editAddToFavoritesParams=
            new MenuItemParams(_i18N.getString("editAddToFavorites"),4300,KeyEvent.VK_A);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/AddToFavorites",editAddToFavoritesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/AddToFavorites",false);

        // Folder window Add to my places menu item params

        MenuItemParams editAddToMyPlacesParams=
                new MenuItemParams(_i18N.getString("addToMyPlaces"),4400);

        _core.addWndMenuItem(this,"FolderBrowserWnd", "Edit/AddToMyPlaces", editAddToMyPlacesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/AddToMyPlaces",false);

        // Folder window Edit menu separator

        MenuSeparatorParams editPermissionsSeparatorParams=
                new MenuSeparatorParams(4500);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/----",editPermissionsSeparatorParams);

        // Folder window Edit menu Permissions menu item params

        MenuItemParams editPermissionsParams=
            new MenuItemParams(_i18N.getString("editPermissions"),6950,KeyEvent.VK_M);

        // Order 6950 sits just below Properties at 7000, which keeps Permissions directly above
        // it. The popup repeats this with 14950 and 15000.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Permissions...",editPermissionsParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Permissions...",false);

        // Folder window Edit menu Properties menu item params

        KeyStroke propertiesKey=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.ALT_MASK);
        // Open is bound to plain Enter, so Properties differs from it only by the Alt modifier.
        // Without ALT_MASK both items would share one accelerator.
        MenuItemParams editPropertiesParams=
            new MenuItemParams(
                    _i18N.getString("editProperties"),7000,KeyEvent.VK_I,propertiesKey);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Edit/Properties...",editPropertiesParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Edit/Properties...",false);

        // Folder window Tools menu

        MenuParams toolsMenuParams=
                new MenuParams(_i18N.getString("ToolsMenu"),
                        Integer.parseInt(_i18N.getString("ToolsMenuOrder")),
                        SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic")));

        // The Tools menu takes its label, order and mnemonic from the bundle, so a translation can
        // relabel or move it without code changes. Its items are still ordered by literals in this
        // file.
        _core.addWndMenu(this,"FolderBrowserWnd","Tools", toolsMenuParams);

        // Folder window Tools menu Publish menu item params

        MenuItemParams toolsPublishParams=
            new MenuItemParams(_i18N.getString("toolsPublish"),500,KeyEvent.VK_P);

        _core.addWndMenuItem(this,"FolderBrowserWnd","Tools/Publish...",toolsPublishParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Tools/Publish...",false);

        // *** Window application menu

        // Window application menu Show main window menu item params

        MenuItemParams windowShowMainParams=
            new MenuItemParams(_i18N.getString("windowShowMainWindow"),
                100,KeyEvent.VK_S);
        // This item goes into the application Window menu, not a folder window menu, so it uses
        // the application variant of the voting registration.
        _core.addApplicationMenuItem(this,"Window/Show main window",windowShowMainParams);
        _core.registerForApplicationMenuItemEnableVoting(
                this,"Window/Show main window",true);

        // Folder window Window menu

        // Folder window Window menu View menu params

        MenuParams windowViewMenuParams=
            new MenuParams(_i18N.getString("windowView"),125,KeyEvent.VK_V);

        _core.addWndMenu(this,"FolderBrowserWnd","Window/View",windowViewMenuParams);

        // Folder window Window menu View menu submenu menu item params

        MenuRadioButtonParams viewTreeParams=
            new MenuRadioButtonParams(_i18N.getString("viewTree"),100,KeyEvent.VK_T,false,"View");

        // Tree and Thumbnails share the radio group "View". Items in the same group are
        // distinguished only by this group name.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/View/Tree",viewTreeParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/View/Tree",false);

        MenuRadioButtonParams viewThumbnailsParams=
            new MenuRadioButtonParams(_i18N.getString("viewThumbnails"),100,KeyEvent.VK_N,false,"View");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/View/Thumbnails",viewThumbnailsParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/View/Thumbnails",false);

        // Folder window Window menu Arrange icons by menu params

        MenuParams arrangeIconsByMenuParams=
                new MenuParams(_i18N.getString("windowArrangeIconsBy"),150,KeyEvent.VK_A);

        _core.addWndMenu(this,"FolderBrowserWnd","Window/ArrangeIconsBy",arrangeIconsByMenuParams);

        // Folder window Window menu Arrange icons by menu submenu menu item params, all in
        // the same radio button group

        MenuRadioButtonParams arrangeByNameParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),100,KeyEvent.VK_N,false,"ArrangeIconsBy");

        // The window menu and the popup both use the group name "ArrangeIconsBy" for Name, Type
        // and Modified. The orders 100, 200 and 300 set their sequence within the submenu.
        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Name",arrangeByNameParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Name",false);

        MenuRadioButtonParams arrangeByTypeParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),200,KeyEvent.VK_T,false,"ArrangeIconsBy");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Type",arrangeByTypeParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Type",false);

        MenuRadioButtonParams arrangeByModifiedParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),300,KeyEvent.VK_M,false,"ArrangeIconsBy");

        _core.addWndMenuItem(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Modified",arrangeByModifiedParams);
        _core.registerForWndMenuItemEnableVoting(this,"FolderBrowserWnd","Window/ArrangeIconsBy/Modified",false);

        // *** Folder window popup menu

        // Folder window popup menu New new folder menu item params

        MenuItemParams popupNewFolderParams=
            new MenuItemParams(_i18N.getString("popupNewFolder"),500,KeyEvent.VK_F);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","New/New Folder",popupNewFolderParams);

        // Folder window popup menu Open menu item params

        MenuItemParams popupOpenParams=
            new MenuItemParams(_i18N.getString("fileOpen"),500,KeyEvent.VK_O);

        // This popup and the Favorites popup reuse the window-menu label keys (fileOpen,
        // fileClose, editCut and others). Changing one bundle entry therefore renames the item in
        // every menu that uses it.
        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Open",popupOpenParams);

        // Folder window popup menu Close menu item params

        MenuItemParams popupCloseParams=
            new MenuItemParams(_i18N.getString("fileClose"),1000,KeyEvent.VK_C);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Close",popupCloseParams);

        // Folder window popup menu Cut menu item params

        // Popup items are built from a label, an order and a mnemonic only. No accelerator is
        // passed to them.
        MenuItemParams popupCutParams=
            new MenuItemParams(_i18N.getString("editCut"),2500,KeyEvent.VK_T);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Cut",popupCutParams);

        // Folder window popup menu Copy menu item params

        // Close already takes C as its mnemonic in this popup, so Copy uses Y here. In the Edit
        // menu Copy keeps C.
        MenuItemParams popupCopyParams=
            new MenuItemParams(_i18N.getString("editCopy"),3000,KeyEvent.VK_Y);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Copy",popupCopyParams);

        // Folder window popup menu Paste menu item params

        MenuItemParams popupPasteParams=
            new MenuItemParams(_i18N.getString("editPaste"),3500,KeyEvent.VK_P);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Paste",popupPasteParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupSeparatorParams=new MenuSeparatorParams(4000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","--",popupSeparatorParams);

        // Folder window popup menu Rename menu item params

        MenuItemParams popupRenameParams=
            new MenuItemParams(_i18N.getString("editRename"),4500,KeyEvent.VK_R);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Rename",popupRenameParams);

        // Folder window popup menu Delete menu item params

        MenuItemParams popupDeleteParams=
            new MenuItemParams(_i18N.getString("editDelete"),5000,KeyEvent.VK_D);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Delete",popupDeleteParams);

        // Folder window popup menu shortcut submenu menu params

        MenuParams popupShortcutMenuParams=
            new MenuParams(_i18N.getString("popupShortcutMenu"),5500,KeyEvent.VK_H);

        // The Shortcut submenu is registered before its two items, whose paths begin with
        // "Shortcut/".
        _core.addPopupMenu(this,"FolderBrowserWndPopup","Shortcut",popupShortcutMenuParams);

        // Folder window popup menu shortcut submenu menu create shortcut

        MenuItemParams popupCreateShortcutParams=
            new MenuItemParams(_i18N.getString("popupCreateShortcut"),100,KeyEvent.VK_C);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Shortcut/CreateShortcut",popupCreateShortcutParams);

        // Folder window popup menu shortcut submenu menu paste shortcut

        MenuItemParams popupPasteShortcutParams=
            new MenuItemParams(_i18N.getString("popupPasteShortcut"),500,KeyEvent.VK_P);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Shortcut/PasteShortcut",popupPasteShortcutParams);

        // Folder window popup menu add to favorites

        MenuItemParams popupAddToFavoritesParams=
            new MenuItemParams(_i18N.getString("popupAddToFavorites"),5600,KeyEvent.VK_A);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","AddToFavorites",popupAddToFavoritesParams);

        // Folder window add to my places

        MenuItemParams popupAddToMyPlacesParams=
            new MenuItemParams(_i18N.getString("addToMyPlaces"),5600,KeyEvent.VK_A);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","AddToMyPlaces",popupAddToMyPlacesParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupLowerSeparatorParams=new MenuSeparatorParams(6000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","---",popupLowerSeparatorParams);

        // Folder window popup menu separator

        MenuSeparatorParams popupBottomSeparatorParams=new MenuSeparatorParams(8000);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","----",popupBottomSeparatorParams);

        // Folder window popup menu Publish menu item params

        MenuItemParams popupPublishParams=
            new MenuItemParams(_i18N.getString("toolsPublish"),9000,KeyEvent.VK_B);

        // Paste already takes P as its mnemonic in this popup, so Publish uses B. The Tools menu
        // item keeps P.
        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Publish...",popupPublishParams);

        // Folder window popup menu Arrange icons by submenu menu params

        MenuParams popupArrangeIconsByMenuParams=
            new MenuParams(_i18N.getString("windowArrangeIconsBy"),14500,KeyEvent.VK_A);

        _core.addPopupMenu(this,"FolderBrowserWndPopup","ArrangeIconsBy",popupArrangeIconsByMenuParams);

        // Folder window popup menu Arrange icons by submenu menu item params, all in the
        // same radio button group

        MenuRadioButtonParams popupArrangeByNameParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),100,KeyEvent.VK_N,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Name",popupArrangeByNameParams);

        MenuRadioButtonParams popupArrangeByTypeParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),200,KeyEvent.VK_T,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Type",popupArrangeByTypeParams);

        MenuRadioButtonParams popupArrangeByModifiedParams=
            new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),300,KeyEvent.VK_M,false,"ArrangeIconsBy");

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","ArrangeIconsBy/Modified",popupArrangeByModifiedParams);

        // Folder window popup menu Permissions menu item params

        MenuItemParams popupPermissionsParams=
            new MenuItemParams(_i18N.getString("editPermissions"),14950,KeyEvent.VK_M);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Permissions...",popupPermissionsParams);

        // Folder window popup menu Properties menu item params

        MenuItemParams popupPropertiesParams=
            new MenuItemParams(_i18N.getString("editProperties"),15000,KeyEvent.VK_I);

        _core.addPopupMenuItem(this,"FolderBrowserWndPopup","Properties...",popupPropertiesParams);

        // *** Tabbed pane popup menu

        // Tabbed pane popup menu Open in new window menu item params

        MenuItemParams tabbedOpenParams=
                new MenuItemParams(_i18N.getString("openInNewWindow"),10);

        _core.addPopupMenuItem(this,"TabbedPanePopup","Open",tabbedOpenParams);

        // *** Favorites popup menu

        // Favorites popup menu New folder menu item params

        MenuItemParams favoritesNewFolderParams=
                new MenuItemParams(_i18N.getString("newFavoritesFolder"),10);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","NewFolder",favoritesNewFolderParams);

        // Favorites popup menu Open menu item params

        MenuItemParams favoritesOpenParams=
                new MenuItemParams(_i18N.getString("openFavorite"),20);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Open",favoritesOpenParams);

        // Favorites popup menu Close menu item params

        MenuItemParams favoritesCloseParams=
                new MenuItemParams(_i18N.getString("fileClose"),30);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Close",favoritesCloseParams);

        // Favorites popup menu separator

        MenuSeparatorParams favoritesSeparatorParams=new MenuSeparatorParams(40);

        // The Favorites orders step by 10. The separators at 40 and 80 split Open and Close from
        // Cut, Copy and Paste, and those from Rename and Delete.
        _core.addPopupMenuItem(this,"FavoritesTreePopup","-",favoritesSeparatorParams);

        // Favorites popup menu Cut menu item params

        MenuItemParams favoritesCutParams=
                new MenuItemParams(_i18N.getString("editCut"),50);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Cut",favoritesCutParams);

        // Favorites popup menu Copy menu item params

        MenuItemParams favoritesCopyParams=
                new MenuItemParams(_i18N.getString("editCopy"),60);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Copy",favoritesCopyParams);

        // Favorites popup menu Paste menu item params

        MenuItemParams favoritesPasteParams=
                new MenuItemParams(_i18N.getString("editPaste"),70);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Paste",favoritesPasteParams);

        // Favorites popup menu separator

        MenuSeparatorParams favoritesLowerSeparatorParams=new MenuSeparatorParams(80);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","--",favoritesLowerSeparatorParams);

        // Favorites popup menu Rename menu item params

        MenuItemParams favoritesRenameParams=
                new MenuItemParams(_i18N.getString("editRename"),90);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Rename",favoritesRenameParams);

        // Favorites popup menu Delete menu item params

        MenuItemParams favoritesDeleteParams=
                new MenuItemParams(_i18N.getString("deleteFavorite"),100);

        _core.addPopupMenuItem(this,"FavoritesTreePopup","Delete",favoritesDeleteParams);
    }

	////////////////////////////////////////////////////////////////////////////////
	// Methods / Module Impl
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Adds evt handlers to core and core's event broadcaster and sets up popup menus.	 
	 * 
	 * @throws 	Exception if an unrecoverable exception occurs.
	 */
	public void addEvtHandlers() throws Exception {
		////////////////////////////////////////
		// Wnd evts
		////////////////////////////////////////
		// app wnd activated
		_core.registerForWndEvt(this, "FolderBrowserWnd", 
			new WndActivatedEvt(), 
			this, "handleFBWndActivated", 
			9);
		
		//////////////////////////////////////////////////
		// Register for events 
		//////////////////////////////////////////////////

		// register for wnd closed evt (folder browser wnd) 
		_core.registerForWndEvt(this, "FolderBrowserWnd", 
			new WndClosedEvt(), 
			this, "handleFBWndClosed", 
			17);
	
		// register for wnd closed evt (resourceWnds) 
		_core.registerForWndEvt(this, "ResWnd", 
			new WndClosedEvt(), 
			this, "handleResourceWndClosedEvt", 
			17);

		// register for wnd closed evt (cmapWnds) 
		_core.registerForWndEvt(this, "CMapWnd", 
			new WndClosedEvt(), 
			this, "handleResourceWndClosedEvt", 
			17);
			
		// register for wnd closed evt (generic resWnd) 
		_core.registerForWndEvt(this, "GenericResWnd", 
			new WndClosedEvt(), 
			this, "handleResourceWndClosedEvt", 
			17);
		
		// register for change the view node label
		_core.registerForWndEvt(this, "FolderBrowserWnd", 
			new ChangeViewNodeLabelEvt(), 
			this, "handleChangeViewNodeLabelEvt", 
			17);

		// Registered with flags 9, like the window activation handler. Every other window event
		// here uses 17.
		_core.registerForWndEvt(this, "FolderBrowserWnd", 
			new ChangedTabbedViewPaneEvt(), 
			this, "handleChangedTabbedViewPane", 
			9);

		// register for delete view nodes evt
		_core.registerForWndEvt(this, "FolderBrowserWnd", 
			new DeleteViewNodesEvt(), 
			this, "handleDeleteViewNodesEvt", 
			17);
			
		// Register for menu item chosen evts
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"File/Open",
			new MenuItemChosenEvt(),
			this, "handleFileOpen",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"File/New Folder",
			new MenuItemChosenEvt(),
			this, "handleNewFolder",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Cut",
			new MenuItemChosenEvt(),
			this, "handleEditCut",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Copy",
			new MenuItemChosenEvt(),
			this, "handleEditCopy",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Paste",
			new MenuItemChosenEvt(),
			this, "handleEditPaste",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/PasteShortcut",
			new MenuItemChosenEvt(),
			this, "handleEditPasteShortcut",
			17);
			
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/CopyTo",
			new MenuItemChosenEvt(),
			this, "handleEditCopyTo",
			17);
			
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/MoveTo",
			new MenuItemChosenEvt(),
			this, "handleEditMoveTo",
			17);
					
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Refresh",
			new MenuItemChosenEvt(),
			this, "handleEditRefresh",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Delete",
			new MenuItemChosenEvt(),
			this, "handleEditDelete", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Permissions...",
			new MenuItemChosenEvt(),
			this, "handleEditPermissions", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Properties...",
			new MenuItemChosenEvt(),
			this, "handleEditProperties", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/CreateShortcut",
			new MenuItemChosenEvt(),
			this, "handleEditCreateShortcut", 
			17);
	
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/AddToFavorites",
			new MenuItemChosenEvt(),
			this, "handleEditAddToFavorites", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/AddToMyPlaces",
			new MenuItemChosenEvt(),
			this, "handleEditAddToMyPlaces", 
			17);
	
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Tools/Publish...",
			new MenuItemChosenEvt(),
			this, "handleToolsPublish",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Edit/Rename",
			new MenuItemChosenEvt(),
			this, "handleEditRename", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"File/Print...",
			new MenuItemChosenEvt(),
			this, "handleFilePrint",
			17);
			
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"File/Close",
			new MenuItemChosenEvt(),
			this, "handleFileClose", 
			17);

		// Tree and Thumbnails share handleWindowView, so that handler has to tell the two apart
		// from the chosen item.
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Window/View/Tree",
			new MenuItemChosenEvt(),
			this, "handleWindowView", 
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Window/View/Thumbnails",
			new MenuItemChosenEvt(),
			this, "handleWindowView", 
			17);
			
		// Name, Type and Modified share handleArrangeIconsBy, so that handler has to tell the
		// three apart from the chosen item.
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Window/ArrangeIconsBy/Name",
			new MenuItemChosenEvt(),
			this, "handleArrangeIconsBy",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Window/ArrangeIconsBy/Type",
			new MenuItemChosenEvt(),
			this, "handleArrangeIconsBy",
			17);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
			"Window/ArrangeIconsBy/Modified",
			new MenuItemChosenEvt(),
			this, "handleArrangeIconsBy",
			17);
		
		// Registered on the application menu rather than on FolderBrowserWnd, so it is not bound
		// to one folder browser window.
		_core.registerForApplicationMenuItemEvt(this,
						"Window/Show main window",
						new MenuItemChosenEvt(),
						this,
						"handleShowMainWindow",
						17);
				
		////////////////////////////////////////
		// Module evts
		////////////////////////////////////////
		// Resource manager ready evt
		_core.registerForModuleEvt(this,
			new ResMngrReadyEvt(), 
			this, "handleResMngrReadyEvt", 
			17);

////////////////////////////////////////
// Resource Manager response evts
////////////////////////////////////////
		// getViewNodeEvt
		_core.registerForModuleEvt(this,
			new GetViewNodeEvt(), 
			this, "handleGetViewNodeEvt", 
			17);

		// get selected view node evt
		_core.registerForModuleEvt(this, 
			new GetSelectedViewNodeEvt(), 
			this, "handleGetSelectedViewNodeEvt", 
			17);

		// saveResourceRepEvt
		_core.registerForModuleEvt(this,
			new SaveResourceRepEvt(),
			this, "handleSaveResourceRepEvt", 
			17);

		// remove resource rep
		_core.registerForModuleEvt(this,
			new RemoveResourceRepEvt(),
			this, "handleRemoveResourceRepEvt", 
			17);

		// create folder rep
		_core.registerForModuleEvt(this,
			new CreateFolderRepEvt(),
			this, "handleCreateFolderRepEvt", 
			17);

		// set resource info rep
		_core.registerForModuleEvt(this,
			new SetResourceInfoRepEvt(),
			this, "handleSetResourceInfoRepEvt", 
			17);

		// copy resource rep
		_core.registerForModuleEvt(this,
			new CopyResourceRepEvt(),
			this, "handleCopyResourceRepEvt", 
			17);

		// move resource rep
		_core.registerForModuleEvt(this,
			new MoveResourceRepEvt(),
			this, "handleMoveResourceRepEvt", 
			17);

		// copy view node evt
		_core.registerForModuleEvt(this,
			new CopyViewNodesEvt(),
			this, "handleCopyViewNodesEvt", 
			17);

		// change root dir: in the posting thread, so the old root is torn down before the
		// resource manager re-roots and answers RootDirectoryChangedEvt
		_core.registerForModuleEvt(this,
			new ChangeRootDirectoryEvt(),
			this, "handleChangeRootDirectoryEvt",
			5);

		// rootDirectoryChanged
		_core.registerForModuleEvt(this,
			new RootDirectoryChangedEvt(),
			this, "handleRootDirectoryChangedEvt",
			17);

////////////////////////////////////////
// PlaceManager evts
////////////////////////////////////////
		// server found 
		_core.registerForModuleEvt(this, 
			new ServerFoundEvt(),
			this, "handleServerFoundEvt", 
			17);

		// server removed 
		_core.registerForModuleEvt(this, 
			new ServerRemovedEvt(),
			this, "handleServerRemovedEvt",
			17);

		// server changed 
		_core.registerForModuleEvt(this, 
			new ServerChangedEvt(),
			this, "handleServerChangedEvt",
			17);

////////////////////////////////////////
// FolderBrowser evts
////////////////////////////////////////
		// newFolderBrowserWnd
		_core.registerForModuleEvt(this, 
			new NewFolderBrowserWndEvt(),
			this, "handleNewFolderBrowserWnd",
			17);

		// showContainingFolder
		_core.registerForModuleEvt(this, 
			new ShowContainingFolderEvt(),
			this, "handleShowContainingFolder",
			17);

		// change acl
		_core.registerForModuleEvt(this,
			new SetProjectAclInfoRepEvt(),
			this, "handleSetProjectAclInfoRepEvt",
			17);

		// add resource info to history list
		_core.registerForModuleEvt(this,
			new ResourceWndShownEvt(),
			this, "handleResourceWndShownEvt",
			18);

/////////////////////////////////////////// 
// Favorites events  
/////////////////////////////////////////////
		// handleAddFavoritesEvt
		_core.registerForModuleEvt(this,
			new AddFavoritesEvt(),
			this, "handleAddFavoritesEvt",
			17);

		// handleCopyFavoritesEvt
		_core.registerForModuleEvt(this,
			new CopyFavoritesEvt(),
			this, "handleCopyFavoritesEvt",
			17);

		// handleMoveFavoritesEvt
		_core.registerForModuleEvt(this,
			new MoveFavoritesEvt(),
			this, "handleMoveFavoritesEvt",
			17);

		// handleDeleteFavoritesEvt
		_core.registerForModuleEvt(this,
			new DeleteFavoritesEvt(),
			this, "handleDeleteFavoritesEvt",
			17);

		// handleFixAndCopyResourcesEvt
		_core.registerForModuleEvt(this,
			new FixAndCopyResourcesEvt(),
			this, "handleFixAndCopyResourcesEvt",
			17);
			
		// handleAddFolderBrowserTabEvt 
		_core.registerForModuleEvt(this,
			new AddFolderBrowserTabEvt(),
			this, "handleAddFolderBrowserTabEvt",
			17);

		// Handles requests to change the view of a folder browser window.
		_core.registerForModuleEvt(this,
			new ChangeViewEvt(),
			this, "handleChangeViewEvt",
			17);
			
		// Handles the reply to adding resources.
		_core.registerForModuleEvt(this, 
			new AddResourcesRepEvt(),
			this, "handleAddResourcesRepEvt",
			17);

////////////////////////////////////////
// Popup menu events   
////////////////////////////////////////
		// popup menu items share one chosen evt instance and one set of flags
		MenuItemChosenEvt evt = new MenuItemChosenEvt();
		// Popup menu items are registered with the same flags value, 17, as the window menu items
		// above. The popup opening events use 5 instead.
		int flags = 17;

		// PopupOpeningEvt
		_core.registerForPopupEvt(this, "FolderBrowserWndPopup",
			new PopupOpeningEvt(),
			this, "handlePopupOpenEvts",
			5);

		// Register for menu item chosen evts for popup menu
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Open",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Close",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);
		
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"New/New Folder",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);
		
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Delete",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Cut",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);
			
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Copy",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Paste",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Shortcut/PasteShortcut",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Permissions...",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Properties...",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Shortcut/CreateShortcut",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"AddToFavorites",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"AddToMyPlaces",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Publish...",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"Rename",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);
			
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"ArrangeIconsBy/Name",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"ArrangeIconsBy/Type",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
			"ArrangeIconsBy/Modified",
			evt,
			this, "handlePopupMenuItemEvts",
			flags);

		// Every FolderBrowserWndPopup item registered above takes part in enable voting, except
		// Close and the three ArrangeIconsBy items.
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Open", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/New Folder", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Delete", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Cut", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Copy", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Paste", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Permissions...", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Properties...", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "AddToFavorites", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "AddToMyPlaces", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Publish...", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Rename", false);

		// Tabbed pane popup evts
		_core.registerForPopupEvt(this, "TabbedPanePopup",
			new PopupOpeningEvt(),
			this, "handlePopupOpenEvts",
			5);

		// The tabbed pane's Open item goes to the same handler as NewFolderBrowserWndEvt. That
		// handler therefore receives both a MenuItemChosenEvt and a NewFolderBrowserWndEvt.
		_core.registerForPopupMenuItemEvt(this, "TabbedPanePopup",
			"Open",
			evt,
			this, "handleNewFolderBrowserWnd",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "TabbedPanePopup", "Open", false);

		// favoritesTreePopup
		_core.registerForPopupEvt(this, "FavoritesTreePopup",
			new PopupOpeningEvt(),
			this, "handlePopupOpenEvts",
			5);

		// The favorites tree popup reuses the window menu handlers. Each of these handlers
		// receives events from both the window menu and this popup. NewFolder and Close take no
		// part in enable voting here.
		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"NewFolder",
			evt,
			this, "handleNewFolder",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Open",
			evt,
			this, "handleFileOpen",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Open", false);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Close",
			evt,
			this, "handleFileClose",
			flags);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Cut",
			evt,
			this, "handleEditCut",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Cut", false);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Copy",
			evt,
			this, "handleEditCopy",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Copy", false);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Paste",
			evt,
			this, "handleEditPaste",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Paste", false);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Delete",
			evt,
			this, "handleEditDelete",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Delete", false);

		_core.registerForPopupMenuItemEvt(this, "FavoritesTreePopup",
			"Rename",
			evt,
			this, "handleEditRename",
			flags);

		_core.registerForPopupMenuItemEnableVoting(this, "FavoritesTreePopup", "Rename", false);
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Currently, this is a no-op.
	 */
	public void addDSInstances() throws Exception {
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Currently, this is a no-op.
	 */
	public void getFromCore() throws Exception {
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Brings up the folder browser wnd.
	 */
	public void initCompleted() {
		// The app settings object is cast to CMapSettings. Any other settings type fails here with
		// a ClassCastException.
		_cmapSettings = (CMapSettings)_core.getAppSettings();
		// The history list lives in the settings under "historyList". When the key is absent, a
		// fresh empty list is used. That list is only written back to the settings by the listener
		// below, once it first changes.
		_historyList = (HistoryList)_cmapSettings.get(HISTORY_LIST_KEY);
		if (_historyList == null) {
			_historyList = new HistoryList();
		}
		
		// store the history list in the app settings whenever it changes
		_historyList.addListDataListener(new HistoryList.ListDataListener() {
			// The whole list is stored again under the same key on every change, so the settings
			// always hold the current list object.
			public void listDataChanged() {
				_cmapSettings.put(HISTORY_LIST_KEY, _historyList);
			}
		});
		
		// A missing "iconsOnly" setting means false. A stored value of another type than Boolean
		// fails with a ClassCastException.
		Boolean b = (Boolean)_cmapSettings.get(ICONS_ONLY_KEY);
		boolean iconsOnly;
		if (b == null) {
			iconsOnly = false;
		} else
			iconsOnly = b.booleanValue();
			
		// The window is built last, after the settings and the history list have been loaded, on
		// the Swing thread: the places found meanwhile are inserted into its trees' model there.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					constructFolderBrowserWnd(true, iconsOnly);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Folder browser is not concerned with termination. 
	 */
	public boolean okToTerminate() {
		// Always true, so this module never holds up termination.
		return true;
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Currently, this is a no-op.
	 */
	public void preliminaryCleanup() throws Exception {
	}

	/**
	 * Required implementation for the <CODE>Module</CODE> interface. Currently, this is a no-op.
	 */
	public void finalCleanup() {
	}

	/**
	 * Required implmentation for <CODE>Module</CODE> interface.
	 */
	public String getAuthorAddress() {
		return _authorEmailAddress;
	}

	/**
	 * Forget about resource windows once they get closed
	 */
	public void handleResourceWndClosedEvt(BaseEvt evt) {
		// Resource, CMap and generic resource windows all close through this handler. A window
		// that was never stored in _resWnds is simply not found, and nothing is removed.
		WndClosedEvt e = (WndClosedEvt) evt;
		// Vector.removeElement removes only the first matching element and returns false when
		// there is none.
		_resWnds.removeElement(e._coreWnd);
	}

	/**
	 * Adds the shown resource to the history list. It returns without an entry when the event
	 * carries an exception, has no resource info, or the info has no cached server id. For an
	 * alias, the entry describes the alias target wherever that can be resolved.
	 */
	public void handleResourceWndShownEvt(BaseEvt evt) {
		ResourceWndShownEvt e = (ResourceWndShownEvt)evt;
		if (e._xcp != null || e.resInfo == null || e.resInfo.getCachedServerId() == null)
			return;
		
		ResourceInfo resInfo = e.resInfo;
		MIMEType mimetype = resInfo.getResourceMIMETypeRef();
		// If it's an alias, get the info for the target...
		if (resInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
			// The MIME type is taken from the alias target key even when the target is an external
			// file. Only the resource info is left as the alias's own in that case.
			mimetype = (MIMEType)resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
			try {
				AliasResource aliasResource = _folderFetcher.getAliasResource(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId());
				// For a target that is an external file there is no server resource to look up.
				// The alias's own ids are then used for the folder path and the history reference.
				if (!aliasResource.isTargetExternalFile()) {
					resInfo = _folderFetcher.getResourceInfo(aliasResource.getTargetServerId(), aliasResource.getTargetProjectId(), aliasResource.getTargetResourceIdRef(), "guest", "guest", null);
				}
			} catch (Exception ex) {
				// Any failure while resolving the alias skips the history entry entirely rather
				// than recording the alias itself.
				ex.printStackTrace();
				return;
			}
		}

		Vector path;
		try {
			path = _folderFetcher.getFolderPath(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId(), false);
		} catch (Exception ex) {
			// A ResioXcp with code 39: remember the resource window so that
			// it can be forgotten again when it is closed.
			if (ex instanceof ResioXcp && ((ResioXcp)ex).getCode() == 39) {
				_resWnds.addElement(e.resWnd);
			} else {
				ex.printStackTrace();
			}

			return;			
		}

		// The reference uses the resolved info. For an alias pointing inside a server, the history
		// therefore points at the target, not at the alias.
		ResourceReference resRef = new ResourceReference(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId());
		// The entry pairs the resolved resource's name and folder path with the MIME type chosen
		// above. It is stamped with the time the window was shown.
		HistoryEntry historyEntry = new HistoryEntry(resRef, resInfo.getResourceName(), mimetype, path, new Date(/* now */));
		_historyList.addEntry(historyEntry);
	}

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
        
        // The folder of the imported resources is read again. Only for imports this module started
        // is the first imported resource selected. A null or empty list does nothing.
        if (rep._resourceIdentities != null &&
                !rep._resourceIdentities.isEmpty()) {
            ResourceIdentity res = (ResourceIdentity)
                    rep._resourceIdentities.firstElement();
            
            ObjectId serverId = res._resourceInfo.getCachedServerId();
            ObjectId resourceId = res._resourceInfo.getResourceId();
            ObjectId folderNodeId = (ObjectId) _folderIdToNodeId.get(serverId.toString()
                    + res._resourceInfo.getCachedProjectId().toString());
            if (folderNodeId != null)
                _fbHelper.refreshFolder(getViewNode(folderNodeId), null);
            
            ViewNode vn = getViewNodeForResource(serverId, resourceId);
            
            if (vn != null && fbMod == this) {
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
        DeleteViewNodesEvt doe = (DeleteViewNodesEvt) evt;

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
            try {
                for (Iterator iter = viewNodes.iterator(); iter.hasNext();) {
                    ViewNode vn = (ViewNode) iter.next();
                    pd.updateUpperMessage(_i18N.getString("deleteProgressText",
                            new String[] { vn._label }));
                    ResourceInfo ri;

                    // Every node to delete must be a FolderNode or a ResourceNode; anything else
                    // fails the cast.
                    if (vn instanceof FolderNode) {
                        ri = ((FolderNode) vn).getResourceInfo();
                    } else {
                        ri = ((ResourceNode) vn).getResourceInfo();
                    }

                    _fbHelper.removeViewNode(vn.getId(), ri);
                }
            }
            finally {
                pd.dispose();
            }
        }
    }

    // Part of FolderBrowser's View > Arrange Icons By menu. For each open
    //  tree in the active FolderBrowser window, sort its elements.
    public void handleArrangeIconsBy(MenuItemChosenEvt evt) {
        // Trees of pane 1 and pane 2 are merged in a set, so a tree returned for both panes is
        // sorted once.
        HashSet trees = new HashSet(3);
        trees.addAll(_folderBrowserWnd.getTrees(MY_VIEW));
        trees.addAll(_folderBrowserWnd.getTrees(PLACES_VIEW));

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
                    .getViewModels(MY_VIEW));
            models.addAll(_folderBrowserWnd
                    .getViewModels(PLACES_VIEW));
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
                    .getTrees(MY_VIEW);
            // The my views pane counts as showing a tree when getTrees(MY_VIEW) is non-empty. Choosing
            // the view already shown therefore only logs.
            if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) { // thumbnails
                if (treesMyViews.size() > 0) {
                        // Switch the places pane as well.
                        setPlacesViewThumbs(true);
                        DefaultTreeModel treeModel = (DefaultTreeModel) _myViewTree.getModel();

                        FBThumbTable table = createThumbTable(treeModel, _fbHelper);
                    _folderBrowserWnd.setComponentShowing(table,
                            MY_VIEW);
                    _fbHelper.startGetThumbnails(_rootNodeMyView.getChildRIs(),
                        MY_VIEW);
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
                            MY_VIEW);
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
                    if (rootNode.getRoot() == _rootNodeMyView) {
                        FBThumbTable table = createThumbTable(treeModel, _fbHelper);
                        _folderBrowserWnd.setComponentShowing(table,
                                MY_VIEW);
                        _folderBrowserWnd.setThumbnailView(true);                        

                        _fbHelper.startGetThumbnails(rootNode.getChildRIs(),
                                MY_VIEW);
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
                                MY_VIEW); // tree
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
                .getViewModels(PLACES_VIEW);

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
                    PLACES_VIEW);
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

        WndActivatedEvt evt = (WndActivatedEvt) base;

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
        WndClosedEvt evt = (WndClosedEvt) base;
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

  /**
     A class for the "My Places" tree model in 'My View'. This model by default
     does the same thing as SortableTreeModel, but it instead takes out all the
     servers that are not preferred ("Show the server in the MWB").
  **/
	public static class MyPlacesTreeModel extends SortableTreeModel
	{
		public MyPlacesTreeModel(TreeNode root, int sortBy)
		{
			super(root, sortBy);
		}
		
		/**
		 * Hides nodes of down places when sorting.
		 */
		@Override
		protected void sortNodes(Vector nodesToSort)
		{
        		// Place nodes whose server is not preferred are taken out of the list before the
        		// sort, so they never reach super.sortNodes and stay hidden.
        		Iterator iter = nodesToSort.iterator();
			while (iter.hasNext())
			{
				TreeNode treeNode = (TreeNode)iter.next();
				if (treeNode instanceof PlaceNode 
					&& !((PlaceNode)treeNode).getServerInfo()
					.isPreferred())
				{
					// Removing through the iterator keeps the Vector in step with the loop;
					// calling nodesToSort.remove here would make the next iter.next() throw
					// ConcurrentModificationException.
					iter.remove();
				}
			}
			super.sortNodes(nodesToSort);
		}		
	}

	/*********
	 * Event handlers 
	 ********/
	public void handleShowMainWindow(BaseEvt event)
		throws Exception
	{
                // The first window in _folderBrowserWnds is taken as the main window, so the list
                // must hold at least one.
                FolderBrowserWnd mainWindow = (FolderBrowserWnd) _folderBrowserWnds.elementAt(0);
                if (mainWindow.isShowing())
		{
			mainWindow.toFront();
		}
		else
		{
			mainWindow.setVisible(true);
		}
	}

	public void handleFileOpen(BaseEvt event)
		throws Exception
	{
		if (_selectedNodeInfo == null)
		{
			// No selected node info, so look at the currently showing component
			JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
			if (componentShowing instanceof FBTree || componentShowing instanceof FBThumbTable)
			{
				ViewNode viewNode;
				if (componentShowing instanceof FBTree)
				{
					viewNode = (ViewNode) ((FBTree) componentShowing).getLastSelectedPathComponent();
				}
				else
				{
					viewNode = ((FBThumbTable) componentShowing).getSelectedViewNode();
				}
				// A missing selection, a non-place node or a place that is "up" opens a new
				// window. A place in another status starts a retry thread, unless a try is already
				// running.
				if (viewNode == null || !(viewNode instanceof PlaceNode)
					|| ((PlaceNode) viewNode).getServerInfo().getStatus().equals("up"))
				{
					handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
				}
				else if (!((PlaceNode) viewNode).getServerInfo().getStatus().equals("trying"))
				{
					(new TryDownPlaceThread((PlaceNode) viewNode)).start();
				}
			}
			else if (componentShowing instanceof JTable)
			{
				// History Browser
				JTable historyBrowser = (JTable) componentShowing;
				int rowNum = historyBrowser.getSelectedRow();
				// getSelectedRow returns -1 when no row is selected, and then a new browser window
				// is opened instead.
				if (rowNum >= 0)
				{
					HistoryEntry histEntry = ((HistoryTableModel) historyBrowser.getModel()).getEntryForRow(rowNum);
					_fbHelper.openResource(histEntry._resourceName, histEntry._ref.getServerId(), histEntry._ref.getProjectId(), histEntry._ref.getResourceId());
				}
				else
				{
					MenuItemChosenEvt openEvt = new MenuItemChosenEvt();
					openEvt.menuSpec = "Open";
					handleNewFolderBrowserWnd(openEvt);
				}
			}
			else if (componentShowing instanceof FavoritesTree)
			{
				FavoritesTree favoritesTree = (FavoritesTree) componentShowing;
				Object node = favoritesTree.getLastSelectedPathComponent();
				if (node instanceof FavoritesEntryNode)
				{
					FavoritesEntryNode feNode = (FavoritesEntryNode) node;
					if (feNode._mimeType.getMajorType().equals("x-nlk-project"))
					{
						// A project shortcut opens as a new browser window rooted at the project,
						// not as a resource.
						NewFolderBrowserWndEvt nfbEvt = new NewFolderBrowserWndEvt(_thisModule,
							feNode._ref.getServerId(),
							feNode._ref.getProjectId(),
							feNode._ref.getResourceId());
						EventSynchronizer waitingForReply = new EventSynchronizer(_core, _thisModule);
						waitingForReply.addEventToPost(nfbEvt);
						waitingForReply.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
						waitingForReply.setNrExpectedReplies(1);
						waitingForReply.setTimeout(-1);
						// The reply is read right after go(); its _xcp, if set, is shown with the
						// shortcut's name.
						waitingForReply.go(0L, 17);
						NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt) waitingForReply.getReplyEvent();
						if (repEvt._xcp != null)
						{
							String args[] = new String[1];
							args[0] = feNode.getName();
							_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
								_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
						}
					}
					else
					{
						_fbHelper.openResource(feNode.getName(), feNode._ref.getServerId(), feNode._ref.getProjectId(), feNode._ref.getResourceId());
					}
				}
				else if (node instanceof FavoritesPlaceNode)
				{
					FavoritesPlaceNode fpNode = (FavoritesPlaceNode) node;
					NewFolderBrowserWndEvt nfbEvt = new NewFolderBrowserWndEvt(_thisModule, fpNode.getServerInfo());
					EventSynchronizer waitingForReply = new EventSynchronizer(_core, _thisModule);
					waitingForReply.addEventToPost(nfbEvt);
					waitingForReply.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
					waitingForReply.setNrExpectedReplies(1);
					waitingForReply.setTimeout(-1);
					waitingForReply.go(0L, 17);
					NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt) waitingForReply.getReplyEvent();
					if (repEvt._xcp != null)
					{
						String args[] = new String[1];
						args[0] = fpNode.getName();
						_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"),
							_i18N.getString("openShortcutErrorText", args), repEvt._xcp, false);
					}
				}
				else
				{
					MenuItemChosenEvt openEvt = new MenuItemChosenEvt();
					openEvt.menuSpec = "Open";
					handleNewFolderBrowserWnd(openEvt);
				}
			}
		}
		else
		{
			// Resource nodes open directly. Any other node opens a new window through the plain
			// BaseEvt path, which reads _selectedNodeInfo again.
			ViewNode viewNode = getViewNode(_selectedNodeInfo._viewNodeId);
			if (viewNode instanceof ResourceNode)
			{
				_fbHelper.openNode(viewNode);
			}
			else
			{
				handleNewFolderBrowserWnd(new BaseEvt());
			}
		}
	}

	public void handleShowContainingFolder(BaseEvt event)
	{
		// The reply starts with a null exception, meaning success, and is replaced only if
		// something below throws.
		ShowContainingFolderRepEvt repEvt = new ShowContainingFolderRepEvt(_thisModule, null);
		ObjectId serverId;
		ObjectId folderId;
		ObjectId resourceId;
		if (event instanceof ShowContainingFolderEvt)
		{
			ShowContainingFolderEvt scfEvent = (ShowContainingFolderEvt) event;
			serverId = scfEvent._serverId;
			folderId = scfEvent._folderId;
			resourceId = scfEvent._resourceId;
		}
		else if (_selectedNodeInfo != null)
		{
			ResourceInfo resourceInfo = _selectedNodeInfo._resourceInfo;
			serverId = resourceInfo.getCachedServerId();
			folderId = resourceInfo.getCachedProjectId();
			resourceId = resourceInfo.getResourceId();
		}
		else
		{
			// Do nothing, because this command requires a selected resource to work.
			return;
		}

		// Look for desired folder in an existing tree
		FolderBrowserWnd showingWindow = null;
		FBTree showingTree = null;
		ViewNode rootNode = null;
		Iterator iter = _folderBrowserWnds.iterator();
		while (iter.hasNext())
		{
			FolderBrowserWnd wnd = (FolderBrowserWnd) iter.next();
			// Only windows showing a tree are searched; thumbnail, history and favorites views are
			// skipped.
			if (!(wnd.getComponentShowing() instanceof FBTree))
			{
				continue;
			}

			FBTree tree = (FBTree) wnd.getComponentShowing();
			DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
			ViewNode root = (ViewNode) treeModel.getRoot();
			ResourceInfo treeRootInfo = null;
			if (root instanceof PlaceNode)
			{
				treeRootInfo = ((PlaceNode) root).getPlaceInfo().getRootFolderInfo();
			}
			else if (root instanceof FolderNode)
			{
				treeRootInfo = ((FolderNode) root).getResourceInfo();
			}
			else if (root == _rootNodeMyView)
			{
				treeRootInfo = _localRootResourceInfo;
			}
			// A tree matches only if its root is the containing folder itself, on the same server.
			if (treeRootInfo != null && serverId.equals(treeRootInfo.getCachedServerId()) && folderId.equals(treeRootInfo.getResourceId()))
			{
				// found existing tree containing desired folder
				showingWindow = wnd;
				showingTree = tree;
				rootNode = root;
				break;
			}
		}

		try
		{
			if (showingWindow != null)
			{
				showingWindow.toFront();
				_fbHelper.openNode(rootNode);

				// A resource with no cached node throws here; the catch below turns that into the
				// failure reply.
				ObjectId viewNodeId = (ObjectId) _resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
				if (viewNodeId == null)
				{
					throw (new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId));
				}
				ViewNode node = getViewNode(viewNodeId);
				DefaultTreeModel model = (DefaultTreeModel) showingTree.getModel();
				TreePath treePath = new TreePath(model.getPathToRoot(node));

				showingTree.scrollPathToVisible(treePath);
				showingTree.setSelectionPath(treePath);
			}
			else
			{
				ViewNode viewNode;
				boolean newViewNodeCreated = false;
				int serverType;
				if (serverId.equals(_localRootResourceInfo.getCachedServerId()))
				{
					serverType = MY_VIEW; // local tree
				}
				else
				{
					serverType = PLACES_VIEW; // remote tree
				}
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(serverId.toString() + folderId.toString());
				if (viewNodeId != null)
				{
					viewNode = getViewNode(viewNodeId);
				}
				else
				{
					viewNode = constructFolderNode(serverId, folderId, serverType);
					newViewNodeCreated = true;
				}
				constructFolderBrowserWnd(viewNode, newViewNodeCreated, serverType,
					0, false,
					_folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"),
					resourceId);
			}
		}
		catch (Exception e)
		{
			repEvt = new ShowContainingFolderRepEvt(_thisModule, e);
		}
		// Only a ShowContainingFolderEvt expects a reply; a menu call has no one to answer.
		if (event instanceof ShowContainingFolderEvt)
		{
			((ShowContainingFolderEvt) event).reply(repEvt);
		}
	}

	public void handleNewFolderBrowserWnd(BaseEvt event)
		throws Exception
	{
		// Sort order starts at 0 and is replaced by the stored fbTreeDefaultSortMode, then by
		// whatever the triggering event supplies.
		int arrangeIconsBy = 0;
		int serverType;
		boolean newViewNodeCreated = false;
		boolean isMyPlaces = false;
		ViewNode node = null;

		Integer fbSort = (Integer) _cmapSettings.get(FBTREE_DEFAULT_SORT_MODE);
		if (fbSort != null)
		{
			arrangeIconsBy = fbSort.intValue();
		}

		if (event instanceof MenuItemChosenEvt)
		{
			// Menu items other than "Open" are ignored.
			if (!((MenuItemChosenEvt) event).menuSpec.equals("Open"))
			{
				return;
			}

			JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
			if (componentShowing instanceof FBTree || componentShowing instanceof FBThumbTable)
			{
				SortableTreeModel treeModel;
				if (componentShowing instanceof FBTree)
				{
					treeModel = (SortableTreeModel) ((FBTree) componentShowing).getModel();
				}
				else
				{
					treeModel = (SortableTreeModel) ((FBThumbTable) componentShowing).getTreeModel();
				}
				arrangeIconsBy = treeModel.getSortBy();
				node = (ViewNode) treeModel.getRoot();
				// The tree counts as local when the root of its chain is the local browser root.
				if (node.getRoot().equals(_rootNodeMyView))
				{
					serverType = MY_VIEW; // local tree
				}
				else
				{
					serverType = PLACES_VIEW; // remote tree
					if (!(treeModel instanceof MyPlacesTreeModel))
					{
						isMyPlaces = true;
					}
				}
			}
			else
			{
				if (componentShowing instanceof FavoritesTree)
				{
					serverType = FAVORITES_VIEW; // favorites tree
				}
				else
				{
					serverType = HISTORY_VIEW; // history table
				}
			}
		}
		else if (event instanceof NewFolderBrowserWndEvt)
		{
			NewFolderBrowserWndEvt nfbEvt = (NewFolderBrowserWndEvt) event;
			if (nfbEvt._serverInfo != null)
			{
				serverType = PLACES_VIEW; // remote tree
				// Reuse the cached place node for this server; otherwise create one with the up
				// icon and cache it.
				ViewNode placeNode = getPlaceNode(nfbEvt._serverInfo.getServerId());
				if (placeNode == null)
				{
					placeNode = new PlaceNode(nfbEvt._serverInfo, _upPlaceIcon, new ObjectId());
					addViewNodeToCache(placeNode);
				}
				node = placeNode;
			}
			else
			{
				if (nfbEvt._serverId.equals(_localRootResourceInfo.getCachedServerId()))
				{
					serverType = MY_VIEW; // local tree
				}
				else
				{
					serverType = PLACES_VIEW; // remote tree
				}
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(nfbEvt._serverId.toString() + nfbEvt._resourceId.toString());
				if (viewNodeId != null)
				{
					node = getViewNode(viewNodeId);
				}
				else
				{
					try
					{
						node = constructFolderNode(nfbEvt._serverId, nfbEvt._resourceId, serverType);
						newViewNodeCreated = true;
					}
					catch (Exception e)
					{
						// The failure goes back in the reply, and no window is opened.
						nfbEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, e));
						return;
					}
				}
			}

			// Success is replied before the window is built, so a failure in
			// constructFolderBrowserWnd reaches the caller as a thrown exception, not through this
			// reply.
			nfbEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, null));
		}
		else
		{
			// If no Arrange Icons By item is checked, the stored default from above is kept.
			String s = "Window/ArrangeIconsBy/";
			if (_folderBrowserWnd.getMenuItemState(this, s + "Name"))
			{
				arrangeIconsBy = 0;
			}
			else if (_folderBrowserWnd.getMenuItemState(this, s + "Type"))
			{
				arrangeIconsBy = 1;
			}
			else if (_folderBrowserWnd.getMenuItemState(this, s + "Modified"))
			{
				arrangeIconsBy = 2;
			}
			// This path needs _selectedNodeInfo to be set.
			node = getViewNode(_selectedNodeInfo._viewNodeId);
			if (_selectedNodeInfo._isLocal == true)
			{
				serverType = MY_VIEW; // local tree
			}
			else
			{
				serverType = PLACES_VIEW; // remote tree
			}
		}
		constructFolderBrowserWnd(node, newViewNodeCreated, serverType, arrangeIconsBy, isMyPlaces,
			_folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
	}

	/**
	 * Builds a folder node for the given folder and links it to its parents,
	 * reusing cached parent nodes where available.
	 */
	private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderId, int serverType)
		throws Exception
	{
		// The first entry is the folder itself and the rest are its ancestors, each a ResourceInfo
		// or a PlaceInfo. An empty result makes the next() below throw NoSuchElementException.
		Iterator iter = _folderFetcher.getParentResourceInfos(serverId, null, folderId).iterator();
		ResourceInfo folderInfo = (ResourceInfo) iter.next();
		FolderNode folderNode = new FolderNode(folderInfo, null, new ObjectId(), null);
		addViewNodeToCache(folderNode);
		ViewNode childNode = folderNode;
		boolean foundCachedParent = false;
		// Climb the ancestors until one is already cached. That node joins the new chain to the
		// existing tree, so the climb stops there and the cached node is not added to the cache
		// again.
		while (iter.hasNext() && !foundCachedParent)
		{
			Object parentInfo = iter.next();
			ViewNode parentNode;
			if (parentInfo instanceof ResourceInfo)
			{
				ResourceInfo parentResourceInfo = (ResourceInfo) parentInfo;
				// Cache keys are the server id string followed by the resource id string, the same
				// key form used in the lookups of both handlers.
				ObjectId viewNodeId = (ObjectId) _folderIdToNodeId.get(parentResourceInfo.getCachedServerId().toString()
					+ parentResourceInfo.getResourceId().toString());
				if (viewNodeId == null)
				{
					parentNode = new FolderNode(parentResourceInfo, null, new ObjectId(), null);
				}
				else
				{
					parentNode = getViewNode(viewNodeId);
					foundCachedParent = true;
				}
			}
			else
			{
				PlaceInfo placeInfo = (PlaceInfo) parentInfo;
				parentNode = getPlaceNode(placeInfo.getServerInfoRef().getServerId());
				if (parentNode == null)
				{
					parentNode = new PlaceNode(placeInfo, _upPlaceIcon, new ObjectId());
				}
				else
				{
					foundCachedParent = true;
				}
			}
			if (!foundCachedParent)
			{
				addViewNodeToCache(parentNode);
			}
			// Only the child-to-parent link is set here.
			childNode.setParent(parentNode);
			childNode = parentNode;
		}
		// Local folders hang below the local browser root
		if (serverType == MY_VIEW && !foundCachedParent)
		{
			childNode.setParent(_rootNodeMyView);
		}
		return folderNode;
	}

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
      if (config != HISTORY_VIEW && config != FAVORITES_VIEW)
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

      if (config == MY_VIEW)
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
      else if (config == PLACES_VIEW)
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
      else if (config == HISTORY_VIEW)
      {
         fbNew.buildScrollPane(createHistoryTable(fbNew));
      }
      else
      {
         // Any config other than 1, 2 or 4 gets the favorites tree.
         fbNew.buildScrollPane(createFavoritesTree(), FAVORITES_VIEW);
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
      if (thumbnailView && bExpanded && node != null)   // we know which are the ResourceInfos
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
      fbNew.setLocation(FOLDER_BROWSER_WND_POSX + _maxWndIndex*NEW_WINDOW_OFFSET_X, FOLDER_BROWSER_WND_POSY + _maxWndIndex*NEW_WINDOW_OFFSET_Y);      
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
                 // This expands a one-element path, then the node's full path to the root, which
                 // JTree reports even where it does not match the model. The second is skipped when
                 // the first was reported (a root made without children), or a place that cannot
                 // be reached would show its error twice.
                 boolean firstReported = !treeToExpand.isExpanded(new TreePath(vn));
                 treeToExpand.expandPath(new TreePath(vn));
                 if (!firstReported)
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
            if(editLinkDlg.showDlg() == EditLinkDialog.OK_SELECTED)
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
                                       props._projectAclInfo,
                                       props._resourceOtherTypeInfo);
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
                                             CoreOptionPane.WARNING_MESSAGE);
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
                    copiedFavorites.addElement(paths[i].getLastPathComponent());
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
        DataFlavor[] flavors = { FolderEntry.FOLDER_ENTRIES_FLAVOR };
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
	// Only a dialog result of OK_SELECTED starts the copy. Failures are printed, not shown to the user.
	if (choice == CopyToDialog.OK_SELECTED) {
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
	    // Nothing selected (a folder window votes its own folder): nothing is made.
	    for (int i=0; tps != null && i<tps.length; i++) {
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
		for (int i=0; tps != null && i<tps.length; i++) {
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

	    pDlg.showDialog(PROGRESS_DIALOG_DELAY, true, 1);
    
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
			  CoreOptionPane.WARNING_MESSAGE);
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
	if (dlgResult == ACLDialog.OK_SELECTED) {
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
		pDlg.showDialog(PROGRESS_DIALOG_DELAY,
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
	// The one-argument-shorter form always passes skipAcl as true.
	return getPlaceInfoNoXcp(pn, pDlg, true);
    }

    /*
    * @param skipAcl passed on to getPlaceInfo
    */
    public PlaceInfo getPlaceInfoNoXcp(PlaceNode pn, CoreProgressDialog pDlg, boolean skipAcl) {
	// The dialog is disposed only on failure. On success the caller still owns it and must dispose
	// it.
	boolean gaveDialog = (pDlg != null);
	try {
	    return getPlaceInfo(pn, pDlg, skipAcl);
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

    /**
     * gets the PlaceInfo for this PlaceNode if not already got (and cached)
     * if skipAcl is false an ACLXcpHelper is attached to the request
     */
    public PlaceInfo getPlaceInfo(PlaceNode placeNode, boolean skipAcl)
            throws Exception {

        // PlaceInfo is cached on the node. A second call for the same node sends no request and
        // leaves both lookup tables as they are.
        PlaceInfo placeInfo = placeNode.getPlaceInfo();
        if (placeInfo == null) {

            EventSynchronizer eventSyncher = new EventSynchronizer(_core,
                _thisModule);

            // The request always uses the fixed "guest"/"guest" pair and null as its last
            // argument.
            GetPlaceInfoEvt getPlaceInfoEvt = new GetPlaceInfoEvt(_thisModule,
                    placeNode.getServerInfo(), "guest", "guest", null);

            // When skipAcl is false, an ACLXcpHelper(false) is attached under the transaction key
            // "acl.xcp.helper". When skipAcl is true, the request goes out without one.
            if (!skipAcl)
                getPlaceInfoEvt.putTrans("acl.xcp.helper",
                    new ACLXcpHelper(false));

            // The synchronizer is set up in a fixed order: reset, then the event to post, the
            // expected reply type, the reply count and the timeout. Only after that is go called.
            // Exactly one reply is expected, and it is read straight after go returns and cast to
            // GetPlaceInfoRepEvt.
            eventSyncher.reset();
            eventSyncher.addEventToPost(getPlaceInfoEvt);
            eventSyncher.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
            eventSyncher.setNrExpectedReplies(1);
            eventSyncher.setTimeout(-1);
            eventSyncher.go(0L, 17);

            GetPlaceInfoRepEvt getPlaceInfoRepEvt = (GetPlaceInfoRepEvt) eventSyncher
                    .getReplyEvent();

            // An exception carried in the reply is rethrown here. Nothing is then cached on the
            // node or put into either table, so the next call tries again.
            if ((getPlaceInfoRepEvt._xcp != null))
                throw getPlaceInfoRepEvt._xcp;

            placeInfo = getPlaceInfoRepEvt._placeInfo;
            // The node is given its PlaceInfo before the tables are filled. From this point, later
            // calls return at the null check above.
            placeNode.setPlaceInfo(placeInfo);

            // make sure the placeNode will be found with folderId -> nodeId
            ResourceInfo tempRootFolderInfo = placeInfo.getRootFolderInfo();
            // Both tables get the same key for the root folder. This table stores placeNode._id,
            // and the other stores placeNode.getId().
            _folderIdToNodeId.put(tempRootFolderInfo.getCachedServerId().toString()
                    + tempRootFolderInfo.getResourceId().toString(), placeNode._id);
            _resourceIdToNodeId.put(tempRootFolderInfo.getCachedServerId().toString()
                    + tempRootFolderInfo.getResourceId().toString(), placeNode.getId());

            //update the resourceInfo if this place is currently selected
            if (_selectedNodeInfo != null
                    && _selectedNodeInfo._viewNodeId.equals(placeNode.getId())) {
                // If this place is the selected node, the selection now points at the root folder
                // info just received. handleEditProperties reads _selectedNodeInfo._resourceInfo
                // for non-place nodes.
                _selectedNodeInfo._resourceInfo = tempRootFolderInfo;
            }
        }

        return placeInfo;
    }

    /**
     * This method returns a placeInfo for this placeNode, showing progress
     * in the given dialog or, if none is given and skipAcl is true, in a new one
     */
    public PlaceInfo getPlaceInfo(PlaceNode placeNode, CoreProgressDialog dlg,
            boolean skipAcl) throws Exception {
        // True only when this method opened the dialog itself. Only such a dialog is disposed
        // here; a dialog passed in by the caller stays open and remains the caller's.
        boolean createdProgressDialog = false;

        PlaceInfo placeInfo = placeNode.getPlaceInfo();
        // If the PlaceInfo is already cached, it is returned without touching or creating any
        // dialog.
        if (placeInfo == null) {
            // A dialog passed in by the caller only gets its upper message changed to name this
            // place.
            if (dlg != null)
                dlg.updateUpperMessage(_i18N.getString("getPlaceInfoText",
                        new String[] { placeNode.getLabel() }));
            else if (skipAcl) {
                createdProgressDialog = true;
                dlg = new CoreProgressDialog(_i18N
                        .getString("getPlaceInfoTitle"), _i18N.getString(
                        "getPlaceInfoText", new String[] { placeNode
                                .getLabel() }), "",
                        1, _folderBrowserWnd, true);
                dlg.showDialog(PROGRESS_DIALOG_DELAY, true, 1);
            }

            // The dialog this method opened is disposed on both the success path and the failure
            // path. A failure is then rethrown unchanged.
            try {
                placeInfo = getPlaceInfo(placeNode, skipAcl);
                if (createdProgressDialog)
                    dlg.dispose();
            } catch (Exception e) {
                if (createdProgressDialog)
                    dlg.dispose();
                throw e;
            }
        }

        return placeInfo;
    }

    /**
     * Edits the properties of the selected node, then writes any changes back. A PlaceNode gets
     * the place dialog and a possible project ACL update. A resource of type text/x-url gets the
     * URL dialog. Any other resource is chosen by MIME major type: project link, concept map,
     * alias or plain link. An exception whose message is "cancelSelected" ends the method quietly.
     * Any other exception is printed. A progress dialog still held in progressDlg is disposed in
     * the finally block.
     */
    public void handleEditProperties(final BaseEvt e) throws Exception {
        // Nothing selected (Alt+Enter on the top of Places or on empty thumbnails): nothing to show.
        if (_selectedNodeInfo == null)
            return;
        ViewNode vn = getViewNode(_selectedNodeInfo._viewNodeId);

        CoreProgressDialog progressDlg = null;
        try {
            if (vn instanceof PlaceNode) {
                PlaceNode selectedPlaceNode = (PlaceNode) vn;
                // A null PlaceInfo ends the method before any dialog is shown.
                PlaceInfo placeInfo = getPlaceInfoNoXcp(selectedPlaceNode,
                        null);

                if (placeInfo == null)
                    return;

                ResourceInfo tempRootFolderInfo = placeInfo.getRootFolderInfo();

                PlacePropertiesDialog placeProperties = new PlacePropertiesDialog(
                        placeInfo.getServerInfoRef().getServerName(), placeInfo
                                .getServerInfoRef().getDescription(),
                        placeInfo.getServerInfoRef().getHostName(), placeInfo
                                .getServerInfoRef().getPortNumber(), placeInfo
                                .getServerInfoRef().getServerURL(), placeInfo
                                .getServerInfoRef().getServerVersion(),
                        new Date(placeInfo.getServerInfoRef().getDateOfReg()),
                        placeInfo.getServerInfoRef().getServerNews(),
                        tempRootFolderInfo.getCachedServerId(), tempRootFolderInfo
                                .getResourceId(), new FolderFetcher(_core,
                                _thisModule), _folderBrowserWnd);

                placeProperties.centerOnScreen();
                // Any result other than OK_SELECTED leaves the place unchanged.
                if (placeProperties.showDlg() == PlacePropertiesDialog.OK_SELECTED) {
                    PlacePropertiesDialog.Properties propsScrap = placeProperties
                            .getInput();

                    //set project acl
                    if (propsScrap._projectAclInfo != null
                            && !propsScrap._origProjectAclInfo
                                    .equals(propsScrap._projectAclInfo)) {
                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { placeInfo
                                                .getServerInfoRef()
                                                .getServerName() }), _i18N
                                .getString("setProjectACL"),
                                1, _folderBrowserWnd,
                                true);
                        progressDlg.showDialog(PROGRESS_DIALOG_DELAY,
                                true, 1);

                        // The account manager info is updated before the server call, so it
                        // changes even if setProjectAclInfo then fails.
                        updateAccountManagerInfo(
                            propsScrap._origProjectAclInfo,
                            propsScrap._projectAclInfo);

                        try {
                            //setProjectAclInfo
                            _fbHelper.setProjectAclInfo(
                                propsScrap._projectAclInfo,
                                tempRootFolderInfo.getCachedServerId(),
                                tempRootFolderInfo.getResourceId(), "guest",
                                "guest", null);
                            progressDlg.dispose();
                        } catch (Exception ex) {
                            progressDlg.dispose();
                            // An ACL failure is reported with false as the last flag, and handling
                            // continues.
                            _fbHelper.showException(_i18N
                                    .getString("setProjectACLErrorTitle"),
                                    _i18N.getString("setProjectACLErrorText",
                                            new String[] { placeInfo
                                                    .getServerInfoRef()
                                                    .getServerName() }), ex,
                                    false);
                        }
                    }

                }
            } //~ place
            else {
                // All edits are made on this clone, not on _selectedNodeInfo._resourceInfo itself.
                ResourceInfo resInfo = (ResourceInfo) _selectedNodeInfo._resourceInfo
                        .clone();
                // resName is built from the name and MIME type as they were before editing.
                // Progress and several error messages therefore show the old name. For example, if
                // Mapper gives ".txt", the name "notes" becomes "notes.txt".
                String resName = resInfo.getResourceName()
                        + Mapper.getFileExtension(resInfo
                                .getResourceMIMETypeRef());

                if (resInfo.getResourceMIMETypeRef().equals(
                    new MIMEType("text", "x-url"))) {
                    CoreProgressDialog dlg = new CoreProgressDialog(_i18N
                            .getString("gettingURLTitle"), _i18N.getString(
                            "gettingURLText",
                            new String[] { resInfo.getResourceName() }), "",
                            1, _folderBrowserWnd,
                            true);
                    dlg.showDialog(PROGRESS_DIALOG_DELAY, true, 1);

                    String origURL = null;
                    // If reading the stored URL fails, the error is shown and the method ends
                    // without opening the URL dialog.
                    try {
                        origURL = _fbHelper.getURLInURLResource(resInfo
                                .getCachedServerId(), resInfo
                                .getCachedProjectId(), resInfo.getResourceId());
                        dlg.dispose();
                    } catch (Exception ex) {
                        dlg.dispose();
                        _fbHelper.showException(_i18N
                                .getString("gettingURLErrorTitle"), _i18N
                                .getString("gettingURLErrorText",
                                        new String[] { resInfo
                                                .getResourceName() }), ex,
                                false);
                        return;
                    }

                    // A null URL produces a warning and is replaced by "". The dialog and the
                    // later comparison then see an empty string.
                    if (origURL == null) {
                        CoreOptionPane.showMessage(_folderBrowserWnd, _i18N
                                .getString("missingURLTitle"), _i18N.getString(
                                "missingURLText", new String[] { resInfo
                                        .getResourceName() }),
                                CoreOptionPane.ERROR_MESSAGE);
                        origURL = "";
                    }

                    Vector resInfoKeywords = resInfo.getKeywords();

                    URLDialog urlDialog = new URLDialog(resInfo
                            .getResourceName(), origURL, resInfo
                            .getResourceDescription(), resInfoKeywords, resInfo
                            .getResourceCreator(), resInfo
                            .getTimeResourceAddedRef(), resInfo
                            .getTimeResourceModifiedRef(), _folderBrowserWnd);

                    urlDialog.setTitle(_i18N.getString("editURL"));

                    urlDialog.setModal(true);
                    SysUtils.centerDialog(urlDialog);

                    if (urlDialog.showDlg() == URLDialog.OK_SELECTED) {
                        String origTitle = urlDialog.getURLTitle();
                        String newURL = urlDialog.getURL();
                        String descr = urlDialog.getDescription();
                        Vector keywordsVector = urlDialog.getKeywords();
                        MIMEType urlMimeType = urlDialog.getMIMEType();

                        MIMEType oldMimeType = new MIMEType("text", "x-url");
                        // If title, description, MIME type, URL and keywords are all unchanged,
                        // nothing is saved and no progress dialog is opened.
                        if (origTitle.equals(resInfo.getResourceName())
                                && descr.equals(resInfo
                                        .getResourceDescription())
                                && urlMimeType.equals(oldMimeType)
                                && newURL.equals(origURL)
                                && keywordsVector.equals(resInfoKeywords)) {
                            return; //no change
                        }

                        // The fields are set before the save path is chosen, so both paths below
                        // send the updated resInfo.
                        resInfo.setResourceName(origTitle);
                        resInfo.setResourceMIMETypeRef(urlMimeType);
                        resInfo.setResourceDescription(descr);
                        resInfo.setKeywords(keywordsVector);

                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { resName }), "",
                                1, _folderBrowserWnd,
                                true);
                        progressDlg.showDialog(PROGRESS_DIALOG_DELAY, true,
                            1);

                        //the url has been changed
                        if (urlMimeType.equals(oldMimeType)
                                && !newURL.equals(origURL)) {
                            // The new URL is written into an alias URL file. saveResource then
                            // uploads that file together with the updated resInfo.
                            File urlFile = _fbHelper.createAliasURLFile(newURL);
                            try {
                                _fbHelper.saveResource(
                                    resInfo.getCachedServerId(),
                                    resInfo.getCachedProjectId(), resInfo,
                                    SysUtils.toURL(urlFile), true, null, "",
                                    false);
                                progressDlg.dispose();
                            } catch (Exception ex) {
                                progressDlg.dispose();
                                _fbHelper.showException(_i18N
                                        .getString("setResourceInfoErrorTitle"),
                                        _i18N.getString(
                                                "setResourceInfoErrorText",
                                                new String[] { resInfo
                                                        .getResourceName()
                                                        + Mapper
                                                                .getFileExtension(resInfo
                                                                        .getResourceMIMETypeRef()) }),
                                        ex, false);
                                return;
                            }
                        } // only the resInfo should be changed
                        else {
                            try {
                                _fbHelper.setResourceInfo(resInfo);
                                progressDlg.dispose();
                            } catch (Exception ex) {
                                progressDlg.dispose();
                                _fbHelper.showException(_i18N
                                        .getString("setResourceInfoErrorTitle"),
                                        _i18N.getString(
                                                "setResourceInfoErrorText",
                                                new String[] { resInfo
                                                        .getResourceName()
                                                        + Mapper
                                                                .getFileExtension(resInfo
                                                                        .getResourceMIMETypeRef()) }),
                                        ex, false);
                            }
                        }
                    }
                }//~url 
                else {

                    boolean metaInfoChanged = false;

                    // Project links keep a "rootMapRef" entry. The root map it points to holds a
                    // "rootMapKMRef" back to this link, and the steps below keep the two in step.
                    if (resInfo.getResourceMIMETypeRef().getMajorType().equals(
                        "x-nlk-project")) { //link
                        ResourceReference oldRootMapRef = (ResourceReference) resInfo
                                .get("rootMapRef");
                        // This reference identifies the link itself. It is what gets stored as
                        // "rootMapKMRef" in the new root map.
                        ResourceReference myRef = new ResourceReference(resInfo
                                .getCachedServerId(), resInfo
                                .getCachedProjectId(), resInfo.getResourceId());

                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), 0L,
                                new FolderFetcher(_core, _thisModule), myRef,
                                oldRootMapRef, _folderBrowserWnd);

                        SysUtils.centerDialog(editLinkDialog);

                        if (editLinkDialog.showDlg() == EditLinkDialog.OK_SELECTED) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            // The same ACL rule applies as for places. Here a failure is shown
                            // with true as the last flag, and the progress dialog stays open for
                            // the root-map steps that follow.
                            if (propsScrap._projectAclInfo != null
                                    && !propsScrap._origProjectAclInfo
                                            .equals(propsScrap._projectAclInfo)) {
                                progressDlg = new CoreProgressDialog(_i18N
                                        .getString("setResourceInfoTitle"),
                                        _i18N.getString("setResourceInfoText",
                                                new String[] { resName }), _i18N
                                                .getString("setProjectACL"),
                                        1,
                                        _folderBrowserWnd, true);
                                progressDlg.showDialog(
                                    PROGRESS_DIALOG_DELAY, true, 1);

                                updateAccountManagerInfo(
                                    propsScrap._origProjectAclInfo,
                                    propsScrap._projectAclInfo);

                                try {
                                    //setProjectAclInfo
                                    _fbHelper.setProjectAclInfo(
                                        propsScrap._projectAclInfo, resInfo
                                                .getCachedServerId(), resInfo
                                                .getResourceId(), "guest",
                                        "guest", null);
                                } catch (Exception ex) {
                                    _fbHelper.showException(_i18N
                                            .getString("setProjectACLErrorTitle"),
                                            _i18N.getString(
                                                    "setProjectACLErrorText",
                                                    new String[] { resInfo
                                                            .getResourceName() }),
                                            ex, true);
                                }
                            }

                            //determine if rootMapKM refs must be updated
                            boolean removeOldRootMap = false;
                            boolean addRootMapToNewRef = false;

                            // Old ref set and new ref null: remove the old back-reference. Old and
                            // new refs both set but different: remove the old one and add the new
                            // one. Old ref null and new ref set: add only. Equal refs, or both
                            // null: no root-map work, and metaInfoChanged stays false.
                            if (oldRootMapRef != null) {
                                if (propsScrap._rootMapRef == null) {
                                    metaInfoChanged = true;
                                    removeOldRootMap = true;
                                } else if (!oldRootMapRef
                                        .equals(propsScrap._rootMapRef)) {
                                    metaInfoChanged = true;
                                    removeOldRootMap = true;
                                    addRootMapToNewRef = true;
                                }
                            } else if (propsScrap._rootMapRef != null) {
                                metaInfoChanged = true;
                                addRootMapToNewRef = true;
                            }

                            //remove rootMapKM ref from the old rootmap
                            if (removeOldRootMap) {
                                // The dialog opened by the ACL step is reused if there is one;
                                // otherwise a new one is opened.
                                if (progressDlg == null) {
                                    progressDlg = new CoreProgressDialog(
                                            _i18N
                                                    .getString("setResourceInfoTitle"),
                                            _i18N.getString(
                                                    "setResourceInfoText",
                                                    new String[] {resName }),
                                            _i18N
                                                    .getString("unmarkOldRootMap"),
                                            1,
                                            _folderBrowserWnd, true);
                                    progressDlg
                                            .showDialog(
                                                PROGRESS_DIALOG_DELAY,
                                                true, 1);
                                } else
                                    progressDlg
                                            .updateLowerMessage(_i18N
                                                    .getString("unmarkOldRootMap"));

                                try {
                                    ResourceInfo oldRootMapResInfo = _fbHelper
                                            .getResourceInfo(oldRootMapRef
                                                    .getServerId(), oldRootMapRef
                                                    .getProjectId(),
                                                    oldRootMapRef.getResourceId(),
                                                    "guest", "guest", null);
                                    // Removes the back-reference from the old root map, then
                                    // writes that map's info back.
                                    oldRootMapResInfo.remove("rootMapKMRef");
                                    _fbHelper.setResourceInfo(oldRootMapResInfo);
                                }//~ try 
                                catch (Exception ex) {
                                    // A ResioXcp with code 39 is ignored without a message. Every
                                    // other failure is shown, and processing continues either way.
                                    if (!(ex instanceof ResioXcp)
                                            || ((ResioXcp) ex).getCode() != 39)
                                        _fbHelper
                                                .showException(
                                                        _i18N
                                                                .getString("unmarkOldRootMapErrorTitle"),
                                                        _i18N
                                                                .getString(
                                                                        "unmarkOldRootMapErrorText",
                                                                        new String[] { resInfo
                                                                                .getResourceName() }),
                                                        ex, true);
                                }
                            }//rootmap

                            //add rootMapKM ref to the new rootMap
                            if (addRootMapToNewRef) {
                                if (progressDlg == null) {
                                    progressDlg = new CoreProgressDialog(
                                            _i18N
                                                    .getString("setResourceInfoTitle"),
                                            _i18N.getString(
                                                    "setResourceInfoText",
                                                    new String[] {resName }),
                                            _i18N.getString("markRootMap"),
                                            1,
                                            _folderBrowserWnd, true);
                                    progressDlg
                                            .showDialog(
                                                PROGRESS_DIALOG_DELAY,
                                                true, 1);
                                } else
                                    progressDlg.updateLowerMessage(_i18N
                                            .getString("markRootMap"));

                                try {
                                    ResourceInfo newRootMapResInfo = _fbHelper
                                            .getResourceInfo(
                                                propsScrap._rootMapRef.getServerId(),
                                                propsScrap._rootMapRef.getProjectId(),
                                                propsScrap._rootMapRef.getResourceId(),
                                                "guest", "guest", null);
                                    // Stores this link's reference in the new root map, then
                                    // writes that map's info back.
                                    newRootMapResInfo.put("rootMapKMRef", myRef);
                                    _fbHelper.setResourceInfo(newRootMapResInfo);
                                }//~ try 
                                catch (Exception ex) {
                                    _fbHelper
                                            .showException(
                                                    _i18N
                                                            .getString("markRootMapErrorTitle"),
                                                    _i18N
                                                            .getString(
                                                                    "markRootMapErrorText",
                                                                    new String[] { resInfo
                                                                            .getResourceName() }),
                                                    ex, true);
                                }
                            }

                            // Return only if nothing at all changed, root-map refs included. An
                            // ACL change made above still stands after this return.
                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        propsScrap._resourceOtherTypeInfo,
                                        resInfo.getResourceOtherTypeInfo()) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords()) && !metaInfoChanged)
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            // Clearing the root map in the dialog removes the key entirely rather
                            // than storing null.
                            if (propsScrap._rootMapRef == null)
                                resInfo.remove("rootMapRef");
                            else
                                resInfo.put("rootMapRef",
                                    propsScrap._rootMapRef);

                            metaInfoChanged = true;

                        }//~editLinkDialog.OK_SELECTED
                        else
                            return;
                    }//~ if is a link 
                    else if (resInfo.getResourceMIMETypeRef().getMajorType()
                            .equals("x-cmap")) {
                        String author = resInfo.getResourceAuthor();
                        String organization = resInfo
                                .getResourceAuthorOrganization();
                        String email = resInfo.getResourceAuthorEmail();
                        Locale locale = resInfo.getLocale();

                        // When the author is null, organization and email are blanked as well. The
                        // dialog and the equals checks below then get empty strings for all three.
                        if (author == null) {
                            author = "";
                            organization = "";
                            email = "";
                        }

                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), author,
                                organization, email, locale, _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == EditLinkDialog.OK_SELECTED) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        resInfo.getResourceOtherTypeInfo(),
                                        propsScrap._resourceOtherTypeInfo) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords())
                                    && propsScrap._author.equals(author)
                                    && propsScrap._organization
                                            .equals(organization)
                                    && propsScrap._email.equals(email)
                                    && propsScrap._locale.equals(locale))
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            // The arguments go in the order author, email, organization. This
                            // differs from the order used in the dialog constructor above.
                            resInfo
                                    .setResourceAuthorInfo(propsScrap._author,
                                            propsScrap._email,
                                            propsScrap._organization);
                            resInfo.setLocale(propsScrap._locale);
                        }//~ edit cmap 
                        else
                            return;
                    } //~if is a cmap 
                    else if (resInfo.getResourceMIMETypeRef().getMajorType()
                            .equals("x-nlk-alias")) {
                        // The alias target locations are copied into a plain Vector for the
                        // dialog. A missing entry gives an empty Vector.
                        ExtVector alias_target_locations = (ExtVector) resInfo
                                .get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);

                        Vector alias_target_locations_vector = new Vector();

                        if (alias_target_locations != null) {
                            for (Enumeration alias_ext_enum = alias_target_locations
                                    .elements(); alias_ext_enum
                                    .hasMoreElements();)
                                alias_target_locations_vector
                                        .addElement(alias_ext_enum
                                                .nextElement());
                        }

                        // The target MIME type is cast and converted with toString without a null
                        // check. A missing entry throws here, and the outer catch prints it.
                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), (String) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
                                ((MIMEType) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY))
                                        .toString(), (String) resInfo
                                        .get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY),
                                alias_target_locations_vector,
                                _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == EditLinkDialog.OK_SELECTED) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            // For aliases only the name, description and keywords can change. If
                            // none of them differs, the method returns without saving.
                            if (!propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    || !propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    || !propsScrap._keywords.equals(resInfo
                                            .getKeywords())) {
                                resInfo
                                        .setResourceName(propsScrap._resourceName);
                                resInfo
                                        .setResourceDescription(propsScrap._description);
                                resInfo.setKeywords(propsScrap._keywords);
                            } else {
                                return;
                            }

                        } else
                            return;
                    } else { //simple link (extLinkResource)
                        // Any other major type is edited as a plain link, with its locale.
                        EditLinkDialog editLinkDialog = new EditLinkDialog(
                                resInfo.getResourceName(), resInfo
                                        .getResourceMIMETypeRef().toString(),
                                resInfo.getResourceOtherTypeInfo(), resInfo
                                        .getResourceDescription(), resInfo
                                        .getKeywords(), resInfo
                                        .getResourceCreator(), resInfo
                                        .getTimeResourceAddedRef(), resInfo
                                        .getTimeResourceModifiedRef(), resInfo
                                        .getResourceSize(), resInfo
                                        .getLocale(), _folderBrowserWnd);

                        editLinkDialog.centerOnCoreWnd();

                        if (editLinkDialog.showDlg() == EditLinkDialog.OK_SELECTED) {
                            EditLinkDialog.Properties propsScrap = editLinkDialog
                                    .getInput();

                            if (propsScrap._resourceName.equals(resInfo
                                    .getResourceName())
                                    && propsScrap._resourceMIMEType
                                            .equals(resInfo
                                                    .getResourceMIMETypeRef()
                                                    .toString())
                                    && SysUtils.compareStrings(
                                        resInfo.getResourceOtherTypeInfo(),
                                        propsScrap._resourceOtherTypeInfo) == 0
                                    && propsScrap._description.equals(resInfo
                                            .getResourceDescription())
                                    && propsScrap._keywords.equals(resInfo
                                            .getKeywords())
                                    && propsScrap._locale.equals(resInfo
                                            .getLocale()))
                                return;

                            resInfo.setResourceName(propsScrap._resourceName);
                            resInfo
                                    .setResourceMIMETypeRef(new MIMEType(
                                            propsScrap._resourceMIMEType));
                            resInfo
                                    .setResourceOtherTypeInfo(propsScrap._resourceOtherTypeInfo);
                            resInfo
                                    .setResourceDescription(propsScrap._description);
                            resInfo.setKeywords(propsScrap._keywords);
                            resInfo.setLocale(propsScrap._locale);
                        } else
                            return;
                    }//~ else

                    // This final save is shared by every non-URL case. It reuses the dialog opened
                    // by the project-link steps when there is one.
                    if (progressDlg == null) {
                        progressDlg = new CoreProgressDialog(_i18N
                                .getString("setResourceInfoTitle"), _i18N
                                .getString("setResourceInfoText",
                                        new String[] { resName }), _i18N
                                .getString("updateProperties"),
                                1, _folderBrowserWnd,
                                true);

                        progressDlg.showDialog(PROGRESS_DIALOG_DELAY,
                                true, 1);
                    } else
                        progressDlg.updateLowerMessage(_i18N
                                .getString("updateProperties"));

                    // A failure is shown and not rethrown. The finally block still closes the
                    // progress dialog.
                    try {
                        //set resourceInfo
                        _fbHelper.setResourceInfo(resInfo);
                    }//~try 
                    catch (Exception ex) {
                        _fbHelper.showException(_i18N
                                .getString("setResourceInfoErrorTitle"), _i18N
                                .getString("setResourceInfoErrorText",
                                        new String[] { resName }), ex, false);
                    }

                }//~ else url 

            }//~ else place
        } catch (Exception ex) {
            // A "cancelSelected" message is treated as a user cancel, so nothing is printed.
            if (ex.getMessage() != null
                    && ex.getMessage().equals("cancelSelected"))
                return;
            ex.printStackTrace();
        } finally {
            // This runs on every exit, including the early returns after a progress dialog was
            // opened.
            if (progressDlg != null)
                progressDlg.dispose();
        }

    }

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
        (ExtVector)resInfo.get(KM_INFO_KEY);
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
    if (status == PublishDlg.OK_SELECTED) {
      CoreProgressDialog progDlg =
        new CoreProgressDialog(_i18N.getString("publishKMTitle"),
			       "", "",
			       1,
			       _folderBrowserWnd, true,
			       2,
			       3);
      progDlg.showDialog(PROGRESS_DIALOG_DELAY, true);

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
	      // errors are shown and are not rethrown.
	      if (e.getMessage() != null && e.getMessage().equals("cancelSelected")) {
		  // User pressed cancel while a publish was in process
		  continue;
	      } else {
		  _fbHelper.error("publishErrorTitle", "publishErrorText", pubInfo._path, e);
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
    resInfo.put(KM_INFO_KEY, newInfos);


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
    if (!sevt._serviceType.equals(SLP_SERVICE_TYPE) || !sevt._filter.equals(SLP_FILTER)) {
      return;
    }

    ViewNode node =
        new PlaceNode(sevt._serverInfo, _haventTriedPlaceIcon, new ObjectId());
    addViewNode(node, PLACES_VIEW);
    synchronized (mutex) {
      mutex.notifyAll();
    }
  }

  /**
   * The place node of the server. The place's ServerFoundEvt, posted before its other events, is
   * handled on a thread of its own and may still be adding it: waits up to 5 s for that.
   */
  private PlaceNode waitForPlaceNode(String serverId) throws InterruptedException
  {
    PlaceNode node;
    synchronized (mutex) {
      for (long end = System.currentTimeMillis() + 5000;
          (node = getPlaceNode(serverId)) == null && System.currentTimeMillis() < end; ) {
        mutex.wait(Math.max(1, end - System.currentTimeMillis()));
      }
    }
    return node;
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
        removeChildrenFromNode(node, PLACES_VIEW);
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
          for (Iterator iter1 = currFBwnd.getTrees(PLACES_VIEW).iterator();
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
    if (!sevt._serviceType.equals(SLP_SERVICE_TYPE) || !sevt._filter.equals(SLP_FILTER)) {
      return;
    }

    PlaceNode node =
        waitForPlaceNode(sevt._oldServerInfo.getServerId());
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
          removeViewNode(node.getId(), PLACES_VIEW);
          node._label = newServInfo.getServerName();
          node._placeInfo = null;
          addViewNode(node, PLACES_VIEW);
        }
      } else {
        // The old id no longer exists; remove the old node and
        // add a brand new node for the new place.
        removeViewNode(node.getId(), PLACES_VIEW);
        PlaceNode newNode = new PlaceNode(newServInfo,
            _haventTriedPlaceIcon,
            new ObjectId());
        // The new node gets the status it arrived with, but is first set to "havent_tried" so that
        // setPlaceStatus sees a change and does not return early. For example, an arriving "up"
        // becomes "havent_tried" here and then "up" below, which sets the up icon and inserts the
        // loading child.
        String oldStatus = newNode._serverInfo.getStatus();
        newNode._serverInfo.setStatus("havent_tried");
        addViewNode(newNode, PLACES_VIEW);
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
    if (!sevt._serviceType.equals(SLP_SERVICE_TYPE) || !sevt._filter.equals(SLP_FILTER)) {
      return;
    }

    // Same filter as handleServerFoundEvt. An unknown server id is an error.
    PlaceNode node = waitForPlaceNode(sevt._serverInfo.getServerId());
    if (node == null) {
      throw new NullPointerException("no PlaceNode found for serverId " + sevt._serverInfo.getServerId());
    }

    removeViewNode(node.getId(), PLACES_VIEW);
  }

	public void handleCopyViewNodesEvt(BaseEvt evtIn) throws Exception {
			
		CopyViewNodesEvt evt = (CopyViewNodesEvt) evtIn;
		Vector nodeIds = evt._nodeIds;
		ObjectId parentId = evt._parentId;
		boolean isMove = evt._isMove;
		CopyViewNodesRepEvt repEvt;
		// Loop thru the source nodes to see if any of them are
		// ancestors of the destination -- if so, do not process move.
		Hashtable movedNodes = new Hashtable();

		CoreProgressDialog progressDialog = null;

		try {

			ViewNode newParent = null;

			ResourceInfo parentRI = evt._parentRI;
			Vector parentRIRIDs = null;

			String parentPathStr = "";

			if (parentId != null) {
				newParent = getViewNode(parentId);
				if (newParent == null) {
					throw new NullPointerException(
						"FBMod::handleCopyViewNodesEvt:newParent");
				}
				if (newParent instanceof FolderNode) {
					parentRI = ((FolderNode) newParent)._resourceInfo;
					int startIdx = 0;
					// The path string starts at level 0 for the local server and at level 1
					// otherwise, so the level-0 node is left out of remote paths.
					if (!parentRI.getCachedServerId().equals(
							_localRootResourceInfo.getCachedServerId())) {
						// "My Index" is at level 0 of the tree
						startIdx = 1;
					}

					TreeNode[] parentTreeNodes = newParent.getPath();
					for (int i = startIdx; i < parentTreeNodes.length; ++i) {
						parentPathStr += ((ViewNode) parentTreeNodes[i]).getLabel()
							+ File.separator;
						//Special first-level case:
						if (i == startIdx) {
							// The first label gets a second separator. With "/" as separator,
							// labels Place, A give "Place//A/".
							parentPathStr += File.separator;
						}
					}
				} else if (newParent instanceof PlaceNode) {
					PlaceInfo placeInfo =
						getPlaceInfoNoXcp((PlaceNode) newParent, null);
					// The error was shown: nothing is copied, and the reply says so.
					if (placeInfo == null) {
						evt.reply(new CopyViewNodesRepEvt(_thisModule, movedNodes.keySet()));
						return;
					}
					parentRI = placeInfo.getRootFolderInfo();
					parentPathStr =
						((PlaceNode) newParent).getLabel() + File.separator + File.separator;
				} else if (newParent.getId().equals(_rootNodeMyView.getId())) {
					// "My View" maps to the local root
					parentRI = _localRootResourceInfo;
					parentPathStr =
						newParent.getLabel() + File.separator + File.separator;
				} else
					throw new NullPointerException("FBMod::handleCopyViewNodesEvt:parentRI");
			} else {
				// With no target node, evt._parentRI must be set. The ancestor ids come from the
				// fetcher and are used for the cycle check below.
				Vector v = _folderFetcher.getParentResourceInfos(
					parentRI.getCachedServerId(),
					null,
					parentRI.getResourceId());
				parentRIRIDs = new Vector(v.size());
				if (v.size() > 0) {
					Iterator it = v.iterator();
					// The first entry is the root folder, which is never a cycle risk, so it is
					// left out of the id list.
					it.next(); // Skip root RI
					while (it.hasNext()) {
						Object ri = it.next();
						if (ri instanceof ResourceInfo)
							parentRIRIDs.addElement(((ResourceInfo) ri).getResourceId());
					}
				}

				parentPathStr = FolderFetcher.getRIPathStr(v, false);
			} // END ELSE [parentId != null]

			Vector viewNodes = new Vector();

			// Loop thru sources and add only to viewNodes those that will not
			// create cyle
			for (int i = 0; i < nodeIds.size(); i++) {
				ViewNode sourceVN = getViewNode((ObjectId) nodeIds.elementAt(i));

				ObjectId currRID = null;
				boolean sourceIsProject = false;
				if (sourceVN instanceof FolderNode) {
					FolderNode fn = (FolderNode) sourceVN;
					currRID = fn.getResourceInfo().getResourceId();
					sourceIsProject = true;

				} else if (sourceVN instanceof ResourceNode) {
					ResourceNode rn = (ResourceNode) sourceVN;
					currRID = rn.getResourceInfo().getCachedProjectId();
				} else {
					throw new IllegalArgumentException(
						"source node of type "
							+ sourceVN.getClass().toString()
							+ " not expected");
				}

				// A source is kept only if both checks pass. Tree check: it is not an ancestor of
				// the target node and, on a move, not already a direct child of it. Id check: it
				// is not a folder listed among the target's ancestors and, on a move, its id is
				// not the target folder's id. For a ResourceNode that id is its project id, so it
				// is already in the target.
				if ( (newParent == null || (!sourceVN
					.isNodeDescendant(newParent) && (!isMove || !sourceVN
					.getParentId()
					.equals(newParent.getId()))))
					&& (parentRIRIDs == null || (!(sourceIsProject
						&& parentRIRIDs.contains(currRID)) && (!isMove || !currRID
						.equals(parentRI.getResourceId()))))) {
					viewNodes.addElement(sourceVN);
				} else {
					System.err
						.println("FBMod::handleCopyViewNodesEvt:source node is descendant or direct parent of destination");
					// On a move, one rejected source cancels the whole batch; on a copy only that
					// source is dropped and the loop goes on.
					if (isMove) {
						// You can't move folder down to a descendant!!
						// You can't move file into its parent project dir!!
						// skip processing outright
						viewNodes.clear();
						break;
					}
				}
			}
			System.out.println("Viewnodes.size = "+viewNodes.size());
			removeDescendants(viewNodes);
		
			System.out.println("Viewnodes.size = "+viewNodes.size());
			// Show progress dialog
			if (viewNodes.size() > 0) {
				String progressTitle;
				if (isMove) {
					progressTitle = _i18N.getString("moveNodes");
				} else {
					progressTitle = _i18N.getString("copyNodes");
				}
				progressDialog =
					new CoreProgressDialog(
						progressTitle,
						"",
						"",
						1,
						_folderBrowserWnd,
						true,
						2,
						3);
				progressDialog.showDialog(PROGRESS_DIALOG_DELAY, true, 1);

				if (isMove) {
					movedNodes =
						_fbHelper.moveNodes(viewNodes, parentRI, parentPathStr, evt._copyPerms,
							progressDialog);
				} else {
					movedNodes =
						_fbHelper.copyNodes(viewNodes, parentRI, parentPathStr, evt._copyPerms,
							progressDialog, false);
				}
			}
			// If nothing was processed, movedNodes is still the empty table made above, so the
			// reply holds an empty key set.
			repEvt = new CopyViewNodesRepEvt(_thisModule, movedNodes.keySet());

		} catch (Exception ex) {
			ex.printStackTrace();
			repEvt = new CopyViewNodesRepEvt(_thisModule, ex);
		} finally {
			// The dialog is disposed on success and on failure, and only then is exactly one reply
			// sent, carrying either the result or the exception.
			if (progressDialog != null)
				progressDialog.dispose();
		}
		evt.reply(repEvt);
	}

	public void handleGetViewNodeEvt(BaseEvt evtIn) throws Exception {
		GetViewNodeEvt evt = (GetViewNodeEvt) evtIn;
		if (evt._viewNodeId == null) {
			throw new NullPointerException("FBMod::handleGetViewNodeEvt:viewNodeId");

		}
		ViewNode vn = getViewNode(evt._viewNodeId);
		evt.reply(new GetViewNodeRepEvt(_thisModule, vn));
	}

	public void handleGetSelectedViewNodeEvt(BaseEvt evtIn)
		throws Exception {
		GetSelectedViewNodeEvt evt = (GetSelectedViewNodeEvt) evtIn;
		GetSelectedViewNodeRepEvt repEvt;
		// There are three reply forms: nothing selected, a server selection, or a resource
		// selection with its local flag.
		if (_selectedNodeInfo == null) {
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule);
		} else if (_selectedNodeInfo._serverInfo != null) {
			ResourceInfo ri = _selectedNodeInfo._resourceInfo;
			ServerInfo srv = _selectedNodeInfo._serverInfo;

			// For a server selection without a resource, the root folder of that server's place is
			// used when it can be found.
			if (ri == null) {
				PlaceNode pn = getPlaceNode(srv.getServerId());
				if (pn != null) {
					PlaceInfo pi = getPlaceInfoNoXcp(pn, null, false);
					if (pi != null) {
						ri = pi.getRootFolderInfo();
					}
				}
			}
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule, srv, ri);
		} else {
			repEvt =
				new GetSelectedViewNodeRepEvt(
					_thisModule,
					_selectedNodeInfo._resourceInfo,
					_selectedNodeInfo._isLocal);
		}
		evt.reply(repEvt);
	}

	public void handleSaveResourceRepEvt(BaseEvt evtIn) throws Exception {
		SaveResourceRepEvt evt = (SaveResourceRepEvt) evtIn;

		if (evt._exception != null) {
			return;
		}

		if (evt._resourceInfo != null) {
			ResourceInfo ri = evt._resourceInfo;

			// drop the cached thumbnail
			ri.clearThumbnail();

			// Resources whose major MIME type contains "stylesheet" skip the window and history
			// handling.
			if ( !(ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef()
				.getMajorType().indexOf("stylesheet") >= 0)) {

				for (int i = 0; i < _resWnds.size(); ++i) {
					ResourceWnd rw = (ResourceWnd) _resWnds.elementAt(i);

					// Null entries are pruned as found; --i keeps the index on the element that
					// shifted into this slot.
					if (rw == null) {
						_resWnds.removeElementAt(i);
						--i;
					} else if (rw.getResourceInfo() != null
						&& rw.getResourceInfo().getResourceId().equals(
							ri.getResourceId())) {
						Vector path =
							_folderFetcher.getFolderPathNoXcp(ri.getCachedServerId(),
								ri.getCachedProjectId(), ri.getResourceId(), false);
						ResourceReference ref =
							new ResourceReference(
								ri.getCachedServerId(),
								ri.getCachedProjectId(),
								ri.getResourceId());
						HistoryEntry hEntry =
							new HistoryEntry(
								ref,
								ri.getResourceName(),
								ri.getResourceMIMETypeRef(),
								path,
								new Date());
						_historyList.addEntry(hEntry);
						// Only the first window showing the resource is recorded in history and
						// dropped from _resWnds.
						_resWnds.removeElementAt(i);
						break;
					}
				}
			}

			// 1 = "My View", 2 = "Places"
			int view;
			// Resources on the local server belong to view 1, all others to view 2.
			if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				view = MY_VIEW;
			} else {
				view = PLACES_VIEW;
			}
			boolean tempEmptyCmap = false;
			ModuleEvt originalEvt = evt.getOriginatingEvt();
			if (originalEvt instanceof SaveResourceEvt)
				tempEmptyCmap = "true".equals(((SaveResourceEvt) originalEvt).getTrans("tempEmptyCmap"));

			// regular Resource save will find and cast to a ResourceNode
			ObjectId nodeId =
				(ObjectId) _resourceIdToNodeId.get(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString());
			// A resource already shown is updated in place. Otherwise it is new and goes under its
			// folder's node.
			if (nodeId != null) {

				ResourceNode rn = (ResourceNode) getViewNode(nodeId);
				_fbHelper.handleResourceInfoChanged(rn, ri, false);

				if (!tempEmptyCmap && isThumbnailShowing(rn, view)) {
					Vector riV = new Vector(1);
					riV.add(ri);
					_fbHelper.startGetThumbnails(riV, view);
				}
				return;
			}

			// look up the parent folder's node
			nodeId = (ObjectId) _folderIdToNodeId.get( ri.getCachedServerId().toString() + ri.getCachedProjectId().toString() );
			
			// The parent folder is not loaded in any view, so there is nothing to update.
			if ( null == nodeId ) {
				return;
			}
			
			ViewNode parent = getViewNode(nodeId);
			if (parent == null) {
				throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
			}

			boolean expanded = true;
			if (parent instanceof FolderNode || parent instanceof PlaceNode) {
				if (parent instanceof FolderNode) {
					expanded = ((FolderNode) parent).isExpanded();
				} else {
					expanded = ((PlaceNode) parent).isExpanded();
				}
				if (!expanded) {
					if (parent.getChildCount() == 0) {
						SortableTreeModel model;

						if (view == MY_VIEW) {
							model =_myViewModel;

						} else {
							model =_placesViewModel;  
						}
						LoadingNode ln = new LoadingNode(model);
						
						// invokeAndWait blocks until the insert is done on the event thread, and
						// it throws if called from that thread. A collapsed parent with no
						// children gets only a placeholder node so it can still be expanded; the
						// new child is not added here.
						SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
					}
				}
			}

			if (expanded) {
				ResourceNode vn =
					new ResourceNode(ri, new ObjectId(), nodeId);
				
				this.addViewNode(vn,view);

				if (!tempEmptyCmap && isThumbnailShowing(vn, view)) {
					Vector riV = new Vector(1);
					riV.add(ri);
					_fbHelper.startGetThumbnails(riV, view);
				}
			}

		}

	}

	/**
	 * Returns true only if a window in thumbnail mode has a model for this view whose root is vn
	 * or vn's direct parent. With no windows it returns false.
	 */
	public boolean isThumbnailShowing(ViewNode vn, int view) {
		Iterator wndIt = _folderBrowserWnds.iterator();

		while (wndIt.hasNext()) {
			FolderBrowserWnd wnd = (FolderBrowserWnd) wndIt.next();

			if (wnd.isThumbnailView()) {
				Iterator viewModelsIt = wnd.getViewModels(view).iterator();

				while (viewModelsIt.hasNext()) {
					DefaultTreeModel viewModel = (DefaultTreeModel) viewModelsIt.next();
					ViewNode rootNode = (ViewNode) viewModel.getRoot();
		
					if (rootNode == vn || rootNode.isNodeChild(vn))
						return true;
				}
			}
		}
		return false;
	}

	public void handleCreateFolderRepEvt(BaseEvt evtIn) throws Exception {
		CreateFolderRepEvt evt = (CreateFolderRepEvt) evtIn;

		if (evt._exception != null) {
			return;
		}

		if (evt._resourceInfo != null) {
			ResourceInfo ri = evt._resourceInfo;
			// look up the parent folder's node
			ObjectId nodeId = (ObjectId) _folderIdToNodeId.get( ri.getCachedServerId().toString() + ri.getCachedProjectId().toString() );
			
			if ( null == nodeId ) {
				return;
			}

			ViewNode parent = getViewNode(nodeId);
			if (parent == null) {
				throw new NullPointerException("FBMod::handleCreateFolderRepEvt:parent");
			}

			boolean expanded = true;
			// 1 = "My View", 2 = "Places"
			int view;
			if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				view = MY_VIEW;
			} else {
				view = PLACES_VIEW;
			}
			if (parent instanceof FolderNode || parent instanceof PlaceNode) {
				if (parent instanceof FolderNode) {
					expanded = ((FolderNode) parent).isExpanded();
				} else {
					expanded = ((PlaceNode) parent).isExpanded();
				}
				if (!expanded) {
					
					
					if (parent.getChildCount() == 0) {
						SortableTreeModel model;
							
						if (view == MY_VIEW) {
							model =_myViewModel;

						} else {
							model =_placesViewModel;
						}
						LoadingNode ln = new LoadingNode(model);
						
						// Same placeholder rule as for saves: a collapsed, empty parent gets a
						// LoadingNode and the new folder is not added.
						SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
					}
				}
			}

			
			if (expanded) {
				
				FolderNode fn =
					new FolderNode(
						ri,
						new Vector(), // empty path
						new ObjectId(),
						nodeId);

				addViewNode(fn,view);

				// The new folder is selected only when its parent is expanded, since otherwise no
				// node is made.
				selectNodeInWindow(fn);
			}

		}
	}

	public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt evt) {
		ResourceInfo ri = evt._resourceInfo;
		if (ri != null) {
			ObjectId nodeId =
				(ObjectId) _resourceIdToNodeId.get(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString());
			if (nodeId != null) {

				ViewNode vn = getViewNode(nodeId);
				if (vn != null) {

					_fbHelper.handleResourceInfoChanged(vn, ri);
					
					// Menu items are re-voted only when the changed node is the current selection,
					// so their state follows the new info.
					if ( _selectedNodeInfo != null && vn.getId().equals(_selectedNodeInfo._viewNodeId))
						voteOnMenuItems(vn, _selectedNodeInfo._isLocal);
				}
			}
		}
	}

	private class AddViewNodeThread extends Thread {

		private ViewNode _vn;
		private int _view;

		public AddViewNodeThread(ViewNode vn, int view) {
			_vn = vn;
			_view = view;
		}

		public void run() {
			try {
				// The node is added after five seconds even if the sleep is interrupted.
				sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			addViewNode(_vn, _view);
		}

	}

	public void handleMoveResourceRepEvt(MoveResourceRepEvt evt)
		throws Exception {

		if (evt._exception != null) {
			return;
		}

		boolean isOriginal = false;

		// Move part 1: copy the original thumbnail to the new location first
		isOriginal = copyOriginalThumbnail(evt._serverId, evt._resourceId, evt._resourceInfo);

		ObjectId nodeId =
			(ObjectId) _resourceIdToNodeId.get(evt._serverId.toString()
					+ evt._resourceId.toString());

		ViewNode vn;

		// remove old node
		if (nodeId != null) {
			vn = getViewNode(nodeId);

			ObjectId serverId;

			if (vn != null) {
				if (vn instanceof FolderNode) {
					serverId = ((FolderNode) vn)._resourceInfo.getCachedServerId();
				} else if (vn instanceof ResourceNode) {
					serverId = ((ResourceNode) vn)._resourceInfo.getCachedServerId();
				} else {
					throw new NullPointerException("serverId");
				}

				// The old node is removed from the view of its own server, which can differ from
				// the destination view when the move crosses servers.
				if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
					removeViewNode(nodeId, MY_VIEW);
				} else {
					removeViewNode(nodeId, PLACES_VIEW);
				}

			}
		}

		// add to view (1 = "My View", 2 = "Places")
		int view;

		if (evt._resourceInfo.getCachedServerId().equals(
			_localRootResourceInfo.getCachedServerId())) {
			view = MY_VIEW;
		} else {
			view = PLACES_VIEW;
		}

		// Move part 2: update the node if it is already shown at the new location
		
		nodeId = (ObjectId) _resourceIdToNodeId.get(evt._resourceInfo.getCachedServerId().toString()+evt._resourceInfo.getResourceId().toString());

		if (nodeId != null) {
			vn = getViewNode(nodeId);
			if (vn != null) {
				_fbHelper.handleResourceInfoChanged(vn, evt._resourceInfo, false);
				selectNodeInWindow(vn);
				if (!isOriginal && isThumbnailShowing(vn, view)) {
					Vector riV = new Vector(1);
					riV.add(evt._resourceInfo);
					_fbHelper.startGetThumbnails(riV, view);
				}
				return;
			}
		}

		
		nodeId =(ObjectId) _folderIdToNodeId.get( evt._resourceInfo.getCachedServerId().toString() + evt._resourceInfo.getCachedProjectId().toString() );
		
		if ( null == nodeId ) {
			return;
		}
		ViewNode parent = getViewNode(nodeId);
		
		if (parent == null) {
			throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");
		}

		boolean expanded = true;
		SortableTreeModel model;
		if (view == MY_VIEW) {
			model = _myViewModel;
		} else {
			model = _placesViewModel;
		}
		if (parent instanceof FolderNode || parent instanceof PlaceNode) {
			if (parent instanceof FolderNode) {
				expanded = ((FolderNode) parent).isExpanded();
			} else {
				expanded = ((PlaceNode) parent).isExpanded();
			}
			if (!expanded) {
				if (parent.getChildCount() == 0) {
					LoadingNode ln = new LoadingNode(model);
					
					// A collapsed parent never gets the moved node. At most it gets a placeholder,
					// and the method stops.
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, ln, parent, 0));
				}
				return;
			}
		}
		
		// remove a sibling with the same name and type
		Enumeration children = parent.children();
		
		while (children.hasMoreElements()) {
			vn = (ViewNode) children.nextElement();
			ResourceInfo ri = null;
			
			if ( vn instanceof ResourceNode ) {
				ri = ((ResourceNode) vn).getResourceInfo();
				
			}
			else {
				ri = ((FolderNode) vn).getResourceInfo();	
			}
			if (ri.getResourceName().equals(evt._resourceInfo.getResourceName()) && ri.getResourceMIMETypeRef().equals(evt._resourceInfo.getResourceMIMETypeRef())) {
				removeViewNode(vn.getId(),view);
				break;
			}
		}	
		
		if ( evt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
			
			vn = new FolderNode(evt._resourceInfo,new Vector(),  new ObjectId(), nodeId);
			
			// A project with nonzero size gets a placeholder child so it shows as expandable
			// before loading.
			if ( evt._resourceInfo.getResourceSize()>0 ) {
				vn.add(new LoadingNode(model));				
			}
			
		}
		else {
			vn = new ResourceNode(evt._resourceInfo,new ObjectId(), nodeId);
		}
			
		addViewNode(vn, view);
		
		selectNodeInWindow(vn);	
		if (!isOriginal && isThumbnailShowing(vn, view)) {
			Vector newThumb = new Vector(1);

			newThumb.add(evt._resourceInfo);
			_fbHelper.startGetThumbnails(newThumb, view);
		}
	}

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
   * new folder or resource node under its folder. Replies carrying an exception are ignored. Side
   * 1 means the resource sits on the same cached server as the local root, which must already be
   * set. Must not run on the event thread, because it calls invokeAndWait.
   */
  public void handleCopyResourceRepEvt( CopyResourceRepEvt evt ) throws Exception {

    if (evt._exception == null) {
      //1 is the my view side, 2 the places view side
      int viewSide;
      if (evt._resourceInfo.getCachedServerId().equals(
        _localRootResourceInfo.getCachedServerId() )  ) {
          viewSide = MY_VIEW;
      }
      else {
        viewSide = PLACES_VIEW;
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
            SortableTreeModel model;
            if (viewSide == MY_VIEW ) {
              model = _myViewModel;
            } else {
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
        ViewNode viewNode = FBHelper.newNode( evt._resourceInfo, parentId );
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
        Object moddedThumbnail = 
          tempInfo.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY);
        if (moddedThumbnail != null) {
          resourceInfo.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, 
                                moddedThumbnail);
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
      FolderBrowserWnd wnd = (FolderBrowserWnd)wndEnum.nextElement();
      JComponent component = wnd.getComponentShowing();
      ViewNode root;
      // Windows showing any other component are skipped. A window is destroyed only when its model
      // root is a FolderNode on the local server.
      if (component instanceof FBTree || component instanceof FBThumbTable) {
        TreeModel treeModel;
        if (component instanceof FBTree)
          treeModel = ((FBTree)component).getModel();
        else
          treeModel = ((FBThumbTable)component).getTreeModel();
        root = (ViewNode)treeModel.getRoot();
      }
      else continue;
      if (root instanceof FolderNode) {
        FolderNode folder = (FolderNode)root;
        if (folder._resourceInfo.getCachedServerId().equals(
          _localRootResourceInfo.getCachedServerId())) {
          // A failure destroying one window is printed and the loop goes on to the next.
          try { _core.destroyWnd(wnd); }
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
    removeChildrenFromNode( _rootNodeMyView, MY_VIEW );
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
      if (_selectedNodeInfo != null && _selectedNodeInfo._viewNodeId.equals(_rootNodeMyView.getId())) {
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
      for (int i=0; treePaths != null && i < treePaths.length; i++) {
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

	public void handleCopyFavoritesEvt(BaseEvt baseEvt) {
		System.out.println("FBMOD: handleCopyFavoritesEvt");
		CopyFavoritesEvt evt = (CopyFavoritesEvt) baseEvt;

		// The event's list is copied so that removeDescendants works on a local vector.
		Vector nodes = new Vector();
		nodes.addAll(evt._nodes);
		removeDescendants(nodes);

		Vector newNodes = new Vector();
		Iterator nodesItr = nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			FavoritesNode newNode = cloneFavoritesNodeForCopy(node);
			newNodes.addElement(newNode);
		}

		addFavorites(evt._parent, newNodes);
	}

	/**
	 * Children are cloned recursively and added to the copy, so the whole subtree is duplicated
	 * rather than shared with the source.
	 */
	public static FavoritesNode cloneFavoritesNodeForCopy(FavoritesNode node) {
		FavoritesNode newNode = (FavoritesNode) node.clone();

		Enumeration childrenEnum = node.children();
		while (childrenEnum.hasMoreElements()) {
			FavoritesNode childNode = (FavoritesNode) childrenEnum.nextElement();
			newNode.add(cloneFavoritesNodeForCopy(childNode));
		}

		return newNode;
	}

	/**
	 * Nodes whose new parent is one of their descendants or already their parent
	 * are dropped from the move. The other nodes are removed from their old
	 * location and added to the new parent.
	 */
	public void handleMoveFavoritesEvt(BaseEvt baseEvt) {
		MoveFavoritesEvt moveEvt = (MoveFavoritesEvt) baseEvt;

		Vector nodes = new Vector();
		nodes.addAll(moveEvt._nodes);// copy in case we modify the vector
		removeDescendants(nodes);

		// Remove from their old locations
		Iterator nodesItr = nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			// isNodeDescendant is also true when the target parent is the node itself, so a node
			// dropped onto itself, onto its own subtree (which would form a cycle), or onto its
			// current parent stays where it is.
			if (node.isNodeDescendant(moveEvt._parent) || moveEvt._parent == node.getParent())
				// leave this node where it is
				nodesItr.remove();
			else {
				// These handlers must run off the event dispatch thread. Called on it,
				// invokeAndWait throws an Error, which this catch does not handle.
				try { // remove the node from the tree so we can add it back
					SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel, node));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// add to the new location
		addFavorites(moveEvt._parent, nodes);
	}

	public void handleDeleteFavoritesEvt(BaseEvt baseEvt) {
		DeleteFavoritesEvt deleteEvt = (DeleteFavoritesEvt) baseEvt;

		Iterator nodesItr = deleteEvt._nodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode node = (FavoritesNode) nodesItr.next();
			try {
				// invokeLater queues the removal, so the nodes may still be in the model when this
				// method returns.
				SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel, node));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleAddFavoritesEvt(BaseEvt baseEvt) {
		AddFavoritesEvt evt = (AddFavoritesEvt) baseEvt;

		List nodes = getFavoritesNodesForEntries(evt._entries);
		addFavorites(evt._parent, nodes);
	}

	private List getFavoritesNodesForEntries(List entries) {
		Vector newNodes = new Vector();

		Iterator entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			FolderEntry entry = (FolderEntry) entriesItr.next();
			if (entry instanceof ViewEntry) {
				ViewEntry viewEntry = (ViewEntry) entry;

				ResourceInfo rInfo = viewEntry.getResourceInfo();
				if (rInfo != null) { // resource
					MIMEType type;
					String name;
					ResourceReference ref;
					// A favorite for an alias points at the alias target, unless the target is an
					// external file; then it points at the alias itself. If the alias cannot be
					// fetched, the entry is skipped.
					if (rInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
						// if alias
						type = (MIMEType) rInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						name = (String) rInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
						try {
							AliasResource alias = _folderFetcher.getAliasResource(rInfo.getCachedServerId(),
									rInfo.getCachedProjectId(), rInfo.getResourceId());
							if (alias.isTargetExternalFile()) {
								ref = new ResourceReference(rInfo.getCachedServerId(), rInfo.getCachedProjectId(),
										rInfo.getResourceId());
							} else {
								ref = new ResourceReference(alias.getTargetServerId(), alias.getTargetProjectId(),
										alias.getTargetResourceIdRef());
							}
						} catch (Exception e) {
							continue;
						}
					} else {
						type = rInfo.getResourceMIMETypeRef();
						name = rInfo.getResourceName();
						ref = new ResourceReference(rInfo.getCachedServerId(), rInfo.getCachedProjectId(),
								rInfo.getResourceId());
					}
					FavoritesEntryNode newNode = new FavoritesEntryNode(name, type, ref, null);
					newNodes.addElement(newNode);
				} else {
					ServerInfo sInfo = viewEntry.getServerInfo();
					if (sInfo != null) { // place
						FavoritesPlaceNode newNode = new FavoritesPlaceNode(sInfo);
						newNodes.addElement(newNode);
					}
				}
			} else if (entry instanceof LinkEntry) {
				LinkEntry linkEntry = (LinkEntry) entry;
				ResourceLink link = linkEntry.getResourceLink();

				Vector cachedPath = null;
				if (link.getCachedPathToResource() != null) {
					// The cached path is copied with the resource name put at index 0. With no
					// cached path it stays null, and addFavorites fetches a path.
					cachedPath = new Vector(link.getCachedPathToResource());
					cachedPath.insertElementAt(link.getCachedResourceName(), 0);
				}

				FavoritesEntryNode newNode = new FavoritesEntryNode(link.getResourceName(),
						link.getCachedResourceMIMEType(), link.getResourceReferenceRef(), cachedPath);
				newNodes.addElement(newNode);
			}
		}

		return newNodes;
	}

	private void addFavorites(FavoritesNode newParent, List newNodes) {
		System.out.println("FBMOD: addFavorites");
		// Only the root can be expanded by this method. A non-root parent that is not a
		// FavoritesFolderNode makes the whole batch be dropped.
		boolean wasOriginallyChildless = false; // if the newParent originally
		// had no children
		if (newParent.isRoot()) {
			wasOriginallyChildless = newParent.getChildCount() == 0;
		} else {
			if (!(newParent instanceof FavoritesFolderNode)) {
				System.err.println("addFavorites: can't add children to parent node " + newParent);
				return;
			}
		}

		// never allow duplicate names (say "Act" followed by "Act (2)"
		// followed by "Act (3)" and so on)
		Iterator nodesItr = newNodes.iterator();
		while (nodesItr.hasNext()) {
			FavoritesNode newNode = (FavoritesNode) nodesItr.next();

			if (newNode instanceof FavoritesEntryNode) {
				FavoritesEntryNode node = (FavoritesEntryNode) newNode;

				// if we don't have a cached path already
				if (node._cachedPathToResource == null) {
					node._cachedPathToResource = _folderFetcher.getFolderPathNoXcp(node._ref.getServerId(),
							node._ref.getProjectId(), node._ref.getResourceId(), true);
				}
			}

			// compare only with siblings that have the same icon
			Vector sameTypeNames = new Vector();
			Enumeration childrenEnum = newParent.children();
			while (childrenEnum.hasMoreElements()) {
				FavoritesNode child = (FavoritesNode) childrenEnum.nextElement();
				if (child.getIcon().equals(newNode.getIcon())) {
					sameTypeNames.addElement(child.getName());
				}
			}

			// Names are checked only against siblings with the same icon. For example, if "Act"
			// and "Act (2)" already exist, the new node becomes "Act (3)".
			String newName = newNode.getName();
			if (sameTypeNames.contains(newName)) {
				int i = 2;
				while (sameTypeNames.contains(newName + " (" + i + ")"))
					i++;
				newName += " (" + i + ")";
			}
			newNode.setName(newName);

			try {
				// invokeAndWait lets the insert finish before the next node's name check, so two
				// new nodes with the same name in one batch still get distinct suffixes.
				SwingUtilities.invokeAndWait(
						new InsertNodeRunnable(_favoritesTreeModel, newNode, newParent, newNode.getInsertionIndex(newParent)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// expand the newParent in all favorites trees if it had no children
		// before
		if (wasOriginallyChildless) {
			Iterator treesItr = _favoritesTrees.iterator();
			while (treesItr.hasNext()) {
				JTree tree = (JTree) treesItr.next();
				tree.expandPath(new TreePath(newParent));
			}
		}
	}

	/**
	 * view is 1 for my-view and 2 for places-view. Any other value throws, but only after the
	 * parent was found in the cache. A PlaceNode is always put under the places-view root.
	 */
	public void addViewNode(ViewNode newNode, int view) {
		ObjectId parentId;
		if (newNode instanceof PlaceNode) {
			parentId = _rootNodePlacesView._id;
		} else {
			parentId = newNode.getParentId();
		}

		if (parentId == null) {
			throw new NullPointerException("FBMod::addViewNode:parentId");
		}

		ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
		// A parent that is not cached means the node is dropped without an error.
		if (parentNode == null) {
			System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
			return;
		}

		SortableTreeModel model;
		if (view == MY_VIEW) {
			model = _myViewModel;
		} else if (view == PLACES_VIEW) {
			model = _placesViewModel;
		} else {
			throw new IllegalArgumentException("view");
		}

		boolean expanded;
		if (parentNode instanceof PlaceNode) {
			expanded = ((PlaceNode) parentNode).isExpanded();
		} else if (parentNode instanceof FolderNode) {
			expanded = ((FolderNode) parentNode).isExpanded();
		}
		// top, invisible root nodes of each tree
		else if ((parentNode == _rootNodeMyView) || (parentNode == _rootNodePlacesView)) {
			expanded = true;
		} else {
			throw new IllegalArgumentException("invalid parent node");
		}

		// if not expanded, add a loading node
		if (!expanded) {
			if (parentNode.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);
				try {
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, node, parentNode, 0));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		boolean shouldAddToCache = true;
		// A folder that already has a cached node, found by server id plus folder id, is replaced
		// by that cached node and its subtree. The cache is then left unchanged.
		if (newNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) newNode;
			ObjectId folderNodeId = (ObjectId) _folderIdToNodeId.get(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
			if (folderNodeId != null) {
				ViewNode cachedViewNode = getViewNode(folderNodeId);
				newNode = cachedViewNode;
				newNode.setParent(null);
				shouldAddToCache = false;
			}
		}

		if (shouldAddToCache) {
			addViewNodeToCache(newNode);
		}

		// This relies on the children already being in collator order. The new node goes before
		// the first child that sorts after it; for children A, C and new node B, i is 1.
		int i = -1;
		Enumeration e = parentNode.children();
		int j = 0;
		while (e.hasMoreElements()) {
			ViewNode n = (ViewNode) e.nextElement();
			if (_collator.compare(n, newNode) > 0) {
				i = j;
				break;
			}
			j++;
		}

		// insert at the end of tree if newNode is alphabetically last
		if (i == -1) {
			i = parentNode.getChildCount();
		}

		// This is taken before the insert, which changes the child count. Only a parent that was
		// empty gets expanded, and only in trees whose root is that parent.
		boolean shouldExpand = expanded && (parentNode.getChildCount() == 0);
		// The new node takes the parent's valid flag.
		newNode.setValid(parentNode.isValid());
		try {
			SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, newNode, parentNode, i));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (shouldExpand) {
			// find any trees who have this expanded root
			for (int z = 0; z < _folderBrowserWnds.size(); z++) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(z);
				Vector trees = wnd.getTrees(view);
				for (int k = 0; k < trees.size(); k++) {
					JTree tree = (JTree) trees.elementAt(k);
					if (tree.getModel().getRoot().equals(parentNode)) // found it
						tree.expandPath(new TreePath(parentNode));
				}
			}
		}
	}

	/**
	 * parentId must not be null. An empty newNodes does nothing.
	 */
	public void addViewNodes(Vector newNodes, ObjectId parentId, int view) {
		if (newNodes.isEmpty())
			return;

		ViewNode parentNode = (ViewNode) _treeNodesCache.get(parentId.toString());
		if (parentNode == null) {
			System.out.println("FBMod::addViewNode:parent node is null (probably hasn't been opened yet)");
			return;
		}

		SortableTreeModel model;
		if (view == MY_VIEW) {
			model = _myViewModel;
		} else if (view == PLACES_VIEW) {
			model = _placesViewModel;
		} else {
			throw new IllegalArgumentException("view");
		}

		boolean expanded;
		if (parentNode instanceof PlaceNode) {
			expanded = ((PlaceNode) parentNode).isExpanded();
		} else if (parentNode instanceof FolderNode) {
			expanded = ((FolderNode) parentNode).isExpanded();
		}
		// top, invisible root nodes of each tree
		else if ((parentNode == _rootNodeMyView) || (parentNode == _rootNodePlacesView)) {
			expanded = true;
		} else {
			throw new IllegalArgumentException("invalid parent node");
		}

		// if not expanded, add a loading node
		if (!expanded) {
			if (parentNode.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);
				try {
					SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, node, parentNode, 0));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		// This is taken before any insert, for the same reason as in addViewNode.
		boolean shouldExpand = expanded && (parentNode.getChildCount() == 0);
		for (int i = 0; i < newNodes.size(); i++) {
			ViewNode newNode = (ViewNode) newNodes.elementAt(i);

			boolean shouldAddToCache = true;
			if (newNode instanceof FolderNode) {
				FolderNode folderNode = (FolderNode) newNode;
				ObjectId folderNodeId = (ObjectId) _folderIdToNodeId.get(folderNode._resourceInfo.getCachedServerId()
						.toString() + folderNode._resourceInfo.getResourceId().toString());
				// Because the cached node is written back into newNodes at the same index, the
				// caller's vector is changed and InsertNodesRunnable inserts the reused node, not
				// the new one.
				if (folderNodeId != null) {
					// reuse the cached node in place of the new one
					newNode = getViewNode(folderNodeId);
					newNode.setParent(null);
					shouldAddToCache = false;
					newNodes.removeElementAt(i);
					newNodes.insertElementAt(newNode, i);
				}
			}
			// The node inserted (new or reused) takes the parent's valid flag.
			newNode.setValid(parentNode.isValid());

			if (shouldAddToCache) {
				addViewNodeToCache(newNode);
			}
		}

		try {
			SwingUtilities.invokeAndWait(new InsertNodesRunnable(model, parentNode, newNodes));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (shouldExpand) {
			// find any trees who have this expanded root
			for (int z = 0; z < _folderBrowserWnds.size(); z++) {
				FolderBrowserWnd wnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(z);
				Vector trees = wnd.getTrees(view);
				for (int k = 0; k < trees.size(); k++) {
					JTree tree = (JTree) trees.elementAt(k);
					if (tree.getModel().getRoot().equals(parentNode)) // found it
						tree.expandPath(new TreePath(parentNode));
				}
			}
		}
	}

	/**
	 * A failed removal is ignored. A node on the local server is removed from my-view, any other
	 * from places-view. _localRootResourceInfo must be set by now.
	 */
	public void handleRemoveResourceRepEvt(RemoveResourceRepEvt evt) {
		if (evt._exception != null)
			return;

		ObjectId nodeId = (ObjectId) _resourceIdToNodeId.get(evt._serverId.toString() + evt._resourceId.toString());
		if (nodeId == null) // have not ever opened it
			return;

		ViewNode node = getViewNode(nodeId);
		if (node == null)
			return;

		ObjectId serverId;
		if (node instanceof FolderNode) {
			serverId = ((FolderNode) node)._resourceInfo.getCachedServerId();
		} else if (node instanceof ResourceNode) {
			serverId = ((ResourceNode) node)._resourceInfo.getCachedServerId();
		} else {
			// Only folder and resource nodes are expected here.
			throw new NullPointerException("serverId");
		}

		if (serverId.equals(_localRootResourceInfo.getCachedServerId())) {
			removeViewNode(nodeId, MY_VIEW);
		} else {
			removeViewNode(nodeId, PLACES_VIEW);
		}
	}

	/**
	 * Order matters: the node leaves the model first, then windows rooted at it are closed, and
	 * only then is its subtree dropped from the cache. Returns null if the id is not cached.
	 */
	public ViewNode removeViewNode(final ObjectId id, int view) {
		ViewNode viewNode = null;
		SortableTreeModel viewModel = null;

		System.out.println("FBMOD:Remove node with id: " + id.toString());
		viewNode = (ViewNode) _treeNodesCache.get(id.toString());
		if (viewNode == null)
			return null;

		if (view == MY_VIEW)
			viewModel = _myViewModel;
		else if (view == PLACES_VIEW)
			viewModel = _placesViewModel;
		else
			System.err.println("Unknown view: " + view);

		try {
			SwingUtilities.invokeAndWait(new RemoveNodeRunnable(viewModel, viewNode));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if ((viewNode instanceof PlaceNode) || (viewNode instanceof FolderNode)) {
			closeWndsWithRootNode(viewNode);
		}

		removeViewNodeFromCache(viewNode);

		return viewNode;
	}

	/**
	 * Remove all entries from the cache belonging to the passed node and its
	 * descendants.
	 */
	public void removeViewNodeFromCache(ViewNode node) {
		// Keys in _folderIdToNodeId and _resourceIdToNodeId are the server id string and resource
		// id string joined with nothing between them. Put, get and remove must build them the same
		// way.
		_treeNodesCache.remove(node.getId().toString());

		// remove any clipboard cuts associated with this deleted node
		Transferable contents = _clipboard.getContents(this);
		if (contents != null) {
			if (contents.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
				Vector nodeIds = null;
				try {
					nodeIds = (Vector) contents.getTransferData(TransferableViewNodes.TVN_FLAVOR);
					if (nodeIds != null) {
						// If a cut in progress includes this node, its id is dropped, the rest are
						// un-cut and all paste actions are disabled.
						if (nodeIds.contains(node.getId())) {
							nodeIds.remove(node.getId());
							unCut(nodeIds);
							_enablePaste = false;
							_enablePasteFavorites = false;
							_enablePasteMyPlaces = false;
							_isCut = false;
							updateMenuItems();
						}
					}
				} catch (Exception ex) { // IOE or UnsupportedFlavorE
					System.out.println("Stack trace #1 in FBMod::removeViewNodeFromCache");
					ex.printStackTrace();
				}
			}
		}

		if (node instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) node;
			_resourceIdToNodeId.remove(resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString());
			// A ResourceNode returns here, so its children are not walked.
			return;
		} else if (node instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) node;

			_folderIdToNodeId.remove(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
			_resourceIdToNodeId.remove(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
		} else if (node instanceof PlaceNode) { // place node
			// Place nodes are also removed from the icon thread.
			_tryingPlaceIconsThread.removePlaceNode((PlaceNode) node);

			PlaceInfo placeInfo = ((PlaceNode) node)._placeInfo;
			if (placeInfo != null) {
				ResourceInfo resInfo = placeInfo.getRootFolderInfo();
				_folderIdToNodeId
						.remove(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString());
				_resourceIdToNodeId
						.remove(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString());
			}
		}

		Enumeration e = node.children();
		ViewNode child;
		while (e.hasMoreElements()) {
			child = (ViewNode) e.nextElement();
			removeViewNodeFromCache(child);
		}
	}

	/**
	 * Add all entries to the cache belonging to the passed node and its
	 * descendants.
	 */
	public void addViewNodeToCache(ViewNode node) {
		// LoadingNodes never get an id entry, but their children are still walked.
		if (!(node instanceof LoadingNode))
			_treeNodesCache.put(node.getId().toString(), node);

		if (node instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) node;
			_resourceIdToNodeId.put(resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString(), node.getId());
			return;
		} else if (node instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) node;

			_folderIdToNodeId.put(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(), folderNode.getId());
			_resourceIdToNodeId.put(folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(), folderNode.getId());
		} else if (node instanceof PlaceNode) { // place node
			PlaceInfo placeInfo = ((PlaceNode) node)._placeInfo;
			if (placeInfo != null) {
				ResourceInfo resInfo = placeInfo.getRootFolderInfo();
				// A place is indexed by its root folder's server id and resource id, so a later
				// folder lookup for that root folder yields the PlaceNode's id.
				_folderIdToNodeId.put(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString(),
						node.getId());
				_resourceIdToNodeId.put(resInfo.getCachedServerId().toString() + resInfo.getResourceId().toString(),
						node.getId());
			}
		}

		Enumeration e = node.children();
		ViewNode child;
		while (e.hasMoreElements()) {
			child = (ViewNode) e.nextElement();
			addViewNodeToCache(child);
		}
	}

	public ViewNode getViewNode(ObjectId id) {
		// The local root folder id maps to the invisible my-view root, which is not in the cache.
		// Any other id not cached gives null.
		if ((_localRootResourceInfo != null) && id.equals(_localRootResourceInfo.getResourceId())) {
			return _rootNodeMyView;
		} else {
			ViewNode node = (ViewNode) _treeNodesCache.get(id.toString());
			if (node == null)
				System.out.println("GetViewNode == null");
			return node;
		}
	}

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
			Integer iFBTreeDefaultSortMode = (Integer)_cmapSettings.get(FBTREE_DEFAULT_SORT_MODE);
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
					_cmapSettings.put(ICONS_ONLY_KEY, Boolean.valueOf( ((JCheckBox)e.getSource()).isSelected() ));
				}
			});


			////
			//// Now figure out which view is the default view and set up the viewer accordingly
			//// *** MUST BE DONE AFTER BUILDING THE VIEW (wnd.buildViews() above), BUT BEFORE
			//// *** SHOWING IT (wnd.setVisible() below) ***
			////

			boolean isThumbnailView = false;
			String defaultView = (String)_cmapSettings.get(WINDOW_VIEW_KEY);
			if (defaultView != null && defaultView.equals(THUMBNAIL_VIEW)) {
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
					createThumbTable(myViewModel, _fbHelper), MY_VIEW);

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

			FavoritesNode root = (FavoritesNode)_cmapSettings.get(FAVORITES_KEY);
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
					_cmapSettings.remove(FAVORITES_KEY);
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
						try {
							ois = new ObjectInputStream(fis);
							root = (FavoritesNode)ois.readObject();
							ois.close();
						}
						finally {
							fis.close();
						}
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
				model.sort(table.convertColumnIndexToModel(col));
			}
		});

   		return table;
	}

	private class HistoryTable extends JTable implements DragSourceListener, DragGestureListener
	{
		public HistoryTable(HistoryTableModel model)
		{
			super(model);

			// Create a new drag gesture recognizer
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK,
				this);
		}
			
		public void dragGestureRecognized(DragGestureEvent dragEvent)
		{
			// A drag starts only when rows are selected. Each row becomes a LinkEntry that carries
			// the resource name as both name and label, with an empty icon string.
			int[] rows = getSelectedRows();
			if (rows.length == 0) return;
				
			HistoryTableModel model = (HistoryTableModel)getModel();
			Vector entries = new Vector(rows.length);
			for (int i=0; i<rows.length; i++)
			{
				HistoryEntry historyEntry = model.getEntryForRow(rows[i]);
					
				ResourceLink resourceLink = new ResourceLink(
					historyEntry._ref, 
					historyEntry._resourceName,
					"",  // icon string
					historyEntry._resourceName,
					historyEntry._mimeType,
					historyEntry._pathToResource);
				entries.addElement(new LinkEntry(resourceLink, null));
			}

			FolderEntriesTransferable transferable = new FolderEntriesTransferable(entries);
			// The null cursor and 1x1 image leave the cursor to the listener methods below, and
			// the drag image is effectively blank.
			dragEvent.startDrag(
				null,
				createImage(1, 1),
				new Point(),
				transferable,
				this);
		}
		
		public void dragEnter(DragSourceDragEvent dragEvent)
		{
			int action = dragEvent.getTargetActions();
				
			if (action == DnDConstants.ACTION_MOVE)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

			if (action == DnDConstants.ACTION_COPY)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
			else if (action == DnDConstants.ACTION_LINK)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
			else
				dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dragOver(DragSourceDragEvent dragEvent)
		{
			int action = dragEvent.getTargetActions();
				
			if (action == DnDConstants.ACTION_MOVE)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

			if (action == DnDConstants.ACTION_COPY)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
			else if (action == DnDConstants.ACTION_LINK)
				dragEvent.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
			else
				dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dropActionChanged(DragSourceDragEvent dragEvent)
		{
		}
		
		public void dragExit(DragSourceEvent dragEvent)
		{
			dragEvent.getDragSourceContext().setCursor(null);
		}
		
		public void dragDropEnd(DragSourceDropEvent dragEvent)
		{
		}
	}

	public static class NodesChangedRunnable implements Runnable
	{
		public NodesChangedRunnable(DefaultTreeModel model, TreeNode parent, List nodes)
		{
			_model = model;
			_parent = parent;
			_children = nodes;
		}

		public void run()
		{
			Iterator children = _children.iterator();
			Vector childIndices = new Vector();
			while (children.hasNext())
			{
				TreeNode childNode = (TreeNode)children.next();
				childIndices.add(new Integer(_parent.getIndex(childNode)));
			}

			// The index array is ascending, as TreeModelEvent expects. Example: children at
			// positions 4, 1, 2 give {1, 2, 4}. Indices are looked up when run() executes on the
			// event thread, so they match the parent's order at that moment.
			Collections.sort(childIndices);

			int[] indices = new int[childIndices.size()];
			children = childIndices.iterator();
			int idx = 0;
			while (children.hasNext())
			{
				indices[idx++] = ((Integer)children.next()).intValue();
			}

			_model.nodesChanged(_parent, indices);
		}
		
		private DefaultTreeModel _model;
		private TreeNode _parent;
		private List _children;
	}

	public static class NodeStructureChangedRunnable implements Runnable
	{
		public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node)
		{
			_model = model;
			_node = node;
		}
		
		public void run()
		{
			_model.nodeStructureChanged(_node);
		}
		
		private DefaultTreeModel _model;
		private TreeNode _node;
	}

	private class MyTreeSelListener
	implements TreeSelectionListener
	{
		public MyTreeSelListener() { };
	
		public void valueChanged(TreeSelectionEvent evt)
		{
			System.out.println("MyTreeSelListener::valueChanged");
			ViewNode tn;
			// With no new lead path, the root stands in as the selected node.
			if (evt.getNewLeadSelectionPath() != null)
			{
				((JTree)evt.getSource()).scrollPathToVisible(evt.getNewLeadSelectionPath());
				tn = (ViewNode)evt.getNewLeadSelectionPath().getLastPathComponent();
				
				// if tn is a LoadingNode, remove this selection
				// from the tree as quickly as possible
				if (tn instanceof LoadingNode)
				{
					((JTree)evt.getSource()).removeSelectionPath(evt.getNewLeadSelectionPath());
				}
			}
			else
				tn = (ViewNode)((JTree)evt.getSource()).getModel().getRoot();
	
			// Trees in windows that are not showing also report here, but only the visible tree
			// posts a selection event.
			if (evt.getSource() == _folderBrowserWnd.getComponentShowing())
				postViewNodeSelectionEvt(tn);
			else
				System.out.println("evt source for " + tn.getLabel() + " is not from currently " +
					"selected window " + _folderBrowserWnd.getTitle());
		}
	}

	private class MyTreeWillExpListener
	implements TreeWillExpandListener
	{
		public MyTreeWillExpListener() { }
	
		public void treeWillExpand(TreeExpansionEvent evt)
		{
			// This runs on the event thread before the node opens, so the UI waits for
			// handleNodeExpanded. HandleNodeExpandedThread runs the same call off the event
			// thread.
			_fbHelper.handleNodeExpanded(evt);
		}
		
		public void treeWillCollapse(TreeExpansionEvent evt)
							throws ExpandVetoException
		{
			ViewNode selectedNode = (ViewNode)evt.getPath().getLastPathComponent();
			// Vetoing here keeps the root of a view from ever collapsing.
			if (selectedNode.isRoot())
				throw new ExpandVetoException(evt);
		}
	}

	private class MyKeyListener
	implements KeyListener
	{
	
		public MyKeyListener() 
		{
		}
	
		public void keyPressed(KeyEvent kevt) 
		{
			// first, reset _isSingleSelection according to the selection modifiers
			if (SysUtils.isConsecutiveSelect(kevt) || SysUtils.isMultiSelect(kevt))
				_isSingleSelection = false;
			else
				_isSingleSelection = true;
			try
			{
				int vkCode = kevt.getKeyCode();
				if (vkCode == KeyEvent.VK_ENTER)
				{
					if (kevt.isAltDown())
					{
						(new Thread("FolderBrowser-EditProperties")
						{
							public void run()
							{
								try
								{
									handleEditProperties(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
					else
					{
						(new Thread("FolderBrowser-FileOpen")
						{
							public void run()
							{
								try
								{
									handleFileOpen(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
					// Consuming Enter stops the focused table or tree from also acting on it.
					kevt.consume();
				}
				else if (kevt.getModifiers() == SysUtils.metaMask())
				{
					// handle copy, cut and paste shortcuts by ourselves
					if (vkCode == kevt.VK_C &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
					{
						(new Thread("FolderBrowser-Copy")
						{
							public void run()
							{
								handleEditCopy(new BaseEvt());
							}
						}).start();
					}
					else if (vkCode == kevt.VK_X &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
					{
						(new Thread("FolderBrowser-Cut")
						{
							public void run()
							{
								handleEditCut(new BaseEvt());
							}
						}).start();
					}
					else if (vkCode == kevt.VK_V &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
					{
						(new Thread("FolderBrowser-Paste")
						{
							public void run()
							{
								try
								{
									handleEditPaste(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		public void keyReleased(KeyEvent kevt) 
		{
		}
	
		public void keyTyped(KeyEvent kevt) 
		{
		}
	}

	public static class HistoryTableModel extends AbstractTableModel implements HistoryList.ListDataListener
	{
		public HistoryTableModel(HistoryList origList)
		{
			_originalList = origList;
			_originalList.addListDataListener(this);
			
			// The table sorts a private clone, so the shared HistoryList keeps its own order.
			// sort(1) makes date the initial ordering.
			_myList = (HistoryList)origList.clone();
			
			sort(1);
		}
		
		// from ListDataListener
		public void listDataChanged()
		{
			// On every change in the shared list, the view is rebuilt from a fresh clone and the
			// last chosen comparator is applied again.
			_myList = (HistoryList)_originalList.clone();
			Collections.sort(_myList, _currentComparator);
			fireTableDataChanged();
		}
		
		// from TableModel
		public int getColumnCount()
		{
			return 3;
		}
		
		// from TableModel
		public int getRowCount()
		{
			return _myList.size();
		}
		
		public void sort(int column)
		{
			HistoryList.HistoryListComparator comp;
			if (column == 0)
				comp = _nameComparator;
			else if (column == 1)
				comp = _dateComparator;
			else if (column == 2)
				comp = _locationComparator;
			else
				return;
			
			// Choosing the column already sorted flips its direction. Choosing another column
			// keeps that comparator's earlier direction, and an unknown column leaves the order
			// unchanged.
			if (_currentComparator == comp) comp._ascend = !comp._ascend;
			Collections.sort(_myList, comp);
			_currentComparator = comp;
			fireTableDataChanged();
		}
		
		// from TableModel
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			HistoryEntry entry = (HistoryEntry)_myList.elementAt(rowIndex);
			if (columnIndex == 0)
			{
				// Column 0 yields a JLabel with the MIME type's icon, so its renderer must draw a
				// component rather than text.
				return new JLabel(
					entry._resourceName,
					IconMapper.getAssociatedIcon(entry._mimeType),
					SwingConstants.LEFT);
			}
			else if (columnIndex == 1)
				return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
								DateFormat.MEDIUM).format(entry._accessTime);
			else if (columnIndex == 2)
				return entry.getPathString();
			else
				return null;
		}
		
		/**
		 * Row numbers refer to the sorted clone, not to the shared list.
		 */
		public HistoryEntry getEntryForRow(int row)
		{
			return (HistoryEntry)_myList.elementAt(row);
		}
		
		public void clearHistoryList()
		{
			// Only the shared list is cleared; this table refreshes through listDataChanged.
			_originalList.clear();
		}
		
		private HistoryList.HistoryListComparator _nameComparator = new HistoryList.NameComparator();
		private HistoryList.HistoryListComparator _dateComparator = new HistoryList.DateComparator();
		private HistoryList.HistoryListComparator _locationComparator = new HistoryList.LocationComparator();
		private HistoryList.HistoryListComparator _currentComparator;
		
		private HistoryList _myList;
		private HistoryList _originalList;
	}

	private class TryingPlaceIconsThread extends Thread
	{
		public TryingPlaceIconsThread()
		{
			// A daemon thread does not keep the JVM alive, and minimum priority keeps the icon
			// animation behind real work.
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}
	
		public void addPlaceNode(PlaceNode nodeToAdd)
		{
			synchronized (_placeNodes)
			{
				_placeNodes.add(nodeToAdd);
				_placeNodes.notifyAll();
			}
		}
	
		public void removePlaceNode(PlaceNode nodeToRemove)
		{
			synchronized (_placeNodes)
			{
				_placeNodes.remove(nodeToRemove);
			}
		}
		
		public void run()
		{
			// Any exception, including an interrupt during wait or sleep, drops out to here and
			// the animation restarts. Nothing in this method ends the thread.
			while (true)
			{
				try
				{
					while (true)
					{
						// wait until we have some nodes, then iterate through them
						synchronized (_placeNodes)
						{
							// addPlaceNode calls notifyAll on this same monitor, so the thread
							// sleeps here only while no place node is pending. Otherwise the two
							// icons alternate every 500 ms, one full cycle per second.
							if (_placeNodes.isEmpty())
							{
								_placeNodes.wait();
							}
						}
						
						Vector vecToUse = null;
						synchronized (_placeNodes)
						{
							Iterator i = _placeNodes.iterator();
							while (i.hasNext())
							{
								PlaceNode node = (PlaceNode)i.next();
								node.setIcon(_tryingPlaceIcon1);
							}
							
							vecToUse = new Vector(_placeNodes);
						}
						// The Vector is copied while _placeNodes is locked, so the event thread
						// walks a fixed snapshot even if addPlaceNode or removePlaceNode runs
						// meanwhile. invokeAndWait holds this thread until nodesChanged has run,
						// so icon swaps and repaints stay in step.
						SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, vecToUse));
						
						sleep(500);
						
						synchronized (_placeNodes)
						{
							Iterator i = _placeNodes.iterator();
							while (i.hasNext())
							{
								PlaceNode node = (PlaceNode)i.next();
								node.setIcon(_tryingPlaceIcon2);
							}
							
							vecToUse = new Vector(_placeNodes);
						}
						SwingUtilities.invokeAndWait(new NodesChangedRunnable(_placesViewModel, _rootNodePlacesView, vecToUse));

						sleep(500);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		
		private Vector _placeNodes = new Vector();
	}

	public class StartupManager implements Runnable
	{
		public void run()
		{
			try
			{
				_folderFetcher = new FolderFetcher(_core, _thisModule);
	
				_localRootResourceInfo = _folderFetcher.getLocalInfo();
				
				_rootNodeMyView.setUserObject(_localRootResourceInfo);
				// Both maps key a folder by its cached server id followed by its resource id as
				// one string. The root view node is registered under that key.
				_folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
											_localRootResourceInfo.getResourceId().toString(),
											_rootNodeMyView._id);
				_resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
											_localRootResourceInfo.getResourceId().toString(),
											_rootNodeMyView._id);
				
				synchronized (_folderBrowserWnds)
				{
					// Startup waits until at least one window has been added. Whoever adds a
					// window must notify on _folderBrowserWnds, or this thread never wakes.
					while (_folderBrowserWnds.isEmpty())
						_folderBrowserWnds.wait();
				}
				
				FBHelper fbHelper = (FBHelper)_fbHelpers.elementAt(0);
				fbHelper.updateViews();
	
				// mark as enabled
				_folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Open", true);
				_folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", true);
	
				// do this on the AWT thread
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							handleChangedTabbedViewPane(new BaseEvt());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void saveFavoritesTree()
	throws IOException
	{
		FileOutputStream fos = new FileOutputStream(_favoritesFilename);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The whole favorites tree is serialized from its root, so every node in it must be
			// Serializable. The relative file name is resolved against the working directory, and
			// each call overwrites the file.
			oos.writeObject(_favoritesTreeModel.getRoot());
			oos.close();
		}
		finally {
			fos.close();
		}
	}

	private class FavoritesTreeKeyListener
	implements KeyListener
	{
	
		public FavoritesTreeKeyListener()
		{
		}
	
		public void keyPressed(KeyEvent kevt)
		{
			try
			{
				// This listener mirrors the main key listener's copy, cut and paste handling, but
				// it ignores Enter and does not change _isSingleSelection.
				if (kevt.getModifiers() == SysUtils.metaMask())
				{
					// handle copy, cut and paste shortcuts by ourselves
					if (kevt.getKeyCode() == KeyEvent.VK_C &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
					{
						(new Thread("FolderBrowser-Copy")
						{
							public void run()
							{
								handleEditCopy(new BaseEvt());
							}
						}).start();
					}
					else if (kevt.getKeyCode() == KeyEvent.VK_X &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
					{
						(new Thread("FolderBrowser-Cut")
						{
							public void run()
							{
								handleEditCut(new BaseEvt());
							}
						}).start();
					}
					else if (kevt.getKeyCode() == KeyEvent.VK_V &&
						_folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
					{
						(new Thread("FolderBrowser-Paste")
						{
							public void run()
							{
								try
								{
									handleEditPaste(new BaseEvt());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
		public void keyReleased(KeyEvent kevt)
		{
		}
	
		public void keyTyped(KeyEvent kevt)
		{
		}
	}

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
         checkPopupTrigger( e );
      }

      public void mouseClicked( MouseEvent evt) {
         FBThumbTable table = ( FBThumbTable )evt.getSource();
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
                     viewType = MY_VIEW;
                  else
                     viewType = PLACES_VIEW;
                     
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
            ThumbSelectionModel tsm = table.getThumbSelectionModel();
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
                           CoreOptionPane.WARNING_MESSAGE );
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
                                    CoreOptionPane.WARNING_MESSAGE );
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
         Rectangle r = pg.getClipBounds();

         //Get Page Height and Width as Int
         int pfHeight;
         int pfWidth;

         // In landscape the clip's width and height are swapped before the page height is taken.
         if( pageFormat.getOrientation() == PageFormat.PORTRAIT )
         {
            pfHeight = r.height;
            pfWidth = r.width;
         }
         else
         {
            pfHeight = r.width;
            pfWidth = r.height;
         }

         // The page step is rounded down to whole rows so no row is split across pages; a 300
         // pixel page with 18 pixel rows gives 16 rows, or 288 pixels.
         int pgOffset = (pfHeight / _tree.getRowHeight()) * _tree.getRowHeight();

         float treeHeight = _tree.getHeight();
         // The page count is the tree height divided by the page step, rounded up; a 1000 pixel
         // tree on 288 pixel steps gives 3.47, so 4 pages.
         float pageTrack = treeHeight / pgOffset;
         int pages = (int)pageTrack;
         if( pageTrack > pages )
            pages += 1;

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
      FolderBrowserWnd activeWnd = _folderBrowserWnd;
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
      _folderBrowserWnd = activeWnd;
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
        enableOpen = !(fbFavoritesTree.getLastSelectedPathComponent() instanceof FavoritesFolderNode);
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

} // FolderBrowserMod class
