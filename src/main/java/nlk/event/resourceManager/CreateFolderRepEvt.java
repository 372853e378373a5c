package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

/**
 * Answers CreateFolderEvt: the new folder's info, or the exception (ResioXcp 26 when the name
 * is taken).
 */
public class CreateFolderRepEvt extends ModuleEvt {
	/**
	 * Null on success, and then _resourceInfo describes the created folder.
	 */
	public Exception _exception;
	public ResourceInfo _resourceInfo;

	public CreateFolderRepEvt() {
	}

	public CreateFolderRepEvt(Module module) {
		super(module);
	}
}
