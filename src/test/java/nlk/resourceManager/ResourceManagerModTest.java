/*
 * Starts the desktop core on a temporary root folder holding one file, notes.txt, and a temporary
 * working directory, and records every module event the core delivers. Requests go out as events
 * from two modules, and each one waits for its reply. Tests cover what start serves, two modules
 * sharing one lock, a lock transferred away, and remote places answering as unreachable. They also
 * check folder and resource requests against the files on disk, the error codes of bad requests, a
 * root change, and an alias resource written and read back with its folder path.
 */
package nlk.resourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import nlk.DesktopStart;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceLockMod.UnlockResourceRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.FolderBrowserFixture;
import nlk.resio.PrivServer;
import nlk.resio.WriteManager;
import nlk.resio.WriteToken;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource manager and the resource lock module as the desktop start joins them, on a
 * temporary root folder and working directory.
 */
public class ResourceManagerModTest {
	/**
	 * Server id of the local place, which every request here addresses unless it names REMOTE.
	 */
	static final ObjectId LOCAL = PrivServer.LOCAL_SERVER_ID;
	static final ObjectId REMOTE = new ObjectId("127.0.0.1:4447");

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	File _root;
	CMapSettings _settings;
	Core _core;
	/**
	 * Two distinct requesting modules, each a proxy whose methods all return null, so they serve
	 * only as senders and lock holders.
	 */
	Module _a = module(), _b = module();
	/**
	 * Filled by record with every module event the core delivers, replies included.
	 */
	Vector _posted = new Vector();
	FolderFetcher _fetcher;
	ObjectId _rootId;

	static Module module() {
		return (Module)Proxy.newProxyInstance(Module.class.getClassLoader(),
				new Class[] {Module.class}, (proxy, method, args) -> null);
	}

	@Before
	public void start() throws Exception {
		// notes.txt is written before the core starts, so the manager finds it as an existing
		// resource.
		_root = _tmp.newFolder("root");
		Files.write(new File(_root, "notes.txt").toPath(), "hello".getBytes());
		_settings = new CMapSettings(_tmp.newFolder("work").getPath());
		_settings.put("server.rootfolder", _root.getPath());
		_core = DesktopStart.createCore(_settings);
		// Registers record for every ModuleEvt, so ask can check that replies are broadcast.
		_core.registerForModuleEvt(null, new ModuleEvt(), this, "record", 4);
		_core.start();
		_fetcher = new FolderFetcher(_core, _a);
		// Root id of the local place, used as the parent or folder by most requests.
		_rootId = _fetcher.getLocalInfo().getResourceId();
	}

	@After
	public void stop() throws Exception {
		FolderBrowserFixture.end(_core);
	}

	public void record(ModuleEvt evt) {
		_posted.add(evt);
	}

	/** Posts the request and waits (at most 10 s) for its reply. */
	ModuleEvt ask(ModuleEvt request, ModuleEvt replyPrototype) throws Exception {
		EventSynchronizer sync = new EventSynchronizer(_core, _a, request, replyPrototype, 10000, 1);
		sync.go(0L, 16);
		// The reply must also have reached record, that is, been delivered to the registered
		// listeners and not only to the waiting synchronizer.
		assertTrue("reply is broadcast", _posted.contains(sync.getReplyEvent()));
		return sync.getReplyEvent();
	}

	static int code(Exception xcp) {
		// An exception that is null or not a ResioXcp fails the test here by throwing instead of
		// by an assertion.
		return ((ResioXcp)xcp).getCode();
	}

	ResourceInfo info(String name, MIMEType type) {
		return new ResourceInfo(name, null, null, null, type);
	}

	CreateFolderRepEvt createFolder(ObjectId parentId, String name) throws Exception {
		CreateFolderEvt create = new CreateFolderEvt(_a);
		create._serverId = LOCAL;
		create._folderId = parentId;
		create._resourceInfo = info(name, PrivServer.FOLDER_TYPE);
		return (CreateFolderRepEvt)ask(create, new CreateFolderRepEvt());
	}

	SetResourceInfoRepEvt rename(ResourceInfo info, String name) throws Exception {
		SetResourceInfoEvt set = new SetResourceInfoEvt(_a);
		// The info is cloned, so the caller's copy keeps its old name.
		set._resourceInfo = (ResourceInfo)info.clone();
		set._resourceInfo.setResourceName(name);
		return (SetResourceInfoRepEvt)ask(set, new SetResourceInfoRepEvt());
	}

