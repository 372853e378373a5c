/*
 * Edits the list of publish destinations of a knowledge-model folder in a modal dialog. The list
 * model holds PublishInfo objects, and the list's selection marks the destinations to publish to
 * now. Add opens a CopyToDialog on the local place and turns the chosen folder into a new
 * PublishInfo. After the dialog closes, the caller reads the chosen destinations with
 * getSelectedPublishInfos and the full list with getPublishInfos.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;

/**
 * Lists the destinations a knowledge-model folder was published to; the user adds (a folder of
 * the local place) and removes destinations and chooses those to publish to now.
 */
public class PublishDlg extends CoreDialog {
	protected I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	protected DefaultListModel _infos = new DefaultListModel();
	protected JList _list = new JList(_infos);
	protected FolderFetcher _fetcher;
	protected FolderBrowserWnd _wnd;

	public PublishDlg(String name, Vector publishInfos, FolderFetcher fetcher, FolderBrowserWnd wnd) {
		super(wnd, null, true);
		setTitle(_i18n.getString("publishKMTitle"));
		_fetcher = fetcher;
		_wnd = wnd;
		for (int i = 0; i < publishInfos.size(); i++)
			_infos.addElement(publishInfos.get(i));
		// The dialog starts with every destination chosen for publishing.
		_list.setSelectionInterval(0, _infos.size() - 1);
		JButton add = new JButton(_i18n.getString("publishAdd"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});
		JButton remove = new JButton(_i18n.getString("publishRemove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// removeElement finds each entry through PublishInfo.equals, which compares the
				// path, both ids and the last publishing time.
				Object[] chosen = _list.getSelectedValues();
				for (int i = 0; i < chosen.length; i++)
					_infos.removeElement(chosen[i]);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		JPanel body = new JPanel(new BorderLayout());
		body.add(new JLabel(_i18n.getString("publishDestinations", new Object[] {name})), BorderLayout.NORTH);
		body.add(new JScrollPane(_list));
		body.add(buttons, BorderLayout.SOUTH);
		addOKCancel(body, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeOK();
			}
		});
		setSize(420, 300);
	}

	/**
	 * Adds a folder of the local place, chosen in a CopyToDialog, as a destination.
	 */
	protected void add() {
		CopyToDialog dialog = new CopyToDialog(PrivServer.LOCAL_SERVER_ID, _fetcher, _wnd, false);
		dialog.setLocationRelativeTo(this);
		if (dialog.showDlg() != OK_SELECTED)
			return;
		ResourceInfo folder = dialog.getSelectedItem();
		// A null result stops the add, so the list is left unchanged.
		Vector names = _fetcher.getFolderPathNoXcp(folder.getCachedServerId(), null, folder.getResourceId(), true);
		if (names == null)
			return;
		// The names are joined in reverse: a list [B, A, Root] becomes "Root/A/B".
		Collections.reverse(names);
		PublishInfo info = new PublishInfo(String.join("/", names), folder.getCachedServerId(), folder.getResourceId());
		_infos.addElement(info);
		// The new destination is also chosen, so it is published now without being clicked.
		_list.addSelectionInterval(_infos.size() - 1, _infos.size() - 1);
	}

	/**
	 * The destinations chosen to publish to now.
	 */
	public Vector getSelectedPublishInfos() {
		// A new Vector in list order, so later changes to the list do not alter it.
		return new Vector(Arrays.asList(_list.getSelectedValues()));
	}

	/**
	 * All the destinations, as the folder keeps them.
	 */
	public Collection getPublishInfos() {
		// The entries are copied into a new Vector, so the caller's collection does not follow
		// later edits to the list model.
		return new Vector(Arrays.asList(_infos.toArray()));
	}
}
