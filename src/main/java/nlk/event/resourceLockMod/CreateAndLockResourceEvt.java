package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Asks the resource lock module to create a resource in a folder of a place and lock it, or to
 * share the lock it holds on it; answered by CreateAndLockResourceRepEvt.
 */
public class CreateAndLockResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	/**
	 * Both helpers are typed Object, so the compiler does not check what kind they are.
	 */
	public Object _progressReporter;
	public Object _aclXcpHelper;

	public CreateAndLockResourceEvt() {
	}

	/**
	 * The fields start null, so fill them before posting.
	 */
	public CreateAndLockResourceEvt(Module module) {
		super(module);
	}
}
