package nlk.exception;

/**
 * Thrown when a stored resource lacks a field it cannot do without.
 */
public class EssentialFieldMissingXcp extends Exception {
	/**
	 * Only the message is kept; the missing field is not stored.
	 */
	public EssentialFieldMissingXcp(String msg) {
		super(msg);
	}
}
