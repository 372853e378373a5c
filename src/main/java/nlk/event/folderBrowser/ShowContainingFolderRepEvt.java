package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers ShowContainingFolderEvt: _xcp is null when the folder is shown.
 */
public class ShowContainingFolderRepEvt extends ModuleEvt {
	public Exception _xcp;

	public ShowContainingFolderRepEvt() {
	}

	/**
	 * Pass null for xcp to report that the folder is shown.
	 */
	public ShowContainingFolderRepEvt(Module module, Exception xcp) {
		super(module);
		_xcp = xcp;
	}
}
