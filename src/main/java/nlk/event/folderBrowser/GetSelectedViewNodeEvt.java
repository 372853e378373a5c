package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the folder browser what is selected in its active window; answered by
 * GetSelectedViewNodeRepEvt.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt {
	public GetSelectedViewNodeEvt() {
	}

	/**
	 * Carries no query fields. The active window decides what is reported.
	 */
	public GetSelectedViewNodeEvt(Module module) {
		super(module);
	}
}
