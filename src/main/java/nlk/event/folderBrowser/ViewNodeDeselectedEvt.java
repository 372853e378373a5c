package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.FolderBrowserWnd;

/**
 * Posted by the folder browser when nothing usable is selected in a window any more.
 */
public class ViewNodeDeselectedEvt extends ModuleEvt {
	public FolderBrowserWnd _folderBrowserWnd;

	public ViewNodeDeselectedEvt() {
	}

	/**
	 * Names the window whose selection went, so listeners can tell windows apart.
	 */
	public ViewNodeDeselectedEvt(Module module, FolderBrowserWnd wnd) {
		super(module);
		_folderBrowserWnd = wnd;
	}
}
