package nlk.event.cmap;

import core.event.ModuleEvt;

import nlk.util.CMapComponent;

/**
 * Something that happened to the map shown in a map view.
 */
public class CMapEvt extends ModuleEvt {
	/** The view it happened in, or null. */
	public CMapComponent _cmapComp;
}
