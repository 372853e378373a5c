/*
 * Draws every cell of a column with this one wrapping text area.
 */
package nlk.indexer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Draws the cells of a CellTextArea column. */
public class CellAreaRenderer extends CellTextArea implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// A null value shows as empty text; the colours are set for each cell so that none carry
		// over from the cell drawn before.
		setText((value == null) ? "" : value.toString());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
