package nlk.resourceManager;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.CopyDelete;

/**
 * Root directory profile panel.
 * Field for the root directory of an application.
 */
public class RootDirProfilePanel extends ProfilePanel {
/**
 * Constructs a root directory profile panel.
 *
 * @param mod  the module that is using the panel.
 * @param cmapSettings  the place to get/set the default root directory
 */
public RootDirProfilePanel(Module mod, CMapSettings cmapSettings) {
	// The default label comes from the "rootDir" resource string.
	this(mod, cmapSettings, _i18n.getString("rootDir"));
} // end RootDirProfilePanel()

/**
 * Constructs a root directory profile panel.
 *
 * @param mod  the module that is using the panel.
 * @param cmapSettings  the place to get/set the default root directory
 * @param rootDirLabel  the label to give the root directory
 */
public RootDirProfilePanel(Module mod, CMapSettings cmapSettings,
	String rootDirLabel) {
	_module = mod;
	_cmapSettings = cmapSettings;

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(gbl);
		
	// Create a label with the panel text (the titled border shows it)
	CoreProgressDialog.ExtendedJWrappingLabel lbl
		= new CoreProgressDialog.ExtendedJWrappingLabel();
	lbl.setText(rootDirLabel);
	
	// Add a field to hold the root directory
	_rootDirFld = new JTextField(20);
	
	// Add a browse button
	JButton btnBrowse = new JButton(_i18n.getString("browse"));
	btnBrowse.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evtAP) {
			SysUtils.HandlePossibleJFileChooserBug();
			
			// Create a file chooser for directories only, starting at
			// the directory shown in the field we're searching for
			JFileChooser fc = new JFileChooser(getRootDir());
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setDialogTitle(_i18n.getString("selectRootDir"));
			
			// Get result and, if not canceled, put into field
			int iRet = fc.showDialog(_thisPanel, _i18n.getString("ok"));
			if (iRet == JFileChooser.APPROVE_OPTION)
				_rootDirFld.setText(fc.getSelectedFile().getPath());
		}
	});

	// Add the text field
	gbc.anchor = GridBagConstraints.WEST;
	// The text field stretches in both directions; the button below takes column 1 of the same row
	// and does not stretch.
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(5, 10, 10, 10);
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.gridx = 0;
	gbc.gridy = 0;
	add(_rootDirFld, gbc);
	
	// Add the browse button
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5, 5, 10, 10);
	gbc.weightx = 0.0;
	gbc.gridx = 1;
	add(btnBrowse, gbc);
	
	// Add a titled border around everything
	setBorder(BorderFactory.createTitledBorder(rootDirLabel));
} // end RootDirProfilePanel()

@Override
public void initializeValues(CoreDialog dlg) {
	String sRootDir
		= (String)_cmapSettings.get("server.rootfolder");
	if (sRootDir != null) {
		// _rootDir is set only here; if the setting is absent it stays "", so any non-empty entry
		// counts as a change in okSelected.
		_rootDir = sRootDir;
		_rootDirFld.setText(_rootDir);
	}
} // end initializeValues()

/**
 * Returns the root directory in the panel.
 * Calls getText() on the internal field and trims the result.
 *
 * @return the root directory string
 */
public String getRootDir() {
	// The value is trimmed, so surrounding spaces never reach the settings or the change check.
	return _rootDirFld.getText().trim();
}

/**
 * Set's the text in the panel's field to the passed directory path.
 *
 * @param sRootDir the root directory string
 */
public void setRootDir(String sRootDir) {
	_rootDirFld.setText(sRootDir);
}

/*
 * Handle any changes to the panel, returning an event
 * to notify others if something has changed.
 */
@Override
public ModuleEvt okSelected(CoreDialog dlg) throws Exception {
	return okSelected(dlg, false);
} // end okSelected()

/**
 * bChanged forces the directory to be checked and saved even if the text is unchanged, and it
 * suppresses the copy prompt. Returns null when nothing was saved.
 */
