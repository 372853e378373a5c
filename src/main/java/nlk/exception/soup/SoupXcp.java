package nlk.exception.soup;

/**
 * Failure of a soup service; its message carries the numeric code. Codes the program uses:
 * 21 the resource is not a soup, 22 the soup could not be read.
 */
public class SoupXcp extends Exception {
	public SoupXcp(int code) {
		this(code, null);
	}

	public SoupXcp(int code, Throwable cause) {
		// No code field: the code survives only in the text, as "Soup error 21".
		super("Soup error " + code, cause);
	}
}
