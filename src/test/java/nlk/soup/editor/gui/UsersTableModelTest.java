/*
 * Exercises UsersTableModel built from two lists of user ids and a list of column names. Rows for
 * the first list come first and are shown as permanent members, followed by the second list. Users
 * are then added, replaced, flagged, removed and sorted through the model's own methods. A second
 * test sends a cell edit through a JTable.
 */
package nlk.soup.editor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The soup editor's users table.
 */
public class UsersTableModelTest {

	static Vector v(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	/**
	 * This reads the users column of every row, in row order.
	 */
	static Vector userids(UsersTableModel model) {
		Vector ids = new Vector();
		for (int i = 0; i < model.getRowCount(); i++)
			ids.add(model.getValueAt(i, UsersTableModel.USERS_COLUMN));
		return ids;
	}

	@Test
	public void addsReplacesFlagsRemovesAndSortsUsers() {
		UsersTableModel model = new UsersTableModel(v("carol"), v("bob"),
			v("User", "Member", "Visitor"));
		assertEquals(v("carol", "bob"), userids(model));
		assertEquals(Boolean.TRUE, model.getValueAt(0, UsersTableModel.PERMANENT_MEMBER_COLUMN));
		assertEquals("Visitor", model.getColumnName(2));
		// A column past the given names is named with the empty string.
		assertEquals("", model.getColumnName(3));

		model.addUser("Ann", false, true);
		// The replacement matches "Ann" regardless of case, so the count stays at 3 and the row's
		// flags become those of the replacement.
		model.addReplaceUser("ANN", true);
		assertEquals(3, model.getRowCount());
		assertFalse(model.getRowAt(2).isAddedByEditor());
		assertFalse(model.getRowAt(2).isPermanentMember());
		// Rebuilding keeps the existing rows, does not repeat bob, and appends dave, marked as
		// added by the editor.
		model.generateTableData(v("dave"), v("bob"), false);
		assertEquals(v("carol", "bob", "Ann", "dave"), userids(model));
		assertTrue(model.getRowAt(3).isAddedByEditor());

		// a flag switches on, and then stays on
		assertTrue(model.isCellEditable(1, UsersTableModel.PERMANENT_MEMBER_COLUMN));
		model.setValueAt(Boolean.TRUE, 1, UsersTableModel.PERMANENT_MEMBER_COLUMN);
		assertTrue(model.getRowAt(1).isPermanentMember());
		assertFalse(model.isCellEditable(1, UsersTableModel.PERMANENT_MEMBER_COLUMN));
		// Ann's visiting flag cannot be edited, and neither can the users column.
		assertFalse(model.isCellEditable(2, UsersTableModel.VISITING_CONTRIBUTORS_COLUMN));
		assertFalse(model.isCellEditable(2, UsersTableModel.USERS_COLUMN));

		assertEquals("carol", model.removeUser(0).getUserid());
		// An index of -1 returns null instead of throwing.
		assertNull(model.removeUser(-1));
		model.sort(UsersTableModel.USERS_COLUMN);
		assertEquals(v("Ann", "bob", "dave"), userids(model));
		model.sort(UsersTableModel.VISITING_CONTRIBUTORS_COLUMN);
		// Sorting by the visiting column puts Ann, the only row without that flag, last.
		assertEquals("Ann", model.getRowAt(2).getUserid());
		// The backing data and the row count stay the same size after the removes and sorts.
		assertEquals(model.getTableData().size(), model.getRowCount());
	}

	@Test
	public void aTableEditsAFlagAsABoolean() {
		JTable table = new JTable(new UsersTableModel(v(), v("bob"), v("User", "Member", "Visitor")));
		// bob is not a permanent member, so his flag cell can be edited.
		assertTrue(table.editCellAt(0, UsersTableModel.PERMANENT_MEMBER_COLUMN));
		table.getCellEditor().stopCellEditing();	// the editor's value goes to setValueAt
		// Committing without a change writes the editor's value back, and it reads as a Boolean
		// FALSE, not as text.
		assertEquals(Boolean.FALSE, table.getValueAt(0, UsersTableModel.PERMANENT_MEMBER_COLUMN));
	}
}
