package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.I18N;

import com.sun.security.auth.UserPrincipal;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * Edits the permissions of a folder or place: a row per user or account with its permissions
 * (the names in PERMISSIONS). A user can be added, with a password for a new account where the
 * place takes account logins. getResult() gives the edited copy; the given ProjectAclInfo is
 * not changed.
 */
public class ACLDialog extends CoreDialog {
	/**
	 * The order sets the columns: permission i is column i + 1. PERMISSIONS[0] is what addEntry
	 * gives new users.
	 */
	public static final String[] PERMISSIONS = {"read", "annotate", "write", "admin"};
	protected static final I18N _i18n = new I18N("nlk.acl.gui.encodings.ACLDialog");

	protected ProjectAclInfo _acl;
	protected ProjectAclInfo _result;
	protected Hashtable _passwords = new Hashtable();
	protected DefaultTableModel _rows;
	protected JTable _table;

	/**
	 * @param folderRef the folder (for a place, its root folder)
	 * @param readOnly shows the permissions without letting them be changed
	 */
	public ACLDialog(String name, ProjectAclInfo acl, FolderFetcher folderFetcher,
			final ResourceReference folderRef, boolean isPlace, final boolean readOnly, Component owner) {
		super(owner, _i18n.getString("title"), true);
		_acl = acl;
		// Passwords are copied into the dialog's own table, so adding or removing rows leaves the
		// given ACL's table unchanged.
		_passwords.putAll(acl.getAccountsPasswords());
		Object[] columns = new Object[PERMISSIONS.length + 1];
		columns[0] = _i18n.getString("entry");
		for (int i = 0; i < PERMISSIONS.length; i++)
			columns[i + 1] = _i18n.getString(PERMISSIONS[i]);
		_rows = new DefaultTableModel(columns, 0) {
			public Class getColumnClass(int column) {
				// A Boolean column class makes JTable draw the permissions as check boxes.
				return column == 0 ? String.class : Boolean.class;
			}

			public boolean isCellEditable(int row, int column) {
				// The entry names are never editable, and with readOnly no cell is.
				return column > 0 && !readOnly;
			}
		};
		for (Iterator i = acl.getPermissions().keySet().iterator(); i.hasNext();) {
			String entry = (String)i.next();
			addRow(entry, acl.getPermissionsForEntry(entry));
		}
		_table = new JTable(_rows);

		JLabel label = new JLabel(_i18n.getString(isPlace ? "placeLabel" : "folderLabel", new Object[] {name}));
		label.setBorder(new EmptyBorder(6, 6, 6, 6));
		JButton add = new JButton(_i18n.getString("add"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asked on each click, by a probe login to the place.
				addEntry(supportsStandardAuth(folderRef.getServerId()));
			}
		});
		JButton remove = new JButton(_i18n.getString("remove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The loop runs from the last row down, so removing a row does not shift the rows
				// still to be checked.
				for (int row = _table.getRowCount() - 1; row >= 0; row--) {
					if (_table.isRowSelected(row)) {
						// The removed entry's password goes too, so buildResult does not carry it.
						_passwords.remove(_rows.getValueAt(row, 0));
						_rows.removeRow(row);
					}
				}
			}
		});
		add.setEnabled(!readOnly);
		remove.setEnabled(!readOnly);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		JPanel body = new JPanel(new BorderLayout());
		body.add(label, BorderLayout.NORTH);
		body.add(new JScrollPane(_table));
		body.add(buttons, BorderLayout.SOUTH);
		addOKCancel(body, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The result is built only on OK; after Cancel getResult stays null.
				_result = buildResult();
				closeOK();
			}
		});
		pack();
	}

	/**
	 * Whether the place has a shared directory of users: the local place has none, and no other
	 * place can be reached here.
	 */
	public static boolean supportsUserDirectory(ObjectId serverId) {
		return false;
	}

	/**
	 * Whether the place lets users in by account and password; false when it cannot be reached.
	 */
	public static boolean supportsStandardAuth(ObjectId serverId) {
		try {
			// Any exception from the probe login gives false.
			new FolderFetcher(null, null).authenticateUser(serverId, "guest", "guest", null);
			return true;
		}
		catch (Exception xcp) {
			return false;
		}
	}

	/**
	 * The permissions as edited, once the dialog was closed with OK; else null.
	 */
	public ProjectAclInfo getResult() {
		return _result;
	}

	protected void addRow(String entry, Vector permissions) {
		Object[] row = new Object[PERMISSIONS.length + 1];
		row[0] = entry;
		for (int i = 0; i < PERMISSIONS.length; i++)
			row[i + 1] = Boolean.valueOf(permissions != null && permissions.contains(PERMISSIONS[i]));
		_rows.addRow(row);
	}

	/**
	 * Asks for a user name, and a password when withPassword (a new account), and adds the user
	 * with read permission.
	 */
	protected void addEntry(boolean withPassword) {
		JTextField name = new JTextField(16);
		JPasswordField password = new JPasswordField(16);
		// When the place takes no account logins, the field is still shown but cannot be filled.
		password.setEnabled(withPassword);
		JPanel fields = new JPanel(new GridLayout(0, 1));
		fields.add(new JLabel(_i18n.getString("name")));
		fields.add(name);
		fields.add(new JLabel(_i18n.getString("password")));
		fields.add(password);
		// Cancel, or a name that is blank after trimming, adds nothing.
		if (JOptionPane.showConfirmDialog(this, fields, _i18n.getString("add"),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || name.getText().trim().isEmpty())
			return;
		String entry = name.getText().trim();
		// An empty password stores no AccountPassword. A name already listed is not checked and
		// gets a row of its own.
		if (password.getPassword().length > 0)
			_passwords.put(entry, new AccountPassword(entry, new String(password.getPassword())));
		Vector read = new Vector();
		read.add(PERMISSIONS[0]);
		addRow(entry, read);
	}

	/**
	 * A copy of the permissions with the rows' permissions: an entry keeps the values it had
	 * that are not in PERMISSIONS, in their order.
	 */
	protected ProjectAclInfo buildResult() {
		// This commits a cell still being edited, so a box just clicked is counted.
		if (_table.isEditing())
			_table.getCellEditor().stopCellEditing();
		ProjectAclInfo result = new ProjectAclInfo();
		for (int row = 0; row < _rows.getRowCount(); row++) {
			String entry = (String)_rows.getValueAt(row, 0);
			Vector old = _acl.getPermissionsForEntry(entry);
			// The entry starts from a copy of its old values, so values outside PERMISSIONS
			// survive and _acl is not changed. Example: old [read, custom, write], with read
			// unchecked and write and admin checked, gives [custom, write, admin].
			Vector permissions = old == null ? new Vector() : new Vector(old);
			for (int i = 0; i < PERMISSIONS.length; i++) {
				// A cell that is not TRUE, null included, counts as unchecked.
				if (!Boolean.TRUE.equals(_rows.getValueAt(row, i + 1)))
					permissions.remove(PERMISSIONS[i]);
				else if (!permissions.contains(PERMISSIONS[i]))
					permissions.add(PERMISSIONS[i]);
			}
			result.addEntry(new UserPrincipal(entry), permissions);
		}
		result.getAccountsPasswords().putAll(_passwords);
		// The account manager table is not edited here; the given ACL's table is passed on.
		result.setAccountManagerInfoTable(_acl.getAccountManagerInfoTable());
		return result;
	}
}
