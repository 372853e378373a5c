package nlk.base;

import java.util.Date;

/**
 * A date that is stored with resources and read back from text.
 */
public class ExtDate extends Date {
	private static final long serialVersionUID = 1L;

	public ExtDate() {
		super();
	}

	public ExtDate(long time) {
		super(time);
	}

	public ExtDate(Date date) {
		super(date.getTime());
	}

	/**
	 * Reads milliseconds since 1970 as text, or a date text that Date.parse reads, such as
	 * "Sat, 12 Aug 1995 13:30:00 GMT" (the rule the server manager applies to dates too).
	 * @throws IllegalArgumentException when the text is neither
	 */
	public ExtDate(String date) {
		// The text is trimmed first: " 1000 " gives one second after 1970.
		super(toMillis(date.trim()));
	}

	private static long toMillis(String date) {
		try {
			return Long.parseLong(date);
		} catch (NumberFormatException nfe) {
			// Date.parse takes a date without a zone as local time, and throws
			// IllegalArgumentException on text it cannot read.
			return Date.parse(date);
		}
	}
}
