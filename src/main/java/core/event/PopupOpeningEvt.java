package core.event;

import core.base.BaseEvt;
import core.base.CorePopup;

/**
 * Delivered by Core.createPopup before the popup is shown, so handlers can set its votes and
 * states.
 */
public class PopupOpeningEvt extends BaseEvt {
	/**
	 * Set by the core before delivery.
	 */
	public CorePopup _corePopup;

	public PopupOpeningEvt() {
	}
}
