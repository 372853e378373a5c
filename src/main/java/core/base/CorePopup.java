package core.base;

import javax.swing.JPopupMenu;

/**
 * A popup of a type registered with the core, made by Core.createPopup.
 */
public class CorePopup extends JPopupMenu {
	protected String _popupType;
	protected MenuItems _menuItems;

	public String getContainerType() {
		return _popupType;
	}

	/**
	 * Votes and states belong to this popup only; other popups of the same type have their own.
	 */
	public void setMenuItemEnableVote(Module module, String spec, boolean vote) {
		_menuItems.setVote(module, spec, vote);
	}

	public void setMenuItemState(Module module, String spec, boolean selected) {
		_menuItems.setState(spec, selected);
	}
}
