/*
 * Round-trips objects through Java serialization in memory and checks what survives. A
 * ResourceInfo keeps its ids, MIME type, stored ResourceReference and modified date, but loses
 * values set with putTrans. A ServerInfo keeps its status as an interned string, its preferred
 * flag and a key built from host and port.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nlk.cmapSrvLoc.ServerInfo;

import org.junit.Test;

public class SerializationTest {
	/**
	 * Writes the object to a byte array and reads a new object graph back from those bytes, so
	 * each check runs on the deserialized copy.
	 */
	private static Object roundTrip(Object obj) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(obj);
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void resourceInfoKeepsItsValuesButNotTransients() throws Exception {
		ResourceInfo ri = new ResourceInfo(new ObjectId("I"));
		ri.setNewResourceId(new ObjectId("R7"));
		ri.cacheServerId(new ObjectId("S1"));
		ri.setResourceMIMETypeRef(new MIMEType("x-nlk-alias/x-nlk-alias"));
		// The text lists the server, project and resource ids as name=value pairs ended by
		// semicolons, and it must read back equal to the reference built from the same three ids.
		ri.put("rootMapRef", new ResourceReference("serverId=S1;projectId=P;resourceId=R8;"));
		ri.putTrans("ResSvrFldrPath", "/a");

		ResourceInfo read = (ResourceInfo) roundTrip(ri);
		assertEquals(new ObjectId("R7"), read.getResourceId());
		assertEquals(new ObjectId("S1"), read.getCachedServerId());
		assertEquals("x-nlk-alias", read.getResourceMIMETypeRef().getMajorType());
		assertEquals(new ResourceReference(new ObjectId("S1"), new ObjectId("P"), new ObjectId("R8")),
				read.get("rootMapRef"));
		assertEquals(ri.getTimeResourceModifiedRef(), read.getTimeResourceModifiedRef());
		// Values set with putTrans are not written, so they read back as null.
		assertNull(read.getTrans("ResSvrFldrPath"));
	}

	@Test
	public void serverStatusIsInternedWhenSetAndRead() throws Exception {
		ServerInfo si = new ServerInfo("cmapV3", "id:1", "Local", "127.0.0.1", 4447, 80);
		// assertSame against the literal shows that a new server's status is the interned string.
		assertSame("havent_tried", si.getStatus());
		// new String makes a distinct object, so the next assertSame passes only if setStatus
		// interns it; after reading, the status must be interned again.
		si.setStatus(new String("up"));
		assertSame("up", si.getStatus());
		si.setPreferred(true);

		ServerInfo read = (ServerInfo) roundTrip(si);
		assertSame("up", read.getStatus());
		assertTrue(read.isPreferred());
		assertEquals("127.0.0.1:4447", read.getKey());
	}
}
