package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Tells the modules that the settings' "server.rootfolder" names a new root folder for the local
 * place: the resource manager re-roots it and then posts RootDirectoryChangedEvt.
 */
public class ChangeRootDirectoryEvt extends ModuleEvt {
	public ChangeRootDirectoryEvt() {
	}

	/**
	 * Carries no path, so handlers read the new root from the settings.
	 */
	public ChangeRootDirectoryEvt(Module module) {
		super(module);
	}
}
