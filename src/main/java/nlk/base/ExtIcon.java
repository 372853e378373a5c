package nlk.base;

import javax.swing.ImageIcon;

/**
 * An image stored with a map (a background or a node's picture); it keeps the bytes it was made
 * from so that the map can be written out again.
 */
public class ExtIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;

	private final byte[] _imageBytes;

	/**
	 * @param imageBytes the image file's bytes (PNG, GIF or JPEG)
	 */
	public ExtIcon(byte[] imageBytes) {
		super(imageBytes);
		// The array is kept, not copied, so it must not be changed afterwards.
		_imageBytes = imageBytes;
	}

	public byte[] getImageBytes() {
		return _imageBytes;
	}
}
