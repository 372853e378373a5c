/*
 * The constructor only passes the sending module up. The answering code sets the public fields
 * after construction, and they stay null until then.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * Answers CreateAndLockResourceEvt: the lock, or the exception.
 */
public class CreateAndLockResourceRepEvt extends ModuleEvt {
	public Exception _exception;
	public LockInfo _lockInfo;
	public LockToken _lockToken;

	public CreateAndLockResourceRepEvt() {
	}

	public CreateAndLockResourceRepEvt(Module module) {
		super(module);
	}
}
