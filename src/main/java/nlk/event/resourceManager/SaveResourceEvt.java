package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.net.URL;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Asks the resource manager to save a resource in folder _folderId of place _serverId: a resource
 * it already holds (by resource id) gets the info and, when given, the content; another one is
 * created. The content is _resource, stored Java-serialized, or else what _url reads; answered by
 * SaveResourceRepEvt.
 */
public class SaveResourceEvt extends ModuleEvt {
	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	public Resource _resource;
	/**
	 * Read only when _resource is null; with both null an existing resource keeps its content and
	 * only its info changes.
	 */
	public URL _url;

	public SaveResourceEvt() {
	}

	public SaveResourceEvt(Module module) {
		super(module);
	}
}
