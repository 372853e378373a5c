package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted by the place manager when a listed server changes (status, preferred flag, name...):
 * the server as it was and as it is. _filter as in ServerFoundEvt.
 */
public class ServerChangedEvt extends ModuleEvt {
	public String _serviceType;
	/**
	 * Starts as the empty filter, which stands for the place manager's own lists.
	 */
	public String _filter = "";
	public ServerInfo _oldServerInfo;
	public ServerInfo _newServerInfo;

	public ServerChangedEvt() {
	}

	/**
	 * Leaves _filter empty, so set it for servers watched with another filter.
	 */
	public ServerChangedEvt(Module module, String serviceType, ServerInfo oldServerInfo, ServerInfo newServerInfo) {
		super(module);
		_serviceType = serviceType;
		_oldServerInfo = oldServerInfo;
		_newServerInfo = newServerInfo;
	}
}
