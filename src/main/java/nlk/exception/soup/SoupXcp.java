package nlk.exception.soup;

/**
 * Failure of a soup service, with a numeric code that callers test. Codes the program uses:
 * 21 the resource is not a soup, 22 the soup could not be read.
 */
public class SoupXcp extends Exception {
	private final int _code;

	public SoupXcp(int code) {
		this(code, null);
	}

	public SoupXcp(int code, Throwable cause) {
		super("Soup error " + code, cause);
		_code = code;
	}

	public int getCode() {
		return _code;
	}
}
