package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to store a resource's or folder's info (its cached server id and
 * resource id say which); a new name renames it. Answered by SetResourceInfoRepEvt.
 */
public class SetResourceInfoEvt extends ModuleEvt {
	/**
	 * Its cached server id and resource id pick the target; the rest is stored.
	 */
	public ResourceInfo _resourceInfo;

	public SetResourceInfoEvt() {
	}

	public SetResourceInfoEvt(Module module) {
		super(module);
	}
}