	RemoveResourceRepEvt remove(ObjectId id) throws Exception {
		RemoveResourceEvt remove = new RemoveResourceEvt(_a);
		remove._serverId = LOCAL;
		remove._resourceId = id;
		return (RemoveResourceRepEvt)ask(remove, new RemoveResourceRepEvt());
	}

	MoveResourceRepEvt move(ObjectId id, ObjectId dstServerId, ObjectId dstFolderId) throws Exception {
		MoveResourceEvt move = new MoveResourceEvt(_a);
		move._srcServerId = LOCAL;
		move._srcResourceId = id;
		move._dstServerId = dstServerId;
		move._dstFolderId = dstFolderId;
		return (MoveResourceRepEvt)ask(move, new MoveResourceRepEvt());
	}

	UnlockResourceRepEvt unlock(Module module, ObjectId serverId, ObjectId id) throws Exception {
		UnlockResourceEvt unlock = new UnlockResourceEvt(module);
		unlock._serverId = serverId;
		unlock._resourceId = id;
		return (UnlockResourceRepEvt)ask(unlock, new UnlockResourceRepEvt());
	}

	LockResourceRepEvt lock(Module module, ObjectId serverId, ObjectId id) throws Exception {
		LockResourceEvt lock = new LockResourceEvt(module);
		lock._serverId = serverId;
		// The folder is always the root, so this helper suits only resources directly in it.
		lock._folderId = _rootId;
		lock._resourceId = id;
		return (LockResourceRepEvt)ask(lock, new LockResourceRepEvt());
	}

	GetResourceLockRepEvt lockAtTheManager(ObjectId id) throws Exception {
		// Asks the manager itself for the lock as guest. The tests expect an exception while a
		// module still holds the lock.
		return (GetResourceLockRepEvt)ask(new GetResourceLockEvt(_a, LOCAL, _rootId, id, "guest",
				"guest", 0, null), new GetResourceLockRepEvt());
	}

	/** The info of notes.txt, the file put in the root folder before the start. */
	ResourceInfo notes() throws Exception {
		// Resource names drop the file extension, so notes.txt is listed as notes.
		for (Object info : _fetcher.getChildResourceInfos(LOCAL, _rootId)) {
			if ("notes".equals(((ResourceInfo)info).getResourceName()))
				return (ResourceInfo)info;
		}
		throw new AssertionError("notes.txt is not listed");
	}

	@Test
	public void startServesTheRootFolderAndLoadsTheLockModule() throws Exception {
		assertTrue(new Vector(_posted).stream().anyMatch(evt -> evt instanceof ResMngrReadyEvt));
		assertNull(unlock(_a, LOCAL, new ObjectId())._exception);	// ResourceLockMod answers
		ResourceInfo notes = notes();
		// The type text/plain matches the .txt extension, and the root is recorded as the project.
		assertEquals("text/plain", notes.getResourceMIMETypeRef().toString());
		assertEquals(_rootId, notes.getCachedProjectId());
		// Resource info is kept in a hidden side file named after the resource.
		assertTrue(new File(_root, ".notes.txt.ri").isFile());
		// The working directory given to the settings is also the one PrivServer uses.
		assertEquals(_settings.getWorkingDirectory(), PrivServer.getWorkingDirectory());
	}

	@Test
	public void twoLockRequestsShareOneLockUntilTheLastUnlock() throws Exception {
		CreateAndLockResourceEvt create = new CreateAndLockResourceEvt(_a);
		create._serverId = LOCAL;
		create._folderId = _rootId;
		create._resourceInfo = info("map", new MIMEType("x-cmap", "x-cmap"));
		CreateAndLockResourceRepEvt created = (CreateAndLockResourceRepEvt)ask(create,
				new CreateAndLockResourceRepEvt());
		assertNull(created._exception);
		// The file map.cmap shows the type x-cmap supplies the extension.
		assertTrue(new File(_root, "map.cmap").isFile());
		ObjectId id = created._lockToken.getResourceId();
		// The new resource's id is also written into the request's resource info.
		assertEquals(id, create._resourceInfo.getResourceId());

		LockResourceRepEvt locked = lock(_b, LOCAL, id);
		// A second module's lock request gets the very same token object instead of a new lock.
		assertSame(created._lockToken, locked._lockToken);
		assertNull(unlock(_a, LOCAL, id)._exception);
		assertNotNull(lockAtTheManager(id)._exception);	// still held by _b
		assertNull(unlock(_b, LOCAL, id)._exception);
		GetResourceLockRepEvt again = lockAtTheManager(id);
		assertNull(again._exception);
		// Once both modules have unlocked, the manager grants a fresh token.
		assertNotSame(created._lockToken, again._lockToken);
	}

