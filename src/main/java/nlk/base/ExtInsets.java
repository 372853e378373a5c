package nlk.base;

import java.awt.Insets;

/**
 * Insets stored with map styles, such as the margin around a node's text.
 */
public class ExtInsets extends Insets {
	private static final long serialVersionUID = 1L;

	public ExtInsets(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}

	/**
	 * Reads "top,left,bottom,right".
	 * @throws NumberFormatException when the text is not four numbers
	 */
	public ExtInsets(String insets) {
		this(0, 0, 0, 0);
		String[] parts = insets.split(",");
		// Example: "2, 4, 2, 4" gives top 2, left 4, bottom 2, right 4, and the spaces are
		// trimmed.
		if (parts.length != 4) {
			throw new NumberFormatException("Not four insets: " + insets);
		}
		top = Integer.parseInt(parts[0].trim());
		left = Integer.parseInt(parts[1].trim());
		bottom = Integer.parseInt(parts[2].trim());
		right = Integer.parseInt(parts[3].trim());
	}
}
