/*
 * Lists the places of one service type in a single read-only column. A custom renderer draws each
 * cell by its place name, while the model keeps the PlaceInfo objects themselves, which the row
 * methods read and write.
 */
package nlk.placeManager.gui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;

/**
 * The places of one service type: one column with each place's name; the rows hold the
 * PlaceInfos.
 */
public class PlacesTable extends JTable {
	protected String _placesType;

	public PlacesTable(PlaceManagerMod pmm, String placesType, String columnTitle) {
		// The anonymous model refuses every cell edit, so rows change only through addRow,
		// setSelectedRowValue, deleteSelectedRow and clear.
		super(new DefaultTableModel(new Object[] {columnTitle}, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		_placesType = placesType;
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			// Each cell value is cast to PlaceInfo, so only PlaceInfos may go into the model.
			protected void setValue(Object value) {
				setText(((PlaceInfo)value).getPlaceName());
			}
		});
	}

	protected DefaultTableModel model() {
		return (DefaultTableModel)getModel();
	}

	public String getPlacesType() {
		return _placesType;
	}

	public void clear() {
		model().setRowCount(0);
	}

	public void addRow(PlaceInfo pi) {
		model().addRow(new Object[] {pi});
	}

	public PlaceInfo getRowValue(int row) {
		return (PlaceInfo)model().getValueAt(row, 0);
	}

	/**
	 * The selected place, or null.
	 */
	public PlaceInfo getSelectedRowValue() {
		return (getSelectedRow() < 0) ? null : getRowValue(getSelectedRow());
	}

	/**
	 * Takes the current selection unchecked, so a row must be selected: getSelectedRow gives -1
	 * when none is.
	 */
	public void setSelectedRowValue(PlaceInfo pi) {
		model().setValueAt(pi, getSelectedRow(), 0);
	}

	/**
	 * Needs a selected row, as setSelectedRowValue does.
	 */
	public void deleteSelectedRow() {
		model().removeRow(getSelectedRow());
	}
}
