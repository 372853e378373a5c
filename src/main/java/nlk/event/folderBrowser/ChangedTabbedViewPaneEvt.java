package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Window event of a folder browser window: another tab or pane of its views was selected.
 */
public class ChangedTabbedViewPaneEvt extends ModuleEvt {
	public ChangedTabbedViewPaneEvt() {
	}

	public ChangedTabbedViewPaneEvt(Module module) {
		super(module);
	}
}
