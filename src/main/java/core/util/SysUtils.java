package core.util;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Platform helpers.
 */
public class SysUtils {
	/**
	 * Read once when the class loads; without an os.name property currentOS() returns 2.
	 */
	protected static final String OS = System.getProperty("os.name", "").toLowerCase();

	/**
	 * 1 = Windows, 4 = Mac, 2 = any other system.
	 */
	public static int currentOS() {
		if (OS.startsWith("windows"))
			return 1;
		return OS.startsWith("mac") ? 4 : 2;
	}

	/**
	 * The menu shortcut modifier (as an InputEvent.getModifiers() mask): meta on Mac, else ctrl.
	 */
	public static int metaMask() {
		return currentOS() == 4 ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
	}

	/**
	 * The key code of a key name such as "T"; 0 when there is none.
	 */
	public static int getKeyCode(String key) {
		// KeyStroke names are upper case, so " t " becomes "T"; an unknown name gives null and so
		// 0.
		KeyStroke ks = KeyStroke.getKeyStroke(key.trim().toUpperCase());
		return ks == null ? 0 : ks.getKeyCode();
	}

	/**
	 * A left click; on a Mac a ctrl-click is a right click.
	 */
	public static boolean isLeftClick(MouseEvent evt) {
		// The Mac ctrl-click is left out so it can be treated as a right click.
		return SwingUtilities.isLeftMouseButton(evt) && !(currentOS() == 4 && evt.isControlDown());
	}

	/**
	 * The modifier that adds one item to a selection is down: meta on Mac, else ctrl.
	 */
	public static boolean isMultiSelect(InputEvent evt) {
		return currentOS() == 4 ? evt.isMetaDown() : evt.isControlDown();
	}

	/**
	 * The modifier that selects a range is down (shift).
	 */
	public static boolean isConsecutiveSelect(InputEvent evt) {
		return evt.isShiftDown();
	}

	public static void centerDialog(Window wnd) {
		wnd.setLocationRelativeTo(null);
	}

	/**
	 * Compares two strings; null equals null and sorts before any string.
	 */
	public static int compareStrings(String a, String b) {
		// Nulls sort first: compareStrings(null, "a") is -1, compareStrings("a", null) is 1.
		if (a == null)
			return b == null ? 0 : -1;
		return b == null ? 1 : a.compareTo(b);
	}

	public static URL toURL(File file) throws MalformedURLException {
		// Going through toURI escapes the path, e.g. a space becomes %20.
		return file.toURI().toURL();
	}

	/**
	 * Called before a JFileChooser is made; no workaround is needed on the Java versions this
	 * program runs on.
	 */
	public static void HandlePossibleJFileChooserBug() {
	}
}
