package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted by the place manager when a server is no longer listed. _filter as in ServerFoundEvt.
 */
public class ServerRemovedEvt extends ModuleEvt {
	public String _serviceType;
	public String _filter = "";
	public ServerInfo _serverInfo;

	public ServerRemovedEvt() {
	}

	/**
	 * Leaves _filter as "", so set it when the server was watched with a filter.
	 */
	public ServerRemovedEvt(Module module, String serviceType, ServerInfo serverInfo) {
		super(module);
		_serviceType = serviceType;
		_serverInfo = serverInfo;
	}
}
