/*
 * Keeps a list of known servers for each service type and tells registered listeners whenever an
 * entry is added, updated or removed. Entries come from a persisted ServerCache, a default list,
 * locator tasks and user additions. getInstance builds one shared instance after init1 has stored
 * the settings; listener registrations made before init2 are queued and replayed by init2. Every
 * addition goes through the private addServer(ServerEntry, boolean), which resolves server-id and
 * key clashes, merges source flags and info, sets the preferred flag and may ping the server at
 * once. Ping results return through updateServerStatus, and the notify helpers copy each change
 * into the ServerCache unless caching is off or the entry is temporary.
 */
package nlk.serverManager;

import edu.cyverix.io.RequestListener;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.utils.AppSettings;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.util.TaskManager;

import us.ihmc.slp.ServiceLocationManager;
import us.ihmc.util.ThreadPool;

/**
 * Only one instance exists, because the constructor is private and only getInstance calls it. The
 * instance is the ServerCache's listener for expired entries and RequestSender's listener for sent
 * requests.
 */
public class ServerManager implements CacheListener, RequestListener {
   
	/**
	 * Lifetime of cache entries handed to ServerCache: 172800000 ms is 48 hours.
	 */
	public static final long CACHE_LIFETIME = 172800000L;
	/**
	 * Repeat period of each CacheTask: 900000 ms is 15 minutes.
	 */
	public static final long CACHE_TASK_PERIOD = 900000L;
	/**
	 * Wait before a CacheTask first runs: 300000 ms is five minutes.
	 */
	public static final long CACHE_TASK_DELAY = 300000L;
		
	// Perhaps this should be moved to a Global Values class?
	private static final int INTERNAL_VERSION = 1;
	private static final int PUBLIC_VERSION = 2;
	private static final int COMMERCIAL_VERSION = 3;

	// Change this value when the public version changes
	private static final int BUILD_VERSION = 
		isCommercialVersion() ? COMMERCIAL_VERSION :
		(isPublicVersion() ? PUBLIC_VERSION : INTERNAL_VERSION);
	
	private static final int MAX_INITIAL_SIZE = 2;
	private static final int MAX_THREAD_IDLE_TIME = 1000;
	/**
	 * Read once from the system property nlk.serverManager.debug; while false, log prints nothing.
	 */
	public static final boolean DEBUG = Boolean.getBoolean("nlk.serverManager.debug");
	
	public static final String CMAPV3_SERVICE_TYPE = "cmapV3";
	public static final String INDEXER_SERVICE_TYPE = "indexer";
	public static final String WORDNET_SERVICE_TYPE = "wordnetService";
	public static final String WEBSEARCH_SERVICE_TYPE = "wsServerV2";

	/**
	 * The constructor installs a DefaultServerLocator and an empty agent-info vector for each of
	 * these four types. addClientAgentInfo ignores any other type because it finds no vector for
	 * it.
	 */
	public static final String[] SERVICE_TYPES = {
		CMAPV3_SERVICE_TYPE, 
		INDEXER_SERVICE_TYPE,
		WORDNET_SERVICE_TYPE,
		WEBSEARCH_SERVICE_TYPE
	};
	
	protected static final boolean SHOW_TRYING_STATUS_ON_PING_TASK = true;
	
	protected static final boolean PREFERRED_LIST_MODE = true;
		
	/**
	 * When true, expired items are removed from the cache always.
	 */
	protected static final boolean EXPIRE_CACHE_ENTRIES = true;
	
	/**
	 * init1 sets _inited and getInstance checks it. init2 sets _inited2, and addServerListener,
	 * refresh and isInited check that one.
	 */
	private static boolean _inited = false;
	private static boolean _inited2 = false;
	/**
	 * Holds ServerRegInfo records that addServerListener queues before init2; init2 replays them
	 * and clears the vector.
	 */
	private static Vector _delayedRegs = new Vector();
	/**
	 * Makes loadInitialList read the cache file only once for the whole manager.
	 */
	private boolean _cacheLoaded = false;
		
	/**
	 * Set once by getInstance and then shared by every caller.
	 */
	private static ServerManager _serverManager;
	/**
	 * Stored by init1; the constructor reads it when building ServerManagerConfig, so init1 must
	 * come first.
	 */
	private static AppSettings _settings;
	
	/**
	 * Maps service type to ServerList. Lookups through getServerList use the exact key, and
	 * removeAllServers drops a type's list.
	 */
	private Hashtable _serverLists;
	
	/**
	 * removeServerListener cancels the tasks in these three managers by service type.
	 */
	private TaskManager _locationTaskManager;
	private TaskManager _statusTaskManager;
	private TaskManager _cacheTaskManager;
	private ListenerListManager _listenerListManager;
	/**
	 * Runs the expensive part of each registration; setBackgroundMode switches its size between 2
	 * and _maxThreadPoolSize.
	 */
	private ThreadPool _threadPool;
	/**
	 * Pool size used outside background mode: 3 on the Windows names isWindowsXP accepts, 5
	 * elsewhere.
	 */
	private int _maxThreadPoolSize;
		
	private ServerCache _serverCache;	
	private ServerManagerConfig _smConfig;
	
	private boolean _secureMode;	
	private boolean _offlineMode;
	private boolean _bgMode;
	/**
	 * Service types whose default list has already been loaded; setScopeList empties it so the
	 * defaults load again.
	 */
	private Vector _loadedDefs;
	/**
	 * Maps service type to a Vector of locators, with the most recently added first.
	 */
	private Hashtable _locators;
	/**
	 * Maps a server id to a rejected entry. Once an id is recorded here, resolveServerIDConflict
	 * no longer runs the same-key/different-id check for it.
	 */
	private Hashtable _conflictingServers;
	/**
	 * Maps service type to the agent-info strings collected since the last
	 * getAndResetClientAgentInfos call.
	 */
	private Hashtable _agentInfos;
	/**
	 * These three flags come from system properties in setDebugOptions; setLocationEnabled can
	 * change the first one later.
	 */
	private boolean _locationEnabled;
	private boolean _statusEnabled;
	private boolean _cacheEnabled;
		
	/**
	 * The order matters: setDebugOptions sets the enable flags before anything else reads them,
	 * and the pool must exist before setBackgroundMode resizes it.
	 */
	private ServerManager() throws Exception {
		setDebugOptions();
					
		_smConfig = new ServerManagerConfig(_settings);
		_serverLists = new Hashtable();
		_listenerListManager = new ListenerListManager();
		_locationTaskManager = new TaskManager();
		_statusTaskManager = new TaskManager();
		_cacheTaskManager = new TaskManager();
		
		// Fewer threads on the older Windows versions
		_maxThreadPoolSize = isWindowsXP() ? 3 : 5;
				
		// _bgMode starts true so that setBackgroundMode(false) below takes its branch and sets the
		// pool to _maxThreadPoolSize; starting false would leave the size unchanged.
		_bgMode = true;
		_threadPool = new ThreadPool("SM_ThreadPool", 
									  0, 
									  MAX_INITIAL_SIZE, 
									  MAX_THREAD_IDLE_TIME, true, 4);
		
		long lifetime = CACHE_LIFETIME;
		String file = _smConfig.getCacheFilePathname();
		// The cache gets this instance as its CacheListener, so expired entries come back through
		// entryHasExpired.
		_serverCache = new ServerCache(file, lifetime, this);
			
		_secureMode = _smConfig.getSecureMode();
		_offlineMode = _smConfig.isOffline();

		setBackgroundMode(false);
		// Registers for requestSent, which raises the cache usage rank of servers that requests
		// are sent to.
		RequestSender.addRequestListener(this);
		
		_loadedDefs = new Vector();
		_locators = new Hashtable();
		_agentInfos = new Hashtable();
		
		// addServerLocator inserts at index 0, so any locator added later for the same type comes
		// before these defaults.
		for (int i = 0; i < SERVICE_TYPES.length; i++) {
			String st = SERVICE_TYPES[i];
			addServerLocator(st, new DefaultServerLocator(st, this));
			_agentInfos.put(st, new Vector());
		}
		
		_conflictingServers = new Hashtable();
	}
	
	/**
	 * Starts the initialization process. 
	 */
	public static void init(AppSettings settings) {
		// Runs both stages back to back, so registrations never wait in the queue after this call.
		init1(settings);
		init2();
	}
	
	/**
	 * The first function that must be called before using the ServerManager. 
	 * Use this function only at the startup of your application.
	 */
	public static void init1(AppSettings settings) {
		// A second call only logs and returns; the settings from the first call stay.
		if (_inited) {
			log("ServerManager is already initialized (stage 1).");
			return;
		}
		
		_inited = true;
		
		// A null settings object raises NullPointerException with the message "settings".
		if (settings != null) {
			_settings = settings;
		}
		else {
			throw new NullPointerException("settings");
		}
		
		log("Init stage 1: completed.");
	}
	
	/**
	 * The second function that must be called before using the ServerManager. 
	 * Use this function only at the startup of your application.
	 * ServerListeners cannot be used until this function has been called.
	 */
	public static void init2() {
		if (_inited2) {
			log("ServerManager is already initialized (stage 2).");
		}
		
		// _inited2 is set before the replay, so the addServerListener calls below register
		// directly instead of queueing again.
		_inited2 = true;
		
		// Any queued entry came from an instance call to addServerListener, and only getInstance
		// constructs the instance, so _serverManager is already set when this loop runs. Each
		// record is registered with its original periods.
		if (_delayedRegs.size() > 0) {
			log("Init stage 2: registering listeners...");
		
			for (Enumeration e = _delayedRegs.elements(); e.hasMoreElements(); ) {
				ServerRegInfo sri = (ServerRegInfo)e.nextElement();			
				_serverManager.addServerListener(sri.serviceType(), 
												 sri.serverListener(), 
												 sri.locationPeriod(), sri.statusPeriod());
			}
			
			_delayedRegs.clear();
		}
		else {
			log("Init stage 2: no pending registrations.");
		}
				
		log("Init stage 2: completed.");
	}
	
