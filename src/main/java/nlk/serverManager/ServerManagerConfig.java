package nlk.serverManager;

import edu.cyverix.utils.AppSettings;

import java.io.File;
import java.util.StringTokenizer;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * The server manager's settings, kept in the application settings under "serverManager.*" keys.
 * Every default names this machine only.
 */
public class ServerManagerConfig {
	private static final String PREFIX = "serverManager.";
	/**
	 * The configuration made last wins. Until one is made it is null, and DefaultList then throws
	 * NullPointerException.
	 */
	private static ServerManagerConfig _current;

	private AppSettings _settings;

	public ServerManagerConfig(AppSettings settings) {
		_settings = settings;
		_current = this;
	}

	/**
	 * The configuration made last, for the static default list.
	 */
	static ServerManagerConfig current() {
		return _current;
	}

	/**
	 * serverCache.dat in the working directory.
	 */
	public String getCacheFilePathname() {
		return new File(_settings.getWorkingDirectory(), "serverCache.dat").getPath();
	}

	public boolean getSecureMode() {
		// Anything but "true", in any case, reads as false.
		return Boolean.valueOf(get("secureMode", "false")).booleanValue();
	}

	public void setSecureMode(boolean secureMode) {
		put("secureMode", String.valueOf(secureMode));
	}

	/**
	 * Whether the program starts offline.
	 */
	public boolean isOffline() {
		return Boolean.valueOf(get("offline", "false")).booleanValue();
	}

	public void setAgentInfo(String agentInfo) {
		put("agentInfo", agentInfo);
	}

	public String getScopeList() {
		return get("scopeList", getDefaultScopeList());
	}

	public void setScopeList(String scopeList) {
		put("scopeList", scopeList);
	}

	public String getDefaultScopeList() {
		return "DEFAULT";
	}

	/**
	 * The directory-of-places hosts; getDSList gives "" while they are disabled.
	 */
	public void setDSList(String list, boolean enabled) {
		put("dsList", list);
		put("dsListEnabled", String.valueOf(enabled));
	}

	public String getDSList() {
		return Boolean.valueOf(get("dsListEnabled", "true")).booleanValue() ? get("dsList", getDefaultDSList()) : "";
	}

	public String getDefaultDSList() {
		return "127.0.0.1";
	}

	public void setNonEnabledDoPs(String list) {
		put("nonEnabledDoPs", list);
	}

	public String getNonEnabledDoPs() {
		return get("nonEnabledDoPs", "");
	}

	public int getSLPPort() {
		// A non-numeric setting throws NumberFormatException.
		return Integer.parseInt(get("slpPort", "427"));
	}

	/**
	 * The connect and reply timeouts of the pings, in milliseconds, one try each.
	 */
	public int[] getPingTimeouts() {
		// "2000,5000" gives {2000, 5000}: a 2-second try, then a 5-second one. An empty setting
		// gives no tries, so no ping succeeds.
		StringTokenizer st = new StringTokenizer(get("pingTimeouts", "2000,5000"), ", ");
		int[] timeouts = new int[st.countTokens()];
		for (int i = 0; i < timeouts.length; i++) {
			timeouts[i] = Integer.parseInt(st.nextToken());
		}
		return timeouts;
	}

	/**
	 * The default servers of a service type as "host:port" items; 127.0.0.1:4447 for cmapV3.
	 */
	public String getDefaultServers(String serviceType) {
		// Other types default to "", which gives no default servers.
		return get("defaultServers." + serviceType,
			ServerManager.CMAPV3_SERVICE_TYPE.equals(serviceType) ? "127.0.0.1:4447" : "");
	}

	/**
	 * How often the place manager's servers are looked for (10 minutes) and pinged (1 minute).
	 */
	public long getLocationPeriod() {
		// In milliseconds: 600000 is 10 minutes and 60000 is 1 minute.
		return Long.parseLong(get("locationPeriod", "600000"));
	}

	public long getStatusPeriod() {
		return Long.parseLong(get("statusPeriod", "60000"));
	}

	/**
	 * A server known by its address only: its id is "host:port" and its scope the default one.
	 */
	public ServerInfo newServerInfo(String serviceType, String name, String host, int port, int webPort) {
		ServerInfo si = new ServerInfo(serviceType, host + ":" + port, name, host, port, webPort);
		// The scope is set, so getScope is never null for these entries.
		si.put("scope", getDefaultScopeList());
		return si;
	}

	private String get(String key, String dflt) {
		// A stored value of any type is read through toString.
		Object value = _settings.get(PREFIX + key);
		return (value == null) ? dflt : value.toString();
	}

	private void put(String key, String value) {
		// A null value is skipped, so the old setting stays.
		if (value != null) {
			_settings.put(PREFIX + key, value);
		}
	}
}
