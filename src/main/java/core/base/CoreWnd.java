package core.base;

import java.awt.Image;

import javax.swing.JFrame;

/**
 * A window of a type registered with the core (Core.registerWndType). The core creates it with
 * the public no-arg constructor and gives it the menubar of its type plus the application menus.
 * Activation and closing reach the registrants of its type as WndActivatedEvt and WndClosedEvt.
 */
public class CoreWnd extends JFrame {
	protected Core _core;
	protected String _wndType;
	protected MenuItems _menuItems;
	/**
	 * Set only under Core.wndClosed's lock, so WndClosedEvt goes out once.
	 */
	protected boolean _closed = false;

	public CoreWnd() {
		// The close box then disposes the frame, which reaches Core's windowClosed handler.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Sets module's enable vote on the item spec of this window (a window or an application item).
	 */
	public void setMenuItemEnableVote(Module module, String spec, boolean vote) {
		// Changes this window only; every window has its own copy of the votes built at creation.
		_menuItems.setVote(module, spec, vote);
	}

	public boolean getMenuItemEnableVote(Module module, String spec) {
		return _menuItems.getVote(module, spec);
	}

	/**
	 * Selects or clears the item; selecting a radio item clears the others of its group.
	 */
	public void setMenuItemState(Module module, String spec, boolean selected) {
		_menuItems.setState(spec, selected);
	}

	public boolean getMenuItemState(Module module, String spec) {
		return _menuItems.getState(spec);
	}

	public void setIcon(Image image) {
		setIconImage(image);
	}
}
