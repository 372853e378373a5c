package nlk.util.resourceChoosers;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A grid of thumbnails: each cell shows an entry of its ThumbTableModel, icon above name, and
 * there are as many columns as cells of CELL_WIDTH fit the table's width. Any set of cells can
 * be selected (ThumbSelectionModel): a click selects one, with Ctrl it is added or taken out,
 * with Shift the range from the focus is selected. When the table is editable, editCellAt on an
 * entry of a resource or folder edits its name, and the new name goes to setValueAt.
 */
public class ThumbTable extends JTable {
	public static final int CELL_WIDTH = 100;
	public static final int CELL_HEIGHT = 90;

	protected ThumbSelectionModel _thumbSelectionModel;
	protected boolean _editable;
	protected boolean _modelChanging;

	public ThumbTable(ThumbTableModel model, boolean editable) {
		super(model);
		_editable = editable;
		_thumbSelectionModel = new ThumbSelectionModel(model);
		// JTable's own selection model does not hold this selection, so a repaint has to follow
		// each change.
		_thumbSelectionModel.addThumbSelectionListener(new ThumbSelectionModel.ThumbSelectionListener() {
			public void selectionChanged() {
				repaint();
			}
		});
		setTableHeader(null);
		setShowGrid(false);
		setRowHeight(CELL_HEIGHT);
		setDefaultRenderer(ViewEntry.class, new EntryRenderer());
		DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
		// A click count that is never reached, so clicks never start editing; only editCellAt()
		// does.
		editor.setClickCountToStart(Integer.MAX_VALUE);
		setDefaultEditor(ViewEntry.class, editor);
		// Typing does not start an edit either.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				((ThumbTableModel)getModel()).setColumnCount(getWidth() / CELL_WIDTH);
			}
		});
	}

	public ThumbSelectionModel getThumbSelectionModel() {
		return _thumbSelectionModel;
	}

	public List getSelectedItems() {
		return _thumbSelectionModel.getSelectedItems();
	}

	public void setSelectedItems(List entries) {
		_thumbSelectionModel.setSelectedItems(entries);
	}

	public ViewEntry getFocusItem() {
		return _thumbSelectionModel.getFocusItem();
	}

	public void setFocusItem(ViewEntry entry) {
		_thumbSelectionModel.setFocusItem(entry);
	}

	/**
	 * The entry of the cell at the point, or null.
	 */
	public ViewEntry getViewEntryAtPoint(int x, int y) {
		int row = rowAtPoint(new Point(x, y));
		int column = columnAtPoint(new Point(x, y));
		return (row < 0 || column < 0) ? null : (ViewEntry)getValueAt(row, column);
	}

	/**
	 * Mouse and keys select through here.
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// In single-selection mode, Ctrl and Shift act as a plain click.
		boolean single = getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION;
		if (toggle && !single)
			_thumbSelectionModel.toggleSelection(row, column);
		else if (extend && !single)
			_thumbSelectionModel.extendSelection(row, column);
		else
			_thumbSelectionModel.setOnlySelection(row, column);
		// JTable still moves its lead cell here. Toggle and extend are passed as false because
		// ThumbSelectionModel holds the real selection.
		super.changeSelection(row, column, false, false);
	}

	public boolean isCellSelected(int row, int column) {
		// This check is needed because JTable's constructor, which runs before the field is set,
		// may call overridden methods.
		return _thumbSelectionModel != null && _thumbSelectionModel.isSelected(row, column);
	}

	/**
	 * The row of the focus entry when it is selected, else of the first selected entry; -1 when
	 * nothing is selected.
	 */
	public int getSelectedRow() {
		ViewEntry entry = getLeadEntry();
		return entry == null ? -1 : ((ThumbTableModel)getModel()).getRowForEntry(entry);
	}

	public int getSelectedColumn() {
		ViewEntry entry = getLeadEntry();
		return entry == null ? -1 : ((ThumbTableModel)getModel()).getColumnForEntry(entry);
	}

	protected ViewEntry getLeadEntry() {
		if (_thumbSelectionModel == null)
			return null;
		List selected = _thumbSelectionModel.getSelectedItems();
		ViewEntry focus = _thumbSelectionModel.getFocusItem();
		// If a Ctrl-click took the focus entry out of the selection, the first selected entry
		// leads instead.
		return selected.contains(focus) ? focus : selected.isEmpty() ? null : (ViewEntry)selected.get(0);
	}

	/**
	 * Clears the selection, except where JTable does so for a model change: then the selection
	 * keeps the entries still shown.
	 */
	public void clearSelection() {
		super.clearSelection();
		// During a model change JTable clears the selection itself. That clear is skipped so
		// ThumbSelectionModel.tableChanged() can keep the entries still shown.
		if (_thumbSelectionModel != null && !_modelChanging)
			_thumbSelectionModel.clearSelection();
	}

	public void tableChanged(TableModelEvent evt) {
		// The flag marks clears coming from JTable during a model change; finally resets it even
		// if super throws.
		_modelChanging = true;
		try {
			super.tableChanged(evt);
		}
		finally {
			_modelChanging = false;
		}
	}

	public boolean isCellEditable(int row, int column) {
		Object entry = getValueAt(row, column);
		// Places, which have no ResourceInfo, and empty cells cannot be renamed.
		return _editable && entry instanceof ViewEntry && ((ViewEntry)entry).getResourceInfo() != null;
	}

	/**
	 * Draws an entry: icon above name, faded when it is disabled.
	 */
	protected static class EntryRenderer extends DefaultTableCellRenderer {
		public EntryRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean selected, boolean focused, int row, int column) {
			// focused is passed as false, so no cell draws a focus border.
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, selected, false,
					row, column);
			ViewEntry entry = (ViewEntry)value;
			label.setIcon(entry == null ? null : entry.getIcon());
			// Empty cells are drawn enabled.
			label.setEnabled(entry == null || entry.isEnabled());
			return label;
		}
	}
}
