package nlk.event.cmap;

import nlk.base.StyleSheet;

/**
 * Styles were modified on an entity.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityEvt {
	/** The styles. */
	public StyleSheet _styles;
}
