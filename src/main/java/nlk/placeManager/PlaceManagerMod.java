package nlk.placeManager;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.placeManager.gui.PrivatePlacesProfilePanel;
import nlk.placeManager.gui.SettingsProfilePanel;
import nlk.profile.ProfileDialog;
import nlk.profile.ProfilePanel;
import nlk.resourceManager.RootDirProfilePanel;
import nlk.serverManager.PingerTask;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerManager;
import nlk.serverManager.ServerManagerConfig;
import nlk.serverManager.SourceInfo;
import nlk.util.CMapSettings;

/**
 * The places: starts the ServerManager with the program's settings, watches its lists of every
 * service type and posts their changes as ServerFoundEvt, ServerChangedEvt and ServerRemovedEvt.
 * It adds, checks and removes the user's own places, and marks places preferred (My Places).
 * Its application menu item Edit/Preferences... opens the preferences dialog: the root folder of
 * the local place, the places settings and the user's own places.
 */
public class PlaceManagerMod implements Module, ServerListener {
	private static final String PREFERENCES = "Edit/Preferences...";
	private static PlaceManagerMod _placeManager;

	protected I18N _i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");

	protected Core _core;
	protected ServerManager _serverManager;
	protected ServerManagerConfig _config;
	protected ServerInfo _lastCheckedServerInfo;

	/**
	 * The started place manager.
	 */
	public static PlaceManagerMod getPlaceManager() {
		// Null until initialize has finished.
		return _placeManager;
	}

	//-----------------------------------------------
	// Implementation of the Module interface.
	//-----------------------------------------------

	public void initialize(Core core) throws Exception {
		_core = core;
		AppSettings settings = (AppSettings)core.getAppSettings();
		// The manager is initialized with the settings before the instance is fetched, and the
		// config is built from the same settings.
		ServerManager.init(settings);
		_serverManager = ServerManager.getInstance();
		_config = new ServerManagerConfig(settings);
		// Set last, so getPlaceManager stays null if any step above throws.
		_placeManager = this;
	}

