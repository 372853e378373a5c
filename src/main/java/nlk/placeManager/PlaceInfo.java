package nlk.placeManager;

import java.util.Objects;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place as the places profile shows it: a server of a service type at a host and ports, whether
 * the user prefers it, and whether it is private (added by the user, so editable).
 */
public class PlaceInfo {
	private String _placeType;
	private String _placeName;
	private String _inetHostName;
	private int _port;
	private int _webServerPort;
	private boolean _preferred;
	private boolean _private;

	/**
	 * status: the place's status when it is made; the place manager asks the server itself.
	 */
	public PlaceInfo(String placeType, String placeName, String inetHostName, int port, int webServerPort,
			String status, boolean preferred, boolean isPrivate) {
		// status is not kept.
		_placeType = placeType;
		_placeName = placeName;
		_inetHostName = inetHostName;
		_port = port;
		_webServerPort = webServerPort;
		_preferred = preferred;
		_private = isPrivate;
	}

	/**
	 * Takes the server's status and preferred mark as they are now.
	 */
	public PlaceInfo(ServerInfo si, boolean isPrivate) {
		this(si.getServiceType(), si.getServerName(), si.getHostName(), si.getPortNumber(),
			si.getWebserverPortNumber(), si.getStatus(), si.isPreferred(), isPrivate);
	}

	public String getPlaceType() {
		return _placeType;
	}

	public String getPlaceName() {
		return _placeName;
	}

	public String getInetHostName() {
		return _inetHostName;
	}

	public int getPort() {
		return _port;
	}

	public int getWebServerPort() {
		return _webServerPort;
	}

	public boolean isPreferred() {
		return _preferred;
	}

	public boolean isPrivate() {
		return _private;
	}

	/**
	 * The same type, name, host and ports.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof PlaceInfo)) {
			return false;
		}
		PlaceInfo pi = (PlaceInfo)o;
		// Preferred and private are not compared, so updatePlaceInfoList re-adds a place only when
		// its type, name, host or ports change.
		return Objects.equals(_placeType, pi._placeType) && Objects.equals(_placeName, pi._placeName)
			&& Objects.equals(_inetHostName, pi._inetHostName) && _port == pi._port
			&& _webServerPort == pi._webServerPort;
	}

	public int hashCode() {
		// Hashes a subset of the fields that equals compares, so equal places hash alike.
		return Objects.hash(_placeType, _inetHostName, Integer.valueOf(_port));
	}

	public String toString() {
		return _placeName + " (" + _placeType + " " + _inetHostName + ":" + _port + ")";
	}
}
