package core.exception;

/**
 * Thrown by ImageLoader when an image is not found beside its anchor's class.
 */
public class ImageNotFoundXcp extends Exception {
	/**
	 * The message is the name of the file that was looked for.
	 */
	public ImageNotFoundXcp(String msg) {
		super(msg);
	}
}
