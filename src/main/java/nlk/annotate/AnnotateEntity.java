package nlk.annotate;

/**
 * The text of one note laid over a map.
 */
public class AnnotateEntity {
	private final String _text;

	/**
	 * Keeps the text as given, null included; it never changes.
	 */
	public AnnotateEntity(String text) {
		_text = text;
	}

	public String getAnnotationText() {
		return _text;
	}
}
