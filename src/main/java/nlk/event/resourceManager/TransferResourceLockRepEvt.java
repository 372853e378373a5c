/*
 * Carries the answer to TransferResourceLockEvt; a non-null _exception holds the failure of the
 * lock transfer.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers TransferResourceLockEvt.
 */
public class TransferResourceLockRepEvt extends ModuleEvt {
	public Exception _exception;

	public TransferResourceLockRepEvt() {
	}

	public TransferResourceLockRepEvt(Module module) {
		super(module);
	}
}