	@Test
	public void aLockTransferredAwayIsAskedForAgainAndKeptUntilTheLastUnlock() throws Exception {
		ResourceInfo notes = notes();
		ObjectId id = notes.getResourceId();
		TransferResourceLockEvt transfer = new TransferResourceLockEvt();
		// Module _a locks notes, and that lock is then transferred away.
		transfer._lockToken = lock(_a, LOCAL, id)._lockToken;
		assertNull(((TransferResourceLockRepEvt)ask(transfer, new TransferResourceLockRepEvt()))._exception);
		FolderBrowserFixture.handled("hndlTransferResourceLockRepEvt");
		CreateAndLockResourceEvt create = new CreateAndLockResourceEvt(_b);
		create._serverId = LOCAL;
		create._folderId = _rootId;
		create._resourceInfo = notes;
		// Creating and locking a resource that already exists answers code 26, the same code as a
		// duplicate folder name.
		assertEquals(26, code(((CreateAndLockResourceRepEvt)ask(create, new CreateAndLockResourceRepEvt()))._exception));
		// A plain lock request from _b still succeeds, after which the lock lasts until both
		// modules unlock.
		assertNotNull(lock(_b, LOCAL, id)._lockToken);
		assertNull(unlock(_a, LOCAL, id)._exception);
		assertNotNull(lockAtTheManager(id)._exception);	// still held by _b
		assertNull(unlock(_b, LOCAL, id)._exception);
		assertNull(lockAtTheManager(id)._exception);
	}

	@Test
	public void remotePlacesAnswerThatTheyCannotBeReached() throws Exception {
		// Locking at the remote place fails with a ResioXcp.
		assertTrue(lock(_a, REMOTE, new ObjectId())._exception instanceof ResioXcp);
		GetPlaceInfoRepEvt place = (GetPlaceInfoRepEvt)ask(new GetPlaceInfoEvt(_a,
				new ServerInfo("cmapV3", REMOTE.toString(), "far", "127.0.0.1", 4447, 80), "guest",
				"guest", null), new GetPlaceInfoRepEvt());
		assertTrue(place._xcp.getMessage().contains("cannot be reached"));
		assertNull(place._placeInfo);
		// Moving the root to the remote place fails too.
		assertNotNull(move(_rootId, REMOTE, null)._exception);
		try {
			_fetcher.getResourceInfo(REMOTE, null, _rootId, "guest", "guest", null);
			// Thrown when no exception came. It is not a ResioXcp, so the catch below does not
			// swallow it.
			throw new AssertionError();
		}
		catch (ResioXcp expected) {
		}
	}

	@Test
	public void folderAndResourceRequestsChangeTheFiles() throws Exception {
		ResourceInfo a = createFolder(_rootId, "A")._resourceInfo;
		ResourceInfo b = createFolder(_rootId, "B")._resourceInfo;
		// Folder requests create real directories under the root, and a new folder's project is
		// the root.
		assertTrue(new File(_root, "A").isDirectory());
		assertEquals(_rootId, a.getCachedProjectId());

		SaveResourceEvt save = new SaveResourceEvt(_a);
		save._serverId = LOCAL;
		save._folderId = a.getResourceId();
		save._resourceInfo = info("doc", new MIMEType("text", "plain"));
		// The content comes from notes.txt through its file URL, and the saved file takes the .txt
		// extension for text/plain.
		save._url = new File(_root, "notes.txt").toURI().toURL();
		ResourceInfo doc = ((SaveResourceRepEvt)ask(save, new SaveResourceRepEvt()))._resourceInfo;
		assertEquals("hello", new String(Files.readAllBytes(new File(_root, "A/doc.txt").toPath())));

		// Renaming renames the file on disk and keeps its extension.
		assertEquals("memo", rename(notes(), "memo")._resourceInfo.getResourceName());
		assertTrue(new File(_root, "memo.txt").isFile());
		assertFalse(new File(_root, "notes.txt").exists());

		CopyResourceEvt copy = new CopyResourceEvt(_a);
		copy._srcServerId = copy._dstServerId = LOCAL;
		copy._srcResourceId = a.getResourceId();
		copy._dstFolderId = b.getResourceId();
		CopyResourceRepEvt copied = (CopyResourceRepEvt)ask(copy, new CopyResourceRepEvt());
		// The reply names the source in _resourceId and the new copy in _resourceInfo, which gets
		// its own id.
		assertEquals(a.getResourceId(), copied._resourceId);
		assertNotEquals(a.getResourceId(), copied._resourceInfo.getResourceId());
		// Copying folder A into B copies its contents and leaves A in place.
		assertTrue(new File(_root, "B/A/doc.txt").isFile());
		assertTrue(new File(_root, "A/doc.txt").isFile());

		MoveResourceRepEvt moved = move(doc.getResourceId(), LOCAL, _rootId);
		// Moving doc to the root makes the root its project and moves the file on disk.
		assertEquals(_rootId, moved._resourceInfo.getCachedProjectId());
		assertTrue(new File(_root, "doc.txt").isFile());
		assertFalse(new File(_root, "A/doc.txt").exists());

		// Removing B deletes its directory.
		assertNull(remove(b.getResourceId())._exception);
		assertFalse(new File(_root, "B").exists());
		// Dot-files, such as the hidden info side files, are left out of the listing.
		String[] names = _root.list((dir, name) -> !name.startsWith("."));
		Arrays.sort(names);
		assertEquals(Arrays.asList("A", "doc.txt", "memo.txt"), Arrays.asList(names));
	}

