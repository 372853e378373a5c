package nlk.folderBrowser;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ResourceLink;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

/**
 * The Favorites tree: each favourite with the icon of its kind, faded while it is cut. A
 * favourite is renamed by editing it in the tree.
 */
public class FavoritesTree extends JTree {
	/**
	 * @param helper not used
	 */
	public FavoritesTree(DefaultTreeModel model, FBHelper helper) {
		super(model);
		setEditable(true);
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
				if (value instanceof FavoritesNode) {
					FavoritesNode node = (FavoritesNode)value;
					setIcon(node.getIcon());
					setEnabled(node.isValid());
				}
				return this;
			}
		});
	}

	public boolean isPathEditable(TreePath path) {
		return path.getPathCount() > 1;
	}

	/**
	 * Favourites on the clipboard: FAVORITES_FLAVOR gives the nodes, FOLDER_ENTRIES_FLAVOR links to
	 * the favourite resources and folders, and SERVER_INFOS_FLAVOR the favourite places.
	 */
	public static class TransferableFavoritesNodes implements Transferable, ClipboardOwner {
		public static final DataFlavor FAVORITES_FLAVOR =
				TransferableViewNodes.flavor("favorites", "Favorites");

		protected Vector _nodes;
		protected Vector _entries = new Vector();
		protected Vector _serverInfos = new Vector();

		public TransferableFavoritesNodes(Vector favoritesNodes) {
			_nodes = favoritesNodes;
			for (Iterator it = favoritesNodes.iterator(); it.hasNext();) {
				Object node = it.next();
				if (node instanceof FavoritesEntryNode) {
					FavoritesEntryNode entry = (FavoritesEntryNode)node;
					Vector folders = null;
					if (entry._cachedPathToResource != null) {
						folders = new Vector(entry._cachedPathToResource);
						folders.remove(0);
					}
					_entries.add(new LinkEntry(new ResourceLink(entry._ref, entry.getName(), "",
							entry.getName(), entry._mimeType, folders), null));
				}
				else if (node instanceof FavoritesPlaceNode)
					_serverInfos.add(((FavoritesPlaceNode)node).getServerInfo());
			}
		}

		public DataFlavor[] getTransferDataFlavors() {
			Vector flavors = new Vector();
			flavors.add(FAVORITES_FLAVOR);
			if (!_entries.isEmpty())
				flavors.add(FolderEntry.FOLDER_ENTRIES_FLAVOR);
			if (!_serverInfos.isEmpty())
				flavors.add(TransferableViewNodes.SERVER_INFOS_FLAVOR);
			return (DataFlavor[])flavors.toArray(new DataFlavor[flavors.size()]);
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return Arrays.asList(getTransferDataFlavors()).contains(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			if (flavor.equals(FAVORITES_FLAVOR))
				return _nodes;
			return flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR) ? _entries : _serverInfos;
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}
	}
}
