package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Answers GetSelectedViewNodeEvt: nothing (all null), a place (_serverInfo, with its root folder
 * when known) or a folder or resource (_resourceInfo and whether it is in the local place).
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt {
	public ServerInfo _serverInfo;
	public ResourceInfo _resourceInfo;
	public boolean _isLocal;

	public GetSelectedViewNodeRepEvt() {
	}

	/**
	 * Leaves every field null and _isLocal false, which means nothing is selected.
	 */
	public GetSelectedViewNodeRepEvt(Module module) {
		super(module);
	}

	/**
	 * A place. _resourceInfo holds its root folder, or is null when that is not known.
	 */
	public GetSelectedViewNodeRepEvt(Module module, ServerInfo serverInfo, ResourceInfo resourceInfo) {
		super(module);
		_serverInfo = serverInfo;
		_resourceInfo = resourceInfo;
	}

	/**
	 * A folder or resource. _serverInfo stays null.
	 */
	public GetSelectedViewNodeRepEvt(Module module, ResourceInfo resourceInfo, boolean isLocal) {
		super(module);
		_resourceInfo = resourceInfo;
		_isLocal = isLocal;
	}
}
