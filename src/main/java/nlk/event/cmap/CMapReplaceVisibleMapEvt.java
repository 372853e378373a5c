package nlk.event.cmap;

import nlk.base.ConceptMap;

/**
 * A view shows another map.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt {
	/** The map now shown. */
	public ConceptMap _cmap;
}
