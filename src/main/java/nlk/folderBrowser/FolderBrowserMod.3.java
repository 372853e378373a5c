package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;

/**
 * This class represents the folder browser module. It implements the <CODE>Module</CODE> interface directly.
 */
public class FolderBrowserMod implements Module {

	private Hashtable _tabViewMapping = new Hashtable();
	
	////////////////////////////////////////////////////////////////////////////////
	// Instance fields
	////////////////////////////////////////////////////////////////////////////////
	private Core _core;
	private FolderFetcher _folderFetcher;
	private CMapSettings _cmapSettings;
	private String _authorEmailAddress;	
	private HistoryList _historyList;
	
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

		// change root dir
		_core.registerForModuleEvt(this,
			new ChangeRootDirectoryEvt(),
			this, "handleChangeRootDirectoryEvt",
			17);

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
		_historyList = (HistoryList)_cmapSettings.get("historyList");
		if (_historyList == null) {
			_historyList = new HistoryList();
		}
		
		// store the history list in the app settings whenever it changes
		_historyList.addListDataListener(new HistoryList.ListDataListener() {
			// The whole list is stored again under the same key on every change, so the settings
			// always hold the current list object.
			public void listDataChanged() {
				_cmapSettings.put("historyList", _historyList);
			}
		});
		
		// A missing "iconsOnly" setting means false. A stored value of another type than Boolean
		// fails with a ClassCastException.
		Boolean b = (Boolean)_cmapSettings.get("iconsOnly");
		boolean iconsOnly;
		if (b == null) {
			iconsOnly = false;
		} else
			iconsOnly = b.booleanValue();
			
		// The window is built last, after the settings and the history list have been loaded.
		constructFolderBrowserWnd(true, iconsOnly);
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
		WndClosedEvt e = (WndClosedEvt) (Object) evt;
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

	/**
	 * Holds resource windows whose folder path lookup failed with code 39. Entries are only
	 * removed by handleResourceWndClosedEvt.
	 */
	private Vector _resWnds = new Vector();

	// Folder browser wnd tabs
	private Vector _folderBrowserTabEvts = new Vector();
}
