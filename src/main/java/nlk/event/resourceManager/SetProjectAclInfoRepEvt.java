/*
 * Carries the answer to SetProjectAclInfoEvt; FBHelper.setProjectAclInfo rethrows any non-null
 * _exception to its caller.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Answers SetProjectAclInfoEvt.
 */
public class SetProjectAclInfoRepEvt extends ModuleEvt {
	public Exception _exception;

	public SetProjectAclInfoRepEvt() {
	}

	public SetProjectAclInfoRepEvt(Module module) {
		super(module);
	}
}
