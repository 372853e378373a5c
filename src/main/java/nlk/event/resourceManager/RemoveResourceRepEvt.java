package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Answers RemoveResourceEvt: the removed resource's ids, and the exception if it failed.
 */
public class RemoveResourceRepEvt extends ModuleEvt {
	/**
	 * Null when the removal succeeded; FBHelper.check rethrows it when set.
	 */
	public Exception _exception;
	public ObjectId _serverId;
	public ObjectId _resourceId;

	public RemoveResourceRepEvt() {
	}

	public RemoveResourceRepEvt(Module module) {
		super(module);
	}
}
