package nlk.exception;

/**
 * Thrown when a stored resource was written by a version this one cannot read.
 */
public class IncompatibleVersionXcp extends Exception {
	/**
	 * Carries only a message; no cause is chained.
	 */
	public IncompatibleVersionXcp(String msg) {
		super(msg);
	}
}
