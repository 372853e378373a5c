package nlk.cmap;

import java.text.DateFormat;

/**
 * The concept-map editor's module. The editor itself is not part of this project: this holds
 * only the date format the other modules share with it.
 */
public class CMapViewerMod {
	/**
	 * Uses the default locale and style. DateFormat is not synchronized, so threads must not use
	 * it at once.
	 */
	public static DateFormat _dateFormatter = DateFormat.getDateTimeInstance();
}
