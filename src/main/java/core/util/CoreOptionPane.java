package core.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message and option dialogs. Note the order: title first, then message.
 */
public class CoreOptionPane extends JOptionPane {
	protected String _title;
	protected String _text;
	protected Component _parent;
	protected String[] _choices;
	protected String _initialChoice;

	/**
	 * Only keeps the arguments; nothing is shown until showMessage() is called.
	 */
	public CoreOptionPane(String title, String message, Component parent, String[] options,
			String initialOption) {
		_title = title;
		_text = message;
		_parent = parent;
		_choices = options;
		_initialChoice = initialOption;
	}

	/**
	 * Shows the options; returns the index of the chosen one, -1 when the dialog was closed.
	 */
	public int showMessage() {
		return showMessage(_parent, _title, _text, _choices, _initialChoice);
	}

	/**
	 * Shows a message of a JOptionPane message type (0 error, 1 information, 2 warning).
	 */
	public static int showMessage(Component parent, String title, String message, int type) {
		showMessageDialog(parent, message, title, type);
		// showMessageDialog returns nothing, so OK_OPTION is returned however the dialog was
		// closed.
		return OK_OPTION;
	}

	public static int showMessage(Component parent, String title, String message, String[] options,
			String initialOption) {
		// A null icon gives the look and feel's question icon; initialOption is preselected when
		// it is one of options.
		return showOptionDialog(parent, message, title, DEFAULT_OPTION, QUESTION_MESSAGE, null,
				options, initialOption);
	}
}
