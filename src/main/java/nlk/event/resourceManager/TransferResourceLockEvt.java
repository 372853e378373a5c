package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.resio.LockToken;

/**
 * Asks the resource manager to take a lock off its holder; answered by
 * TransferResourceLockRepEvt. The local place has no other holder to hand it to, so it releases it.
 */
public class TransferResourceLockEvt extends ModuleEvt {
	public LockToken _lockToken;

	/**
	 * Only a no-argument constructor; _lockToken names the lock to take off.
	 */
	public TransferResourceLockEvt() {
	}
}