	@Test
	public void duplicateNamesAndMissingResourcesAnswerTheirCodes() throws Exception {
		ResourceInfo a = createFolder(_rootId, "A")._resourceInfo;
		// A second folder with an existing name answers code 26.
		assertEquals(26, code(createFolder(_rootId, "A")._exception));
		ResourceInfo b = createFolder(_rootId, "B")._resourceInfo;
		// Renaming to a taken name answers code 37 and leaves B on disk.
		assertEquals(37, code(rename(b, "A")._exception));
		assertTrue(new File(_root, "B").isDirectory());
		ObjectId missing = new ObjectId();
		// An unknown id answers code 39 to both remove and lock.
		assertEquals(39, code(remove(missing)._exception));
		assertEquals(39, code(lock(_a, LOCAL, missing)._exception));
		assertNotNull(move(a.getResourceId(), LOCAL, a.getResourceId())._exception);	// into itself
		assertNull(remove(a.getResourceId())._exception);
		// A resource removed once is unknown afterwards, so removing it again answers 39.
		assertEquals(39, code(remove(a.getResourceId())._exception));
	}

	@Test
	public void changingTheRootDirectoryReRootsTheLocalPlace() throws Exception {
		File newRoot = new File(_tmp.getRoot(), "new root");
		// The setting is changed first. The change request is then answered by a
		// RootDirectoryChangedEvt.
		_settings.put("server.rootfolder", newRoot.getPath());
		ask(new ChangeRootDirectoryEvt(_a), new RootDirectoryChangedEvt());
		ResourceInfo root = _fetcher.getLocalInfo();
		// The local root now takes its name from the new folder and gets a new id.
		assertEquals("new root", root.getResourceName());
		assertNotEquals(_rootId, root.getResourceId());
		// The new root did not exist before the request, yet a folder created under it lands in
		// that directory.
		createFolder(root.getResourceId(), "C");
		assertTrue(new File(newRoot, "C").isDirectory());
	}

	@Test
	public void writtenResourcesAreReadBackWithTheirPath() throws Exception {
		ObjectId a = createFolder(_rootId, "A")._resourceInfo.getResourceId();
		// The alias resource is created directly through the local place rather than by an event.
		ResourceInfo link = PrivServer.getPlace(LOCAL).createResource(a,
				info("link", new MIMEType("x-nlk-alias", "x-alias")), null);
		// Its content is written as one part through a write token, and doneReplacingResource
		// finishes the write.
		WriteToken token = WriteManager.beginWritingResource(
				PrivServer.getPlace(LOCAL).getResourceInfo(null, link.getResourceId()), false);
		WriteManager.writePart(token, "cmap", "x-nlk-alias/x-alias",
				PrivServer.toBytes(new AliasResource(new ResourceReference(LOCAL, _rootId, a))));
		WriteManager.doneReplacingResource(token, null);
		// Reading the alias back through the fetcher gives folder A as its target.
		AliasResource alias = _fetcher.getAliasResource(LOCAL, a, link.getResourceId());
		assertEquals(a, alias.getTargetResourceIdRef());

		// The path runs from the resource up to the root: link, A, root.
		Vector path = _fetcher.getFolderPath(LOCAL, null, link.getResourceId(), true);
		assertEquals(Arrays.asList("link", "A", "root"), path);
		Vector parents = _fetcher.getParentResourceInfos(LOCAL, null, a);
		// The expected string is built from File.separator, so it matches on any platform.
		assertEquals("root" + File.separator + File.separator + "A" + File.separator,
				FolderFetcher.getRIPathStr(parents, false));
	}
}
