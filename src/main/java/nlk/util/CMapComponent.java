package nlk.util;

import javax.swing.JComponent;

import nlk.base.DrawingContext;

/**
 * The view a map is shown in; map events name the view they happened in.
 */
public class CMapComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Set once; getDrawingContext always returns this same object.
	 */
	private final DrawingContext _dc;

	public CMapComponent(DrawingContext dc) {
		_dc = dc;
	}

	public DrawingContext getDrawingContext() {
		return _dc;
	}
}
