/*
 * Edits the place manager's scope list and secure mode. initializeValues loads both from it.
 * okSelected writes both back through applyChanges and returns no event, so ProfileDialog posts
 * nothing for this panel.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.event.ModuleEvt;
import core.util.I18N;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;

/**
 * The places' scope list and secure (SSL only) mode, as edited and not yet applied; OK applies
 * them through the place manager.
 */
public class SettingsProfilePanel extends ProfilePanel {
	protected PlaceManagerMod _pmm;
	protected JTextField _scope = new JTextField(20);
	protected JCheckBox _sslOnly;

	public SettingsProfilePanel(PlaceManagerMod pmm) {
		_pmm = pmm;
		I18N i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
		_sslOnly = new JCheckBox(i18n.getString("sslOnlyLbl"));
		add(new JLabel(i18n.getString("scopeLbl")));
		add(_scope);
		add(_sslOnly);
		setBorder(BorderFactory.createTitledBorder(i18n.getString("settingsTitle")));
	}

	public void initializeValues(CoreDialog dlg) {
		_scope.setText(_pmm.getScope());
		_sslOnly.setSelected(_pmm.getSecureMode());
	}

	/**
	 * Returning null adds nothing to ProfileDialog's event list. The settings take effect here,
	 * before the dialog closes.
	 */
	public ModuleEvt okSelected(CoreDialog dlg) {
		applyChanges();
		return null;
	}

	public String getScope() {
		// This trimmed text is what applyChanges passes to setScope.
		return _scope.getText().trim();
	}

	public boolean getSSLOnly() {
		return _sslOnly.isSelected();
	}

	public void applyChanges() {
		_pmm.setScope(getScope());
		_pmm.setSecureMode(getSSLOnly());
	}
}
