package nlk.util.resourceChoosers;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.base.ObjectId;

/**
 * The entries (ViewEntries) of a thumbnail view laid out row by row in a grid of
 * getColumnCount() columns; a cell past the last entry holds null.
 */
public class ThumbTableModel extends AbstractTableModel {
	protected Vector _entries = new Vector();
	/**
	 * Always at least 1, so the divisions below never divide by zero.
	 */
	protected int _columns = 1;

	public int getRowCount() {
		// Rounds up: 7 entries in 3 columns give 3 rows, and no entries give 0 rows.
		return (_entries.size() + _columns - 1) / _columns;
	}

	public int getColumnCount() {
		return _columns;
	}

	/**
	 * Lays the entries out in columns columns (at least one).
	 */
	public void setColumnCount(int columns) {
		if (Math.max(1, columns) != _columns) {
			_columns = Math.max(1, columns);
			fireTableStructureChanged();
		}
	}

	public Class getColumnClass(int column) {
		return ViewEntry.class;
	}

	public Object getValueAt(int row, int column) {
		int i = row * _columns + column;
		// Columns at or past _columns and cells past the last entry give null.
		return (column < _columns && i < _entries.size()) ? _entries.get(i) : null;
	}

	/**
	 * Shows these entries instead of the ones shown; a LoadingEntry that is left out stops.
	 */
	public void setViewEntries(Vector entries) {
		for (int i = 0; i < _entries.size(); i++) {
			// A LoadingEntry has no id, so contains() matches only the same instance.
			if (_entries.get(i) instanceof LoadingEntry && !entries.contains(_entries.get(i)))
				((LoadingEntry)_entries.get(i)).stopLoadingLabelThread();
		}
		// Copied, so later changes to the caller's vector do not show.
		_entries = new Vector(entries);
		fireTableDataChanged();
	}

	public void addViewEntries(Vector entries) {
		// Appends without stopping any LoadingEntry.
		_entries.addAll(entries);
		fireTableDataChanged();
	}

	public void clearViewEntries() {
		setViewEntries(new Vector());
	}

	/**
	 * The entry of the resource or folder with this id, or of the place whose server id is the
	 * id's text; null when none is shown.
	 */
	public ViewEntry getViewEntry(ObjectId id) {
		for (int i = 0; i < _entries.size(); i++) {
			ViewEntry entry = (ViewEntry)_entries.get(i);
			// A null id finds nothing, and entries without an id never match.
			if (id != null && id.equals(entry.getId()))
				return entry;
		}
		return null;
	}

	/**
	 * Repaints the cell of the entry with this id.
	 */
	public void viewEntryChanged(ObjectId id) {
		ViewEntry entry = getViewEntry(id);
		if (entry != null)
			fireTableCellUpdated(getRowForEntry(entry), getColumnForEntry(entry));
	}

	/**
	 * The row of the entry's cell, or -1 when it is not shown.
	 */
	public int getRowForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		// Index 7 with 3 columns lies at row 2, column 1. indexOf() uses equals, so an entry equal
		// to a shown one finds that one's cell.
		return i < 0 ? -1 : i / _columns;
	}

	public int getColumnForEntry(ViewEntry entry) {
		int i = _entries.indexOf(entry);
		return i < 0 ? -1 : i % _columns;
	}
}
