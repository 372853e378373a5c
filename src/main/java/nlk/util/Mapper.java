package nlk.util;

import nlk.base.MIMEType;

/**
 * Maps resource types to the file name extensions of their files.
 */
public class Mapper {
	/** MIME type to extension. */
	protected static final String[][] EXTENSIONS = {
		{"x-cmap/x-cmap", ".cmap"},
		{"text/plain", ".txt"},
		{"text/html", ".html"},
		{"text/x-url", ".url"},
		{"image/gif", ".gif"},
		{"image/jpeg", ".jpg"},
		{"image/png", ".png"},
		{"application/pdf", ".pdf"},
	};

	/**
	 * The extension (with its dot) of files of the type, or "" for a type without one, such as a
	 * folder.
	 */
	public static String getFileExtension(MIMEType mimeType) {
		for (int i = 0; i < EXTENSIONS.length; i++) {
			if (mimeType != null && EXTENSIONS[i][0].equals(mimeType.toString()))
				return EXTENSIONS[i][1];
		}
		return "";
	}
}
