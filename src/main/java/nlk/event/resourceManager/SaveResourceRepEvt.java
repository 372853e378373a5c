package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/**
 * Answers SaveResourceEvt: the saved resource's info, or the exception (ResioXcp 26 when a new
 * resource's name is taken).
 */
public class SaveResourceRepEvt extends ModuleEvt {
	/**
	 * Null on success, when _resourceInfo is the saved info that FBHelper.save returns.
	 */
	public Exception _exception;
	public ResourceInfo _resourceInfo;

	public SaveResourceRepEvt() {
	}

	public SaveResourceRepEvt(Module module) {
		super(module);
	}
}
