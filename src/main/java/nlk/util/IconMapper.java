package nlk.util;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.base.MIMEType;

/**
 * The icons that stand for the types of resources, kept in images/ beside this class.
 */
public class IconMapper {
	/**
	 * MIME type or major type to the icon's file name, the first match counting; any other type
	 * gets resource.png.
	 */
	protected static final String[][] ICONS = {
		{"x-nlk-project", "folder.png"},
		{"x-cmap", "cmap.png"},
		{"text/x-url", "url.png"},
		{"text", "text.png"},
		{"image", "image.png"},
	};
	protected static Hashtable _icons = new Hashtable();

	/**
	 * The icon of the type (the same object for every call with that icon).
	 */
	public static synchronized Icon getAssociatedIcon(MIMEType mimeType) {
		// A null type gets resource.png as well.
		String file = "resource.png";
		for (int i = 0; i < ICONS.length && mimeType != null; i++) {
			// Rows are tried in order, so "text/x-url" must stay above "text", or URLs would get
			// text.png.
			if (ICONS[i][0].equals(mimeType.toString()) || ICONS[i][0].equals(mimeType.getMajorType())) {
				file = ICONS[i][1];
				break;
			}
		}
		Icon icon = (Icon)_icons.get(file);
		if (icon == null)
			_icons.put(file, icon = new ImageIcon(IconMapper.class.getResource("images/" + file)));
		return icon;
	}
}
