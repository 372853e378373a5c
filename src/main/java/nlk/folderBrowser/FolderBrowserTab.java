package nlk.folderBrowser;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view another module adds to the main folder browser window as a tab (AddFolderBrowserTabEvt).
 */
public interface FolderBrowserTab {
	public Icon getBigIcon();

	/**
	 * The icon on the tab in the main window.
	 */
	public Icon getSmallIcon();

	/**
	 * The text of the tab.
	 */
	public String getIconLabel();

	/**
	 * The title shown above the view, or null for none.
	 */
	public String getTitle();

	public Icon getTitleIcon();

	/**
	 * A component shown in the title bar, or null.
	 */
	public JComponent getTitlebarComponent();

	/**
	 * Where the title bar component goes, as a GridBagConstraints anchor.
	 */
	public int getTitlebarComponentAnchor();

	/**
	 * May be null, in which case the tab shows only its title bar. It is what getComponentShowing
	 * returns for the tab.
	 */
	public JComponent getDisplayComponent();

	/**
	 * Called with false for the tab left, then with true for the tab selected.
	 */
	public void tabSelectionChanged(boolean selected);
}
