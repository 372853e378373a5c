package nlk.event.cmapSidePanel;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Stand-in, as the side panel of the map editor (not part of this project): the events about a
 * concept-map window's side panel.
 */
public class CMapSidePanelEvt extends ModuleEvt {
	public CMapSidePanelEvt() {
	}

	public CMapSidePanelEvt(Module module) {
		super(module);
	}
}
