package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per user id, plus a permanent-member flag column and a
 * visiting-contributor flag column.
 */
public class UsersTableModel extends AbstractTableModel {

	private Vector _rowData;
	
	private Vector _columnNames;
	
	private final static int DEFAULT_COLUMN_COUNT = 3;
	
	/**
	 * the column index of the user data
	 */
	public static final int USERS_COLUMN = 0;
	
	/**
	 * the column index of the users who are permanent members of the group
	 */
	public static final int PERMANENT_MEMBER_COLUMN = 1;
	
	/**
	 * the column index of the users who are visiting contributors to the group
	 */
	public static final int VISITING_CONTRIBUTORS_COLUMN = 2;

	public UsersTableModel(Vector pmUserids, Vector ivUserids, Vector columnNames) {
		if (columnNames == null)
			throw new NullPointerException("columnNames");
			
		// Created before generateTableData, which appends to it.
		_rowData = new Vector();
		generateTableData(pmUserids, ivUserids, true);
		_columnNames = columnNames;
	}
	
	/**
	 * 
	 * @param permanentMembers
	 * @param visitingContributors
	 * @param addNew
	 */
	public void generateTableData(Vector permanentMembers, Vector visitingContributors,
		boolean addNew) {
		
		// Rows are appended to the existing data. With addNew true, a user already present gets a
		// second row.
		if (permanentMembers == null)
			throw new NullPointerException("permanentMembers");
		if (visitingContributors == null)
			throw new NullPointerException("visitingContributors");
			
		// set the data for the permanent members
		for (int i = 0; i < permanentMembers.size(); i++) {
			String userid = (String) permanentMembers.elementAt(i);
			if (addNew) {
				// No table event is fired on this path.
				_rowData.add(new UsersTableRowData(userid, true, false));
			}
			else {
				// An existing row for this user keeps its flags; only its added-by-editor mark is
				// cleared.
				addReplaceUser(userid, true);
			}
		}

		// set the data for the visiting contributors
		for (int i = 0; i < visitingContributors.size(); i++) {
			String userid = (String) visitingContributors.elementAt(i);
			if (addNew) {
				_rowData.add(new UsersTableRowData(userid, false, false));
			}
			else {
				addReplaceUser(userid, false);
			}
		}
	}
	
	/**
	 * 
	 * @param userid
	 * @param permanentMember
	 * @param visitingContributor
	 */
	public void addUser(String userid, boolean permanentMember, boolean visitingContributor) {
		// A null user id is ignored silently.
		if (userid == null)
			return;
		_rowData.add(new UsersTableRowData(userid, permanentMember, visitingContributor));
		fireTableRowsInserted(_rowData.size() - 1, _rowData.size() - 1);
	}
	
	/**
	 * 
	 * @param userid
	 * @param permanentMember
	 */
	public void addReplaceUser(String userid, boolean permanentMember) {
		// check to see if the data is already in the table
		for (int i = 0; i < _rowData.size(); i++) {
			UsersTableRowData rowData = (UsersTableRowData) _rowData.elementAt(i);
			// The first row whose user id matches, ignoring case, wins.
			if (rowData.getUserid().equalsIgnoreCase(userid)) {
				// the row is no longer marked as added by the editor
				rowData.setAddedByEditor(false);
				fireTableRowsUpdated(i, i);
				return;
			}
		}
		
		// add the new user
		addUser(userid, permanentMember, false);
	}
	
 	/**
	 * 
	 * @param row
	 * @return UsersTableRowData or null if provided row is less than zero.
	 */
	public UsersTableRowData removeUser(int row) {
		// A negative row gives null. A row at or past the size throws from Vector.remove.
		if (row < 0)
			return null;
		UsersTableRowData value = (UsersTableRowData) _rowData.remove(row);
		fireTableDataChanged();
		return value;
	}
	
