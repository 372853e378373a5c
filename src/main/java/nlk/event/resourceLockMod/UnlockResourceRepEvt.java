/*
 * The only payload is the exception. Both constructors leave it null, and the answering code sets
 * it.
 */
package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers UnlockResourceEvt.
 */
public class UnlockResourceRepEvt extends ModuleEvt {
	public Exception _exception;

	public UnlockResourceRepEvt() {
	}

	public UnlockResourceRepEvt(Module module) {
		super(module);
	}
}
