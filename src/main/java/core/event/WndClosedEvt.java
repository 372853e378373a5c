package core.event;

import core.base.BaseEvt;
import core.base.CoreWnd;

/**
 * Posted by the core to the registrants of a window type (Core.registerForWndEvt).
 */
public class WndClosedEvt extends BaseEvt {
	/**
	 * Set by the core; the window has already been disposed when this is posted.
	 */
	public CoreWnd _coreWnd;

	public WndClosedEvt() {
	}
}
