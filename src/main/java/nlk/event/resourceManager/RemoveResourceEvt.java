package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource manager to remove a resource or a folder with all it holds; answered by
 * RemoveResourceRepEvt.
 */
public class RemoveResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	/**
	 * A folder id here removes the folder and everything it holds.
	 */
	public ObjectId _resourceId;

	public RemoveResourceEvt() {
	}

	public RemoveResourceEvt(Module module) {
		super(module);
	}
}
