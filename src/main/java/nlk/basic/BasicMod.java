package nlk.basic;

import core.base.CoreWnd;

/**
 * Knows the program's window the user works in.
 */
public class BasicMod {
	protected static CoreWnd _activeCoreWnd;

	public static void setActiveCoreWnd(CoreWnd wnd) {
		_activeCoreWnd = wnd;
	}
}
