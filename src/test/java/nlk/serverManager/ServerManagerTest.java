/*
 * Runs PlaceManagerMod alone in a new Core for each test, with settings in a per-test temporary
 * folder and a local service server on a free port. record turns the place manager's found,
 * changed and removed events into strings and queues them. await then reads them in order, so each
 * test reads as a sequence of expected events. ServerManager keeps itself in static fields, so
 * resetServerManager clears them before every start. Several tests stop the core and then read or
 * edit the serverCache.dat file it leaves in the folder.
 */
package nlk.serverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.ModuleEvt;

import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.ServiceServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ServerManager's jobs as PlaceManagerMod joins it, in a core started as DesktopStart starts
 * it, with a service server on an ephemeral port of 127.0.0.1.
 */
public class ServerManagerTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * record fills this queue and await drains it; the blocking poll lets await wait, up to a
	 * limit, for an event not yet posted.
	 */
	private LinkedBlockingQueue _events = new LinkedBlockingQueue();
	private GenericTCPServer _server;
	private String _id;
	/**
	 * This stays empty unless a test sets it before start; it becomes the default cmapV3 server
	 * list.
	 */
	private String _defaultServers = "";
	private Core _core;
	private PlaceManagerMod _pmm;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the id uses the same host:port form that
		// the events report.
		resetServerManager();
		_server = ServiceServer.start(0, "127.0.0.1");
		_id = "127.0.0.1:" + _server.getPort();
	}

	@After
	public void stop() throws Exception {
		// The core is ended before the server, so the place manager does not see the server go
		// down as a change during teardown.
		_core.terminate();
		_server.stop();
	}

	/** Records the place manager's events as "found|changed|removed <id> <status>[ preferred]". */
	public void record(ModuleEvt evt) {
		if (evt instanceof ServerFoundEvt)
			_events.add("found " + describe(((ServerFoundEvt)evt)._serverInfo));
		else if (evt instanceof ServerChangedEvt)
			_events.add("changed " + describe(((ServerChangedEvt)evt)._newServerInfo));
		else if (evt instanceof ServerRemovedEvt)
			_events.add("removed " + describe(((ServerRemovedEvt)evt)._serverInfo));
	}

	private static String describe(ServerInfo si) {
		return si.getServerId() + " " + si.getStatus() + (si.isPreferred() ? " preferred" : "");
	}

	private void await(String expected) throws InterruptedException {
		// There is one ten-second deadline for the whole wait, not one per event. Events that do
		// not match are dropped, so a later await cannot see them. A timeout fails with the
		// expected text.
		long end = System.currentTimeMillis() + 10000;
		String evt;
		do {
			evt = (String)_events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			assertNotNull("no event " + expected, evt);
		} while (!evt.equals(expected));
	}

	private void start() throws Exception {
		CMapSettings settings = new CMapSettings(_tmp.getRoot().getPath());
		settings.put("serverManager.statusPeriod", "300");
		settings.put("serverManager.pingTimeouts", "1000");
		// The cmapV3 default list is taken from the field, so a test must set it before calling
		// start.
		settings.put("serverManager.defaultServers.cmapV3", _defaultServers);
		_core = new Core(settings);
		_pmm = new PlaceManagerMod();
		_core.addModule(_pmm);
		// Registering before start keeps the found events posted while the core starts.
		_core.registerForModuleEvt(null, new ModuleEvt(), this, "record", 4);
		_core.start();
		// Starting the module installs it as the static place manager that the tests go on to use.
		assertEquals(_pmm, PlaceManagerMod.getPlaceManager());
	}

	private void restart() throws Exception {
		// The same folder and settings are reused, so the new run reads the server cache left by
		// the first.
		_core.terminate();
		resetServerManager();
		start();
	}

	/** The ServerManager is one per program: a restart in this JVM needs a new one. */
	public static void resetServerManager() throws Exception {
		// These static fields are set by name, in order, to false, false and null; the names must
		// match ServerManager's fields.
		String[] names = {"_inited", "_inited2", "_serverManager"};
		Object[] values = {Boolean.FALSE, Boolean.FALSE, null};
		for (int i = 0; i < names.length; i++) {
			Field f = ServerManager.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			f.set(null, values[i]);
		}
	}

	private PlaceInfo place(int port) {
		// This builds a new but equal value on each call, so a listed place can be compared with a
		// fresh one.
		return new PlaceInfo("cmapV3", "My place", "127.0.0.1", port, 80, "havent_tried", true, true);
	}

	private void addPlace() throws Exception {
		Vector places = new Vector();
		places.add(place(_server.getPort()));
		_pmm.updatePlaceInfoList(places);
		// An added place is first reported as not yet tried and then as up, both times as
		// preferred.
		await("found " + _id + " havent_tried preferred");
		await("changed " + _id + " up preferred");
	}

	@Test
	public void addedPlaceIsFoundAndFollowsTheServerUpAndDown() throws Exception {
		start();
		// checkPlace gives 0 for a reachable place and remembers what it found.
		assertEquals(0, _pmm.checkPlace(place(_server.getPort())));
		assertEquals(_id, _pmm.getLastCheckedServerInfo().getServerId());
		addPlace();
		PlaceInfo listed = (PlaceInfo)_pmm.getPlaceInfoList().firstElement();
		assertEquals(place(_server.getPort()), listed);
		assertTrue(listed.isPrivate());
		_server.stop();
		await("changed " + _id + " down preferred");
	}

	@Test
	public void preferredFlagFollowsTheServerIdAndAnUnknownIdChangesNothing() throws Exception {
		start();
		addPlace();
		_pmm.setPreferred(_id, false);
		await("changed " + _id + " up");
		_pmm.setPreferred("127.0.0.1:1", true);
		_pmm.setPreferred(_id, true);
		assertEquals("changed " + _id + " up preferred", _events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void cachedPlaceComesBackAfterARestart() throws Exception {
		start();
		addPlace();
		restart();
		await("found " + _id + " havent_tried preferred");
		await("changed " + _id + " up preferred");
		assertTrue(((PlaceInfo)_pmm.getPlaceInfoList().firstElement()).isPrivate());
	}

	@Test
	public void expiredCacheEntryIsRemovedUnlessPreferred() throws Exception {
		// A default server is listed as preferred on start, and here it turns up down.
		_defaultServers = "127.0.0.1:1";
		start();
		await("changed 127.0.0.1:1 down preferred");
		_pmm.setPreferred("127.0.0.1:1", false);
		await("changed 127.0.0.1:1 down");
		_core.terminate();
		File file = new File(_tmp.getRoot(), "serverCache.dat");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		// The file holds a version int followed by a Hashtable keyed by server type; it is written
		// back with the same layout.
		int version = in.readInt();
		Hashtable records = (Hashtable)in.readObject();
		in.close();
		for (Iterator i = ((Hashtable)records.get("cmapV3")).values().iterator(); i.hasNext(); )
			((ServerCache.Record)i.next())._timeStamp -= ServerManager.CACHE_LIFETIME + 1000;
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeInt(version);
		out.writeObject(records);
		out.close();
		resetServerManager();
		start();
		// The expired entry still comes back on start, as not yet tried and not preferred; only
		// saveCache posts its removal.
		await("found 127.0.0.1:1 havent_tried");
		ServerManager.getInstance().saveCache();
		await("removed 127.0.0.1:1 havent_tried");
	}

	@Test
	public void removedPlaceIsPostedAndForgotten() throws Exception {
		start();
		addPlace();
		_pmm.updatePlaceInfoList(new Vector());
		await("removed " + _id + " up preferred");
		assertTrue(_pmm.getPlaceInfoList().isEmpty());
		_core.terminate();
		// The file is read by a separate ServerCache after the core ends, to check the removal was
		// saved and not just held in memory.
		ServerCache cache = new ServerCache(new File(_tmp.getRoot(), "serverCache.dat").getPath(), 1, null);
		cache.loadFromFile();
		assertEquals(1, cache.version());
		assertFalse(cache.getCachedServerEntries("cmapV3").hasMoreElements());
	}

	@Test
	public void removingAllServersOfATypePostsAndForgetsThem() throws Exception {
		start();
		addPlace();
		ServerManager.getInstance().removeAllServers("cmapV3");
		await("removed " + _id + " up preferred");
		_core.terminate();
		ServerCache cache = new ServerCache(new File(_tmp.getRoot(), "serverCache.dat").getPath(), 1, null);
		cache.loadFromFile();
		assertFalse(cache.getCachedServerEntries("cmapV3").hasMoreElements());
	}

	@Test
	public void scopeAndSecureModeDropPlacesAndRefuseNewOnes() throws Exception {
		start();
		addPlace();
		ServerManager.getInstance().setScopeList("OTHER");
		await("removed " + _id + " up preferred");
		assertEquals("OTHER", _pmm.getScope());
		// checkPlace gives 3 once the scope no longer matches, and 2 once secure mode is also on.
		assertEquals(3, _pmm.checkPlace(place(_server.getPort())));
		ServerManager.getInstance().setSecureMode(true);
		assertTrue(_pmm.getSecureMode());
		assertEquals(2, _pmm.checkPlace(place(_server.getPort())));
	}

	@Test
	public void offlineTurnsPlacesDown() throws Exception {
		start();
		addPlace();
		ServerManager.getInstance().setOfflineMode(true);
		await("changed " + _id + " down preferred");
		// In offline mode a listed place turns down and a check gives 1, the same code as for an
		// unreachable server.
		assertEquals(1, _pmm.checkPlace(place(_server.getPort())));
	}

	@Test
	public void unreachableServerIsDown() throws Exception {
		start();
		_server.stop();
		// A failed check leaves no last-checked server info. Adding the place anyway reports it
		// down; the found event before that is skipped by await.
		assertEquals(1, _pmm.checkPlace(place(_server.getPort())));
		assertNull(_pmm.getLastCheckedServerInfo());
		Vector places = new Vector();
		places.add(place(_server.getPort()));
		_pmm.updatePlaceInfoList(places);
		await("changed " + _id + " down preferred");
	}
}
