package nlk.event.folderBrowser;

import core.event.ModuleEvt;

import java.util.Collection;

/**
 * Window event of a folder browser window: the nodes with these ids (ObjectIds) are to be deleted
 * without asking, e.g. after they were moved away by drag and drop.
 */
public class DeleteViewNodesEvt extends ModuleEvt {
	public Collection _nodeIds;

	public DeleteViewNodesEvt() {
	}

	/**
	 * Sets no module. The ids are ObjectIds, and the collection is kept rather than copied.
	 */
	public DeleteViewNodesEvt(Collection nodeIds) {
		_nodeIds = nodeIds;
	}
}
