package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Tells the resource lock module that the asker is done with its lock on a resource; answered by
 * UnlockResourceRepEvt.
 */
public class UnlockResourceEvt extends ModuleEvt {
	/**
	 * No lock token is carried. The place and resource ids name the lock.
	 */
	public ObjectId _serverId;
	public ObjectId _resourceId;

	public UnlockResourceEvt() {
	}

	public UnlockResourceEvt(Module module) {
		super(module);
	}
}
