package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Answers MoveResourceEvt: the moved resource's new info and its former ids, or the exception.
 */
public class MoveResourceRepEvt extends ModuleEvt {
	public Exception _exception;
	public ResourceInfo _resourceInfo;
	/**
	 * The former ids of the moved item. Its new ids are in _resourceInfo.
	 */
	public ObjectId _serverId;
	public ObjectId _resourceId;

	public MoveResourceRepEvt() {
	}

	public MoveResourceRepEvt(Module module) {
		super(module);
	}
}
