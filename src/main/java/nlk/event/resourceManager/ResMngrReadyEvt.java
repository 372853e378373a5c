package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted by the resource manager once the local place can be served.
 */
public class ResMngrReadyEvt extends ModuleEvt {
	/**
	 * No fields: the event itself is the whole message, in either constructor.
	 */
	public ResMngrReadyEvt() {
	}

	public ResMngrReadyEvt(Module module) {
		super(module);
	}
}
