package nlk.util;

import nlk.base.MIMEType;

/**
 * Maps resource types to the file name extensions of their files, and back.
 */
public class Mapper {
	/** MIME type to extension. */
	protected static final String[][] EXTENSIONS = {
		{"x-cmap/x-cmap", ".cmap"},
		{"x-cmap/x-cmap", ".cxl"},	// a CXL document is a map too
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
		// The first row of a type wins, so x-cmap/x-cmap gives ".cmap", never ".cxl".
		for (int i = 0; i < EXTENSIONS.length; i++) {
			// A null type matches no row and gets "".
			if (mimeType != null && EXTENSIONS[i][0].equals(mimeType.toString()))
				return EXTENSIONS[i][1];
		}
		return "";
	}

	/**
	 * The type of files with the name's extension (the first row that has it), or null for an
	 * extension the table does not have.
	 */
	public static String getMIMEType(String fileName) {
		for (int i = 0; i < EXTENSIONS.length; i++) {
			// The name is lowercased first, so "MAP.CXL" gives x-cmap/x-cmap; the name must not be
			// null.
			if (fileName.toLowerCase().endsWith(EXTENSIONS[i][1]))
				return EXTENSIONS[i][0];
		}
		return null;
	}
}
