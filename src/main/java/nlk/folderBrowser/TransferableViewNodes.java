package nlk.folderBrowser;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * View nodes on the clipboard or in a drag. TVN_FLAVOR gives the ids of the folder and resource
 * nodes (the same Vector each time), SERVER_INFOS_FLAVOR the server infos of the place nodes, and
 * FOLDER_ENTRIES_FLAVOR view entries of the folders and resources. Nodes that no folder browser
 * window holds (no helper given) go as folder entries only. MY_PLACES_FLAVOR marks places that
 * come from My Places.
 */
public class TransferableViewNodes implements Transferable, ClipboardOwner {
	/**
	 * TVN_FLAVOR is only offered when a helper was given. Its data is this object's own _nodeIds
	 * Vector, handed out live on every call.
	 */
	public static final DataFlavor TVN_FLAVOR = flavor("view-node-ids", "View node ids");
	public static final DataFlavor SERVER_INFOS_FLAVOR = flavor("server-infos", "Server infos");
	public static final DataFlavor MY_PLACES_FLAVOR = flavor("my-places", "My Places");

	protected Vector _nodeIds = new Vector();
	protected Vector _serverInfos = new Vector();
	protected Vector _entries = new Vector();
	protected boolean _fromMyPlaces;

	protected TransferableViewNodes() {
	}

	/**
	 * @param owner not used
	 * @param viewNodes the nodes
	 * @param helper the helper of the window the nodes come from, or null
	 * @param isDrag not used
	 * @param removeNonPrefSvr the nodes come from My Places: places not preferred are left out
	 */
	public TransferableViewNodes(Object owner, Vector viewNodes, FBHelper helper, boolean isDrag,
			boolean removeNonPrefSvr) {
		// This flag only matters when at least one place passed the filter. MY_PLACES_FLAVOR is
		// never offered on its own.
		_fromMyPlaces = removeNonPrefSvr;
		for (Iterator it = viewNodes.iterator(); it.hasNext();) {
			ViewNode node = (ViewNode)it.next();
			if (node instanceof PlaceNode) {
				ServerInfo serverInfo = ((PlaceNode)node).getServerInfo();
				// With removeNonPrefSvr, places that are not preferred are dropped. Without it,
				// every place goes.
				if (!removeNonPrefSvr || serverInfo.isPreferred())
					_serverInfos.add(serverInfo);
				// A place yields only its server info. It never becomes a view entry or a node id.
				continue;
			}
			ResourceInfo info = SortableTreeModel.info(node);
			// A node with no resource info is left out of every flavor.
			if (info == null)
				continue;
			_entries.add(new ViewEntry(info));
			// Without a helper the node still goes as a view entry, but it has no id.
			if (helper != null)
				_nodeIds.add(node.getId());
		}
	}

	/**
	 * A flavor of a Vector, told apart from the others by its MIME subtype.
	 */
	static DataFlavor flavor(String subtype, String name) {
		// DataFlavor equality compares the MIME type and the representation class. All three share
		// the class Vector, so the subtype alone tells them apart.
		return new DataFlavor("application/x-nlk-" + subtype + ";class=java.util.Vector", name);
	}

	public DataFlavor[] getTransferDataFlavors() {
		Vector flavors = new Vector();
		// A flavor is offered only when its Vector holds something, so an empty selection offers
		// no flavor at all.
		if (!_nodeIds.isEmpty())
			flavors.add(TVN_FLAVOR);
		if (!_serverInfos.isEmpty()) {
			flavors.add(SERVER_INFOS_FLAVOR);
			if (_fromMyPlaces)
				flavors.add(MY_PLACES_FLAVOR);
		}
		if (!_entries.isEmpty())
			flavors.add(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		return (DataFlavor[])flavors.toArray(new DataFlavor[flavors.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(getTransferDataFlavors()).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The Vectors are returned as they are, not copied, so a receiver that changes them
		// changes this transfer.
		if (flavor.equals(TVN_FLAVOR))
			return _nodeIds;
		if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			return _entries;
		// Both SERVER_INFOS_FLAVOR and MY_PLACES_FLAVOR get the server infos.
		return _serverInfos;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
