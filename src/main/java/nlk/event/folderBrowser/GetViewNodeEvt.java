package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the folder browser for the view node with this id; answered by GetViewNodeRepEvt.
 */
public class GetViewNodeEvt extends ModuleEvt {
	public ObjectId _viewNodeId;

	public GetViewNodeEvt() {
	}

	/**
	 * Leaves _viewNodeId null, so set it before posting the event.
	 */
	public GetViewNodeEvt(Module module) {
		super(module);
	}
}
