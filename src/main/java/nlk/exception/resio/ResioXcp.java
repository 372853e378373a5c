package nlk.exception.resio;

/**
 * Failure of a resource read, write or lookup, with a numeric code that callers test. Codes the
 * program uses: 26 a folder of that name already exists, 37 a resource of that name already
 * exists (rename), 39 the resource has no folder path (not found or not yet in a folder), 57 the
 * user could not be authenticated, -1 any other failure.
 */
public class ResioXcp extends Exception {
	private final int _code;

	public ResioXcp(int code, String msg) {
		super(msg);
		_code = code;
	}

	public int getCode() {
		return _code;
	}

	/**
	 * The same text as getMessage, so null when the exception was built with a null msg.
	 */
	public String getErrMsg() {
		return getMessage();
	}
}
