package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource manager to move a resource or a folder into a folder; answered by
 * MoveResourceRepEvt.
 */
public class MoveResourceEvt extends ModuleEvt {
	public ObjectId _srcServerId;
	public ObjectId _srcResourceId;
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;

	public MoveResourceEvt() {
	}

	public MoveResourceEvt(Module module) {
		super(module);
	}
}
