/*
 * Builds a dialog around a folder tree that fills itself lazily: the root comes from the place's
 * root folder info, and each node fetches its subfolders from the FolderFetcher only as it is
 * about to expand. The OK button stays disabled until a node holding folder info is selected, and
 * callers read the choice through getSelectedItem and getCopyPerms.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;

/**
 * Asks for the folder of a place that resources are copied or moved to: a tree of the place's
 * folders, read as they are expanded, and whether the access lists go with them.
 */
public class CopyToDialog extends CoreDialog {
	protected I18N _i18n = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	protected FolderFetcher _fetcher;
	protected ObjectId _serverId;
	protected JTree _tree;
	protected JCheckBox _copyPerms = new JCheckBox();
	protected JButton _ok;

	public CopyToDialog(ObjectId serverId, FolderFetcher fetcher, FolderBrowserWnd wnd, boolean move) {
		super(wnd, null, true);
		setTitle(_i18n.getString(move ? "moveToTitle" : "copyToTitle"));
		_serverId = serverId;
		_fetcher = fetcher;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		try {
			// If the place cannot be read, the fallback root holds the error message instead of
			// folder info, so load skips it and getSelectedItem returns null for it.
			root = node(PrivServer.getPlace(serverId).getRootInfo());
		}
		catch (Exception x) {
			root.setUserObject(x.getMessage());
		}
		// With asksAllowsChildren set, an unloaded folder still shows an expand handle; it becomes
		// a leaf only once load marks it childless.
		_tree = new JTree(new DefaultTreeModel(root, true));
		_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				load((DefaultMutableTreeNode)e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				_ok.setEnabled(getSelectedItem() != null);
			}
		});
		// Filling the root first lets expandRow(0) open it; the listener's load call that follows
		// returns at once because the root already has children.
		load(root);
		_tree.expandRow(0);
		_copyPerms.setText(_i18n.getString("copyPermissions"));
		JPanel body = new JPanel(new BorderLayout());
		body.add(new JScrollPane(_tree));
		body.add(_copyPerms, BorderLayout.SOUTH);
		addOKCancel(body, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeOK();
			}
		});
		_ok = getRootPane().getDefaultButton();
		// OK starts disabled; the selection listener enables it once a folder node is chosen.
		_ok.setEnabled(false);
		setSize(360, 400);
	}

	protected static DefaultMutableTreeNode node(ResourceInfo folder) {
		return new DefaultMutableTreeNode(folder) {
			public String toString() {
				return ((ResourceInfo)getUserObject()).getResourceName();
			}
		};
	}

	/**
	 * Puts the subfolders under the folder's node the first time.
	 */
	protected void load(DefaultMutableTreeNode node) {
		// Skips the error root and any node already filled, so a folder is fetched once while it
		// has subfolders.
		if (!(node.getUserObject() instanceof ResourceInfo) || node.getChildCount() > 0)
			return;
		try {
			ResourceInfo folder = (ResourceInfo)node.getUserObject();
			for (Iterator it = _fetcher.getChildResourceInfos(_serverId, folder.getResourceId()).iterator(); it.hasNext();) {
				ResourceInfo info = (ResourceInfo)it.next();
				// Only folders enter the tree; other resources in the folder are dropped.
				if (FBHelper.isFolder(info))
					node.add(node(info));
			}
			// A folder with no subfolders is marked childless, so it is drawn as a leaf and never
			// expanded or fetched again.
			if (node.getChildCount() == 0)
				node.setAllowsChildren(false);
			((DefaultTreeModel)_tree.getModel()).nodeStructureChanged(node);
		}
		catch (Exception x) {
			// A failure before any subfolder is added leaves the node empty, so its next expansion
			// fetches again.
			x.printStackTrace();
		}
	}

	/**
	 * The folder chosen, or null.
	 */
	public ResourceInfo getSelectedItem() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();
		// Null for no selection or for the error root, which keeps OK disabled in both cases.
		return (node == null || !(node.getUserObject() instanceof ResourceInfo)) ? null : (ResourceInfo)node.getUserObject();
	}

	public boolean getCopyPerms() {
		return _copyPerms.isSelected();
	}
}