	public String getName() {
		return "Place Manager Module";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Finds the places and servers, keeps their status and the user's own places";
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		_core.addApplicationMenuItem(this, PREFERENCES, new MenuItemParams(_i18n.getString("preferences"), 9000));
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForApplicationMenuItemEvt(this, PREFERENCES, new MenuItemChosenEvt(), this,
			"handlePreferences", 8);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	/**
	 * Watches every service type, once all modules listen for the server events.
	 */
	public void initCompleted() {
		for (int i = 0; i < ServerManager.SERVICE_TYPES.length; i++) {
			// Listening starts here, not in initialize, so every module already handles the posted
			// events.
			_serverManager.addServerListener(ServerManager.SERVICE_TYPES[i], this, _config.getLocationPeriod(),
				_config.getStatusPeriod());
		}
	}

	public boolean okToTerminate() {
		return true;
	}

	/**
	 * Writes the server cache and stops watching.
	 */
	public void preliminaryCleanup() throws Exception {
		// The cache is written while the lists are still watched, and the listeners are removed
		// after.
		_serverManager.saveCache();
		for (int i = 0; i < ServerManager.SERVICE_TYPES.length; i++) {
			_serverManager.removeServerListener(ServerManager.SERVICE_TYPES[i], this);
		}
	}

	public void finalCleanup() {
	}

	/**
	 * Opens the preferences dialog over the window the item was chosen in.
	 */
	public void handlePreferences(MenuItemChosenEvt evt) {
		CMapSettings settings = (CMapSettings)_core.getAppSettings();
		SettingsProfilePanel spp = new SettingsProfilePanel(this);
		// On OK the panels apply in this order, so scope and secure mode are set before the
		// private places. The private places panel also gets the settings panel.
		new ProfileDialog(_core, (Component)evt.menuContainer, _i18n.getString("preferencesTitle"), new ProfilePanel[] {
			new RootDirProfilePanel(this, settings), spp, new PrivatePlacesProfilePanel(this, settings, spp)}).showDlg();
	}

	//-----------------------------------------------
	// Places
	//-----------------------------------------------

	/**
	 * Posts a server added (1), updated (2) or removed (3), with copies of its ServerInfo.
	 */
	public void handleServerEvent(ServerEvent se) {
		String serviceType = se.getServerEntry().getServiceType();
		ServerInfo si = se.getServerEntry().getCopy().getServerInfoRef();
		ModuleEvt evt;
		// 1 is an added server, and 2 also carries the server as it was before. Any other type
		// posts a removal.
		if (se.getType() == 1) {
			evt = new ServerFoundEvt(this, serviceType, si);
		}
		else if (se.getType() == 2) {
			evt = new ServerChangedEvt(this, serviceType, se.getOldServerEntry().getCopy().getServerInfoRef(), si);
		}
		else {
			evt = new ServerRemovedEvt(this, serviceType, si);
		}
		try {
			// A failed post is printed, not thrown, so the ServerManager's call returns normally.
			_core.postModuleEvt(evt);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the server with this id preferred or not; an unknown id changes nothing.
	 */
	public void setPreferred(String serverId, boolean preferred) {
		ServerInfo si = _serverManager.getServerInfoById(serverId);
		if (si != null) {
			// Only the server info matters here, and the entry gets an empty SourceInfo.
			_serverManager.setPreferred(si.getServiceType(), new ServerEntry(si, new SourceInfo()), preferred);
		}
	}

	/**
	 * Every listed server of every service type; the private ones are those the user added.
	 */
	public Vector getPlaceInfoList() {
		Vector places = new Vector();
		for (int i = 0; i < ServerManager.SERVICE_TYPES.length; i++) {
			for (Enumeration e = _serverManager.getCachedListOfServers(ServerManager.SERVICE_TYPES[i]); e.hasMoreElements(); ) {
				ServerInfo si = (ServerInfo)e.nextElement();
				try {
					places.add(new PlaceInfo(si, _serverManager.isFoundViaUserAdded(si)));
				}
				catch (Exception x) {
					// Removed meanwhile
				}
			}
		}
		return places;
	}

	/**
	 * Makes the user's own places those of the list that are private: new or changed ones are
	 * added, and the user's places missing from the list are removed.
	 */
	public void updatePlaceInfoList(Vector places) throws Exception {
		Vector ids = new Vector();
		for (Enumeration e = places.elements(); e.hasMoreElements(); ) {
			PlaceInfo pi = (PlaceInfo)e.nextElement();
			// Only private places are applied, and the others in the list are ignored.
			if (pi.isPrivate()) {
				ServerInfo si = toServerInfo(pi);
				ids.add(si.getServerId());
				ServerInfo old = _serverManager.getServerInfoById(si.getServerId());
				// A changed place is removed and added again. An unchanged one, or one that
				// differs only in preferred, is left alone.
				if (old == null || !pi.equals(new PlaceInfo(old, true))) {
					if (old != null) {
						_serverManager.removeServer(old);
					}
					_serverManager.addServer(si);
				}
			}
		}
		// Read after the adds, so the places just added are in it and kept by their ids.
		for (Enumeration e = getPlaceInfoList().elements(); e.hasMoreElements(); ) {
			PlaceInfo pi = (PlaceInfo)e.nextElement();
			ServerInfo si = toServerInfo(pi);
			// A user's place that the list no longer holds is removed.
			if (pi.isPrivate() && !ids.contains(si.getServerId())) {
				_serverManager.removeServer(si);
			}
		}
	}

	/**
	 * Contacts the place: 0 when it answers, 1 when it is down or the program is offline, 2 when
	 * secure mode is on and it takes no SSL connections, 3 when its scope is not in the scope
	 * list. On 0, getLastCheckedServerInfo gives the server.
	 */
	public int checkPlace(PlaceInfo pi) {
		ServerInfo si = toServerInfo(pi);
		// Reset first, so after any code but 0 it is null.
		_lastCheckedServerInfo = null;
		// Offline is checked first, so no ping is sent then. The order of the checks decides which
		// code comes back when several apply.
		if (_serverManager.isOffline() || !PingerTask.isUp(si, _config.getPingTimeouts())) {
			return 1;
		}
		if (getSecureMode() && !si.secureModeSupported()) {
			return 2;
		}
		if (!_serverManager.getScopeListVector().contains(si.get("scope"))) {
			return 3;
		}
		_lastCheckedServerInfo = si;
		return 0;
	}

	public ServerInfo getLastCheckedServerInfo() {
		return _lastCheckedServerInfo;
	}

	public String getScope() {
		return _serverManager.getScopeList();
	}

	public boolean getSecureMode() {
		return _serverManager.getSecureMode();
	}

	public void setScope(String scope) {
		_serverManager.setScopeList(scope);
	}

	public void setSecureMode(boolean secureMode) {
		_serverManager.setSecureMode(secureMode);
	}

	protected ServerInfo toServerInfo(PlaceInfo pi) {
		// Preferred is carried across, but private is not.
		ServerInfo si = _config.newServerInfo(pi.getPlaceType(), pi.getPlaceName(), pi.getInetHostName(), pi.getPort(),
			pi.getWebServerPort());
		si.setPreferred(pi.isPreferred());
		return si;
	}
}
