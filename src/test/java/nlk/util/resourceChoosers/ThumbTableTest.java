/*
 * Tests ThumbTableModel and ThumbTable on five entries laid out two per row. The model maps cell
 * (row, column) to entry index row*2+column and finds entries by ObjectId. The table turns clicks,
 * with or without ctrl or shift, into a selection in its thumb selection model, and each change is
 * counted in _changes. The last test replaces the model's entries and checks that the selection
 * follows them by resource id.
 */
package nlk.util.resourceChoosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

import org.junit.Test;

public class ThumbTableTest {
	private final ThumbTableModel _model = new ThumbTableModel();
	private final ThumbTable _table = new ThumbTable(_model, true);
	private final Vector _entries = new Vector();
	private int _changes;

	public ThumbTableTest() {
		for (int i = 0; i < 4; i++)
			_entries.add(entry("r" + i));
		// Index 4 is a server place instead of a resource; it sits alone in cell (2, 0) and is
		// found by the ObjectId of its "host:80".
		_entries.add(new ViewEntry(new ServerInfo("cmapV3", "host:80", "Far", "host", 80, 8080)));
		_model.setViewEntries(_entries);
		// Five entries over two columns give 3 rows, so cell (2, 1) holds no entry.
		_model.setColumnCount(2);
		_table.getThumbSelectionModel().addThumbSelectionListener(() -> _changes++);
	}

	/**
	 * Each resource gets its own new ObjectId, so lookups by id can tell the four entries apart.
	 */
	private static ViewEntry entry(String name) {
		ResourceInfo ri = new ResourceInfo(name, null, null, null, new MIMEType("text", "plain"));
		ri.setNewResourceId(new ObjectId());
		return new ViewEntry(ri);
	}

	private ResourceInfo info(int i) {
		return ((ViewEntry)_entries.get(i)).getResourceInfo();
	}

	@Test
	public void cellsMapToEntriesRowByRowAndEntriesAreFoundById() {
		assertEquals(3, _model.getRowCount());
		assertSame(_entries.get(3), _model.getValueAt(1, 1));
		assertNull(_model.getValueAt(2, 1));
		ViewEntry place = _model.getViewEntry(new ObjectId("host:80"));
		assertSame(_entries.get(4), place);
		assertEquals(2, _model.getRowForEntry(place));
		assertEquals(0, _model.getColumnForEntry(place));
		assertSame(_entries.get(2), _model.getViewEntry(info(2).getResourceId()));
		assertNull(_model.getViewEntry(new ObjectId()));
		assertEquals(-1, _model.getRowForEntry(entry("elsewhere")));
		assertTrue(_table.isCellEditable(0, 1));
		assertFalse(_table.isCellEditable(2, 0));
	}

	@Test
	public void clickCtrlAndShiftSelectOneToggleAndRangeFromFocus() {
		_table.changeSelection(0, 1, false, false);
		_table.changeSelection(1, 1, true, false);
		assertEquals(Arrays.asList(_entries.get(1), _entries.get(3)), _table.getSelectedItems());
		assertEquals(1, _table.getSelectedRow());
		// Ctrl on index 1 toggles it off again, leaving only entry 3; the focus stays on (0, 1).
		_table.changeSelection(0, 1, true, false);
		assertEquals(Arrays.asList(_entries.get(3)), _table.getSelectedItems());
		// Shift ranges from the focused cell (0, 1), index 1, to (1, 1), index 3, giving entries 1
		// to 3.
		_table.changeSelection(1, 1, false, true);
		assertEquals(_entries.subList(1, 4), _table.getSelectedItems());
		assertTrue(_table.isCellSelected(0, 1));
		assertFalse(_table.isCellSelected(2, 0));
		// One change is counted for each of the four changeSelection calls above.
		assertEquals(4, _changes);

		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// In single-selection mode ctrl does not add to the selection: only entry 4 is left.
		_table.changeSelection(2, 0, true, false);
		assertEquals(Arrays.asList(_entries.get(4)), _table.getSelectedItems());
		// Cell (2, 1) is index 5, past the last entry, so clicking it clears the selection.
		_table.changeSelection(2, 1, false, false);
		assertTrue(_table.getSelectedItems().isEmpty());
		assertEquals(-1, _table.getSelectedColumn());
	}

	@Test
	public void selectionKeepsOnlyEntriesStillShownAndMatchesNewEntriesById() {
		_table.getThumbSelectionModel().setOnlySelection(0, 0);
		// The selection is now entries 0 and 2, but only entry 2's resource is in the new list.
		_table.changeSelection(1, 0, true, false);
		Vector refreshed = new Vector();
		refreshed.add(new ViewEntry(info(2)));
		refreshed.add(new ViewEntry(info(3)));
		_changes = 0;
		// The new list holds new ViewEntry objects, so the kept selection must be matched by
		// resource id rather than by identity.
		_model.setViewEntries(refreshed);
		List selected = _table.getSelectedItems();
		assertEquals(1, selected.size());
		assertSame(refreshed.get(0), selected.get(0));
		assertEquals(1, _changes);

		// Entry 3 maps by id to refreshed.get(1); entry 0 is not shown any more and is dropped.
		_table.setSelectedItems(Arrays.asList(_entries.get(3), _entries.get(0)));
		assertSame(refreshed.get(1), _table.getSelectedItems().get(0));
		assertEquals(1, _table.getSelectedItems().size());
	}
}
