package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.resourceViewers.ResourceWnd;

/**
 * Posted when a window shows a resource, or failed to (_xcp).
 */
public class ResourceWndShownEvt extends ModuleEvt {
	/**
	 * Null when the resource was shown; set when the window failed to show it.
	 */
	public Exception _xcp;
	public ResourceInfo resInfo;
	public ResourceWnd resWnd;

	public ResourceWndShownEvt() {
	}

	public ResourceWndShownEvt(Module module, ResourceWnd wnd, ResourceInfo info, Exception xcp) {
		super(module);
		resWnd = wnd;
		resInfo = info;
		_xcp = xcp;
	}
}
