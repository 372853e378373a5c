package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.FolderBrowserTab;

/**
 * Asks the folder browser to add a tab to its main window as the given view number.
 */
public class AddFolderBrowserTabEvt extends ModuleEvt {
	public FolderBrowserTab _tab;
	/**
	 * The view number the tab is added as. ChangeViewEvt later selects the tab by this same
	 * number.
	 */
	public int _view;

	public AddFolderBrowserTabEvt() {
	}

	public AddFolderBrowserTabEvt(Module module, FolderBrowserTab tab, int view) {
		super(module);
		_tab = tab;
		_view = view;
	}
}
