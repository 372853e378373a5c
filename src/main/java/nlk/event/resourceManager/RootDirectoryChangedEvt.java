package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted by the resource manager once it has re-rooted the local place on the settings' new
 * "server.rootfolder".
 */
public class RootDirectoryChangedEvt extends ModuleEvt {
	/**
	 * Carries no data: listeners have to read the new root themselves.
	 */
	public RootDirectoryChangedEvt() {
	}

	public RootDirectoryChangedEvt(Module module) {
		super(module);
	}
}
