/*
 * Builds a Soup by hand through publish and wraps it in a SoupClaimsTableModel with two column
 * names. The test then walks the model through sorting, lookups by row, adding, replacing and
 * removing claims, and a rebuild from the soup. rows flattens the first two columns of every row
 * into one string, so row order can be asserted in one line.
 */
package nlk.soup.editor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Soup;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUserPublicInfo;

import org.junit.Test;

/**
 * The soup editor's claims table over a soup with two claims.
 */
public class SoupClaimsTableModelTest {
	static final ObjectId MAP1 = new ObjectId("map1"), MAP2 = new ObjectId("map2");

	/**
	 * The claim is looked up by proposition and reused, so there is one PublishedSoupClaim per
	 * text and one publisher entry per call. The three calls below give two claims and three rows.
	 */
	static void publish(Soup soup, String text, String userid, ObjectId cmapResId) {
		SoupProposition prop = new SoupProposition(text);
		PublishedSoupClaim claim = soup.getSoupInfo().getPublishedSoupClaim(prop);
		if (claim == null) {
			claim = new PublishedSoupClaim(prop);
			soup.getSoupInfo().getPublishedSoupClaims().put(prop, claim);
		}
		claim.getClaimPublishers().add(new PublishedSoupClaimPublisherInfo(prop,
			new SoupUserPublicInfo(userid), cmapResId));
	}

	static String rows(SoupClaimsTableModel model) {
		String rows = "";
		for (int i = 0; i < model.getRowCount(); i++)
			rows += model.getValueAt(i, 0) + "/" + model.getValueAt(i, 1) + ";";
		return rows;
	}

	@Test
	public void listsFindsAddsRemovesAndSortsClaims() {
		Soup soup = new Soup("soup");
		publish(soup, "cats eat fish", "bob", MAP1);
		publish(soup, "cats eat fish", "ann", MAP2);
		publish(soup, "dogs bark", "bob", MAP1);
		Vector names = new Vector();
		names.add("Claim");
		names.add("Publisher");
		SoupClaimsTableModel model = new SoupClaimsTableModel(soup, names);
		assertEquals(3, model.getRowCount());
		// A column past the given names is named with the empty string.
		assertEquals("", model.getColumnName(2));

		model.sort(SoupClaimsTableModel.SOUP_CLAIMS_COLUMN);
		// Sorting by claim and then by publisher leaves ann first, with the claim order kept
		// between bob's two rows.
		model.sort(SoupClaimsTableModel.PUBLISHERS_COLUMN);
		assertEquals("cats eat fish/ann;cats eat fish/bob;dogs bark/bob;", rows(model));
		// Row 1 is cats/bob, so the lookup gives every publisher of that claim; row 2 is dogs/bob,
		// so it gives both of bob's claims.
		Vector publishers = model.getPublishersForClaimAt(1);
		assertEquals(2, publishers.size());
		assertTrue(publishers.contains("ann") && publishers.contains("bob"));
		Vector bobsClaims = model.getClaimsForUseridAt(2);
		assertEquals(2, bobsClaims.size());
		assertTrue(bobsClaims.contains(new SoupProposition("dogs bark")));
		assertEquals(1, model.getClaimsForUseridAt(0).size());

		// A claim and user id that differ from an existing row only in case, with the same map,
		// replace that row, so the count stays at 3.
		model.addReplaceSoupClaim(new SoupProposition("Dogs Bark"), "BOB", MAP1);
		assertEquals(3, model.getRowCount());
		assertFalse(model.getRowAt(2).isAddedByEditor());
		// The same claim and user with another map add a fifth row; the claim added with the flag
		// set to true is marked as added by the editor.
		model.addReplaceSoupClaim(new SoupProposition("dogs bark"), "bob", MAP2);
		model.addSoupClaim(new SoupProposition("birds fly"), "cy", MAP2, true);
		assertTrue(model.getRowAt(4).isAddedByEditor());
		model.sort(SoupClaimsTableModel.SOUP_CLAIMS_COLUMN);
		assertEquals("birds fly", model.getRowAt(0).getSoupProposition().toString());
		assertEquals("cy", model.removeSoupClaim(0).getPublisherId());
		assertEquals(4, model.getRowCount());

		// The soup still holds three publishers, and the rebuild keeps one editor row, placed
		// last, so the count stays at 4.
		model.generateTableData(soup.getSoupInfo().getPublishedSoupClaims(), false);
		assertEquals(4, model.getRowCount());
		assertFalse(model.getRowAt(0).isAddedByEditor());
		assertTrue(model.getRowAt(3).isAddedByEditor());
	}
}
