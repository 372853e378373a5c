package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/**
 * Answers SetResourceInfoEvt: the stored info, or the exception (ResioXcp 37 when the new name is
 * taken).
 */
public class SetResourceInfoRepEvt extends ModuleEvt {
	/**
	 * Null on success; ResioXcp code 37 means the new name is taken.
	 */
	public Exception _exception;
	public ResourceInfo _resourceInfo;

	public SetResourceInfoRepEvt() {
	}

	public SetResourceInfoRepEvt(Module module) {
		super(module);
	}
}
