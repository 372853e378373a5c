/*
 * Carries out resource requests that arrive through Core on the local place that
 * PrivServer.getPlace returns; it throws for any other server id. initialize reads the settings
 * and calls openRootFolder, which installs the place and sets _ready, and initCompleted then
 * announces it. addEvtHandlers binds each request class to its handler by name. Most handlers
 * build their reply, fill in the result or store the caught exception in it, and reply; the root
 * change and the import instead print their failures.
 */
package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * The resource manager: serves the local place (PrivServer) on the root folder that the
 * settings key "server.rootfolder" names (by default "My Cmaps" in the working directory), and
 * posts ResMngrReadyEvt once it can. It answers each resource, folder, lock and place request
 * with one reply, posted to every module that listens for it, failures included; a request for
 * a remote place gets that place's error; AddResourcesEvt imports files into a folder.
 * ChangeRootDirectoryEvt re-roots the local place, and RootDirectoryChangedEvt answers it.
 */
public class ResourceManagerMod implements Module {
	/**
	 * openRootFolder writes the default back under this key, so later runs open the same folder.
	 */
	protected static final String ROOT_FOLDER_KEY = "server.rootfolder";

	protected Core _core;
	protected CMapSettings _settings;
	/**
	 * Stays false when openRootFolder throws during initialize, so initCompleted then posts
	 * nothing.
	 */
	protected boolean _ready = false;

	/**
	 * Any failure to open the root folder propagates out of initialize.
	 */
	public void initialize(Core core) throws Exception {
		_core = core;
		_settings = (CMapSettings)core.getAppSettings();
		openRootFolder();
	}

	public String getName() {
		return "Resource Manager";
	}

	public String getVersion() {
		return "1.0";
	}

	public String getDescription() {
		return "Serves the local place and answers the requests on resources, folders and locks";
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
	}

