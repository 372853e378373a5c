package nlk.exception;

/**
 * Thrown when an element with the same id or name is already there.
 */
public class DuplicateElementXcp extends Exception {
	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public DuplicateElementXcp(String msg) {
		super(msg);
	}
}