	/**
	 * Returns the ServerManager instance.
	 */
	public synchronized static ServerManager getInstance() throws Exception {
		// Only stage 1 is needed here. The first successful call builds the instance, and later
		// calls return the same object; synchronization stops two threads from both building it.
		if (!_inited) {
			throw new Exception("ServerManager hasn't been initialized. Call init() first.");
		}
		else if (_serverManager == null) {
			_serverManager = new ServerManager();			
		}
		
		return _serverManager;
	}
		
	public synchronized static boolean isInited() {
		// Reports stage 2, not stage 1: getInstance can succeed while this still returns false.
		return _inited2;
	}
	
	/**
	 * These three methods fix BUILD_VERSION. With public and commercial both false, it is
	 * INTERNAL_VERSION, 1.
	 */
	public static boolean isPublicVersion() {
		return false;		
	}
	
	public static boolean isCommercialVersion() {
		return false;
	}
	
	public static boolean isInternalVersion() {
		return true;
	}
	
	public void setAgentInfo(String agentInfo) {
		_smConfig.setAgentInfo(agentInfo);		
	}
	
	public void addClientAgentInfo(String serviceType, String agentInfo) {
		if (serviceType != null) {
			// Null types, types with no vector (anything outside SERVICE_TYPES) and duplicate
			// strings are ignored. The lock on _agentInfos keeps this from interleaving with the
			// drain below.
			synchronized (_agentInfos) {
				Vector v = (Vector)_agentInfos.get(serviceType);
				if ((v != null) && !v.contains(agentInfo)) {
					v.add(agentInfo);
				}
			}
		}				
	}
	
	public Vector getAndResetClientAgentInfos(String serviceType) {
		// Copies and clears the vector under the same lock, so each string is returned by one call
		// only. A null or unknown type gives an empty Vector.
		Vector infos = new Vector();
		if (serviceType != null) {
			synchronized (_agentInfos) {
				if (serviceType != null) {
					Vector v = (Vector)_agentInfos.get(serviceType);
					if (v != null) {
						infos.addAll(v);
						v.clear();
					}
				}
			}
		}
		
		return infos;
	}
	
	public void setLocationEnabled(boolean enable) {
		_locationEnabled = enable;
	}

	public boolean isLocationEnabled() {
		return _locationEnabled;
	}
	
	public Enumeration getCachedListOfServers(String serviceType) {
		Vector v = new Vector();
		// Collects the entries' ServerInfo objects into a new Vector, so later list changes don't
		// alter the returned enumeration; a null type gathers every list.
		for (Enumeration e = getServerEntries(serviceType); e.hasMoreElements(); ) {
			v.add(((ServerEntry)e.nextElement()).getServerInfoRef());
		}
		return v.elements();
	}
	
	public Enumeration getCachedListOfServerEntries(String serviceType) {
		Vector v = new Vector();
		for (Enumeration e = getServerEntries(serviceType); e.hasMoreElements(); ) {
			// Unlike getCachedListOfServers, each element here is a getCopy of the entry.
			v.add(((ServerEntry)e.nextElement()).getCopy());
		}
		return v.elements();
	}
	
	public synchronized void setScopeList(String scopeList) {
		// The comparison ignores case, so a new list that differs only in case does nothing.
		if (_smConfig.getScopeList().equalsIgnoreCase(scopeList)) {
			return;
		}
		
		log("Set scope list to: " + scopeList);

		_smConfig.setScopeList(scopeList);
		// The pool's clear is called before the removal. removeAllServersByScope then drops, from
		// every list, entries whose scopes share no token with the new list, including user-added
		// ones, but leaves them in the cache.
		_threadPool.clear();
		removeAllServersByScope(getScopeListVector());
		_loadedDefs.clear(); // So that the default list can be loaded again
	}
		
	public String getScopeList() {
		return _smConfig.getScopeList();
	}
	
	public String getDefaultScopeList() {
		return _smConfig.getDefaultScopeList();
	}
	
	public Vector getScopeListVector() {
		return stringListToVector(getScopeList());
	}

	public synchronized boolean getSecureMode() {
		return _secureMode;
	}
	
	public synchronized void setSecureMode(boolean secureMode) {
		// Only a change of mode acts. Turning secure mode on removes every server without secure
		// support. Turning it off calls refreshAll(true, false), which reloads the initial lists
		// and queues a location and status task for every known type.
		if (!_secureMode) {
			// Start the secure mode
			if (secureMode) {
				_secureMode = secureMode;
				_smConfig.setSecureMode(secureMode);
				removeAllInsecureServers();
			}
		} 
		else {
			// Stop the secure mode
			if (!secureMode) {
				_smConfig.setSecureMode(secureMode);
				_secureMode = secureMode;
				refreshAll(true, false);
			}
		}
	}
	
	public void setDSList(String list) {
		// Same as setDSList(list, true).
		_smConfig.setDSList(list, true);
	}

	public void setDSList(String list, boolean enabled) {
		_smConfig.setDSList(list, enabled);
	}
	
	public String getDSList() {
		return _smConfig.getDSList();
	}

	public void setNonEnabledDoPs(String list) {
		_smConfig.setNonEnabledDoPs(list);
	}
	
	public String getNonEnabledDoPs() {
		return _smConfig.getNonEnabledDoPs();
	}
	
	public String getDefaultDSList() {
		return _smConfig.getDefaultDSList();
	}
	
	public int getSLPPort() {
		return _smConfig.getSLPPort();
	}
	
	public void cacheList(String serviceType, long location, long status) {
		// Registers a listener that ignores every event, so the type gets a list, initial loading
		// and tasks with no real consumer. addServer(ServerEntry, boolean) calls this with 0 and
		// 0: with location enabled, a zero location period means one location run after five
		// seconds, and a zero status period means no status or cache task.
		addServerListener(serviceType, new MyServerListenerImpl(), location, status);
	}
	
	public void addServerListener(String serviceType, final ServerListener listener, 
								  final long locationPeriod, final long statusPeriod)  {
		// A null listener raises NullPointerException before anything is queued or registered.
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		
		final String listenerName = listener.toString(); 
		
		// Before stage 2 the arguments are only queued; no list is created and no task is
		// scheduled until init2 replays them.
		if (!_inited2) {
			log("Registration will not be completed until stage 2 of initilization.");
			_delayedRegs.addElement(new ServerRegInfo(serviceType, listener, locationPeriod, statusPeriod));
			return;
		}
					
		// Computed before the listener is added, so a listener already registered for this type
		// isn't sent the existing entries a second time.
		boolean addingListener = !_listenerListManager.isRegistered(listener, serviceType);
		_listenerListManager.addServerListener(serviceType, listener, locationPeriod, statusPeriod);
		
		final String st = serviceType;
		// Under the _serverLists lock, the type's list is created if it is missing. A new listener
		// then gets an add event (code 1) for every existing entry, delivered synchronously
		// through notifyListener.
		synchronized (_serverLists) {
			ServerList sl = getServerList(serviceType);
			if (sl == null) {
				sl = new ServerList(serviceType);
				_serverLists.put(serviceType, sl);
			}
			
			if (addingListener) {
				for (Enumeration e = sl.elements(); e.hasMoreElements(); ) {
					ServerEntry se = (ServerEntry)e.nextElement();
					notifyListener(listener, new ServerEvent(se, 1));
				}
			}
		}
		
		// Do all the expensive stuff last:
		execute(new Runnable() {
			// Runs on the pool in this order: load the cache and the default list, then schedule
			// location, then status and caching. The load runs on this pool thread, because
			// forceLoad is false.
			public void run() {
				// 1. Load cached list
				// 2. Load default list
				loadInitialList(st, false);
				
				// 3. Schedule the location task
				if (isLocationEnabled() && (locationPeriod >= 0)) {
					LocationTask lt = new LocationTask(ServerManager.this, st);
					// A positive locationPeriod repeats the task starting now, zero runs it once
					// after 5000 ms, and a negative period, or location turned off, creates no
					// task.
					if (locationPeriod > 0) {
						_locationTaskManager.schedule(lt, 0, locationPeriod);
						log("Location task created (" + listenerName + ", " + toSeconds(locationPeriod) + " seconds)");
					}
					else {
						_locationTaskManager.schedule(lt, 5*1000); // Just do it once (after five seconds)
					}
				}
				else {
					log("LocationTimer is disabled. No location task was created " +
						"for listener: " + listenerName);				
				}
				
				// Start status task
				if (_statusEnabled && statusPeriod > 0) {
					// A status task needs status enabled and a period above zero. Its first run
					// comes one full period later, not now.
					StatusTask st2 = new StatusTask(ServerManager.this, st, false);
					// Schedule first execution in 'statusPeriod'
					_statusTaskManager.schedule(st2, statusPeriod, statusPeriod);
					log("Status task created (" + listenerName + ", " + toSeconds(statusPeriod) + " seconds)");
					
					// Schedule the persisting task				
					if (_cacheEnabled) {
						CacheTask ct = new CacheTask(_serverCache, st);						
						// The CacheTask is only created together with a status task: first run
						// after five minutes, then every fifteen.
						_cacheTaskManager.schedule(ct, CACHE_TASK_DELAY, CACHE_TASK_PERIOD);
					}
				} 
				else {
					log("StatusTimer is disabled. No status task was created " + 
						"for listener: " + listenerName);					
				}
			}
		});
	}
	
