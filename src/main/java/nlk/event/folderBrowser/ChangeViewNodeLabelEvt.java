package nlk.event.folderBrowser;

import core.event.ModuleEvt;

import nlk.folderBrowser.ViewNode;

/**
 * Window event of a folder browser window: the user renamed a node in a tree or thumbnail cell.
 */
public class ChangeViewNodeLabelEvt extends ModuleEvt {
	public ViewNode _viewNode;
	public String _newLabel;

	public ChangeViewNodeLabelEvt() {
	}

	/**
	 * Sets no module, unlike the events whose constructors take a Module argument.
	 */
	public ChangeViewNodeLabelEvt(ViewNode viewNode, String newLabel) {
		_viewNode = viewNode;
		_newLabel = newLabel;
	}
}
