/*
 * Shows a place's description fields as label pairs in a modal dialog and lets the user edit the
 * access list of the place's root folder through an ACLDialog. Nothing is saved here: the edited
 * and original lists are gathered in a Properties object that the caller reads with getInput after
 * the dialog closes.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * Shows what a place tells of itself; its Permissions button edits the access list of the
 * place's root folder.
 */
public class PlacePropertiesDialog extends CoreDialog {
	protected I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	/**
	 * Filled only by the Permissions button, so it stays empty when the access list was never
	 * edited.
	 */
	protected Properties _properties = new Properties();

	/**
	 * The access list of the root folder as it was and as it was edited; both null when it was
	 * not edited.
	 */
	public static class Properties {
		public ProjectAclInfo _projectAclInfo;
		public ProjectAclInfo _origProjectAclInfo;
	}

	public PlacePropertiesDialog(final String name, String description, String host, int port, String url,
			String version, Date registered, String news, final ObjectId serverId, final ObjectId rootFolderId,
			final FolderFetcher fetcher, FolderBrowserWnd wnd) {
		super(wnd, name, true);
		String[] keys = {"placeName", "placeDescription", "placeHost", "placePort", "placeURL", "placeVersion",
				"placeRegistered", "placeNews"};
		// Matched to keys by position; the port is boxed so that every value can be shown through
		// toString.
		Object[] values = {name, description, host, Integer.valueOf(port), url, version, registered, news};
		// One row more than the keys, for the empty cell and the Permissions button added after
		// the loop.
		JPanel fields = new JPanel(new GridLayout(keys.length + 1, 2, 8, 4));
		fields.setBorder(new EmptyBorder(8, 8, 8, 8));
		for (int i = 0; i < keys.length; i++) {
			fields.add(new JLabel(_i18n.getString(keys[i])));
			// A missing value, such as an unknown registration date, shows as an empty label.
			fields.add(new JLabel((values[i] == null) ? "" : values[i].toString()));
		}
		JButton permissions = new JButton(_i18n.getString("editPermissions"));
		permissions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// An access list already edited in this dialog is reopened as edited; only the
					// first edit fetches it from the server.
					ProjectAclInfo acl = (_properties._projectAclInfo != null) ? _properties._projectAclInfo
							: fetcher.getProjectAclInfo(serverId, rootFolderId, null);
					ACLDialog dialog = new ACLDialog(name, acl, fetcher,
							new ResourceReference(serverId, rootFolderId, rootFolderId), true, false,
							PlacePropertiesDialog.this);
					dialog.centerOnScreen();
					if (dialog.showDlg() == OK_SELECTED) {
						// Only the list from before the first edit is kept as the original, so a
						// second edit does not replace it with the first edit's result.
						if (_properties._origProjectAclInfo == null)
							_properties._origProjectAclInfo = acl;
						_properties._projectAclInfo = dialog.getResult();
					}
				}
				catch (Exception x) {
					// A failed fetch or edit leaves the properties as they were and shows the
					// error text to the user.
					x.printStackTrace();
					CoreOptionPane.showMessage(PlacePropertiesDialog.this,
							_i18n.getString("projectACLErrorTitle"),
							_i18n.getString("projectACLErrorText", new Object[] {name}) + "\n" + x.getMessage(), CoreOptionPane.ERROR_MESSAGE);
				}
			}
		});
		fields.add(new JLabel());
		fields.add(permissions);
		addOKCancel(fields, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeOK();
			}
		});
		pack();
	}

	public Properties getInput() {
		return _properties;
	}
}
