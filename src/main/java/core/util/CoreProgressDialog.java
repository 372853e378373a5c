package core.util;

import core.base.CoreDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A progress window for long operations: an upper and a lower message, a status line and a
 * Cancel button. showDialog does not block; the window appears after the delay unless it was
 * disposed before. Cancel sets checkAbort() and calls the cancel listeners.
 */
public class CoreProgressDialog extends CoreDialog {
	/**
	 * Shared by all progress dialogs. While false, a timer that is due restarts instead of
	 * showing, so the showing waits until this is set back.
	 */
	protected static volatile boolean _enableDelayedDialogs = true;

	protected JLabel _upperLabel = new JLabel();
	protected JLabel _lowerLabel = new JLabel();
	protected JLabel _statusLabel = new JLabel();
	protected JButton _cancelButton;
	protected volatile boolean _aborted = false;
	protected volatile boolean _disposed = false;
	protected Timer _timer;

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int style,
			Component parent) {
		// Not modal, so the caller's thread goes on working while the window is up.
		super(parent, title, false);
		_cancelButton = new JButton(new I18N("core.base.encodings.Core").getString("cancel"));
		_cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only sets the flag; the working code has to poll checkAbort() to stop.
				_aborted = true;
			}
		});
		JPanel labels = new JPanel();
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		labels.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		labels.add(_upperLabel);
		labels.add(Box.createVerticalStrut(6));
		labels.add(_lowerLabel);
		labels.add(_statusLabel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_cancelButton);
		getContentPane().add(labels, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		updateUpperMessage(upperMsg);
		updateLowerMessage(lowerMsg);
		// The title bar's close button does nothing; the dialog ends through dispose().
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int style,
			Component parent, boolean unused) {
		this(title, upperMsg, lowerMsg, style, parent);
	}

	public CoreProgressDialog(String title, String upperMsg, String lowerMsg, int style,
			Component parent, boolean unused1, int unused2, int unused3) {
		this(title, upperMsg, lowerMsg, style, parent);
	}

	/**
	 * Shows the window after delaySeconds, from the Swing thread; returns at once. While delayed
	 * dialogs are disabled the showing waits.
	 */
	public void showDialog(int delaySeconds, boolean unused) {
		// Timer actions run on the Swing thread. A delay of 2 gives 2000 ms; 0 shows the window on
		// the first tick.
		_timer = new Timer(delaySeconds * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A dispose() before the delay ran out keeps the window from ever appearing.
				if (_disposed)
					return;
				if (!_enableDelayedDialogs) {
					// Waits another full delay, then checks the flag again.
					_timer.restart();
					return;
				}
				pack();
				setLocationRelativeTo(getOwner());
				setVisible(true);
			}
		});
		// Fires once; the restart() above is what repeats it while delayed dialogs are disabled.
		_timer.setRepeats(false);
		_timer.start();
	}

	public void showDialog(int delaySeconds, boolean unused1, int unused2) {
		showDialog(delaySeconds, unused1);
	}

	public static void setEnableDelayedDialogs(boolean enable) {
		_enableDelayedDialogs = enable;
	}

	public void updateUpperMessage(String msg) {
		_upperLabel.setText(msg);
	}

	public void updateLowerMessage(String msg) {
		_lowerLabel.setText(msg);
	}

	public void updateStatusMessage(String msg) {
		_statusLabel.setText(msg);
	}

	/**
	 * True once Cancel was pressed.
	 */
	public boolean checkAbort() {
		return _aborted;
	}

	public void addCancelActionListener(ActionListener listener) {
		_cancelButton.addActionListener(listener);
	}

	/**
	 * Closes the window, or keeps it from appearing; safe from any thread.
	 */
	public void dispose() {
		// Set first, so that a timer still pending sees it and does not show the window.
		_disposed = true;
		if (SwingUtilities.isEventDispatchThread())
			super.dispose();
		else {
			// Off the Swing thread the window is closed later on it; the flag already keeps it
			// from appearing meanwhile.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					CoreProgressDialog.super.dispose();
				}
			});
		}
	}

	/**
	 * A label whose text wraps over several lines.
	 */
	public static class ExtendedJWrappingLabel extends JTextArea {
		public ExtendedJWrappingLabel() {
			setEditable(false);
			setLineWrap(true);
			setWrapStyleWord(true);
			setOpaque(false);
			setBorder(null);
		}
	}
}
