package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.resio.LockToken;

/**
 * Asks the resource manager to take a lock off its holder; answered by
 * TransferResourceLockRepEvt. The local place has no other holder to hand it to, so it releases it.
 */
public class TransferResourceLockEvt extends ModuleEvt {
	public LockToken _lockToken;

	public TransferResourceLockEvt() {
	}

	public TransferResourceLockEvt(Module module) {
		super(module);
	}
}
