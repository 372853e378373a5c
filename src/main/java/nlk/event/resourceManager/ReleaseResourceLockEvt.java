package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockToken;

/**
 * Asks the resource manager to release a lock; answered by ReleaseResourceLockRepEvt.
 */
public class ReleaseResourceLockEvt extends ModuleEvt {
	public LockToken _lockToken;

	public ReleaseResourceLockEvt() {
	}

	public ReleaseResourceLockEvt(Module module, LockToken lockToken, Object progressReporter) {
		super(module);
		// The token from the lock answer, naming the one lock to release.
		_lockToken = lockToken;
	}
}
