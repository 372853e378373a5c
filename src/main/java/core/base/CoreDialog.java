package core.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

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
		// A non-window component resolves to its window ancestor, which is null when it has none;
		// null gives an ownerless dialog.
		super(owner == null || owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner),
				title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
	}

	/**
	 * The nearest CoreWnd among the owners, or null.
	 */
	public CoreWnd getParentWnd() {
		Window w = getOwner();
		// Walks up chained owners, e.g. a dialog owned by a dialog owned by a CoreWnd.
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
	 * Puts content above the buttons OK, the default button, which calls ok, and Cancel, which
	 * hides the dialog.
	 */
	protected void addOKCancel(Component content, ActionListener ok) {
		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(ok);
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// _selection is left unchanged, so showDlg returns 0.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancel);
		getContentPane().add(content);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Closes the dialog as confirmed: showDlg returns OK_SELECTED.
	 */
	protected void closeOK() {
		_selection = OK_SELECTED;
		setVisible(false);
	}

	/**
	 * Shows the dialog and, once a modal one is closed, returns _selection (OK_SELECTED only when
	 * this showing was confirmed).
	 */
	public int showDlg() {
		// Reset so an OK from an earlier showing does not carry over.
		_selection = 0;
		// Blocks until hidden only when modal; a modeless dialog returns 0 at once.
		setVisible(true);
		return _selection;
	}
}
