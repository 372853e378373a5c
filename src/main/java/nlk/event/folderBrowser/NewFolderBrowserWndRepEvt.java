package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers NewFolderBrowserWndEvt: _xcp is null when the window opened.
 */
public class NewFolderBrowserWndRepEvt extends ModuleEvt {
	public Exception _xcp;

	public NewFolderBrowserWndRepEvt() {
	}

	/**
	 * Pass null for xcp to report that the window opened.
	 */
	public NewFolderBrowserWndRepEvt(Module module, Exception xcp) {
		super(module);
		_xcp = xcp;
	}
}
