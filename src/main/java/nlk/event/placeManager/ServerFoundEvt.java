package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted by the place manager when a server of a watched service type is listed. _filter is the
 * filter the server was watched with: "" for the place manager's own lists.
 */
public class ServerFoundEvt extends ModuleEvt {
	public String _serviceType;
	/**
	 * Defaults to "" so that events for the place manager's own lists need no setting.
	 */
	public String _filter = "";
	public ServerInfo _serverInfo;

	public ServerFoundEvt() {
	}

	public ServerFoundEvt(Module module, String serviceType, ServerInfo serverInfo) {
		super(module);
		_serviceType = serviceType;
		_serverInfo = serverInfo;
	}
}