	public void removeServerListener(String serviceType, ServerListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}

		log("Remove listener: " + listener + ", service type: " + serviceType);
		
		// Tasks are cancelled by service type and only after the last listener for the type is
		// gone. The ServerList and its entries stay in place.
		_listenerListManager.removeServerListener(serviceType, listener);
		if (!_listenerListManager.hasListeners(serviceType)) {
			log("Canceling all tasks for listener: " + listener);
			_locationTaskManager.cancelTask(serviceType);
			_statusTaskManager.cancelTask(serviceType);
			_cacheTaskManager.cancelTask(serviceType);
		}
	}
	
	public void addServerLocator(String serviceType, ServerLocator locator) {
		synchronized (_locators) {
			// Creates the type's vector on first use. A locator already present, by equals, is not
			// added twice.
			if (!_locators.containsKey(serviceType)) {
				_locators.put(serviceType, new Vector());			
			}
			
			Vector v = (Vector)_locators.get(serviceType);
			if (!v.contains(locator)) {
				v.add(0, locator);
			}			
		}
	}
	
	public void removeServerLocator(String serviceType, ServerLocator locator) {
		synchronized (_locators) {
			Vector v = (Vector)_locators.get(serviceType);
			// An unknown type is ignored.
			if (v != null) {
				v.remove(locator);
			}
		}		
	}
	
	/**
	 * In background mode the thread pool is reduced to two threads; 
	 * otherwise it uses the full pool size.
	 */
	public void setBackgroundMode(boolean enable) {
		// Only a change of mode resizes the pool; repeated calls with the same value do nothing.
		if (_bgMode) {
			if (!enable) {
				_bgMode = false;
				_threadPool.setSize(_maxThreadPoolSize);
			}
		}
		else {
			if (enable) {
				_bgMode = true;
				_threadPool.setSize(2);
			}
		}
	}
	
	public boolean getBackgroundMode() {
		return _bgMode;
	}
	
	/**
	 * Adds the server info to the list. Should not be called by external clients.
	 */
	public void addServer(ServerInfo si) {
		// Adds a non-temporary entry, so it is written to the cache when listeners are notified.
		addServer(si, false);
	}
	
	/**
	 * Adds the server info to the list. Should not be called by external clients.
	 */
	public synchronized void addServer(ServerInfo si, boolean temp) {
		si = checkForLocalServerInfo(si);
		SourceInfo src = new SourceInfo();
		src.setFoundViaUserAdded(true);
		addServer(si, src, temp);
	}
	
	/**
	 * Adds the server info to the list. Should not be called by external clients.
	 */
	public synchronized void addServer(ServerInfo si, SourceInfo src, boolean temp) {
		ServerEntry se = new ServerEntry(si, src);
		// Temporary entries are listed and announced but never written to the cache by the notify
		// helpers.
		se.setTemporary(temp);
		addServer(se);
	}
	
	/**
	 * Removes the server info from the list. Should not be called by external clients.
	 */
	public synchronized void removeServer(ServerInfo si) {
		// Looks up by server id within the info's type, not by key. unlisted=true removes the
		// entry even if it was user-added and also uncaches it.
		ServerEntry se = getServerEntryByServerId(si.getServiceType(), si.getServerId());
		if (se != null) {
			removeServerEntry(se, true);
		}
	}
	
	/**
	 * Removes ALL of the existing entries. If there are preferred servers, 
	 * they will be removed anyway.
	 */
	public void removeAllServers(String serviceType) {
		// The entries are removed while their list is in the table, so removeServerEntry finds it,
		// sends their removal events and uncaches them; then the list itself is removed.
		ServerList sl = getServerList(serviceType);
		if (sl != null) {
			Enumeration e = sl.elements();
			while (e.hasMoreElements()) {
				ServerEntry se = (ServerEntry)e.nextElement();
				removeServerEntry(se, true);
			}
			_serverLists.remove(serviceType);
		}
	}
	
	/**
	 * Removes all of the existing entries that don't belong to the 
	 * specified scope. If there are preferred servers, they will be removed anyway.
	 */
	public void removeAllServersByScope(Vector scope) {
		// Runs the per-type removal for every service type that currently has a list.
		for (Enumeration e = _serverLists.keys(); e.hasMoreElements(); ) {
			removeAllServersByScope((String)e.nextElement(), scope);
		}
	}
	
	/**
	 * Removes all of the servers that don't support secure mode.
	 */
	public void removeAllInsecureServers() {
		for (Enumeration e = _serverLists.keys(); e.hasMoreElements(); ) {
			String serviceType = (String)e.nextElement();
			for (Enumeration e2 = getServerEntries(serviceType); e2.hasMoreElements(); ) {
				ServerEntry se = (ServerEntry)e2.nextElement();
				// Removed with unlisted true and uncache false: the entry leaves the list even if
				// user-added, but stays in the cache file.
				if (!se.getServerInfoRef().secureModeSupported()) {
					removeServerEntry(se, true, false);
				}
			}
		}
	}
	
	/**
	 * Removes all of the existing entries of the specified service type that don't 
	 * belong to the specified scope. If there are preferred servers, they will be 
	 * removed anyway.
	 */
	public void removeAllServersByScope(String serviceType, Vector scope) {
		log("Remove all servers " + serviceType + 
			" that don't belong to scope: " + scope);
				
		for (Enumeration e = getServerEntries(serviceType); e.hasMoreElements(); ) {
			ServerEntry se = (ServerEntry)e.nextElement();
			// An entry with no scope is removed. Otherwise it stays if any of its comma- or
			// space-separated tokens is in the vector. Example: entry scope "a, b" against [b]
			// stays; against [c] it is removed.
			if ((se.getScope() == null) || !containsScope(se, scope)) {
				removeServerEntry(se, true, false);
			}
		}		
	}
	
	/**
	 * Returns true if the manager contains a server for such an id.
	 */
	public boolean containsServerById(String serverId) {
		// A null service type makes the lookup search every list.
		return (getServerEntryByServerId(null, serverId) != null);
	}
	
	public ServerInfo getServerInfoByKey(String key) {
		return getServerInfoByKey(null, key);
	}
	
	public ServerInfo getServerInfoByKey(String serviceType, String key) {
		ServerInfo info = null;
		ServerEntry se = getServerEntry(serviceType, key);
		if (se != null) {
			info = se.getServerInfoRef();
		}
		return info;
	}
	
	public ServerInfo getServerInfoById(String id) {
		ServerEntry se = getServerEntryByServerId(null, id);
		if (se != null) {
			return se.getServerInfoRef();
		}
		else {
			return null;
		}
	}
	
	public ServerInfo getServerInfoByURL(URL serverURL) {
		ServerEntry se = getServerEntryByServerURL(null, serverURL);
		if (se != null) {
			return se.getServerInfoRef();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Implements CacheListener.entryHasExpired().
	 */
	public void entryHasExpired(ServerEntry entry) {
		// Must conform to the following conditions:
		// 1. No user_added source
		// 2. Not 'up'
		// 3. Not preferred
		
		if (!entry.getSourceInfoRef().isFoundViaUserAdded()) {
			// The status must be exactly "up" to keep the entry; "havent_tried", "trying" and
			// "down" all let it expire.
			if (!entry.getServerInfoRef().getStatus().equals("up")) {
				if (!entry.getServerInfoRef().isPreferred()) {
					if (EXPIRE_CACHE_ENTRIES) {
						log("Cached entry has expired: " + entry.getKey());
						// Removed with unlisted false and uncache true. The user-added check above
						// means unlisted false never blocks this removal.
						removeServerEntry(entry, false, true);
					}
				}
			}			
		}		
	}	
	
	public void refresh(String serviceType) {
		refresh(serviceType, true, true);
	}
		
	public void refresh(String serviceType, boolean refreshLocation, boolean refreshStatus) {
		if (!_inited2) {
			log("Refresh cannot be performed before stage 2 of initialization.");		
			return;
		}
		
		// Works even on a type with no list yet: the load below adds entries, and addServer then
		// creates the list through cacheList.
		log("Refresh service type '" + serviceType + "'");
				
		// The cache and default loads run on a new daemon thread (forceLoad true), so the two
		// tasks queued below are not ordered after them. The tasks are queued whether or not
		// location or status is enabled.
		ProxyConnection.clearCache();
		loadInitialList(serviceType, true);
		
		LocationTask lt = new LocationTask(this, serviceType, refreshLocation);
		_locationTaskManager.scheduleNow(lt);
		
		StatusTask st = new StatusTask(this, serviceType, refreshStatus);
		_statusTaskManager.scheduleNow(st);
	}
	
	public void refreshAll() {
		refreshAll(true, true);
	}
	
	public void refreshAll(boolean refreshLocation, boolean refreshStatus) {
		// Only types that already have a list are refreshed.
		for (Enumeration e = _serverLists.keys(); e.hasMoreElements(); ) {
			refresh((String)e.nextElement(), refreshLocation, refreshStatus);
		}
	}
	
	public synchronized void setPreferred(String serviceType, ServerEntry se, boolean preferred) {
		// The stored entry is found by the argument's key, so a copy passed in still changes the
		// stored one.
		ServerEntry se2 = getServerEntry(serviceType, se.getKey());		
		if (se2 != null) {
			// XOR is true only when the flag actually changes, so setting the current value sends
			// no event. The copy taken first becomes the old entry in the update event.
			if (se2.getServerInfoRef().isPreferred() ^ preferred) {
				ServerEntry se2copy = se2.getCopy();
				se2.getServerInfoRef().setPreferred(preferred);
				notifyServerUpdated(se2, se2copy);

				// Only when a server is being made preferred, is not up and has status listeners
				// for its type does a refreshing ping start immediately.
				if (preferred) {
					// Pre-ping it!
					if (!se2.getServerInfoRef().getStatus().equals("up")) {
						if (_listenerListManager.hasListenersForStatus(serviceType)) {
							PingerTask task = PingerTaskFactory.createPingerTask(this, se2, getTimeoutArray());
							task.setRefreshing(true);	
							task.go();
						}
					}
				}
			}
		}
	}
	
	public void checkStatus(ServerInfo si) {
		// An info whose key isn't in its type's list is ignored without error.
		if (containsServer(si.getServiceType(), si.getKey())) {
			checkStatus(getServerEntry(si.getServiceType(), si.getKey()));
		}
	}
	
	public void checkStatus(ServerEntry se) {
		// Unlike setPreferred and addServer, this pings without checking for status listeners. A
		// null entry raises NullPointerException.
		if (se == null) {
			throw new NullPointerException("se");
		}
		
		// Ping it!
		PingerTask task = PingerTaskFactory.createPingerTask(this, se, getTimeoutArray());
		task.setRefreshing(true);	
		task.go();		
	}
	
	public void loadInitialList(String serviceType, boolean forceLoad) {
		log("Load cached entries for service type '" + serviceType + "'");
		
		// Loading cache right now is not thread safe
		synchronized (this) {
			// The instance lock makes the first caller read the file while others wait; later
			// calls skip straight to copying entries.
			if (!_cacheLoaded) {
				_serverCache.loadFromFile();
				_cacheLoaded = true;	
			}
		}
		
		final String st = serviceType;
		Runnable r = new Runnable() {
			public void run() {
				if (_cacheEnabled) {
					// Each cached entry is counted by ServerStats and then added through the
					// loading path (addServer with true). Entries already present by key, or by
					// matching host, address and port, are skipped.
					for (Enumeration e2 = _serverCache.getCachedServerEntries(st); e2.hasMoreElements(); ) {
						ServerEntry se = (ServerEntry)e2.nextElement();
						ServerStats.addToMostUsedList(se);
						if (!containsServer(st, se)) {
							addServer(se, true);
						}
					}
				}
				
				// Each type's defaults load once, until setScopeList clears _loadedDefs.
				if (!_loadedDefs.contains(st)) {
					_loadedDefs.addElement(st);
					loadDefaultList(st);
				}
			}
		};
		
		// When forced, the work of this method is moved to a separate thread.
		if (forceLoad) {
			Thread t = new Thread(r);			
			t.setName("SM_LoadCacheThread");
			t.setDaemon(true);
			t.setPriority(4);
			t.start();
		}
		else {
			// Without forceLoad the work runs on the caller's thread; from addServerListener that
			// is already a pool thread.
			r.run();
		}
	}
		
	public void loadDefaultList(String serviceType) {
		// A default entry is skipped when containsServer matches it by key or by host, address and
		// port, or when containsMatchingServer matches it by port or name plus host or address.
		for (Enumeration e = DefaultList.getDefaultListOfServers(serviceType); e.hasMoreElements(); ) {
			ServerEntry se = (ServerEntry)e.nextElement();
			if (!containsServer(serviceType, se) && !containsMatchingServer(serviceType, se)) {
				addServer(se, true);
			}
		}
	}
	
	public void saveCache() {
		// The expiry check runs for each listed type before the single persist, so entryHasExpired
		// can remove entries first.
		for (Enumeration e = _serverLists.keys(); e.hasMoreElements(); ) {
			String serviceType = (String)e.nextElement();
			_serverCache.checkExpiredEntries(serviceType);			
		}
		
		_serverCache.persistChange();
	}
	
	public synchronized void setOfflineMode(boolean offlineMode) {
		_offlineMode = offlineMode;
		
		// Pass the offline flag to the ServiceLocator
		try {
		    // A failure here is only printed. refreshAll still runs, and while offline
		    // updateServerStatus turns every reported status into "down".
		    ServiceLocationManager.getLocator(null).setOnlineMode(!_offlineMode);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Refresh the server list now!!
		refreshAll(true, true); // Location, status
	}
	
	public synchronized boolean isOffline() {
		return _offlineMode;
	}
	
	public void requestSent(HostConnectionInfo info, int type) {		
		// Only requests of type 1 that carry a serviceType attribute and match a listed entry
		// raise that entry's usage rank in the cache.
		if (type == 1) {
			String serviceType = (String)info.get("serviceType");
			if (serviceType != null) {
				ServerEntry se = getServerEntry(serviceType, info.getKey());
				if (se != null) {
					_serverCache.updateLastUsageRank(se);
				}
			}
		}
	}
	
	/**
	 * An unknown server raises ServerNotFoundException instead of returning false; the two methods
	 * below do the same.
	 */
	public boolean isFoundViaBroadcast(ServerInfo si) throws ServerNotFoundException {
		ServerEntry se = getServerEntry(si.getServiceType(), si.getKey());
		if (se != null) {
			return se.getSourceInfoRef().isFoundViaBroadcast();
		}
		else {
			throw new ServerNotFoundException(si.getKey());	
		}
	}

	public boolean isFoundViaUserAdded(ServerInfo si) throws ServerNotFoundException {
		ServerEntry se = getServerEntry(si.getServiceType(), si.getKey());
		if (se != null) {
			return se.getSourceInfoRef().isFoundViaUserAdded();
		}
		else {
			throw new ServerNotFoundException(si.getKey());	
		}
	}
	
	public boolean isFoundViaDirectoryOfPlaces(ServerInfo si) throws ServerNotFoundException {
		ServerEntry se = getServerEntry(si.getServiceType(), si.getKey());
		if (se != null) {
			return se.getSourceInfoRef().isFoundViaDirPlaces();
		}
		else {
			throw new ServerNotFoundException(si.getKey());	
		}
	}
		
	//
	// Protected Methods
	//
	
	protected Enumeration getServerLocators(String serviceType) {
		// An unknown type gives an empty enumeration instead of null.
		Vector v = (Vector)_locators.get(serviceType);
		if (v == null) {
			v = new Vector(0);
		}
		
		return v.elements();
	}
	
	protected int[] getTimeoutArray() {
		return _smConfig.getPingTimeouts();										
	}
		
	protected ServerInfo checkForLocalServerInfo(ServerInfo si) {
		try {
			// Compares the registered address with every address of every local interface and
			// stops at the first match. Lookup or interface errors are IOExceptions, so they are
			// only logged and the info is returned unchanged.
			InetAddress addr = InetAddress.getByName(si.getRegIPAddress());
			
			boolean isLocal = false;
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements() && !isLocal; ) {
				NetworkInterface nif = (NetworkInterface)e.nextElement();
				for (Enumeration e2 = nif.getInetAddresses(); e2.hasMoreElements() && !isLocal; ) {
                    InetAddress localAddr = (InetAddress)e2.nextElement();
					if (localAddr.equals(addr)) {
						isLocal = true;
					}
				}
			}
			
			// The same ServerInfo object is changed and returned, so the caller's reference sees
			// 127.0.0.1.
			if (isLocal) {
				// Change the server IP address to 127.0.0.1
				si.setRegIPAddress("127.0.0.1");
			}
		}
		catch (IOException e) {
            log("Could not determine whether the server " + si.getServerName()
                + " is local or not: " + e.getMessage());
        }		
					
		return si;		
	}
		
	protected void notifyListeners(String serviceType, ServerEvent se) {
		for (Enumeration e = _listenerListManager.getListeners(serviceType); e.hasMoreElements(); ) {
			ServerListener sl = (ServerListener)e.nextElement();
			notifyListener(sl, se);
		}
	}
	
	/**
	 * Runs the task on the calling thread, so listeners are called one after another and a slow
	 * listener delays whoever changed the list.
	 */
	protected void notifyListener(ServerListener sl, ServerEvent se) {
		NotifierTask nt = new NotifierTask(sl, se);
		nt.run();
	}
	
	protected Enumeration getServerEntries(String serviceType) {
		// Return all
		Vector v = new Vector();
		
		// With a type, the list's own enumeration is returned; an unknown type falls through to
		// the empty Vector. With null, each type is collected through a recursive call.
		if (serviceType != null) {
			ServerList sl = getServerList(serviceType);
			if (sl != null) {
				return sl.elements();
			}
		}
		else {
			// Here we are guaranteed not to find any duplicates
			for (Enumeration e = _serverLists.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				for (Enumeration e2 = getServerEntries(key); e2.hasMoreElements(); ) {
					ServerEntry se = (ServerEntry)e2.nextElement();
					v.add(se);
				}
			}
		}
		
		return v.elements();
	}
	
	/**
	 * Checks the key only; the overload below also matches by host, address and port.
	 */
	protected boolean containsServer(String serviceType, String key) {
		boolean result = false;
		ServerList sl = getServerList(serviceType);
		if (sl != null) {
			result = sl.containsKey(key);
		}
		return result;
	}
	
	/**
	 * This one performs a better check than the first one.
	 */
	protected boolean containsServer(String serviceType, ServerEntry se) {
		boolean result = false;
		ServerList sl = getServerList(serviceType);
		
		if (sl != null) {
			if (sl.containsKey(se.getKey())) {
				result = true;
			}
			else {
				// Try matching by: host name, reg ip address and port
				for (Enumeration e2 = sl.elements(); e2.hasMoreElements(); ) {
					ServerEntry se2 = (ServerEntry)e2.nextElement();
										
					if (se2.getServerInfoRef().getHostName() == null) {
						continue;
					}
					
					if (se.getServerInfoRef().getHostName() == null) {
						continue;
					}
					
					if (se2.getServerInfoRef().getHostName().
							equals(se.getServerInfoRef().getHostName())) {
						if (se2.getServerInfoRef().getRegIPAddress().
								equals(se.getServerInfoRef().getRegIPAddress())) {
							if (se2.getServerInfoRef().getPortNumber() ==
								se.getServerInfoRef().getPortNumber()) {
								result = true;	
								break;
							}							
						}
					}
				}
			}			
		}

		return result;
	}
	
	protected boolean containsMatchingServer(String serviceType, ServerEntry se) {
		boolean result = false;
		
		// A candidate without a host name never matches here.
		if (se.getServerInfoRef().getHostName() != null) {
			ServerList sl = getServerList(serviceType);			
			if (sl != null) {
				// Try matching by server name or port, then by host name or reg ip address
				for (Enumeration e2 = sl.elements(); e2.hasMoreElements(); ) {
					ServerEntry se2 = (ServerEntry)e2.nextElement();
					
					if (matchesServer(se2, se)) {
						// This is the one
						result = true;	
						break;
					}					
				}
			}			
		}
				
		return result;
	}
	
    private boolean matchesServer(ServerEntry se2, ServerEntry se) {
		boolean portMatches = false;
		boolean serverNameMatches = false;
		
		if ((se2.getServerInfoRef().getServerName() != null) &&
			(se.getServerInfoRef().getServerName() != null)) {
			if (se2.getServerInfoRef().getServerName().equals(
					se.getServerInfoRef().getServerName())) {
				serverNameMatches = true;
			}
		}
			
		if (se2.getServerInfoRef().getPortNumber() == se.getServerInfoRef().getPortNumber()) {
			portMatches = true;
		}
		
		if (portMatches || serverNameMatches) {
			if (se.getServerInfoRef().getHostName() != null) {
				if (se.getServerInfoRef().getHostName().equals(
						se2.getServerInfoRef().getHostName())) {
					return true;
				}
			}
			
			if (se.getServerInfoRef().getRegIPAddress() != null) {
				if (se.getServerInfoRef().getRegIPAddress().equals(
						se2.getServerInfoRef().getRegIPAddress())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Gets the entry via key.
	 */
	protected ServerEntry getServerEntry(String serviceType, String key) {
		// The service type is compared ignoring case here, unlike the exact key used by
		// getServerList. With null, the first hit in table order is returned.
		for (Enumeration e = _serverLists.elements(); e.hasMoreElements(); ) {
			ServerList sl = (ServerList)e.nextElement();
			if (serviceType == null || sl.getServiceType().equalsIgnoreCase(serviceType)) {
				if (sl.containsKey(key)) {
					return sl.get(key);
				}
			}
		}

		return null;
	}
	
	/**
	 * Gets the entry using the server id. 
	 */
	protected ServerEntry getServerEntryByServerId(String serviceType, String serverId) {
		// A linear scan over each entry's server id; entries whose id is null never match.
		for (Enumeration e = _serverLists.elements(); e.hasMoreElements(); ) {
			ServerList sl = (ServerList)e.nextElement();			
			if (serviceType == null || sl.getServiceType().equalsIgnoreCase(serviceType)) {				
				for (Enumeration e2 = sl.elements(); e2.hasMoreElements(); ) {
					ServerEntry se = (ServerEntry)e2.nextElement();
					String id = se.getServerInfoRef().getServerId();
					if ((id != null) && id.equals(serverId)) {
						return se;
					}				
				}
			}
		}
		
		return null;
	}
		
	/**
	 * Gets the entry for the given URL. 
	 */
	protected ServerEntry getServerEntryByServerURL(String serviceType, URL serverURL) {
		String hostName = serverURL.getHost();
		int portNumber = serverURL.getPort();
		if (portNumber <= 0) {
			portNumber = 80;	// Standard HTTP port
		}
		
		for (Enumeration e = _serverLists.elements(); e.hasMoreElements(); ) {
			ServerList sl = (ServerList)e.nextElement();			
			if (serviceType == null || sl.getServiceType().equalsIgnoreCase(serviceType)) {				
				for (Enumeration e2 = sl.elements(); e2.hasMoreElements(); ) {
					ServerEntry se = (ServerEntry)e2.nextElement();
					ServerInfo si = se.getServerInfoRef();
					String hostName2 = si.getHostName();
					String ipAddress2 = si.getRegIPAddress();
									
					if (hostName.equalsIgnoreCase(hostName2) 
						|| hostName.equalsIgnoreCase(ipAddress2)) {
						// NOTE: There could be servers running on the same IP address
						if (portNumber == si.getWebserverPortNumber()) {
							return se;
						}			
					}					
				}
			}
		}
		
		// This warning prints every time nothing matches, whatever DEBUG is.
		System.out.println(
			"ServerManager.getServerEntryByServerURL() Warning, " +
			"no server found for URL " + serverURL + " in server list:\n" +
			_serverLists.elements());
		
		return null;
	}
	
	/**
	 * Exact-key lookup; returns null for an unknown type.
	 */
	private ServerList getServerList(String serviceType) {
		return (ServerList)_serverLists.get(serviceType);
	}

	protected void updateServer(ServerEntry se) {
		ServerList sl = getServerList(se.getServiceType());
		// Re-enters addServer only for a key already listed, so it never adds a new server.
		if (sl.containsKey(se.getKey())) {
			addServer(se);
		}
	}
	
	/**
	 * Synchronized entry into the private overload with loading false, the mode every path uses
	 * except cache and default loading.
	 */
	protected synchronized void addServer(ServerEntry se) {
		addServer(se, false);
	}
	
	/**
	 * Merges one entry into its list. loading=true, used by cache and default loading, only
	 * carries the user-added flag onto an existing entry and never pings or merges info.
	 */
	private void addServer(ServerEntry se, boolean loading) {
		String msg = null;
		
		// This method is not thread-safe
		String serviceType = se.getServiceType();
		ServerList sl = getServerList(serviceType);
		// A missing list is created through cacheList, which also registers a do-nothing listener
		// and starts initial loading and a one-off location task for the type.
		if (sl == null) {
			cacheList(se.getServiceType(), 0, 0);
			sl = getServerList(serviceType);
		}
				
		SourceInfo newSrc = se.getSourceInfoRef();
		// This call may already have set se as preferred or removed other entries, whether it
		// returns true or false.
		boolean canAddNewServer = resolveServerIDConflict(se);
		if (!canAddNewServer) {
			return;
		}

		// May hand a matching non-default entry's preferred flag to se and remove that entry
		// before se is stored.
		checkAndRemoveDefaultServer(se);
		
		// Proceed with the simplest conflict resolution
		if (sl.containsKey(se.getKey())) {
			// Get the actual entry passed to the hashtable
			ServerEntry se2 = sl.get(se.getKey());
			
			// Here se2 is the entry already stored under the key and se is the incoming one.
			SourceInfo storedSrc = se2.getSourceInfoRef();

			// Update the source info flags first
			if (loading && newSrc.isFoundViaUserAdded()) {
				// While loading, a user-added flag on the incoming entry is put onto a copy of the
				// stored entry, and that copy replaces it with an update event. Nothing else
				// changes during loading.
				if (storedSrc.isFoundViaUserAdded()) {
					// Flag already set
				}
				else {
					// Set flag and send event
					ServerEntry se2Copy = se2.getCopy();
					se2Copy.getSourceInfoRef().setFoundViaUserAdded(true);
					sl.put(se2.getKey(), se2Copy);
					notifyServerUpdated(se2Copy, se2);					
				}	
			}
			else if (!loading) {
				// Outside loading, the incoming flags keep user-added if either side had it, so a
				// rediscovered user-added server stays user-added.
				newSrc.setFoundViaUserAdded(newSrc.isFoundViaUserAdded() ||
								   	       storedSrc.isFoundViaUserAdded());
			}
			
			if (!loading) {
				// Check for additional properties
				if (checkUpdate(se2, se)) {
					// If the source rules favour the incoming entry, its info keeps its own fields
					// but takes the stored status and preferred flag, plus any package address or
					// attributes it lacks. The merged entry then replaces the stored one.
					se.setServerInfoRef(mergeServerInfos(se.getServerInfoRef(), se2.getServerInfoRef()));
					sl.put(se.getKey(), se);
					notifyServerUpdated(se, se2);
				}
				
				// Entries that didn't come from the cache get their cache timestamp refreshed on
				// every rediscovery.
				if (_cacheEnabled && !se.getSourceInfoRef().isFromCache()) {
					_serverCache.updateTimeStamp(se);				
				}
				
				boolean forceUpdate = false;
				// When the stored info has no serverConnectionMode attribute, the mode "normal" is
				// checked instead.
				String connMode = (String)se2.getServerInfoRef().get("serverConnectionMode");
				if (connMode == null) {
					connMode = "normal";			
				}
			
				// Let's check this server right away if it was found via broadcast
				// or it's a user added server or a default server.
				if (_serverCache.version() < BUILD_VERSION) {
					if (DefaultList.isDefaultServer(se.getServiceType(), se) || 
					    se.getSourceInfoRef().isFoundViaBroadcast() ||
						se.getSourceInfoRef().isFoundViaUserAdded()) {
						setPreferred(serviceType, se, true);
						forceUpdate = true;
					}
				}				
												
				// A ping starts when the incoming info doesn't support the stored connection mode
				// or the stored entry isn't up, provided the server is user-added or passes
				// checkPing without forceUpdate, and the type has status listeners.
				if (!se.getServerInfoRef().connModeSupported(connMode) ||
					!se2.getServerInfoRef().getStatus().equals("up")) {
					if (se.getSourceInfoRef().isFoundViaUserAdded() ||
						(checkPing(se) && !forceUpdate)) {
						if (_listenerListManager.hasListenersForStatus(se.getServiceType())) {
							PingerTask task = PingerTaskFactory.createPingerTask(this, se, getTimeoutArray());
							task.setRefreshing(true);		
							task.go();
						}
					}
				}			
			}
		}
		else {			
			// The log line uses the server name when there is one and falls back to the key.
			String key = se.getServerInfoRef().getServerName();
			msg = (key != null) 
				? "Add server: " + key + " (" + se.getKey() + ")" 
				: "Add server: " + se.getKey();				
			log(msg);
			
			// New entries always start as "havent_tried", whatever status they carried. That is
			// the only state from which a non-refreshing "trying" report gets through in
			// updateServerStatus.
			se.getServerInfoRef().setStatus("havent_tried");
			// addServerEntry can refuse the entry for secure mode, scope or a missing list; then
			// nothing below runs.
			boolean added = addServerEntry(se);
			boolean forceUpdate = false;
			
			if (added) {		
				// With a cache version below 1, entries that are not default, broadcast or
				// user-added are made non-preferred and the rest preferred. Otherwise only
				// broadcast finds are made preferred, and everything else keeps the flag it
				// arrived with.
				if (_serverCache.version() < BUILD_VERSION) {
					if (!DefaultList.isDefaultServer(se.getServiceType(), se) &&
						!se.getSourceInfoRef().isFoundViaBroadcast() &&
						!se.getSourceInfoRef().isFoundViaUserAdded()) {
						setPreferred(se.getServiceType(), se, false);
					}
					else {
						setPreferred(se.getServiceType(), se, true);
						forceUpdate = true;
					}
				} else if (se.getSourceInfoRef().isFoundViaBroadcast()) {
					setPreferred(se.getServiceType(), se, true);
					forceUpdate = true;
				}
				
				// Ping right away if it was just made preferred or it should be pinged anyway
				if (forceUpdate || checkPing(se)) {
					if (_listenerListManager.hasListenersForStatus(se.getServiceType())) {
						// Unlike the ping for an existing key, this one is not marked refreshing.
						PingerTaskFactory.createPingerTask(this, se, getTimeoutArray()).go();				
					}
				}
				
				if (_cacheEnabled && !se.getSourceInfoRef().isFromCache()) {
					_serverCache.updateTimeStamp(se);
				}
			}
		}
	}
			
	/**
	 * Removing with unlisted true also uncaches; with false it leaves the cache alone and keeps
	 * user-added entries.
	 */
	protected void removeServerEntry(ServerEntry se, boolean unlisted) {
		removeServerEntry(se, unlisted, unlisted);
	}
		
	/**
	 * User added servers are only removed when 'unlisted' is true.
	 */
	protected void removeServerEntry(ServerEntry se, boolean unlisted, boolean unCache) {
		ServerList sl = getServerList(se.getServiceType());
		if (sl != null) {
			if (unlisted || !se.getSourceInfoRef().isFoundViaUserAdded()) {
				// Removal is by key, and the entry returned by the list is the one announced, so a
				// stale copy passed in still removes the current entry. A missing list or key does
				// nothing.
				se = sl.remove(se.getKey());
				if (se != null) {
					String msg = "Removed " + se.getKey() + " from list " + se.getServiceType();
					log(msg);
					notifyServerRemoved(se, unCache);
				}
			}
		}
	}

	protected boolean addServerEntry(ServerEntry se) {
		// Checks run in order: secure support while in secure mode, the scope when the entry has
		// one, then that the list exists.
		if (_secureMode) {
			if (!se.getServerInfoRef().secureModeSupported()) {
				String msg = "Rejecting " + se.getServerInfoRef().getServerName() +
							 " because it is not secure";
				log(msg);
				return false;
			}
		}
		
		// Make sure it is in the scope list
		boolean contained = true;
		// An entry without scope information passes the scope check.
		if (se.isScopeAvailable()) {
			contained = containsScope(se);
		}
	
		if (!contained) {
			return false;
		}
	
		ServerList sl = getServerList(se.getServiceType());
		if (sl == null) {
			return false;
		}
		else {
			ServerEntry oldEntry = null;
			boolean oldEntryDiffers = false;
			
			// Checking for an old entry and storing the new one happen under the list's lock, so
			// no other put comes between them.
			synchronized (sl) {
				if (sl.containsKey(se.getKey())) {
					oldEntry = sl.get(se.getKey());					
					oldEntryDiffers = !oldEntry.equals(se);
				}
				
				sl.put(se.getKey(), se);
			}
		
			// An update event is sent only when a different entry was replaced. Otherwise an add
			// event is sent, even when an equal entry was simply overwritten.
			if (oldEntryDiffers && (oldEntry != null)) {
				notifyServerUpdated(se, oldEntry);
			}
			else {
				notifyServerAdded(se);
			}
				
			return true;
		}
	}
		
	protected boolean updateServerStatus(String serviceType, String key, String status) {
		return updateServerStatus(serviceType, key, status, false);
	}
	
	protected synchronized boolean updateServerStatus(String serviceType, String key, String status, boolean refreshing) {
		ServerList sl = getServerList(serviceType);
		if (sl == null) {
			return false;
		}
		
		ServerEntry se = getServerEntry(serviceType, key);
		if (se == null) {
			return false;
		}
		
			
		// NOTE: ServerManager respects the offline mode!
		//		 This may cause problems for servers willing to participate in federation
		//		 with other servers. That could be solved temporarily by continuing to ping
		//		 only those servers that are preferred.
		if (isOffline()) {
			status = "down";
		}
			
		// An "up" report refreshes the cache timestamp and calls updateLastLocationRank with true
		// before the status is compared, so this happens even when the status is unchanged.
		if (_cacheEnabled && status.equals("up")) {
			_serverCache.updateTimeStamp(se);
			
			// Decrement the locationRank to make sure regular servers
			// don't get replaced by location-specific ones
			updateLastLocationRank(se, true);
		}
						
		// A refreshing ping while online may show "trying" unless the server is up. Any other
		// "trying" is accepted only from "havent_tried". Example: current "down" with a
		// non-refreshing "trying" returns false and sends no event.
		if (status.equals("trying")) {
			if (refreshing && !isOffline()) {
				// Don't even show "trying" if server is up
				if (se.getServerInfoRef().getStatus().equals("up")) {
					return false;
				}		
			}
			else {
				if (!se.getServerInfoRef().getStatus().equals("havent_tried")) {
					return false;
				}			
			}
		}
		
		// An unchanged status sends no event and returns false.
		if (se.getServerInfoRef().getStatus().equals(status)) {
			return false;
		}
			  	  
		// A copy carries the new status and replaces the stored entry, so listeners receive
		// distinct old and new objects.
		ServerEntry newSe = se.getCopy();
		newSe.getServerInfoRef().setStatus(status);
		sl.put(newSe.getKey(), newSe);
		
		// Only "up" and "down" are written to the cache as the last status.
		updateLastStatus(newSe.getServiceType(), newSe.getKey(), status);
		
		notifyServerUpdated(newSe, se);
		return true;		
	}
	
	/**
	 * A missing list or entry is ignored.
	 */
	protected void updateLastResponseTime(String serviceType, String key, long responseTime) {
		ServerList sl = getServerList(serviceType);
		if (sl != null) {
			ServerEntry se = sl.get(key);
			if (se != null) {
				_serverCache.updateLastResponseTime(se, responseTime);
			}
		}
	}

	protected void updateLastStatus(String serviceType, String key, String status) {
		if (status.equals("up") || status.equals("down")) {
			ServerList sl = getServerList(serviceType);
			if (sl != null) {
				ServerEntry se = sl.get(key);
				if (se != null) {
					_serverCache.updateLastStatus(se, status);
				}
			}
		}
	}
	
	protected void updateLastLocationRank(ServerEntry se, boolean increase) {
		if (!isOffline()) {
			// Skipped while offline. The condition reduces to increase or not up: increases always
			// reach the cache, and decreases only for entries that aren't up.
			if (increase || (!increase && !se.getServerInfoRef().getStatus().equals("up"))) {
				_serverCache.updateLastLocationRank(se, increase);
			}		
		}
	}
	
	protected void deleteConflictingServerEntry(ServerEntry se) {
		// Only a user-added entry with a server id can evict another entry. The evicted entry must
		// be of the same type, have the same id and a different key, and not be user-added.
		if (se.getSourceInfoRef().isFoundViaUserAdded()) {
			String id = se.getServerInfoRef().getServerId();
			if (id != null) {
				ServerEntry conflictingServer = getServerEntryByServerId(se.getServiceType(), id);
				if ((conflictingServer != null) && 
					!conflictingServer.getKey().equals(se.getKey()) &&
				    !conflictingServer.getSourceInfoRef().isFoundViaUserAdded()) {
					removeServerEntry(conflictingServer, true);
				}
			}
		}
	}
	
	/**
	 * @return Returns the new server key or null.
	 */
	protected String updateServerInfo(String serviceType, String key, ServerInfo newSI) {	
		String newKey = null;			
		boolean changed = false;
		ServerEntry se = getServerEntry(serviceType, key);
		
		if (se == null) {
			return null;
		}
		
		// The copy taken before any change serves both the "changed" test and the old entry of the
		// update event.
		ServerEntry seCopy = se.getCopy();
		
		// Same key: the new info is merged with the stored info's status, preferred flag and
		// missing attributes and set on the stored entry. An event follows only if the result
		// differs from the copy.
		if (key.equals(newSI.getKey())) {
			se.setServerInfoRef(mergeServerInfos(newSI, se.getServerInfoRef()));
			changed = !seCopy.equals(se);
			newKey = se.getKey();			
		}
		else if (!seCopy.getServerInfoRef().getRegIPAddress().equals("127.0.0.1")) {
			// Remove the old one
			removeServerEntry(se, true);
			
			// Add the new one. seCopy contains the same info as 'se'
			ServerEntry newSE =  
				new ServerEntry(mergeServerInfos(newSI, se.getServerInfoRef()), 
								se.getSourceInfoRef());
				
			addServerEntry(newSE);
			newKey = newSE.getKey();
		}
		else {
			// This entry was made based on the ServerInfo obj of a server running on localhost (SMClient)
			// THIS WILL BE THE ONLY INSTANCE WHEN MORE THAN ONE SI CAN EXIST FOR THE SAME SERVER.
			Hashtable newAttr = newSI.getAttributes();
			for (Enumeration e = newAttr.keys(); e.hasMoreElements(); ) {
				String key2 = (String)e.nextElement();
				se.getServerInfoRef().put(key2, (Serializable)newAttr.get(key2));
			}
			changed = true;
			newKey = se.getKey();			
		}
		
		if (changed && (seCopy != null)) {
			notifyServerUpdated(se, seCopy);
		}
		
		return newKey;
	}
		
    protected Vector stringListToVector(String list) {
            Vector v = new Vector();
            if (list != null) {
                    // Commas and spaces both split, and empty tokens are dropped: "a, b,,c" gives
                    // [a, b, c]. Null gives an empty Vector.
                    for (StringTokenizer st = new StringTokenizer(list, ", "); st.hasMoreTokens(); ) {
                            v.add(st.nextToken());
                    }
            }
            return v;
    }

    protected void execute(Runnable r) {
          // Queues work on the shared pool, whose size setBackgroundMode controls.
          _threadPool.execute(r);
    }

    protected void executeNow(Runnable r) {
          _threadPool.execute(r, 2);
    }

    protected static void log(String msg) {
        if (DEBUG) {
            // A new formatter is built on each call; lines look like "[dd/MMM/yyyy:HH:mm:ss] SM:
            // message".
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(sdf.format(new Date()));
            sb.append("] ");
            sb.append("SM: ").append(msg);
            System.out.println(sb.toString());
        }
	}

	// Performs a merge: data of ServerInfo 'si1' will be updated with ServerInfo 'si2'
	private ServerInfo mergeServerInfos(ServerInfo si1, ServerInfo si2) {					
		// si1 itself is changed and returned, so callers get the same object they passed first.
		ServerInfo si = si1;
			
		// A package address is copied only when si1 has none.
		if (si2.getPackageAddress() != null) {
			if (si.getPackageAddress() == null) {
				si.setPackageAddress(si2.getPackageAddress());			
			}
		}
		
		// Need to preserve these flags (status and preferred)
		// NOTE: Perhaps this could be changed in order to ask if si has changed from si2
		si.setStatus(si2.getStatus());
		si.setPreferred(si2.isPreferred());
		
		// With the status kept from si2 and equal to "up", si2's IP address is recorded as the
		// valid one.
		if (si.getStatus().equals("up")) {
			si.setValidIpAddr(si2.getIPAddress());
		}
		
		// si2's attributes are copied only where si1 has no value, so si1's own values win.
		Hashtable attr = si2.getAttributes();
		for (Enumeration e = attr.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			if (si.get(key) == null) {
				si.put(key, (Serializable)attr.get(key));
			}
		}
		
		return si;
	}

	private void notifyServerAdded(ServerEntry se) {
		// Event code 1 goes to the listeners first, then the entry is cached unless caching is off
		// or it is temporary.
		notifyListeners(se.getServiceType(),  new ServerEvent(se, 1));
		if (_cacheEnabled && !se.isTemporary()) {
			_serverCache.cacheServerEntry(se);			
		}
	}
	
	private void notifyServerUpdated(ServerEntry newSE, ServerEntry oldSE) {
		// Event code 2 carries both the new and the old entry; the new one is cached under the
		// same rule as additions.
		notifyListeners(newSE.getServiceType(),  new ServerEvent(newSE, oldSE, 2));
		if (_cacheEnabled && !newSE.isTemporary()) {
			_serverCache.cacheServerEntry(newSE);			
		}
	}
	
	/**
	 * @param uncache True if the entry should also be removed from the cache.
	 */
	private void notifyServerRemoved(ServerEntry se, boolean uncache) {
		// The cache is cleared before the listeners get event code 3.
		if (_cacheEnabled && uncache) {
			_serverCache.unCacheServerEntry(se);
		}
		notifyListeners(se.getServiceType(), new ServerEvent(se, 3));
	}
	
	protected boolean checkPing(ServerEntry se) {
		// Only cmapV3 entries that aren't preferred return false; every other entry may be pinged.
		if (se.getServiceType().equals(CMAPV3_SERVICE_TYPE) 
			&& !se.getServerInfoRef().isPreferred()) {
			// Active but not preferred
			return false;
		}
		
		return true;
	}
	
	private boolean containsScope(ServerEntry se) {
		// A scope string equal to the whole scope list is accepted without splitting either side.
		if (se.getScope().equals(getScopeList())) {
			return true;	
		}
		else {
			return containsScope(se, getScopeListVector());
		}
	}
	
	private boolean resolveServerIDConflict(ServerEntry se) {	
		String id = se.getServerInfoRef().getServerId();
		// Entries without a server id skip every check here and are accepted.
		if (id != null) {
			ServerEntry conflictingServer = getServerEntryByServerId(se.getServiceType(), id);
			// Same id under a different key: the old entry's preferred flag carries over first,
			// then checkReplace decides. A rejected entry that came from the cache is also
			// uncached; an accepted one evicts the old entry and becomes preferred if found by
			// broadcast or by the user.
			if ((conflictingServer != null) && !conflictingServer.getKey().equals(se.getKey())) {
				StringBuffer sb = new StringBuffer();
				sb.append("WARNING: An existing server with the same 'SERVER ID' was found:\n");
				sb.append("SERVER ID: ").append(id).append("\n");				
				sb.append("Existing server: ").append(conflictingServer.getServerInfoRef().getServerName());
				sb.append(" (").append(conflictingServer.getKey()).append(")").append("\n");
				sb.append("New server: ").append(se.getServerInfoRef().getServerName());
				sb.append(" (").append(se.getKey()).append(")").append("\n");				
				log(sb.toString());
				
				if (conflictingServer.getServerInfoRef().isPreferred()) {
					se.getServerInfoRef().setPreferred(true);
				}
				
				boolean replace = checkReplace(conflictingServer, se);
				if (!replace) {
					log("Ignoring " + se.getServerInfoRef().getServerName() +
						" (" + se.getKey() + ")");
						
					if (se.getSourceInfoRef().isFromCache()) {
						_serverCache.unCacheServerEntry(se);
					}
						
					return false;
				}
				else {
					removeServerEntry(conflictingServer, true);
					
					// Set the new one as preferred if it was discovered either
					// via multicast or by the user
					if (se.getSourceInfoRef().isFoundViaBroadcast()
						|| se.getSourceInfoRef().isFoundViaUserAdded()) {
						se.getServerInfoRef().setPreferred(true);
					}
				}
			}
			else {
				// Check for servers with the same key but different id
				ServerEntry conflictingServer2 = getServerEntry(se.getServiceType(), se.getKey());
				// Same key with a different non-null id is decided once per id. A rejected id is
				// stored in _conflictingServers, and later entries with that id skip this block
				// and return true.
				if (conflictingServer2 != null) {
					String id2 = conflictingServer2.getServerInfoRef().getServerId();
					if (id2 != null && !id2.equals(id)) {
						if (!_conflictingServers.containsKey(id)) {
							StringBuffer sb = new StringBuffer();
							sb.append("WARNING: An existing server with the same key but different SERVER ID was found:\n");
							sb.append("KEY: ").append(se.getKey()).append("\n");				
							sb.append("Existing server: ").append(conflictingServer2.getServerInfoRef().getServerName()).append("\n");
							sb.append("New server: ").append(se.getServerInfoRef().getServerName()).append("\n");
							log(sb.toString());
	
							boolean replace = checkReplace(conflictingServer2, se);
							if (!replace) {
								log("Ignoring " + se.getServerInfoRef().getServerName());
								_conflictingServers.put(id, se);
								return false;
							}
							else {
								removeServerEntry(conflictingServer2, true);
	
								// Set the new one as preferred if it was discovered either
								// via multicast or by the user
								if (se.getSourceInfoRef().isFoundViaBroadcast()
									|| se.getSourceInfoRef().isFoundViaUserAdded()) {
									se.getServerInfoRef().setPreferred(true);
								}
								
								log(conflictingServer2.getServerInfoRef().getServerName() + 
									" has been removed.");
							}
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Looks only at non-default entries and stops at the first that matchesServer. If that entry
	 * is up, nothing changes. If not, and its version is "-" while the incoming version differs,
	 * the incoming entry takes its preferred flag and the old entry is removed and uncached.
	 */
	private void checkAndRemoveDefaultServer(ServerEntry se) {
		ServerList sl = getServerList(se.getServiceType());
		if (sl != null) {
			for (Enumeration e = sl.elements(); e.hasMoreElements(); ) {
				ServerEntry se2 = (ServerEntry)e.nextElement();
				if (!DefaultList.isDefaultServer(se2.getServiceType(), se2)) {
					if (matchesServer(se2, se)) {
						if (se2.getServerInfoRef().getStatus().equals("up")) {
							// OK, we already have it
							break;
						}
						else {
							if (se2.getServerInfoRef().getServerVersion() != null) {
								if (se2.getServerInfoRef().getServerVersion().equals("-")) {
									if (!se2.getServerInfoRef().getServerVersion().equals(se.getServerInfoRef().getServerVersion())) {
										se.getServerInfoRef().setPreferred(se2.getServerInfoRef().isPreferred());
										removeServerEntry(se2, true, true);
									}
								}
							}
						}
						break;
					}
				}
			}
		}		
	}
		
	// Handles equal entries
	private boolean checkReplace(ServerEntry se1, ServerEntry se2) {
		boolean replace = false;
		SourceInfo si1 = se1.getSourceInfoRef();
		SourceInfo si2 = se2.getSourceInfoRef();
		
		// Each result is decided from the old entry's source first. Example: old broadcast-only
		// with new directory-only keeps the old entry; old broadcast plus directory with new
		// user-added-only also keeps it, since there only a broadcast-only newcomer replaces.
		if (!si1.isFoundViaUserAdded()) {
			if (si1.isFoundViaBroadcast() && !si1.isFoundViaDirPlaces()) {
				if (si2.isFoundViaUserAdded()) {
					// Case 4: Old is BCAST, new is USER => update
					replace = true;
				}				
				else if (si2.isFoundViaBroadcast()) {
					// Case 5: Old is BCAST, new is BCAST => update
					replace = true;
				}
				else if (si2.isFoundViaDirPlaces()) {
					// Keep old
					replace = false;
				}				
			}
			else if (si1.isFoundViaBroadcast() && si1.isFoundViaDirPlaces()) {
				if (si2.isFoundViaBroadcast() && !si2.isFoundViaDirPlaces()) {
					// Case 6: Old is BCAST && DIR, new is BCAST => update
					replace = true;
				}
			}
			else if (si2.isFoundViaBroadcast() || si2.isFoundViaUserAdded()) {
				// Replace it (probably not the best option)
				replace = true;
			}
			else {
				// Case 8: Don't replace it unless
				// the new one has been running more recently
				replace = checkStartupDates(se1.getServerInfoRef(), se2.getServerInfoRef());
			}
		}
		else {
			// Old one is user added: replace it only if the new one is up and the old one isn't
			if (!se1.getServerInfoRef().getStatus().equals("up")
					&& se2.getServerInfoRef().getStatus().equals("up")) {
				replace = true;
			}
		}
		
		return replace;
	}
	
	private boolean checkStartupDates(ServerInfo si1, ServerInfo si2) {
		boolean ok = false;
		
		// Validity is checked on the startup strings, but the comparison uses getDateOfReg. The
		// new entry wins when the old registration is earlier. Example: old 1000 and new 2000 give
		// diff -1000, so it is replaced.
		if (isValidDate(si1.getServerStartup()) && isValidDate(si2.getServerStartup())) {
			long diff = si1.getDateOfReg() - si2.getDateOfReg();
			ok = diff < 0;
			if (ok) {
				log("Old server should be removed: " + si1.getServerName());
			}
		}
					
		return ok;
	}
	
	private boolean isValidDate(String dateStr) {
		boolean valid = false;
		
		// Null is invalid. A string is valid if it parses as a long, or else if Date.parse accepts
		// it. Example: "12345" is valid through parseLong.
		if (dateStr != null) {
			try {
				Long.parseLong(dateStr);
				valid = true;
			}
			catch (NumberFormatException e) {
				try {
					Date.parse(dateStr);
					valid = true;
				} 
				catch (Exception e2) {
					// Not a valid date
				}
			}			
		} 
		
		return valid;
	}
	
	// Handles equal entries
	private boolean checkUpdate(ServerEntry se1, ServerEntry se2) {
		// Uses exactly the replacement rules, so an incoming entry with a known key takes over
		// under the same conditions as an id clash.
		return checkReplace(se1, se2);				
	}
		
	private boolean containsScope(ServerEntry se, Vector scope) {
		boolean contains = false;
		String scope2 = se.getScope();
		// True when any token of the entry's scope is an element of the vector; Vector.contains
		// compares with equals, so case matters. A null scope gives false.
		if (scope2 != null) {
			Vector v = stringListToVector(scope2);
			for (int i = 0; i < v.size() && !contains; i++) {
				if (scope.contains(v.get(i))) {
					contains = true;
				}
			}
		}
		return contains;	
	}
	
	private void setDebugOptions() {
		// Each flag defaults to true. Boolean.valueOf is true only for "true" in any case, so
		// -Dcache.enabled=yes turns caching off.
		_locationEnabled = Boolean.valueOf(System.getProperty("location.enabled", "true")).booleanValue();
		_statusEnabled =   Boolean.valueOf(System.getProperty("status.enabled",   "true")).booleanValue();		
		_cacheEnabled =    Boolean.valueOf(System.getProperty("cache.enabled",    "true")).booleanValue();				

		log("Is location enabled? " + (_locationEnabled ? "Yes" : "No"));
		log("Is status enabled? "   + (_statusEnabled   ? "Yes" : "No"));
		log("Is caching enabled? "  + (_cacheEnabled ? "Yes" : "No"));
	}
	
	private long toSeconds(long millis) {
		// Integer division: 1500 ms is reported as 1 second.
		return millis/1000;      
	}		
			 
	private boolean isWindowsXP() {
		Properties p = System.getProperties();
		String os = p.getProperty("os.name");
		String type = os.substring(0, 3);
		
		// Only the exact os.name values for NT, 2000 and XP count; any other Windows name gives
		// false.
		if (type.equals("Win")) {
			if (os.equals("Windows NT")
				|| os.equals("Windows 2000")
				|| os.equals("Windows XP")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The listener cacheList registers: it gives a type a list and tasks while discarding every
	 * event.
	 */
	static class MyServerListenerImpl implements ServerListener {
		public void handleServerEvent(ServerEvent se) {
			// DO NOTHING
		}	
	}
	
	/**
	 * Wraps one listener call; notifyListener runs it directly on the current thread, not on the
	 * pool.
	 */
	private static class NotifierTask implements Runnable {
		ServerListener _serverListener;
		ServerEvent _se;
		
		public NotifierTask(ServerListener serverListener, ServerEvent se) {
			_serverListener = serverListener;
			_se = se;
		}
		
		public void run() {
			_serverListener.handleServerEvent(_se);
		}
	}
	
	/**
	 * Resolves both names and records whether they give equal addresses. An unknown host leaves
	 * matches false, and matches() means something only after run has finished.
	 */
	private static class Resolver extends Thread {
		public Resolver(String hostname1, String hostname2) {
			this.hostname1 = hostname1;
			this.hostname2 = hostname2;
		}
		
		public void run() {
			try {
				InetAddress address1 = InetAddress.getByName(hostname1);
				InetAddress address2 = InetAddress.getByName(hostname2);
				matches = address1.equals(address2);
			}
			catch (UnknownHostException e) {
				// No host reachable
			}
		}

		public boolean matches() {
			return matches;
		}

		private boolean matches = false;
		private String hostname1;
		private String hostname2;
	}
	
	/**
	 * Holds the four arguments of a queued addServerListener call until init2 replays them.
	 */
	private static class ServerRegInfo {
		private String _serviceType;
		private ServerListener _serverListener;
		private long _locationPeriod;
		private long _statusPeriod;	
		
		public ServerRegInfo(String serviceType, 
			ServerListener serverListener, long locationPeriod, long statusPeriod) 
		{
			_serviceType = serviceType;
			_serverListener = serverListener;
			_locationPeriod = locationPeriod;
			_statusPeriod = statusPeriod;
		}
		
		public String serviceType() {
			return _serviceType;
		}
		
		public ServerListener serverListener() {
			return _serverListener;			
		}
		
		public long locationPeriod() {
			return _locationPeriod;
		}
		
		public long statusPeriod() {
			return _statusPeriod;
		}
	}
	
	// Debug Code
	public void dump() {
		// For each list, prints x marks in the B, D and U columns for the broadcast, directory and
		// user-added flags, then the status, key and server name.
		System.out.println("== SERVER LIST MANAGER =============================");
		for (Enumeration e1 = _serverLists.keys(); e1.hasMoreElements(); ) {
			String serviceType = e1.nextElement().toString();		

			System.out.println(" B | D | U | ST | KEY                           | SERVER INFO DATA");
			ServerList sl = (ServerList)_serverLists.get(serviceType);
			Enumeration e = sl.elements();
			while (e.hasMoreElements()) {
				ServerEntry se = (ServerEntry)e.nextElement();
				SourceInfo srci = se.getSourceInfoRef();
				
				System.out.print(srci.isFoundViaBroadcast()  ? " x |" : "   |");
				System.out.print(srci.isFoundViaDirPlaces()  ? " x |" : "   |");
				System.out.print(srci.isFoundViaUserAdded()  ? " x |" : "   |");
				
				ServerInfo si = se.getServerInfoRef();
				
				String status = si.getStatus();
				// Only the first two status characters are printed: "up" shows as " up" and
				// "havent_tried" as " ha".
				status = " " + status.substring(0, 2);
				
				System.out.print(status);
				System.out.print("\t| " + si.getKey());
				System.out.println("\t| " + si.getServerName());
			}
		}
		System.out.println("====================================================");
	}
}
