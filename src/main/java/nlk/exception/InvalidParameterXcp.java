package nlk.exception;

/**
 * Thrown when a parameter cannot be used, such as a MIME type string that is not "type/subtype".
 */
public class InvalidParameterXcp extends Exception {
	/**
	 * Only the message is kept; the bad value is not stored separately.
	 */
	public InvalidParameterXcp(String msg) {
		super(msg);
	}
}
