/*
 * All fields start null and are set by the answerer after construction. The constructor takes only
 * the sending module.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * Answers LockResourceEvt: the lock, or the exception.
 */
public class LockResourceRepEvt extends ModuleEvt {
	public Exception _exception;
	public LockInfo _lockInfo;
	public LockToken _lockToken;

	public LockResourceRepEvt() {
	}

	public LockResourceRepEvt(Module module) {
		super(module);
	}
}
