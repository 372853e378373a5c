package nlk.soup.editor.gui;

import java.util.Comparator;

import nlk.base.ObjectId;
import nlk.soup.common.SoupProposition;

/**
 * One row of the claims table: a claim with one of its publishers and the concept map it was
 * published from. A row is marked as added by the editor until the soup's own data holds it too.
 */
public class SoupClaimsTableRowData {

	private SoupProposition _soupProposition;

	private String _publisherId;

	private ObjectId _cmapResId;

	/**
	 * True for every new row; it stays true until setAddedByEditor(false) is called.
	 */
	private boolean _addedByEditor = true;

	/**
	 * @param selectRow whether the editor selects the row once it is shown; nothing reads it,
	 *            so it is not kept
	 */
	public SoupClaimsTableRowData(SoupProposition soupProposition, String publisherId,
		ObjectId cmapResId, boolean selectRow) {
		_soupProposition = soupProposition;
		_publisherId = publisherId;
		_cmapResId = cmapResId;
	}

	public SoupProposition getSoupProposition() {
		return _soupProposition;
	}

	public String getPublisherId() {
		return _publisherId;
	}

	public ObjectId getCmapResId() {
		return _cmapResId;
	}

	public boolean isAddedByEditor() {
		return _addedByEditor;
	}

	public void setAddedByEditor(boolean addedByEditor) {
		_addedByEditor = addedByEditor;
	}

	/**
	 * Orders rows by one column, ignoring case: the claim's text or the publisher id.
	 */
	public static class SoupClaimsTableRowDataComparator implements Comparator {

		private int _col;

		public SoupClaimsTableRowDataComparator(int col) {
			_col = col;
		}

		/**
		 * compareToIgnoreCase puts "apple" before "Banana", where compareTo would put "B" first.
		 */
		public int compare(Object o1, Object o2) {
			SoupClaimsTableRowData row1 = (SoupClaimsTableRowData) o1;
			SoupClaimsTableRowData row2 = (SoupClaimsTableRowData) o2;
			// Any column other than the publishers column sorts by the claim's text; publisher ids
			// and texts must not be null.
			if (_col == SoupClaimsTableModel.PUBLISHERS_COLUMN)
				return row1.getPublisherId().compareToIgnoreCase(row2.getPublisherId());
			return row1.getSoupProposition().toString().compareToIgnoreCase(
				row2.getSoupProposition().toString());
		}
	}
}
