package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;

/**
 * An item shown in a folder's view: a resource, folder or place (ViewEntry) or a link to a
 * resource (LinkEntry).
 */
public abstract class FolderEntry {
	/** Data flavor of a Vector of FolderEntries, as copied or dragged in this program. */
	public static final DataFlavor FOLDER_ENTRIES_FLAVOR = new DataFlavor(
			"application/x-nlk-folder-entries; class=java.util.Vector", "Folder entries");

	/**
	 * Null unless it was set; subclasses then pick an icon from the entry's type.
	 */
	protected Icon _icon;

	public abstract String getName();

	public Icon getIcon() {
		return _icon;
	}

	/**
	 * Sets the icon shown for the entry; null shows the icon of its type.
	 */
	public void setIcon(Icon icon) {
		_icon = icon;
	}

	/**
	 * The name, as cells and editors show it.
	 */
	public String toString() {
		// Cells show this text. ViewEntry returns "" when it stands for no resource and no place.
		return getName();
	}
}
