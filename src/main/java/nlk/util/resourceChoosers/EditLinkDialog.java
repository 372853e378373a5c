package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nlk.acl.gui.ACLDialog;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.util.FolderFetcher;

/**
 * Edits the properties of a resource, folder or shortcut: name, description and keywords, and
 * by the kind of item (one constructor each) whether a folder is a knowledge model, its
 * permissions and root map, a map's author and language, a shortcut's target. getInput() gives
 * the result once the dialog was closed with OK (showDlg() == OK_SELECTED).
 */
public class EditLinkDialog extends CoreDialog {
	public static final String FOLDER_TYPE = "x-nlk-project/x-binary";
	public static final String KNOWLEDGE_MODEL_TYPE = "x-nlk-project/x-nlk-knowledgemodel";
	protected static final I18N _i18n = new I18N("nlk.util.resourceChoosers.encodings.ResourceChoosers");

	/**
	 * The result; fields that the dialog does not edit keep what it was given (null if nothing).
	 */
	public static class Properties {
		public String _resourceName;
		public String _description;
		public Vector _keywords;
		public String _resourceMIMEType;
		public String _resourceOtherTypeInfo;
		/** The permissions as edited; for a folder's properties null until they are edited. */
		public ProjectAclInfo _projectAclInfo;
		public ProjectAclInfo _origProjectAclInfo;
		/** Whether the password of the account _admin is to be remembered. */
		public boolean _cacheAdmin;
		public String _admin;
		public ResourceReference _rootMapRef;
		public String _author;
		public String _organization;
		public String _email;
		public Locale _locale;
	}

	protected Properties _input = new Properties();
	protected JPanel _fields = new JPanel(new GridBagLayout());
	protected JTextField _name = new JTextField(24);
	protected JTextArea _description = new JTextArea(3, 24);
	protected JTextField _keywords = new JTextField(24);
	protected JCheckBox _knowledgeModel;
	protected JTextField _author;
	protected JTextField _organization;
	protected JTextField _email;
	protected JTextField _locale;
	protected JComboBox _rootMaps;
	protected JCheckBox _cacheAdmin;
	protected JComboBox _admins;
	protected FolderFetcher _folderFetcher;

	/**
	 * A new folder in parentFolder, which gets defaultAcl unless the permissions are edited.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size,
			FolderFetcher folderFetcher, ProjectAclInfo defaultAcl, ResourceReference parentFolder,
			Component owner) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, owner);
		_folderFetcher = folderFetcher;
		// Both fields are set before listAccounts() below, which lists the accounts of
		// _projectAclInfo. Because the value is not null, editPermissions() never reads the
		// permissions from the server in this form.
		_input._origProjectAclInfo = _input._projectAclInfo = defaultAcl;
		addPermissions(parentFolder);
		_cacheAdmin = new JCheckBox(_i18n.getString("cacheAdmin"));
		_admins = new JComboBox();
		JPanel admin = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		admin.add(_cacheAdmin);
		admin.add(_admins);
		addRow("admin", admin);
		// _admins must exist before this call. listAccounts() does nothing while _admins is null,
		// so the other forms never list accounts.
		listAccounts();
		finish();
	}

	/**
	 * A folder's properties: also its permissions (read when first edited) and its root map,
	 * one of the maps it holds.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size,
			FolderFetcher folderFetcher, ResourceReference folder, ResourceReference rootMap,
			Component owner) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, owner);
		_folderFetcher = folderFetcher;
		// This value is kept if the folder's children cannot be read, because readInput() reads
		// only an enabled list.
		_input._rootMapRef = rootMap;
		_rootMaps = new JComboBox();
		// Item 0 stands for no root map. readInput() turns any item that is not a ViewEntry into a
		// null reference.
		_rootMaps.addItem(_i18n.getString("noRootMap"));
		try {
			Vector children = folderFetcher.getChildResourceInfos(folder.getServerId(), folder.getResourceId());
			for (int i = 0; i < children.size(); i++) {
				ResourceInfo ri = (ResourceInfo)children.get(i);
				// Only maps (major type x-cmap) can be chosen as the root map.
				if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
					_rootMaps.addItem(new ViewEntry(ri));
					// This selects the current root map. If no entry matches, the first item (no
					// root map) stays selected.
					if (reference(ri).equals(rootMap))
						_rootMaps.setSelectedIndex(_rootMaps.getItemCount() - 1);
				}
			}
		}
		catch (ResioXcp xcp) {
			// A disabled list leaves _rootMapRef as it was given.
			_rootMaps.setEnabled(false);
		}
		addRow("rootMap", _rootMaps);
		addPermissions(folder);
		finish();
	}

	/**
	 * A map's properties: also its author and language.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size, String author,
			String organization, String email, Locale locale, Component owner) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, owner);
		_author = addField("author", author);
		_organization = addField("organization", organization);
		_email = addField("email", email);
		addLocale(locale);
		finish();
	}

	/**
	 * A shortcut's properties, with what it points to.
	 */
	public EditLinkDialog(String name, String description, Vector keywords, String creator,
			Date added, Date modified, long size, String targetName, String targetMIMEType,
			String targetOtherTypeInfo, Vector targetLocations, Component owner) {
		// A shortcut has no type of its own: the type row is left out and _resourceMIMEType stays
		// null.
		this(name, null, null, description, keywords, creator, added, modified, size, owner);
		addInfo("targetName", targetName);
		addInfo("targetType", targetMIMEType);
		// An empty list of locations shows no row.
		addInfo("targetLocation", targetLocations.isEmpty() ? null : join(targetLocations));
		finish();
	}

