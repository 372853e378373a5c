package core.base;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Base of the program's dialogs. A modal subclass sets _selection (OK_SELECTED when the user
 * confirms) before it hides, and showDlg() returns it.
 */
public class CoreDialog extends JDialog {
	public static final int OK_SELECTED = 1;
	protected int _selection = 0;

	/**
	 * owner is the window, or any component in the window, the dialog belongs to; may be null.
	 */
	public CoreDialog(Component owner, String title, boolean modal) {
		super(owner == null || owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner),
				title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
	}

	/**
	 * The nearest CoreWnd among the owners, or null.
	 */
	public CoreWnd getParentWnd() {
		Window w = getOwner();
		while (w != null && !(w instanceof CoreWnd))
			w = w.getOwner();
		return (CoreWnd)w;
	}

	public void centerOnScreen() {
		setLocationRelativeTo(null);
	}

	public void centerOnCoreWnd() {
		setLocationRelativeTo(getParentWnd());
	}

	/**
	 * Shows the dialog and, once a modal one is closed, returns _selection.
	 */
	public int showDlg() {
		setVisible(true);
		return _selection;
	}
}
