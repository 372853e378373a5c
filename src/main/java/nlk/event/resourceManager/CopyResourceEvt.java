package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource manager to copy a resource, or a folder with all it holds, into a folder;
 * answered by CopyResourceRepEvt.
 */
public class CopyResourceEvt extends ModuleEvt {
	/**
	 * Source and destination may be different places, each named by its own id.
	 */
	public ObjectId _srcServerId;
	public ObjectId _srcResourceId;
	public ObjectId _dstServerId;
	public ObjectId _dstFolderId;

	public CopyResourceEvt() {
	}

	public CopyResourceEvt(Module module) {
		super(module);
	}
}
