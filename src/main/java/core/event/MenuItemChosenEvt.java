package core.event;

import core.base.BaseEvt;

/**
 * Posted when a menu item is chosen: menuSpec is the item's full path in its container,
 * menuContainer the CoreWnd or CorePopup it was chosen in.
 */
public class MenuItemChosenEvt extends BaseEvt {
	public String menuSpec;
	public Object menuContainer;

	/**
	 * The registration prototype form; both fields stay null.
	 */
	public MenuItemChosenEvt() {
	}

	public MenuItemChosenEvt(String menuSpec, Object menuContainer) {
		this.menuSpec = menuSpec;
		this.menuContainer = menuContainer;
	}
}
