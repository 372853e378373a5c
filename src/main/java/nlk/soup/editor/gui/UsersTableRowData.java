package nlk.soup.editor.gui;

import java.util.Comparator;

/**
 * One row of the users table: a user id with its permanent-member and visiting-contributor
 * flags. A row is marked as added by the editor until the soup's own data holds it too.
 */
public class UsersTableRowData {

	private String _userid;

	private boolean _isPermanentMember;

	private boolean _isVisitingContributor;

	/**
	 * True for every new row; it stays true until setAddedByEditor(false) is called.
	 */
	private boolean _addedByEditor = true;

	public UsersTableRowData(String userid, boolean permanentMember, boolean visitingContributor) {
		_userid = userid;
		_isPermanentMember = permanentMember;
		_isVisitingContributor = visitingContributor;
	}

	public String getUserid() {
		return _userid;
	}

	/**
	 * The id can change in place; the comparator reads it again on each compare, so a sort after
	 * the change sees the new id.
	 */
	public void setUserid(String userid) {
		_userid = userid;
	}

	public boolean isPermanentMember() {
		return _isPermanentMember;
	}

	public void setIsPermanentMember(boolean permanentMember) {
		_isPermanentMember = permanentMember;
	}

	public boolean isVisitingContributor() {
		return _isVisitingContributor;
	}

	public void setIsVisitingContributor(boolean visitingContributor) {
		_isVisitingContributor = visitingContributor;
	}

	public boolean isAddedByEditor() {
		return _addedByEditor;
	}

	public void setAddedByEditor(boolean addedByEditor) {
		_addedByEditor = addedByEditor;
	}

	/**
	 * Orders rows by one column: the user id ignoring case, or a flag (false first).
	 */
	public static class UsersTableRowDataComparator implements Comparator {

		private int _col;

		public UsersTableRowDataComparator(int col) {
			_col = col;
		}

		public int compare(Object o1, Object o2) {
			UsersTableRowData row1 = (UsersTableRowData) o1;
			UsersTableRowData row2 = (UsersTableRowData) o2;
			switch (_col) {
				case UsersTableModel.PERMANENT_MEMBER_COLUMN:
					// Boolean.compare puts false before true, so rows without the flag sort first.
					return Boolean.compare(row1.isPermanentMember(), row2.isPermanentMember());
				case UsersTableModel.VISITING_CONTRIBUTORS_COLUMN:
					return Boolean.compare(row1.isVisitingContributor(),
						row2.isVisitingContributor());
				// The user id column and any unknown column sort by id; ids must not be null.
				default:
					return row1.getUserid().compareToIgnoreCase(row2.getUserid());
			}
		}
	}
}
