package nlk.profile;

import core.base.CoreDialog;
import core.event.ModuleEvt;

import javax.swing.JPanel;

/**
 * A page of the preferences dialog (ProfileDialog): it shows the settings when the dialog opens
 * and applies them on OK.
 */
public abstract class ProfilePanel extends JPanel {
	/**
	 * Thrown by okSelected to keep the dialog open without a message.
	 */
	public static class VetoCloseException extends Exception {
		public VetoCloseException() {
		}
	}

	/**
	 * Called as the dialog opens, to show the current settings in the panel; okSelected later
	 * applies whatever the user changed there.
	 */
	public abstract void initializeValues(CoreDialog dlg);

	/**
	 * Applies the panel's values; returns an event for the dialog to post, or null. Any other
	 * exception's message is shown and keeps the dialog open.
	 */
	public abstract ModuleEvt okSelected(CoreDialog dlg) throws Exception;
}
