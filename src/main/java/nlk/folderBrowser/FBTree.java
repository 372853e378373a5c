package nlk.folderBrowser;

import core.base.BaseEvt;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;

/**
 * A tree of view nodes, each drawn with its icon and label, faded while it is cut. Editing a
 * folder's or resource's label asks its window's module to rename it (ChangeViewNodeLabelEvt); the
 * tree itself keeps the old label until the rename is done. Nodes are dragged as
 * TransferableViewNodes; those dropped on a folder, a place or the top of a view are moved there
 * (copied when the copy key is down), and nodes moved to a target that did not take them on
 * itself are deleted (DeleteViewNodesEvt). Files dropped from the desktop are imported into the
 * folder (AddResourcesEvt).
 */
public class FBTree extends JTree {
	/** The node ids of the last drag that a folder browser tree took on itself. */
	protected static Object _lastDropped;

	protected FBHelper _helper;

	public FBTree(TreeModel model, FBHelper helper) {
		super(model);
		_helper = helper;
		setEditable(true);
		setRowHeight(18);	// one height for every row, which the window's printing pages by
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
				if (value instanceof ViewNode) {
					ViewNode node = (ViewNode)value;
					// A node without an icon keeps the renderer's default icon.
					if (node.getIcon(expanded) != null)
						setIcon(node.getIcon(expanded));
					// A cut node is not valid and is drawn disabled, which fades it.
					setEnabled(node.isValid());
				}
				return this;
			}
		};
		setCellRenderer(renderer);
		setCellEditor(new DefaultTreeCellEditor(this, renderer) {
			/**
			 * Enter in the field ends the edit through the tree's editor too, as JTree.stopEditing does.
			 */
			protected TreeCellEditor createTreeCellEditor() {
				DefaultCellEditor editor = new DefaultCellEditor(new DefaultTextField(UIManager.getBorder("Tree.editorBorder"))) {
					public boolean stopCellEditing() {
						// This routes Enter to the tree editor below, so the rename runs. That
						// method cancels rather than stops this editor, so the call does not loop.
						return FBTree.this.getCellEditor().stopCellEditing();
					}
				};
				// A single click starts editing the field.
				editor.setClickCountToStart(1);
				return editor;
			}

			public boolean stopCellEditing() {
				TreePath path = getEditingPath();
				Object label = getCellEditorValue();
				// The path and value are read before cancelling, because cancelling ends the edit
				// and clears the editing path. Cancelling leaves the old label in place until the
				// module renames the node.
				cancelCellEditing();
				rename(FBTree.this, (path == null) ? null : (ViewNode)path.getLastPathComponent(), label);
				// The edit always ends, even when no rename is posted.
				return true;
			}
		});
		setDragEnabled(true);
		setTransferHandler(new ViewNodesTransferHandler());
	}

	/**
	 * Only folders and resources are renamed in the tree.
	 */
	public boolean isPathEditable(TreePath path) {
		Object node = path.getLastPathComponent();
		return node instanceof FolderNode || node instanceof ResourceNode;
	}

	/**
	 * Starts editing on the Swing thread.
	 */
	public void startEditingAtPath(final TreePath path) {
		// Off the Swing thread the edit starts later, after this call has returned.
		if (EventQueue.isDispatchThread())
			super.startEditingAtPath(path);
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FBTree.super.startEditingAtPath(path);
				}
			});
		}
	}

	/**
	 * Posts the window event to the registrants of the component's folder browser window.
	 */
	static void postWndEvt(Component comp, BaseEvt evt) {
		// A component outside a folder browser window posts nothing.
		if (SwingUtilities.getWindowAncestor(comp) instanceof FolderBrowserWnd)
			((FolderBrowserWnd)SwingUtilities.getWindowAncestor(comp)).postWndEvt(evt);
	}

	/**
	 * Asks the module of the component's window to rename the node to the edited value, unless
	 * that is empty or the node's label.
	 */
	static void rename(Component comp, ViewNode node, Object value) {
		// Surrounding blanks are dropped, so "  Notes " becomes "Notes" and a blank-only edit
		// posts nothing.
		String label = String.valueOf(value).trim();
		if (node != null && label.length() > 0 && !label.equals(node.getLabel()))
			postWndEvt(comp, new ChangeViewNodeLabelEvt(node, label));
	}

	protected class ViewNodesTransferHandler extends TransferHandler {
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		protected Transferable createTransferable(JComponent c) {
			TreePath[] paths = getSelectionPaths();
			// With nothing selected there is nothing to drag.
			if (paths == null)
				return null;
			Vector nodes = new Vector();
			for (int i = 0; i < paths.length; i++)
				nodes.add(paths[i].getLastPathComponent());
			// The last argument tells whether the drag starts in a My Places model.
			return new TransferableViewNodes(null, nodes, _helper, true,
					getModel() instanceof FolderBrowserMod.MyPlacesTreeModel);
		}

		/**
		 * Cut, copy and paste go through the module's own clipboard, not this.
		 */
		public void exportToClipboard(JComponent c, Clipboard clipboard, int action) {
		}

		protected void exportDone(JComponent source, Transferable data, int action) {
			if (action == MOVE && data != null && data.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
				try {
					Vector ids = (Vector)data.getTransferData(TransferableViewNodes.TVN_FLAVOR);
					// This is an identity test against the Vector that importData stored. The same
					// Vector means a folder browser tree already moved the nodes, so they must not
					// also be deleted.
					if (ids != _lastDropped)
						postWndEvt(FBTree.this, new DeleteViewNodesEvt(ids));
				}
				catch (Exception x) {
					// On failure nothing is deleted.
					x.printStackTrace();
				}
			}
		}

		public boolean canImport(TransferSupport support) {
			// Only drops are taken, not pastes, and only onto a node that target accepts.
			return support.isDrop() && (support.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)
					|| support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) && target(support) != null;
		}

		/**
		 * The folder, place or view top the drop is on (the parent of a resource).
		 */
		protected ViewNode target(TransferSupport support) {
			// A null path, such as a drop below the last row, means the root.
			TreePath path = ((JTree.DropLocation)support.getDropLocation()).getPath();
			Object node = (path == null) ? getModel().getRoot() : path.getLastPathComponent();
			if (node instanceof ResourceNode)
				node = ((ResourceNode)node).getParent();
			// A node still loading cannot take a drop.
			return (node instanceof LoadingNode) ? null : (ViewNode)node;
		}

		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			try {
				// A file list from the desktop is imported into the folder.
				if (!support.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR)) {
					_helper.addResources((List)support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor),
							target(support));
					return true;
				}
				Vector ids = (Vector)support.getTransferable().getTransferData(TransferableViewNodes.TVN_FLAVOR);
				// This is set before copying, because exportDone on the source runs after the drop
				// and checks it.
				_lastDropped = ids;
				// The nodes are moved when the drop action is MOVE, else copied.
				_helper.copyViewNodes(ids, target(support), support.getDropAction() == MOVE);
				return true;
			}
			catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		}
	}
}