public ModuleEvt okSelected(CoreDialog dlg, boolean bChanged) throws Exception {
	ModuleEvt cmEvtChanged = null;
	
	// See if user changed the root directory
	String sNewRootDir = getRootDir();
	// An empty entry is rejected with a localized message rather than treated as unchanged.
	if (sNewRootDir.length() == 0) {
		throw new Exception(_i18n.getString("emptyRootDirText"));
	}
	// The comparison uses the raw text, but the canonical path is what gets saved, so a
	// differently written path to the same directory still counts as a change.
	if (bChanged || ! _rootDir.equals(sNewRootDir)) {
		// Does the new directory exist?
		File file = new File(sNewRootDir);
		String sNewRootDirCanonical = file.getCanonicalPath();
		String[] sa = new String[] {
			_i18n.getString("yes"), _i18n.getString("no")};
		
		if (! file.isDirectory()) {
			Object[] oaArgs = new Object[] {sNewRootDirCanonical};
			
			// Does not exist.  Ask the user if they wish to
			// create it.
			int iRetValue = CoreOptionPane.showMessage(dlg,
				_i18n.getString("dirNotExistTitle"),
				_i18n.getString("dirNotExistMsg", oaArgs),
				sa, sa[0]);
			// Index 0 is "yes"; any other result keeps the dialog open and nothing is saved.
			if (iRetValue != 0) {
				// User said no, keep old value
				throw new ProfilePanel.VetoCloseException();
			}
			else {
				// User said yes, let's create the new directory.
				boolean bDirMade = file.mkdirs();
				// If mkdirs fails nothing is saved and the localized error is thrown.
				if (! bDirMade) {
					// Couldn't create dir
					oaArgs = new String[] {sNewRootDirCanonical};
					throw new Exception(
						_i18n.getString("createDirFailedText", oaArgs));
				}
			}
		}
		
		// If there aren't any files in the new directory get the user to ask
		// if they wish to copy files from the old one.
		if (! bChanged && file.list().length == 0) {
			// This is reached only when bChanged is false and the new directory has no entries.
			int iRetValue = CoreOptionPane.showMessage(dlg,
				_i18n.getString("copyFiles"),
				_i18n.getString("copyFilesFromRoot"),
				sa, sa[0]);
			if (iRetValue == 0) {
				// Yes, copy files from current root directory to selected one
				File fileOldRootDir = new File(_rootDir);
				Object[] oaArgs = new String[] {file.getName()};
				// Show a progress dialog while the files are copied
				CoreProgressDialog dlgCopy = new CoreProgressDialog(
					_i18n.getString("copyingRootDirTitle"),
					_i18n.getString("copyingRootDirMsg", oaArgs),
					"", 
					1, dlg.getParentWnd(), true);
				dlgCopy.showDialog( 0 ,
									  true, 1);
				try {
					CopyDelete.copyFile(fileOldRootDir, file, false, dlgCopy);
				}
				finally {
					dlgCopy.dispose();
				}
			}
		}
		
		// Set the new value
		_cmapSettings.put("server.rootfolder", sNewRootDirCanonical);
		
		// Create the return event indicating that the
		// directory has changed
		cmEvtChanged = new ChangeRootDirectoryEvt(_module);
	}
	// The caller only gets a ChangeRootDirectoryEvt when a new root was stored.
	return cmEvtChanged;
} // end okSelected()

//------------------------------------
// Implementation
//------------------------------------

// Refers to encodings in nlk.resourceManager
private static I18N _i18n
	= new I18N("nlk.resourceManager.encodings.RootDirProfilePanel");

private Module _module;
private CMapSettings _cmapSettings;
private JTextField _rootDirFld;
private String _rootDir = "";
/**
 * The anonymous listener cannot use "this" for the panel, so it uses this field as the chooser's
 * parent.
 */
private JPanel _thisPanel = this;
} // end RootDirProfilePanel class
