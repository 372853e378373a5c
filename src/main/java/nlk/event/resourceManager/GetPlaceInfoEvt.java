package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks the resource manager for a place's info (its root folder); answered by GetPlaceInfoRepEvt.
 * The credentials and the progress reporter are not used by the local place.
 */
public class GetPlaceInfoEvt extends ModuleEvt {
	/**
	 * The place to ask. Its root folder comes back in GetPlaceInfoRepEvt.
	 */
	public ServerInfo _serverInfo;

	public GetPlaceInfoEvt() {
	}

	public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String user, String password,
			Object progressReporter) {
		super(module);
		_serverInfo = serverInfo;
	}
}
