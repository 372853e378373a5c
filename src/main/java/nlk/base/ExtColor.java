package nlk.base;

import java.awt.Color;

/**
 * A colour stored with map styles; a transparent one is not drawn.
 */
public class ExtColor extends Color {
	private static final long serialVersionUID = 1L;

	private boolean _transparent;

	public ExtColor(int r, int g, int b) {
		super(r, g, b);
	}

	/**
	 * Reads "r,g,b" or "r,g,b,a"; an alpha of 0 is transparent.
	 * @throws NumberFormatException when the text is not such a colour
	 */
	public ExtColor(String rgba) {
		// Fewer than three parts throws ArrayIndexOutOfBoundsException. A value outside 0 to 255
		// makes Color throw.
		this(part(rgba, 0), part(rgba, 1), part(rgba, 2));
		// "0,0,0,0" is transparent black; "0,0,0" and "0,0,0,255" are not.
		_transparent = (rgba.split(",").length > 3) && (part(rgba, 3) == 0);
	}

	private static int part(String rgba, int index) {
		return Integer.parseInt(rgba.split(",")[index].trim());
	}

	public void setTransparent(boolean transparent) {
		_transparent = transparent;
	}

	public boolean isTransparent() {
		return _transparent;
	}
}
