package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

/**
 * Answers FixAndCopyResourcesEvt: the ResourceInfos of the copies and the exceptions met.
 */
public class FixAndCopyResourcesRepEvt extends ModuleEvt {
	public Vector _resourceInfos;
	public Vector _errors;

	public FixAndCopyResourcesRepEvt() {
	}

	/**
	 * Carries both lists in one answer, so copies made and exceptions met can both be reported.
	 */
	public FixAndCopyResourcesRepEvt(Module module, Vector resourceInfos, Vector errors) {
		super(module);
		_resourceInfos = resourceInfos;
		_errors = errors;
	}
}
