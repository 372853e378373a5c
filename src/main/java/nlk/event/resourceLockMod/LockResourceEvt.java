package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * Asks the resource lock module to lock a resource of a place, or to share the lock it holds on
 * it; answered by LockResourceRepEvt.
 */
public class LockResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Left at 0 by the constructor, so set it to the lock kind wanted.
	 */
	public int _lockType;
	public Object _progressReporter;
	public Object _aclXcpHelper;

	public LockResourceEvt() {
	}

	public LockResourceEvt(Module module) {
		super(module);
	}
}
