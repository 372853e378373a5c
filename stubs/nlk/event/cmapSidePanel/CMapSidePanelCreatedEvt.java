package nlk.event.cmapSidePanel;

import core.base.Module;

import nlk.cmapSidePanel.CMapSidePanel;

/**
 * Stand-in, as the side panel of the map editor (not part of this project): posted when a
 * concept-map window made its side panel, so that modules add their buttons to it.
 */
public class CMapSidePanelCreatedEvt extends CMapSidePanelEvt {
	protected CMapSidePanel _cmapSidePanel;

	public CMapSidePanelCreatedEvt(Module module, CMapSidePanel cmapSidePanel) {
		super(module);
		_cmapSidePanel = cmapSidePanel;
	}

	public CMapSidePanel getCMapSidePanel() {
		return _cmapSidePanel;
	}
}
