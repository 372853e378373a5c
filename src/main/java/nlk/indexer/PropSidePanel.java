package nlk.indexer;

import core.base.Core;
import core.base.Module;

import javax.swing.JPanel;

/**
 * The side panel of SearchTab's index view (SearchTab.buildIndexViewPanel, whose panel is not kept);
 * the query panel's icons are kept beside this class, in images/icons.
 */
public class PropSidePanel extends JPanel {
	/**
	 * Neither argument is kept, and the panel starts empty.
	 */
	public PropSidePanel(Core core, Module module) {
	}
}
