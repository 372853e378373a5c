package nlk.cmapSidePanel;

import core.base.Module;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * Stand-in for the side panel of a concept-map window, which belongs to the map editor (not part
 * of this project): it holds the buttons modules add to it, each showing its panel while pressed.
 */
public class CMapSidePanel extends JPanel {
	protected Vector _keys = new Vector();

	public CMapSidePanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Adds a button that shows the panel; DuplicateElementXcp when the key was added already.
	 * @param module the module that adds it
	 * @param position not used: the buttons stand in the order they were added
	 */
	public void addSidePanelButton(Icon icon, Icon rolloverIcon, Icon selectedIcon, String title,
			String key, final JComponent panel, Module module, int position) throws DuplicateElementXcp {
		if (_keys.contains(key))
			throw new DuplicateElementXcp("Side panel button " + key);
		_keys.add(key);
		final JToggleButton button = new JToggleButton(title, icon);
		button.setRolloverIcon(rolloverIcon);
		button.setSelectedIcon(selectedIcon);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.setVisible(button.isSelected());
			}
		});
		panel.setVisible(false);
		add(button);
		add(panel);
	}
}
