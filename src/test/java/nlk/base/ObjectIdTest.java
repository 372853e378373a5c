/*
 * Checks that ObjectId equality and hashing follow its string, so ids work as Hashtable keys. It
 * also checks that new ids are distinct and can be parsed back from toString.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.junit.Test;

public class ObjectIdTest {
	@Test
	public void idsAreEqualByTheirString() {
		ObjectId id = new ObjectId("S1");
		assertEquals(new ObjectId("S1"), id);
		assertEquals(new ObjectId("S1").hashCode(), id.hashCode());
		assertNotEquals(new ObjectId("S2"), id);
		// toString gives the bare string, so joining two ids just joins their texts.
		assertEquals("S1R7", id.toString() + new ObjectId("R7"));
		Hashtable table = new Hashtable();
		table.put(id, "node");
		assertEquals("node", table.get(new ObjectId("S1")));
		// Two null ids are equal to each other, but a null id differs from a named one.
		assertEquals(new ObjectId(null), new ObjectId(null));
		assertNotEquals(new ObjectId(null), id);
	}

	@Test
	public void newIdsAreUniqueAndReadBack() {
		Set ids = new HashSet();
		for (int i = 0; i < 1000; i++) {
			ObjectId id = new ObjectId();
			// HashSet.add returns false on a duplicate, so any repeat among the 1000 new ids fails
			// here.
			assertTrue(ids.add(id));
			assertEquals(id, new ObjectId(id.toString()));
		}
	}
}
