package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the folder browser to show the tab added as view _view in its main window.
 */
public class ChangeViewEvt extends ModuleEvt {
	public int _view;

	public ChangeViewEvt() {
	}

	/**
	 * Leaves _view at 0, so set it before posting the event.
	 */
	public ChangeViewEvt(Module module) {
		super(module);
	}
}
