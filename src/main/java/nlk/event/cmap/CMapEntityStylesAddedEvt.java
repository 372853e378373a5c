package nlk.event.cmap;

import nlk.base.StyleSheet;

/**
 * Styles were added on an entity.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityEvt {
	/** The styles. */
	public StyleSheet _styles;
}
