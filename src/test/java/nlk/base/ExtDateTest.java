/*
 * Checks that ExtDate reads a millisecond count with spaces around it, a date in HTTP text form,
 * or another ExtDate, and that other text throws IllegalArgumentException.
 */
package nlk.base;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExtDateTest {
	@Test
	public void readsMillisecondsOrDateText() {
		assertEquals(1234L, new ExtDate(" 1234 ").getTime());
		assertEquals(808234200000L, new ExtDate("Sat, 12 Aug 1995 13:30:00 GMT").getTime());
		assertEquals(5L, new ExtDate(new ExtDate(5L)).getTime());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsOtherText() {
		new ExtDate("not a date");
	}
}
