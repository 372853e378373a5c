package nlk.event.folderBrowser;

import core.event.ModuleEvt;

/**
 * Window event of a folder browser window: another tab or pane of its views was selected.
 */
public class ChangedTabbedViewPaneEvt extends ModuleEvt {
	/**
	 * Carries no fields, so only the event's type tells what happened.
	 */
	public ChangedTabbedViewPaneEvt() {
	}
}
