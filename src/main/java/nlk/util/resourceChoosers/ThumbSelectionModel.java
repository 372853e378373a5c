package nlk.util.resourceChoosers;

import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The selected entries of a ThumbTableModel, any set of cells, and the focus entry that a range
 * selection starts from. Entries that leave the model leave the selection; listeners hear of
 * every change.
 */
public class ThumbSelectionModel implements TableModelListener {
	public interface ThumbSelectionListener {
		void selectionChanged();
	}

	protected ThumbTableModel _model;
	protected Vector _selected = new Vector();
	protected ViewEntry _focus;
	protected Vector _listeners = new Vector();

	public ThumbSelectionModel(ThumbTableModel model) {
		_model = model;
		// The model is registered as a listener so that tableChanged() can drop entries that leave
		// it.
		model.addTableModelListener(this);
	}

	public void addThumbSelectionListener(ThumbSelectionListener listener) {
		_listeners.add(listener);
	}

	public boolean isSelected(int row, int column) {
		Object entry = _model.getValueAt(row, column);
		// A cell past the last entry is never selected.
		return entry != null && _selected.contains(entry);
	}

	/**
	 * Selects the entry of the cell alone and focuses it; an empty cell clears the selection.
	 */
	public void setOnlySelection(int row, int column) {
		_selected.clear();
		_focus = (ViewEntry)_model.getValueAt(row, column);
		if (_focus != null)
			_selected.add(_focus);
		fireSelectionChanged();
	}

	/**
	 * Adds the entry of the cell to the selection or takes it out, and focuses it.
	 */
	public void toggleSelection(int row, int column) {
		ViewEntry entry = (ViewEntry)_model.getValueAt(row, column);
		if (entry == null)
			return;
		// remove() returns false when the entry is not selected, so this one call toggles.
		// Matching uses ViewEntry.equals, which compares ids.
		if (!_selected.remove(entry))
			_selected.add(entry);
		_focus = entry;
		fireSelectionChanged();
	}

	/**
	 * Selects the entries from the focus entry to the cell's, in the model's order.
	 */
	public void extendSelection(int row, int column) {
		// If there is no focus, or the focus is no longer shown, this acts as a plain click.
		if (_focus == null || _model.getRowForEntry(_focus) < 0) {
			setOnlySelection(row, column);
			return;
		}
		int columns = _model.getColumnCount();
		// Cells are numbered row by row. With 4 columns, a focus at (1,2) is cell 6 and (0,1) is
		// cell 1, so cells 1 to 6 are selected.
		int from = _model.getRowForEntry(_focus) * columns + _model.getColumnForEntry(_focus);
		int to = row * columns + column;
		_selected.clear();
		// Empty cells in the range are skipped.
		for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
			Object entry = _model.getValueAt(i / columns, i % columns);
			if (entry != null)
				_selected.add(entry);
		}
		fireSelectionChanged();
	}

	public void clearSelection() {
		// Listeners are told only when something was selected.
		if (!_selected.isEmpty()) {
			_selected.clear();
			fireSelectionChanged();
		}
	}

	/**
	 * The selected entries, in the order they were selected.
	 */
	public List getSelectedItems() {
		// A copy, so callers cannot change the selection through it.
		return new Vector(_selected);
	}

	/**
	 * Selects the shown entries equal to the given ones.
	 */
	public void setSelectedItems(List entries) {
		selectShown(entries);
		fireSelectionChanged();
	}

	public ViewEntry getFocusItem() {
		return _focus;
	}

	public void setFocusItem(ViewEntry entry) {
		// No event is fired and the selection is unchanged.
		_focus = entry;
	}

	/**
	 * Keeps of the selection the entries the model still shows (as the model's entries).
	 */
	public void tableChanged(TableModelEvent evt) {
		int size = _selected.size();
		// selectShown() clears _selected, so it gets a copy. Entries are replaced by the model's
		// equal instances, and listeners hear only if the count changed.
		selectShown(new Vector(_selected));
		if (_selected.size() != size)
			fireSelectionChanged();
	}

	protected void selectShown(List entries) {
		_selected.clear();
		for (int i = 0; i < entries.size(); i++) {
			ViewEntry entry = (ViewEntry)entries.get(i);
			int row = _model.getRowForEntry(entry);
			if (row >= 0)
				_selected.add(_model.getValueAt(row, _model.getColumnForEntry(entry)));
		}
	}

	protected void fireSelectionChanged() {
		// Copied to an array so a listener may add listeners while being called.
		Object[] listeners = _listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((ThumbSelectionListener)listeners[i]).selectionChanged();
	}
}