	/**
	 * Each request is handled by the method "hndl" + its class's simple name, on a thread of its
	 * own.
	 */
	public void addEvtHandlers() throws Exception {
		// One instance of each request class is enough to register its type. The handler name
		// comes from the simple class name, so CreateFolderEvt binds to hndlCreateFolderEvt;
		// renaming either side breaks the binding.
		ModuleEvt[] requests = {new CreateResourceAndGetLockEvt(), new GetResourceLockEvt(),
				new ReleaseResourceLockEvt(), new TransferResourceLockEvt(), new GetPlaceInfoEvt(),
				new GetDefaultProjectAclInfoEvt(), new CreateFolderEvt(), new SaveResourceEvt(),
				new RemoveResourceEvt(), new SetResourceInfoEvt(), new CopyResourceEvt(),
				new MoveResourceEvt(), new SetProjectAclInfoEvt(), new ChangeRootDirectoryEvt(),
				new AddResourcesEvt()};
		for (int i = 0; i < requests.length; i++) {
			_core.registerForModuleEvt(this, requests[i], this,
					"hndl" + requests[i].getClass().getSimpleName(), 16);
		}
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	/**
	 * Posts ResMngrReadyEvt when the local place could be opened.
	 */
	public void initCompleted() {
		if (_ready)
			post(new ResMngrReadyEvt(this));
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	//-----------------------------------------------
	// Implementation
	//-----------------------------------------------

	/**
	 * Opens the local place on the root folder of the settings, which gets the default one when
	 * it names none.
	 */
	protected void openRootFolder() throws Exception {
		// The cast assumes the setting is stored as a String.
		String root = (String)_settings.get(ROOT_FOLDER_KEY);
		if (root == null) {
			// With a working directory of /work, the default is the canonical form of /work/My
			// Cmaps.
			root = new File(_settings.getWorkingDirectory(), "My Cmaps").getCanonicalPath();
			_settings.put(ROOT_FOLDER_KEY, root);
		}
		// Each call builds a new PrivServer and replaces the static local place. Locks live in the
		// old instance's memory, so tokens granted before a re-root fail to unlock afterwards.
		// When the constructor throws, the previous place stays in use.
		PrivServer.setLocal(new PrivServer(new File(root)), _settings.getWorkingDirectory());
		// This is set only after setLocal, so it means a place really opened.
		_ready = true;
	}

	/**
	 * Post failures are printed rather than thrown, so initCompleted never throws.
	 */
	protected void post(ModuleEvt evt) {
		try {
			_core.postModuleEvt(evt);
		}
		catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * The new root is read from the settings, so the requester must store it under the key before
	 * posting. A reply is sent only on success, and a failure is only printed.
	 */
	public void hndlChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt) {
		try {
			openRootFolder();
			evt.reply(new RootDirectoryChangedEvt(this));
		}
		catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void hndlCreateResourceAndGetLockEvt(CreateResourceAndGetLockEvt evt) {
		CreateResourceAndGetLockRepEvt rep = new CreateResourceAndGetLockRepEvt(this);
		try {
			PrivServer place = PrivServer.getPlace(evt._serverId);
			// The resource is created with empty content, and then its new id is locked. The lock
			// info holds the resource's info as it was when the lock was granted.
			rep._lockToken = place.lock(place.createResource(evt._folderId, evt._resourceInfo,
					null).getResourceId());
			rep._lockInfo = rep._lockToken.getLockInfo();
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlGetResourceLockEvt(GetResourceLockEvt evt) {
		GetResourceLockRepEvt rep = new GetResourceLockRepEvt(this);
		try {
			rep._lockToken = PrivServer.getPlace(evt._serverId).lock(evt._resourceId);
			rep._lockInfo = rep._lockToken.getLockInfo();
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlReleaseResourceLockEvt(ReleaseResourceLockEvt evt) {
		ReleaseResourceLockRepEvt rep = new ReleaseResourceLockRepEvt(this);
		rep._lockToken = evt._lockToken;
		// unlock returns the failure instead of throwing it, so a reply is always sent, carrying
		// the token back.
		rep._exception = unlock(evt._lockToken);
		evt.reply(rep);
	}

	/**
	 * The local place has no other holder to give the lock to: it is released.
	 */
	public void hndlTransferResourceLockEvt(TransferResourceLockEvt evt) {
		TransferResourceLockRepEvt rep = new TransferResourceLockRepEvt(this);
		rep._exception = unlock(evt._lockToken);
		evt.reply(rep);
	}

	/**
	 * Releases the lock; returns the failure, or null.
	 */
	protected Exception unlock(LockToken token) {
		try {
			PrivServer.getPlace(token.getServerId()).unlock(token);
			return null;
		}
		catch (Exception x) {
			return x;
		}
	}

	public void hndlGetPlaceInfoEvt(GetPlaceInfoEvt evt) {
		GetPlaceInfoRepEvt rep = new GetPlaceInfoRepEvt(this);
		try {
			ObjectId serverId = new ObjectId(evt._serverInfo.getServerId());
			// This reply keeps its failure in _xcp, not in _exception as the other replies do.
			rep._placeInfo = new PlaceInfo(evt._serverInfo,
					PrivServer.getPlace(serverId).getRootInfo());
		}
		catch (Exception x) {
			rep._xcp = x;
		}
		evt.reply(rep);
	}

	/**
	 * A new folder gets the access list of the folder it is made in.
	 */
	public void hndlGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt) {
		GetDefaultProjectAclInfoRepEvt rep = new GetDefaultProjectAclInfoRepEvt(this);
		try {
			// This is the folder's own list from PrivServer, or an empty one when none has been
			// set.
			rep._defaultProjectAclInfo = PrivServer.getPlace(evt._serverId)
					.getProjectAclInfo(evt._folderId);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlCreateFolderEvt(CreateFolderEvt evt) {
		CreateFolderRepEvt rep = new CreateFolderRepEvt(this);
		try {
			rep._resourceInfo = PrivServer.getPlace(evt._serverId).createFolder(evt._folderId,
					evt._resourceInfo, evt._projectAclInfo);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlSaveResourceEvt(SaveResourceEvt evt) {
		SaveResourceRepEvt rep = new SaveResourceRepEvt(this);
		try {
			PrivServer place = PrivServer.getPlace(evt._serverId);
			// A Resource object takes precedence and is stored Java-serialized. Otherwise the
			// URL's bytes are used, and otherwise null: saveResource then stores only the info of
			// a resource the place holds, and writes an empty file for a new one.
			byte[] content = (evt._resource != null) ? PrivServer.toBytes(evt._resource)
					: (evt._url != null) ? read(evt._url) : null;
			rep._resourceInfo = place.saveResource(evt._folderId, evt._resourceInfo, content);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	/**
	 * Imports the files into the folder; the reply names each resource made. A file that cannot
	 * be imported is left out.
	 */
	public void hndlAddResourcesEvt(AddResourcesEvt evt) {
		AddResourcesRepEvt rep = new AddResourcesRepEvt(this);
		rep._resourceIdentities = new Vector();
		for (Iterator it = evt._files.iterator(); it.hasNext();) {
			try {
				// Each file is imported on its own. A failure, such as ResioXcp 26 for a name
				// already taken, is printed and skips just that file, so the reply can list fewer
				// identities than files given.
				rep._resourceIdentities.add(new ResourceIdentity(PrivServer.getPlace(evt._serverId)
						.importFile(evt._folderId, (File)it.next())));
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		evt.reply(rep);
	}

	/**
	 * The whole content is held in memory.
	 */
	protected static byte[] read(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			return in.readAllBytes();
		}
		finally {
			// The stream is closed even when the read fails.
			in.close();
		}
	}

	public void hndlRemoveResourceEvt(RemoveResourceEvt evt) {
		RemoveResourceRepEvt rep = new RemoveResourceRepEvt(this);
		// The ids are copied into the reply, so listeners know which resource was meant even when
		// the removal fails.
		rep._serverId = evt._serverId;
		rep._resourceId = evt._resourceId;
		try {
			PrivServer.getPlace(evt._serverId).removeResource(evt._resourceId);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlSetResourceInfoEvt(SetResourceInfoEvt evt) {
		SetResourceInfoRepEvt rep = new SetResourceInfoRepEvt(this);
		try {
			// The place comes from the server id cached in the info, so the info must carry one,
			// as the infos PrivServer returns do.
			rep._resourceInfo = PrivServer.getPlace(evt._resourceInfo.getCachedServerId())
					.setResourceInfo(evt._resourceInfo);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	/**
	 * Copies within a place: both places must be the local one.
	 */
	public void hndlCopyResourceEvt(CopyResourceEvt evt) {
		CopyResourceRepEvt rep = new CopyResourceRepEvt(this);
		rep._serverId = evt._srcServerId;
		rep._resourceId = evt._srcResourceId;
		try {
			// The result is unused: this call only makes a remote destination fail before anything
			// is copied. The copy itself runs on the source place, into dstFolderId.
			PrivServer.getPlace(evt._dstServerId);
			rep._resourceInfo = PrivServer.getPlace(evt._srcServerId)
					.copyResource(evt._srcResourceId, evt._dstFolderId);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	/**
	 * Moves within a place: both places must be the local one.
	 */
	public void hndlMoveResourceEvt(MoveResourceEvt evt) {
		MoveResourceRepEvt rep = new MoveResourceRepEvt(this);
		rep._serverId = evt._srcServerId;
		rep._resourceId = evt._srcResourceId;
		try {
			// As for a copy, this only rejects a remote destination before anything moves.
			PrivServer.getPlace(evt._dstServerId);
			rep._resourceInfo = PrivServer.getPlace(evt._srcServerId)
					.moveResource(evt._srcResourceId, evt._dstFolderId);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}

	public void hndlSetProjectAclInfoEvt(SetProjectAclInfoEvt evt) {
		SetProjectAclInfoRepEvt rep = new SetProjectAclInfoRepEvt(this);
		try {
			// This replaces the folder's access list file.
			PrivServer.getPlace(evt._serverId).setProjectAclInfo(evt._folderId,
					evt._projectAclInfo);
		}
		catch (Exception x) {
			rep._exception = x;
		}
		evt.reply(rep);
	}
}
