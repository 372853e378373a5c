package nlk.basic;

import core.base.CoreWnd;

/**
 * Would know the program's window the user works in; nothing asks for it, so it is not kept.
 */
public class BasicMod {
	/**
	 * Any argument, null included, is accepted and dropped.
	 */
	public static void setActiveCoreWnd(CoreWnd wnd) {
	}
}
