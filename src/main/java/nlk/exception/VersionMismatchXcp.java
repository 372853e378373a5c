package nlk.exception;

/**
 * Thrown when a stored resource's version differs from the one expected.
 */
public class VersionMismatchXcp extends Exception {
	/**
	 * No versions are stored; only the message tells them.
	 */
	public VersionMismatchXcp(String msg) {
		super(msg);
	}
}
