/*
 * Checks two rules of ResourceInfo. Its added and modified dates exist from construction, and
 * setting a null date keeps the old one. A clone's name, keywords, dates, stored vector values and
 * transient values can all change without reaching the original, while both keep the same id.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ResourceInfoTest {
	@Test
	public void datesAreSetAtCreationAndNeverNulled() {
		ResourceInfo ri = new ResourceInfo("map", "", "owner", "creator", new MIMEType("x-cmap", "x-cmap"));
		assertNotNull(ri.getTimeResourceAddedRef());
		assertNotNull(ri.getTimeResourceModifiedRef());
		// A null argument is ignored rather than clearing the date.
		ri.setTimeResourceModifiedRef(null);
		assertNotNull(ri.getTimeResourceModifiedRef());
		ri.setTimeResourceAddedRef(new ExtDate(7L));
		assertEquals(7L, ri.getTimeResourceAddedRef().getTime());
	}

	@Test
	public void changingACloneLeavesTheOriginal() {
		ResourceInfo ri = new ResourceInfo(new ObjectId("I"));
		ri.setResourceName("notes");
		Vector keywords = new Vector();
		keywords.add("a");
		ri.setKeywords(keywords);
		ExtVector kmInfo = new ExtVector();
		ri.put("knowledgeModelInfo", kmInfo);
		ri.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, "t");

		ResourceInfo copy = (ResourceInfo) ri.clone();
		copy.setResourceName("renamed");
		copy.getKeywords().add("b");
		((ExtVector) copy.get("knowledgeModelInfo")).add("x");
		// Changing the copy's date in place must not reach the original, so the clone holds its
		// own ExtDate objects.
		copy.getTimeResourceAddedRef().setTime(0L);
		copy.remove("knowledgeModelInfo");
		copy.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, "u");

		assertEquals("notes", ri.getResourceName());
		assertEquals(1, ri.getKeywords().size());
		// The original still holds the very same vector, left empty even though "x" was added
		// through the copy's entry.
		assertSame(kmInfo, ri.get("knowledgeModelInfo"));
		assertTrue(kmInfo.isEmpty());
		assertNotEquals(0L, ri.getTimeResourceAddedRef().getTime());
		assertEquals("t", ri.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY));
		// The clone keeps the original's id, so it stands for the same resource.
		assertEquals(ri.getId(), copy.getId());
	}
}