	/** 
	 * @return Object at the provided row and column or an empty string if
	 * the row and/or column do not exist.
	 * 
	 * @see AbstractTableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {	
		if (row < 0 || row >= _rowData.size() || col < 0 ||
			col >= DEFAULT_COLUMN_COUNT)
			return "";
			
		UsersTableRowData rowData =
			(UsersTableRowData) _rowData.elementAt(row);
		// Every case below replaces this placeholder.
		Object value = new Object();
		switch (col) {
			case USERS_COLUMN:
				value = rowData.getUserid();
				break;
				
			case PERMANENT_MEMBER_COLUMN:
				// The flag columns hold Boolean objects, which isCellEditable relies on.
				value = rowData.isPermanentMember();
				break;
				
			case VISITING_CONTRIBUTORS_COLUMN:
				value = rowData.isVisitingContributor();
				break;
				
			default:
				value = "";
		}
		return value;
	}
	
	/**
	 * 
	 * @param value	either a string or boolean value which will be used to set 
	 * 	the value in the correct column of the table (i.e., permanent member or 
	 * 	visiting contributor) depending on the value of the col argument
	 */
	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= _rowData.size() || col < 0 ||
			col >= DEFAULT_COLUMN_COUNT)
			return;
			
		UsersTableRowData rowData =
			(UsersTableRowData) _rowData.elementAt(row);
		switch (col) {
			case USERS_COLUMN:
				rowData.setUserid((String) value);
				break;
				
			case PERMANENT_MEMBER_COLUMN:
				// The value must be a Boolean; any other type throws ClassCastException.
				rowData.setIsPermanentMember((Boolean) value);
				break;
				
			case VISITING_CONTRIBUTORS_COLUMN:
				rowData.setIsVisitingContributor((Boolean) value);
				break;
				
			default:; // do nothing
		}
		// Both flag cells are announced as updated after any edit, whichever column was set.
		fireTableCellUpdated(row, PERMANENT_MEMBER_COLUMN);
		fireTableCellUpdated(row, VISITING_CONTRIBUTORS_COLUMN);
	}
	
	/**
	 * 
	 * @param row
	 * @return the row data object or null if the provided row does not exist
	 */
	public UsersTableRowData getRowAt(int row) {
		if (row < 0 || row >= _rowData.size())
			return null;
		return (UsersTableRowData) _rowData.elementAt(row);
	}

	/**
	 * Sort the table by the provided column and notify the listeners that the
	 * table data has changed.
	 * 
	 * @param col
	 */
	public void sort(int col) {
		Collections.sort(_rowData, new UsersTableRowData.UsersTableRowDataComparator(col));
		fireTableDataChanged();
	}
	
	/**
	 * This is the model's own vector, not a copy, so changes made through it raise no table
	 * events.
	 */
	public Vector getTableData() {
		return _rowData;
	}
	
	// AbstractTableModel implementation
	
    /**
     * @return the number of rows in the model
     * 
     * @see AbstractTableModel#getRowCount()
     */
	public int getRowCount() {
		return _rowData.size();
	}
	
    /**
     * @return the number of columns in the model
     * 
     * @see AbstractTableModel#getColumnCount()
     */
	public int getColumnCount() {
		return DEFAULT_COLUMN_COUNT;
	}
	
    /**
     * @return a string containing the default name of <code>column</code>
     * if column is invalid return an empty string.
     * 
     * @see AbstractTableModel#getColumnName(int)
     */
	public String getColumnName(int column) {
		if (column < 0 || column >= DEFAULT_COLUMN_COUNT)
			return "";
		return (String) _columnNames.elementAt(column);
	}

	/**
	 * Boolean for the flag columns, so that a table edits them as check boxes; String otherwise.
	 * 
	 * @see AbstractTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column) {
		if (column == PERMANENT_MEMBER_COLUMN || column == VISITING_CONTRIBUTORS_COLUMN)
			return Boolean.class;
		return String.class;
	}
	
	/**
	 * Only the permanent member and visiting contributor columns are editable,
	 * and only while their boolean value is false.
	 * 
     * @see AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col)	{
		if (col != PERMANENT_MEMBER_COLUMN && col != VISITING_CONTRIBUTORS_COLUMN)
			return false;

		// A false flag can be switched on, but a true flag is locked. A non-Boolean value, such as
		// the empty string for an out-of-range row, is not editable.
		Object o = getValueAt(row, col);
		if (o instanceof Boolean) {
			if (((Boolean) o).booleanValue() == true)
				return false;
			return true;
		}

		return false;
	}
}
