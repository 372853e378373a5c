/*
 * The constructors set no payload. The three fields stay null until the answering code assigns
 * them, so a reader must check each for null.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
 * Answers CreateResourceAndGetLockEvt: the lock, or the exception.
 */
public class CreateResourceAndGetLockRepEvt extends ModuleEvt {
	public Exception _exception;
	public LockInfo _lockInfo;
	public LockToken _lockToken;

	public CreateResourceAndGetLockRepEvt() {
	}

	public CreateResourceAndGetLockRepEvt(Module module) {
		super(module);
	}
}
