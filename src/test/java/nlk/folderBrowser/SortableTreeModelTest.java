/*
 * Tests check that a SortableTreeModel over one shared ViewNode root lists the root's children in
 * an order set by sort column and direction. The loading node comes first and the place and folder
 * come ahead of resources. MyPlacesTreeModel leaves out places not marked preferred. The second
 * test joins two models sorted in opposite directions through PeerTreeModelListener instances that
 * share one vector of models, so a change made through one model reaches the other at the index it
 * has there.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

import org.junit.Test;

/**
 * The sorted views of the folder browser's tree models, the My Places filter, and the peer
 * models that follow each other's changes in their own order.
 */
public class SortableTreeModelTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts from an empty root.
	 */
	ViewNode _root = new ViewNode();

	/**
	 * Only the name, MIME type and modification time are filled in, which is all the sort columns
	 * here read.
	 */
	ResourceInfo info(String name, String type, long modified) throws Exception {
		ResourceInfo info = new ResourceInfo(name, null, null, null, new MIMEType(type));
		info.setTimeResourceModifiedRef(new ExtDate(modified));
		return info;
	}

	ViewNode add(ViewNode node) {
		_root.add(node);
		return node;
	}

	/**
	 * The preferred flag decides whether the My Places model shows the place: Home (true) is
	 * listed, Away (false) is not.
	 */
	PlaceNode place(String name, boolean preferred) {
		ServerInfo server = new ServerInfo("cmapV3", name, name, "host", 1, 80);
		server.setPreferred(preferred);
		return new PlaceNode(server, null, new ObjectId());
	}

	/**
	 * Labels are read through the model's getChild, so the list follows the model's sorted order,
	 * not the order nodes were added to the root.
	 */
	static List shown(DefaultTreeModel model) {
		Vector labels = new Vector();
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++)
			labels.add(model.getChild(model.getRoot(), i).toString());
		return labels;
	}

	@Test
	public void sortsByNameTypeAndDateWithFoldersFirstAndMyPlacesHidesPlacesNotPreferred() throws Exception {
		add(new ResourceNode(info("b", "text/plain", 1), new ObjectId(), null));
		add(new ResourceNode(info("C", "image/png", 3), new ObjectId(), null));
		add(new FolderNode(info("z", "x-nlk-project/x-binary", 2), null, new ObjectId(), null));
		add(place("Away", false));
		add(new ResourceNode(info("a", "text/html", 2), new ObjectId(), null));
		add(new LoadingNode(null));
		// Column 0 sorts by name. The expected a, b, C shows that case is ignored, since plain
		// code-point order would put C first.
		SortableTreeModel model = new SortableTreeModel(_root, 0);
		String loading = LoadingNode.LABEL;
		assertEquals(Arrays.asList(loading, "Away", "z", "a", "b", "C"), shown(model));
		// Column 1 orders the resources by MIME type: image/png, text/html and text/plain give C,
		// a, b. Each sort change is followed by a structure change before the order is read again.
		model.sortBy(1);
		model.nodeStructureChanged(_root);
		assertEquals(Arrays.asList(loading, "Away", "z", "C", "a", "b"), shown(model));
		// Reversing flips the order inside each group (z before Away, types descending) while the
		// loading node stays first.
		model.toggleSortDirection();
		model.nodeStructureChanged(_root);
		assertEquals(Arrays.asList(loading, "z", "Away", "b", "a", "C"), shown(model));
		// Column 2 orders the resources by modification time: b at 1, a at 2, C at 3.
		model.sortBy(2);
		model.nodeStructureChanged(_root);
		assertEquals(Arrays.asList(loading, "Away", "z", "b", "a", "C"), shown(model));
		// Home is added only after the sorted checks, and a My Places model built on the same root
		// shows it in place of Away.
		add(place("Home", true));
		assertEquals(Arrays.asList(loading, "Home", "z", "a", "b", "C"),
				shown(new FolderBrowserMod.MyPlacesTreeModel(_root, 0)));
	}

	/**
	 * Only the first index and child of each event are logged, which is enough because every
	 * change here touches one node.
	 */
	static TreeModelListener recorder(String prefix, Vector heard) {
		return new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				heard.add(prefix + "changed " + e.getChildIndices()[0]);
			}

			public void treeNodesInserted(TreeModelEvent e) {
				heard.add(prefix + "inserted " + e.getChildIndices()[0] + " " + e.getChildren()[0]);
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				heard.add(prefix + "removed " + e.getChildIndices()[0] + " " + e.getChildren()[0]);
			}

			public void treeStructureChanged(TreeModelEvent e) {
				heard.add(prefix + "structure");
			}
		};
	}

	@Test
	public void peerModelsRepeatChangesAtTheirOwnIndices() throws Exception {
		Vector models = new Vector();
		SortableTreeModel up = new SortableTreeModel(_root, 0), down = new SortableTreeModel(_root, 0);
		down.toggleSortDirection();
		models.add(up);
		models.add(down);
		up.addTreeModelListener(new PeerTreeModelListener(models));
		PeerTreeModelListener downPeer = new PeerTreeModelListener(models);
		down.addTreeModelListener(downPeer);
		Vector heard = new Vector();
		down.addTreeModelListener(recorder("", heard));
		// Nodes added straight to the root raise no events, yet the reversed model shows them, c
		// before a, when read.
		ViewNode a = add(new ResourceNode(info("a", "text/plain", 1), new ObjectId(), null));
		add(new ResourceNode(info("c", "text/plain", 1), new ObjectId(), null));
		assertEquals(Arrays.asList("c", "a"), shown(down));
		ViewNode b = new ResourceNode(info("b", "text/plain", 1), new ObjectId(), null);
		// In down's reversed order c, b, a, the new node sits at index 1, which is what down's
		// recorder hears.
		up.insertNodeInto(b, _root, 0);
		// Renaming b to d moves it to the top of down's order. The peer therefore repeats the
		// change as a removal at 1 and an insertion at 0, and the removed event already carries
		// the new label.
		b._label = "d";
		// Clearing a's icon leaves its position unchanged, so down hears a plain change at index
		// 2.
		a._icon = null;
		SwingUtilities.invokeAndWait(() -> {	// told at once on the Swing thread
			up.nodeChanged(b);
			up.nodeChanged(a);
		});
		up.removeNodeFromParent(a);
		assertEquals(Arrays.asList("inserted 1 b", "removed 1 d", "inserted 0 d", "changed 2", "removed 2 a"), heard);
		assertEquals(Arrays.asList("d", "c"), shown(down));
		downPeer.setEnabled(false);
		heard.clear();
		up.addTreeModelListener(recorder("up ", heard));
		// With downPeer disabled, down's own structure change reaches only down's recorder. Up's
		// change is heard by up's recorder and still reaches down through up's enabled peer.
		down.nodeStructureChanged(_root);
		up.nodeStructureChanged(_root);
		assertEquals("a disabled peer repeats nothing", Arrays.asList("structure", "up structure", "structure"), heard);
	}
}
