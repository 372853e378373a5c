/*
 * Checks SoupCache against a PrivServer on a temporary folder that is also installed as the local
 * place for each test. Soups are written through the server, read through the cache and changed in
 * memory by claim. storedHas then checks them on disk by reading the stored resource back. The
 * timed write-back is run by calling the private saveModifiedSoups by reflection, and switching
 * the local place off makes writes fail until it is put back.
 */
package nlk.soup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import nlk.base.AliasResource;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.exception.soup.SoupXcp;
import nlk.resio.PrivServer;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupProposition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The soup cache over a local place on a temporary root folder.
 */
public class SoupCacheTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	PrivServer _server;
	ObjectId _rootId;

	@Before
	public void setUp() throws Exception {
		_server = new PrivServer(_tmp.newFolder("root"));
		// This installs the server as the static local place; tearDown clears it so it does not
		// reach other test classes.
		PrivServer.setLocal(_server, _tmp.getRoot().getPath());
		_rootId = _server.getRootInfo().getResourceId();
	}

	@After
	public void tearDown() {
		PrivServer.setLocal(null, null);
	}

	ObjectId save(Soup soup) throws Exception {
		// The soup is stored under the root from its own ResourceInfo and bytes, and the new
		// resource id is returned.
		return _server.createResource(_rootId, soup.getResourceInfoRef(), soup.getBytes())
			.getResourceId();
	}

	/** A claim put straight into the live soup, as a soup service changes it. */
	static void claim(Soup soup, String text) {
		SoupProposition prop = new SoupProposition(text);
		// Putting the claim straight into the map does not tell the cache, so setSoupModified is
		// what makes it write the soup.
		soup.getSoupInfo().getPublishedSoupClaims().put(prop, new PublishedSoupClaim(prop));
	}

	boolean storedHas(ObjectId id, String text) throws Exception {
		// This reads through the server, not the cache, so it shows only what has been written.
		Soup stored = (Soup) _server.getResourceReader(null, id).readResource();
		return stored.getSoupInfo().getPublishedSoupClaim(new SoupProposition(text)) != null;
	}

	static void runTimerSave(SoupCache cache) throws Exception {
		// The method is looked up by name, so it must match the private method in SoupCache.
		Method save = SoupCache.class.getDeclaredMethod("saveModifiedSoups");
		save.setAccessible(true);
		save.invoke(cache);
	}

	@Test
	public void readsThroughTheCacheAndTheTimerWritesChangesBack() throws Exception {
		ObjectId id = save(new Soup("soup"));
		SoupCache cache = new SoupCache(_server);
		assertTrue(cache.isSoupAccessible(id));
		assertFalse(cache.isSoupAccessible(new ObjectId("none")));

		Soup soup = cache.getSoup(id);
		assertEquals(id, soup.getResourceInfoRef().getResourceId());
		// A second get returns the same cached instance, and it is still that instance after a
		// write-back.
		assertSame(soup, cache.getSoup(id));

		claim(soup, "cats eat fish");
		runTimerSave(cache);
		assertFalse("not marked modified, not written", storedHas(id, "cats eat fish"));
		cache.setSoupModified(id);
		runTimerSave(cache);
		assertTrue(storedHas(id, "cats eat fish"));
		assertSame(soup, cache.getSoup(id));
	}

	@Test
	public void evictionWritesModifiedSoups() throws Exception {
		ObjectId a = save(new Soup("a")), b = save(new Soup("b"));
		// With a capacity of 1, loading b evicts a and writes it because it was marked modified.
		// Reading a again then gives a new object.
		SoupCache cache = new SoupCache(_server, 1);
		Soup soupA = cache.getSoup(a);
		claim(soupA, "dogs bark");
		cache.setSoupModified(a);
		cache.getSoup(b);
		assertTrue(storedHas(a, "dogs bark"));
		assertNotSame(soupA, cache.getSoup(a));

		// A capacity of 0 keeps nothing, so every get reads a new soup.
		SoupCache none = new SoupCache(_server, 0);
		assertNotSame(none.getSoup(a), none.getSoup(a));
	}

	@Test
	public void aFailedWriteIsLoggedAndTriedAgain() throws Exception {
		ObjectId id = save(new Soup("soup"));
		SoupCache cache = new SoupCache(_server);
		claim(cache.getSoup(id), "birds fly");
		cache.setSoupModified(id);
		PrivServer.setLocal(null, null);
		// This write fails while no local place is set; the soup stays marked modified, so the
		// next timed run writes it.
		runTimerSave(cache);
		PrivServer.setLocal(_server, _tmp.getRoot().getPath());
		assertFalse(storedHas(id, "birds fly"));
		runTimerSave(cache);
		assertTrue(storedHas(id, "birds fly"));
	}

	@Test
	public void aSoupThatCannotBeWrittenStaysInTheCache() throws Exception {
		ObjectId a = save(new Soup("a")), b = save(new Soup("b"));
		SoupCache cache = new SoupCache(_server, 1);
		claim(cache.getSoup(a), "dogs bark");
		cache.setSoupModified(a);
		PrivServer.setLocal(null, null);
		// Evicting a while writes fail keeps it in the cache, since the next timed run can still
		// write the in-memory claim.
		cache.getSoup(b);
		PrivServer.setLocal(_server, _tmp.getRoot().getPath());
		runTimerSave(cache);
		assertTrue(storedHas(a, "dogs bark"));
	}

	@Test
	public void unreadableSoupsAndNullServer() throws Exception {
		SoupCache cache = new SoupCache(_server);
		ResourceInfo alias = new ResourceInfo("alias", null, null, null, null);
		ObjectId notSoup = _server.createResource(_rootId, alias,
			PrivServer.toBytes(new AliasResource(null))).getResourceId();
		ObjectId garbage = _server.createResource(_rootId,
			new ResourceInfo("garbage", null, null, null, null), new byte[] {1, 2, 3})
			.getResourceId();
		// An alias gives code 21, while unreadable bytes and an unknown id both give 22.
		assertCode(21, cache, notSoup);
		assertCode(22, cache, garbage);
		assertCode(22, cache, new ObjectId("none"));
		try {
			// A null server is refused with a NullPointerException when the cache is built.
			new SoupCache(null);
			fail();
		}
		catch (NullPointerException expected) {
		}
	}

	static void assertCode(int code, SoupCache cache, ObjectId id) {
		try {
			cache.getSoup(id);
			fail();
		}
		catch (SoupXcp xcp) {
			// The error message is "Soup error " followed by the code.
			assertEquals("Soup error " + code, xcp.getMessage());
		}
	}
}
