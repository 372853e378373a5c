package nlk.indexer;

import core.util.I18N;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The results of a search, a row each: the resource (name and description), its type and where
 * it is (the place, or the page's address). A source's error (a result without resource) is a row
 * with its message; the same row is listed once.
 */
public class ResultTableModel extends AbstractTableModel {
	protected static final String[] COLUMN_KEYS = {"ResultColumn", "TypeColumn", "PlaceColumn"};

	protected I18N _i18n;
	/** A Vector of the cells of each row. */
	protected Vector _rows = new Vector();

	public ResultTableModel(I18N i18n) {
		_i18n = i18n;
	}

	/**
	 * Adds the SearchResults.
	 */
	public void addResults(Vector results) {
		int first = _rows.size();
		for (int i = 0; i < results.size(); i++) {
			Object[] cells;
			// A result that is not a WebSearchResult must be a ResourceSearchResult, or the cast
			// throws.
			if (results.get(i) instanceof WebSearchResult) {
				WebSearchResult web = (WebSearchResult)results.get(i);
				cells = new Object[] {text(web.getName(), web.getDesc()), web.getMIMEType(), web.getUrl()};
			}
			else {
				ResourceSearchResult res = (ResourceSearchResult)results.get(i);
				String server = res.getIndexedData("server");
				// A null rid marks a source's error: its desc is a message key, translated here.
				cells = (res.getRid() == null) ? new Object[] {_i18n.getString(res.getDesc()), null, null}
						: new Object[] {text(res.getName(), res.getDesc()), res.getMIMEType(),
								(server == null) ? res.getSid() : server};
			}
			// Rows compare cell by cell with equals, so a row met again is dropped, even one from
			// another source.
			Vector row = new Vector(Arrays.asList(cells));
			if (!_rows.contains(row))
				_rows.add(row);
		}
		// Only the new rows are announced: three rows plus two new ones gives rows 3 to 4.
		if (_rows.size() > first)
			fireTableRowsInserted(first, _rows.size() - 1);
	}

	protected static String text(String name, String desc) {
		return (desc == null || desc.length() == 0) ? name : name + "\n" + desc;
	}

	public void clear() {
		_rows.clear();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return _rows.size();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		return _i18n.getString(COLUMN_KEYS[column]);
	}

	public Class getColumnClass(int column) {
		// The first column's class picks the table's renderer for the two-line text.
		return (column == 0) ? CellTextArea.class : Object.class;
	}

	public Object getValueAt(int row, int column) {
		return ((Vector)_rows.get(row)).get(column);
	}
}
