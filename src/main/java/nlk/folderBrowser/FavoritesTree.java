/*
 * Shows the favourites tree with each node's own icon, faded while the node is not valid, and lets
 * any node but the root be renamed in place. The nested transferable carries the favourite nodes
 * themselves, and for the superclass's flavors it carries links built from the entries and server
 * infos taken from the places.
 */
package nlk.folderBrowser;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ResourceLink;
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
					// Each favourite supplies its own icon in place of the default leaf or folder
					// icon; values that are not favourites keep the default.
					setIcon(node.getIcon());
					setEnabled(node.isValid());
				}
				return this;
			}
		});
	}

	public boolean isPathEditable(TreePath path) {
		// A count of 1 is the root alone, so the root is never editable, while every node below it
		// is.
		return path.getPathCount() > 1;
	}

	/**
	 * Favourites on the clipboard: FAVORITES_FLAVOR gives the nodes, FOLDER_ENTRIES_FLAVOR links to
	 * the favourite resources and folders, and SERVER_INFOS_FLAVOR the favourite places.
	 */
	public static class TransferableFavoritesNodes extends TransferableViewNodes {
		public static final DataFlavor FAVORITES_FLAVOR =
				TransferableViewNodes.flavor("favorites", "Favorites");

		protected Vector _nodes;

		public TransferableFavoritesNodes(Vector favoritesNodes) {
			_nodes = favoritesNodes;
			// Folder nodes add nothing here; they travel only in FAVORITES_FLAVOR.
			for (Iterator it = favoritesNodes.iterator(); it.hasNext();) {
				Object node = it.next();
				if (node instanceof FavoritesEntryNode) {
					FavoritesEntryNode entry = (FavoritesEntryNode)node;
					Vector folders = null;
					if (entry._cachedPathToResource != null) {
						folders = new Vector(entry._cachedPathToResource);
						// The cached path starts with the resource's own name, so removing it
						// leaves just the folders: [name, f1, root] becomes [f1, root]. The copy
						// leaves the node's cached vector unchanged.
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
			Vector flavors = new Vector(Arrays.asList(super.getTransferDataFlavors()));
			// FAVORITES_FLAVOR goes first, so a receiver reading flavors in order of preference
			// takes the nodes themselves.
			flavors.add(0, FAVORITES_FLAVOR);
			return (DataFlavor[])flavors.toArray(new DataFlavor[flavors.size()]);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			return flavor.equals(FAVORITES_FLAVOR) ? _nodes : super.getTransferData(flavor);
		}
	}
}
