/*
 * Only the module goes through a constructor. Whoever replies assigns the answer's three fields
 * afterwards, and they stay null until then.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * Answers GetResourceLockEvt: the lock, or the exception.
 */
public class GetResourceLockRepEvt extends ModuleEvt {
	public Exception _exception;
	public LockInfo _lockInfo;
	public LockToken _lockToken;

	public GetResourceLockRepEvt() {
	}

	public GetResourceLockRepEvt(Module module) {
		super(module);
	}
}
