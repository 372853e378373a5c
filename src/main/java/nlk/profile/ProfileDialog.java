package nlk.profile;

import core.base.Core;
import core.base.CoreDialog;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The preferences dialog: the profile panels one below the other, OK and Cancel. Opening it
 * fills each panel (initializeValues); OK applies them in order (okSelected), then closes it and
 * posts the events they return. A VetoCloseException keeps it open; another exception shows its
 * message and keeps it open.
 */
public class ProfileDialog extends CoreDialog {
	protected Core _core;
	protected ProfilePanel[] _panels;

	public ProfileDialog(Core core, Component owner, String title, ProfilePanel[] panels) {
		super(owner, title, true);
		_core = core;
		_panels = panels;
		JPanel page = new JPanel();
		page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
		for (int i = 0; i < panels.length; i++)
			page.add(panels[i]);
		addOKCancel(page, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
	}

	public int showDlg() {
		// Filled before pack, so the dialog sizes to the loaded values.
		for (int i = 0; i < _panels.length; i++)
			_panels[i].initializeValues(this);
		pack();
		centerOnScreen();
		int selection = super.showDlg();
		// Disposed once the modal dialog returns, whether by OK or Cancel.
		dispose();
		return selection;
	}

	/**
	 * The events are posted off the Swing thread, so their handlers that run in the posting
	 * thread may wait for it.
	 */
	protected void okSelected() {
		final Vector evts = new Vector();
		for (int i = 0; i < _panels.length; i++) {
			// Panels before a veto or error have already applied their changes, and later ones
			// have not.
			try {
				ModuleEvt evt = _panels[i].okSelected(this);
				if (evt != null)
					evts.add(evt);
			}
			catch (ProfilePanel.VetoCloseException x) {
				return;
			}
			catch (Exception x) {
				CoreOptionPane.showMessage(this, getTitle(), x.getMessage(), CoreOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Events post only after every panel has succeeded, in panel order, on one new thread.
		closeOK();
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < evts.size(); i++) {
					try {
						_core.postModuleEvt((ModuleEvt)evts.get(i));
					}
					catch (Exception x) {
						// A failed post is printed and the rest are still posted.
						x.printStackTrace();
					}
				}
			}
		}, "ProfileDialog events").start();
	}
}
