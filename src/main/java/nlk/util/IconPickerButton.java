package nlk.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that shows the chosen entry; pressing it opens the popup of all entries (its
 * component popup menu), where another is chosen.
 */
public class IconPickerButton extends JComponent {
	protected IconButtonInfo[] _entries;
	/**
	 * After construction this is always an index into _entries.
	 */
	protected int _selected;
	protected JButton _button = new JButton();

	/**
	 * @param popupTitle the popup's label, null for none
	 */
	public IconPickerButton(IconButtonInfo[] entries, int selectedIndex, String popupTitle) {
		_entries = entries;
		final JPopupMenu popup = new JPopupMenu(popupTitle);
		for (int i = 0; i < entries.length; i++) {
			// A final copy of i, since the anonymous listener cannot use the loop variable.
			final int index = i;
			JMenuItem item = new JMenuItem(entries[i].text, entries[i].popupIcon);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					select(index);
				}
			});
			popup.add(item);
		}
		setComponentPopupMenu(popup);
		// A popup trigger on the button then opens this component's popup too.
		_button.setInheritsPopupMenu(true);
		_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getHeight is this component's, so the popup opens just below it, at its left
				// edge.
				popup.show(IconPickerButton.this, 0, getHeight());
			}
		});
		setLayout(new BorderLayout());
		add(_button);
		// selectedIndex must be a valid index of entries; an empty array or an index outside it
		// throws here.
		select(selectedIndex);
	}

	protected void select(int index) {
		_selected = index;
		_button.setIcon(_entries[index].buttonIcon);
		_button.setText(_entries[index].text);
		_button.setToolTipText(_entries[index].toolTip);
	}

	/**
	 * The value of the chosen entry.
	 */
	public Object getSelectedValue() {
		return _entries[_selected].value;
	}
}
