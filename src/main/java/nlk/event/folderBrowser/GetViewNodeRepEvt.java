package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.ViewNode;

/**
 * Answers GetViewNodeEvt: the node, or null when no node has that id.
 */
public class GetViewNodeRepEvt extends ModuleEvt {
	public ViewNode _viewNode;

	/**
	 * The no-argument constructor leaves _viewNode null, which looks the same as the not-found
	 * answer.
	 */
	public GetViewNodeRepEvt() {
	}

	public GetViewNodeRepEvt(Module module, ViewNode viewNode) {
		super(module);
		_viewNode = viewNode;
	}
}
