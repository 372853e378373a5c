package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockToken;

/**
 * Answers ReleaseResourceLockEvt: the released lock, and the exception if it failed.
 */
public class ReleaseResourceLockRepEvt extends ModuleEvt {
	public Exception _exception;
	/**
	 * Names the lock this answer is about, so several releases can be told apart.
	 */
	public LockToken _lockToken;

	public ReleaseResourceLockRepEvt() {
	}

	public ReleaseResourceLockRepEvt(Module module) {
		super(module);
	}
}