	/**
	 * Any other resource's properties: also its language.
	 */
	public EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size, Locale locale,
			Component owner) {
		this(name, mimeType, otherTypeInfo, description, keywords, creator, added, modified, size, owner);
		addLocale(locale);
		finish();
	}

	/**
	 * The rows all kinds have; a subclass adds its own and calls finish().
	 */
	protected EditLinkDialog(String name, String mimeType, String otherTypeInfo, String description,
			Vector keywords, String creator, Date added, Date modified, long size, Component owner) {
		super(owner, _i18n.getString("title"), true);
		_input._resourceMIMEType = mimeType;
		_input._resourceOtherTypeInfo = otherTypeInfo;
		_name.setText(name);
		addRow("name", _name);
		// A folder-like type gets a knowledge-model checkbox instead of a type label.
		// KNOWLEDGE_MODEL_TYPE starts it checked; any other x-nlk-project/ type starts it
		// unchecked.
		if (mimeType != null && mimeType.startsWith("x-nlk-project/")) {
			_knowledgeModel = new JCheckBox(_i18n.getString("knowledgeModel"), mimeType.equals(KNOWLEDGE_MODEL_TYPE));
			addRow("type", _knowledgeModel);
		}
		else
			addInfo("type", mimeType);
		_description.setText(description == null ? "" : description);
		_description.setLineWrap(true);
		addRow("description", new JScrollPane(_description));
		_keywords.setText(keywords == null ? "" : join(keywords));
		addRow("keywords", _keywords);
		addInfo("creator", creator);
		addInfo("created", added == null ? null : DateFormat.getDateTimeInstance().format(added));
		addInfo("modified", modified == null ? null : DateFormat.getDateTimeInstance().format(modified));
		// A size of 0 or less shows no row.
		addInfo("size", size > 0 ? String.valueOf(size) : null);
	}

	public Properties getInput() {
		return _input;
	}

	/**
	 * The items as text, separated by ", ".
	 */
	protected static String join(Vector items) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				text.append(", ");
			text.append(items.elementAt(i));
		}
		return text.toString();
	}

	protected static ResourceReference reference(ResourceInfo ri) {
		return new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
	}

	protected void addRow(String labelKey, JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets = new Insets(3, 6, 3, 6);
		_fields.add(new JLabel(_i18n.getString(labelKey)), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		_fields.add(component, c);
	}

	/**
	 * A row that shows a value that is not edited; none for a null value.
	 */
	protected void addInfo(String labelKey, String value) {
		if (value != null)
			addRow(labelKey, new JLabel(value));
	}

	protected JTextField addField(String labelKey, String value) {
		JTextField field = new JTextField(value == null ? "" : value, 24);
		addRow(labelKey, field);
		return field;
	}

	/**
	 * The language as a tag such as "en-US"; the default language when there is none.
	 */
	protected void addLocale(Locale locale) {
		// readInput() reads this text back with Locale.forLanguageTag, which never throws, so text
		// that is not a valid tag is not rejected.
		_locale = addField("locale", (locale == null ? Locale.getDefault() : locale).toLanguageTag());
	}

	/**
	 * folder is final because the listener below uses it.
	 */
	protected void addPermissions(final ResourceReference folder) {
		JButton edit = new JButton(_i18n.getString("editPermissions"));
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPermissions(folder);
			}
		});
		addRow("permissions", edit);
	}

	/**
	 * Edits the permissions in an ACLDialog, reading them first when they are not known yet.
	 */
	protected void editPermissions(ResourceReference folder) {
		// The permissions are read from the server only once. Later edits start from the last OK
		// result.
		if (_input._projectAclInfo == null) {
			try {
				_input._origProjectAclInfo = _input._projectAclInfo = _folderFetcher.getProjectAclInfo(
						folder.getServerId(), folder.getResourceId(), null);
			}
			catch (ResioXcp xcp) {
				CoreOptionPane.showMessage(this, _i18n.getString("permissions"), xcp.getMessage(), CoreOptionPane.ERROR_MESSAGE);
				// If the read fails, the error is shown and nothing is edited; the next press
				// tries again.
				return;
			}
		}
		ACLDialog dlg = new ACLDialog(_name.getText(), _input._projectAclInfo, _folderFetcher, folder,
				false, false, this);
		dlg.setLocationRelativeTo(this);
		if (dlg.showDlg() == OK_SELECTED) {
			// _origProjectAclInfo keeps the permissions as first given or read.
			_input._projectAclInfo = dlg.getResult();
			// Editing the permissions can change which accounts have passwords.
			listAccounts();
		}
	}

	/**
	 * Offers the accounts with passwords of the permissions as the administrator to remember.
	 */
	protected void listAccounts() {
		if (_admins == null)
			return;
		_admins.removeAllItems();
		for (Enumeration e = _input._projectAclInfo.getAccountsPasswords().keys(); e.hasMoreElements();)
			_admins.addItem(e.nextElement());
		_cacheAdmin.setEnabled(_admins.getItemCount() > 0);
		// The checkbox stays checked only if it already was and some account remains. With no
		// accounts it is unchecked and disabled.
		_cacheAdmin.setSelected(_cacheAdmin.isSelected() && _admins.getItemCount() > 0);
	}

	/**
	 * Adds the OK and Cancel buttons below the rows.
	 */
	protected void finish() {
		_fields.setBorder(new EmptyBorder(6, 6, 6, 6));
		addOKCancel(_fields, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With an empty name the dialog stays open and only beeps.
				if (!inputComplete()) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				// Read before closing, so getInput() already holds the result when showDlg()
				// returns.
				readInput();
				closeOK();
			}
		});
		pack();
	}

	protected boolean inputComplete() {
		// A name made only of spaces counts as empty.
		return !_name.getText().trim().isEmpty();
	}

	protected void readInput() {
		// The name is trimmed; the description is kept exactly as typed.
		_input._resourceName = _name.getText().trim();
		_input._description = _description.getText();
		_input._keywords = new Vector();
		// Keywords are split at commas, trimmed, and empty ones dropped: " a, ,b " gives [a, b].
		// join() writes them back with ", ".
		String[] keywords = _keywords.getText().split(",");
		for (int i = 0; i < keywords.length; i++) {
			if (!keywords[i].trim().isEmpty())
				_input._keywords.add(keywords[i].trim());
		}
		// The type changes only when the checkbox disagrees with the given type. Otherwise the
		// given type, which may be any x-nlk-project/ type, is kept.
		if (_knowledgeModel != null && _knowledgeModel.isSelected() != KNOWLEDGE_MODEL_TYPE.equals(_input._resourceMIMEType))
			_input._resourceMIMEType = _knowledgeModel.isSelected() ? KNOWLEDGE_MODEL_TYPE : FOLDER_TYPE;
		if (_author != null) {
			_input._author = _author.getText();
			_input._organization = _organization.getText();
			_input._email = _email.getText();
		}
		if (_locale != null)
			_input._locale = Locale.forLanguageTag(_locale.getText().trim());
		if (_rootMaps != null && _rootMaps.isEnabled()) {
			Object map = _rootMaps.getSelectedItem();
			// Choosing the "no root map" item gives a null reference.
			_input._rootMapRef = map instanceof ViewEntry ? reference(((ViewEntry)map).getResourceInfo()) : null;
		}
		if (_cacheAdmin != null) {
			_input._cacheAdmin = _cacheAdmin.isSelected();
			// This is null when no account is listed.
			_input._admin = (String)_admins.getSelectedItem();
		}
	}
}
