package nlk.folderBrowser;

import core.base.Core;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;

/**
 * Core module for browsing folders of concept maps and other resources.
 */
public class FolderBrowserMod implements Module
{
	/** Reference to the core. */
	private Core _core;

	/** Hold a reference to the local FolderBrowserMod so we can use 
	    ImageLoader later on. */
	private FolderBrowserMod _thisModule;

	/** Collection of folder browser helpers. */
	private Vector _fbHelpers;

	/**
	 * Holds the windows of this module and is null until initialize() runs.
	 */
	protected Vector _folderBrowserWnds;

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

	/** This is the model for the "MyView" tree. */
	protected SortableTreeModel _myViewModel;

	/** This is the model for the "Places" tree. */
	protected SortableTreeModel _placesViewModel;

	/** Root node for "MyView" tree. */
	protected ViewNode _rootNodeMyView;

	/** Root node for "Places" tree. */
	protected ViewNode _rootNodePlacesView;

	/** A cache of tree node objects, keyed by node identifier string. */
	private Hashtable _treeNodesCache;

	/** A map from folder identifiers to tree node identifiers. */
	protected Hashtable _folderIdToNodeId;

	/** A map from resource identifiers to tree node identifiers. */
	private Hashtable _resourceIdToNodeId;

	/** A collection of folder browser tree models (TreeModels).
	    Keeping track of all the models for the "MyView" tree.
	    At least one item (the default model constructed 
	    during initialization) will be in the collection. */
	protected Vector _myViewTreeModels;

	/** A collection of folder browser tree models (TreeModels).
	    Keeping track of all the models for the "Places" tree.
	    At least one item (the default model constructed 
	    during initialization) will be in the collection. */
	protected Vector _placesViewTreeModels;

	/** Place icon displayed when place is unknown type or otherwise. */
	private static ImageIcon _unknownPlaceIcon;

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

	/** Thread used to blink place icons when places are being tried. */
	private TryingPlaceIconsThread _tryingPlaceIconsThread;

	/** Height in pixels for FolderBrowserWnds created by this module. */
	private static int FOLDER_BROWSER_WND_HEIGHT = 520;

	/** X position in screen pixels where new FolderBrowserWnds will be located. */
	private static int FOLDER_BROWSER_WND_POSX = 75;

	/** Y position in screen pixels where new FolderBrowserWnds will be located. 
	    If FOLDER_BROWSER_WND_POSY + FOLDER_BROWSER_WND_HEIGHT is greater
	    than the screen height, FOLDER_BROWSER_WND_POSX and FOLDER_BROWSER_WND_POSY
	    are set very small, and FOLDER_BROWSER_WND_HEIGHT is reduced to make
	    sure the folder browser will show-up on the screen. */
	private static int FOLDER_BROWSER_WND_POSY = 100;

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
}
