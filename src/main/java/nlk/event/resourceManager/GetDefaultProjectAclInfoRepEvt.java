/*
 * The answer is held in two public fields, both null until the answering code assigns them. The
 * constructors only pass the module up.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ProjectAclInfo;

/**
 * Answers GetDefaultProjectAclInfoEvt: the access list, or the exception.
 */
public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt {
	public Exception _exception;
	public ProjectAclInfo _defaultProjectAclInfo;

	public GetDefaultProjectAclInfoRepEvt() {
	}

	public GetDefaultProjectAclInfoRepEvt(Module module) {
		super(module);
	}
}
