/*
 * Checks that MIMEType splits "major/minor" text into its two parts, prints them back with a
 * slash, and compares and hashes by both parts. Text without a major part, a minor part or the
 * slash is rejected with InvalidParameterXcp.
 */
package nlk.base;

import static org.junit.Assert.*;

import nlk.exception.InvalidParameterXcp;

import org.junit.Test;

public class MIMETypeTest {
	@Test
	public void parsesAndPrintsTypeSlashSubtype() throws InvalidParameterXcp {
		MIMEType url = new MIMEType("text/x-url");
		assertEquals("text", url.getMajorType());
		assertEquals("text/x-url", url.toString());
		assertEquals(new MIMEType("text", "x-url"), url);
		assertEquals(new MIMEType("text", "x-url").hashCode(), url.hashCode());
		assertNotEquals(new MIMEType("x-cmap/x-cmap"), url);
		// A null text gives the unknown type rather than an exception.
		assertEquals("x-unknown/x-unknown", new MIMEType(null).toString());
	}

	@Test
	public void rejectsTextWithoutBothParts() {
		// Each string lacks the slash, a major part or a minor part; if one is accepted, fail
		// reports that string.
		for (String bad : new String[] { "x-cmap", "/x-cmap", "x-cmap/", "" }) {
			try {
				new MIMEType(bad);
				fail(bad);
			} catch (InvalidParameterXcp expected) {
			}
		}
	}
}
