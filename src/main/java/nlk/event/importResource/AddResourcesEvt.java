package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Asks for files (java.io.File) to be imported as resources into the folder _folderId of the
 * place _serverId; answered by AddResourcesRepEvt.
 */
public class AddResourcesEvt extends ModuleEvt {
	public Vector _files;
	public ObjectId _serverId;
	public ObjectId _folderId;

	public AddResourcesEvt() {
	}

	/**
	 * Stores the vector itself, not a copy. The place and folder ids name the destination.
	 */
	public AddResourcesEvt(Module module, Vector files, ObjectId serverId, ObjectId folderId) {
		super(module);
		_files = files;
		_serverId = serverId;
		_folderId = folderId;
	}
}
