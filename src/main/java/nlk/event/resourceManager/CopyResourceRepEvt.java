package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Answers CopyResourceEvt: the copy's info and the ids of the original, or the exception.
 */
public class CopyResourceRepEvt extends ModuleEvt {
	public Exception _exception;
	public ResourceInfo _resourceInfo;
	/**
	 * These are the ids of the original, not of the copy. The copy's ids are in _resourceInfo.
	 */
	public ObjectId _serverId;
	public ObjectId _resourceId;

	public CopyResourceRepEvt() {
	}

	public CopyResourceRepEvt(Module module) {
		super(module);
	}
}
