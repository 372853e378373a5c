package core.exception;

/**
 * Thrown by the core for a bad registration or a post it cannot accept.
 */
public class InvalidParameterXcp extends Exception {
	/**
	 * The message alone says what was wrong; no cause is kept.
	 */
	public InvalidParameterXcp(String msg) {
		super(msg);
	}
}
