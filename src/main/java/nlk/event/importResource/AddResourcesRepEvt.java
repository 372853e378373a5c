package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

/**
 * Answers AddResourcesEvt: a ResourceIdentity for each imported resource.
 */
public class AddResourcesRepEvt extends ModuleEvt {
	public Vector _resourceIdentities;

	public AddResourcesRepEvt() {
	}

	/**
	 * Leaves _resourceIdentities null until the answerer sets it after importing.
	 */
	public AddResourcesRepEvt(Module module) {
		super(module);
	}
}
