package nlk.exception;

/**
 * Thrown when a requested item does not exist.
 */
public class ItemNotFoundXcp extends Exception {
	/**
	 * Checked: callers must catch or declare it; it carries a message only.
	 */
	public ItemNotFoundXcp(String msg) {
		super(msg);
	}
}
