package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.ServiceServer;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Test;

/**
 * Places, My Places, favorites, history, permissions and publishing in the started program.
 */
public class FolderBrowserPlacesTest extends FolderBrowserFixture {
	GenericTCPServer _server;
	String _id;

	@After
	public void stopServer() throws Exception {
		if (_server != null)
			_server.stop();
	}

	/** Ends the program and starts it again on its settings, saved and read back. */
	void restart() throws Exception {
		stop();
		_settings.save();
		_settings = new CMapSettings(_settings.getWorkingDirectory());
		launch();
	}

	/** Restarts with quick pings and the service server added as a place, not preferred. */
	void startWithPlace() throws Exception {
		_server = ServiceServer.start(0, "127.0.0.1");
		_id = "127.0.0.1:" + _server.getPort();
		_settings.put("serverManager.statusPeriod", "300");
		_settings.put("serverManager.pingTimeouts", "1000");
		_settings.put("serverManager.defaultServers.cmapV3", "");
		restart();
		Vector places = new Vector();
		places.add(new PlaceInfo("cmapV3", "Service", "127.0.0.1", _server.getPort(), 80, "havent_tried", false, true));
		PlaceManagerMod.getPlaceManager().updatePlaceInfoList(places);
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {
		}
	}

	ServerInfo info() throws Exception {
		return ServerManager.getInstance().getServerInfoById(_id);
	}

	/** The place, up and preferred, under another name. */
	ServerInfo renamed(String name) throws Exception {
		ServerInfo si = new ServerInfo("cmapV3", _id, name, "127.0.0.1", _server.getPort(), 80);
		si.setStatus("up");
		si.setPreferred(true);
		return si;
	}

	JTree places(int i) {
		return (JTree)_main.getTrees(2).get(i);
	}

	PlaceNode place(JTree tree) {
		int row = rows(tree).indexOf("Service");
		return row < 0 ? null : (PlaceNode)tree.getPathForRow(row).getLastPathComponent();
	}

	boolean placeIs(String status) {
		PlaceNode node = place(places(1));
		return node != null && node.getServerInfo().getStatus().equals(status)
				&& node.getIcon(false).toString().contains("/" + status + "_place");
	}

	void selectPlace(JTree tree) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			tree.requestFocus();
			tree.setSelectionRow(rows(tree).indexOf("Service"));
		});
	}

	/** The message of the option dialog that opens, answered with its option number i. */
	static String answer(Set before, int i) throws Exception {
		JOptionPane pane = (JOptionPane)((JDialog)newWindow(before, JDialog.class)).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> pane.setValue(pane.getOptions() == null ? i : pane.getOptions()[i]));
		return String.valueOf(pane.getMessage());
	}

	@Test
	public void placesFollowTheServerAndADownPlaceIsTriedAgain() throws Exception {
		startWithPlace();
		waitFor("a place not tried, outside My Places", () -> placeIs("havent_tried") && place(places(0)) == null);
		PlaceManagerMod.getPlaceManager().setPreferred(_id, true);	// pinged from now on
		waitFor("up, in My Places", () -> placeIs("up") && place(places(0)) != null);
		_core.postModuleEvt(new ServerChangedEvt(_other, "cmapV3", info(), renamed("Renamed")));
		waitFor("renamed", () -> rows(places(1)).contains("Renamed") && !rows(places(1)).contains("Service"));
		_core.postModuleEvt(new ServerChangedEvt(_other, "cmapV3", info(), renamed("Service")));
		waitFor("named back", () -> placeIs("up"));

		selectPlace(places(1));
		waitFor("an up place selected", () -> enabled("Edit/Properties..."));
		Set before = new HashSet(Arrays.asList(Window.getWindows()));
		choose(_main, "File/Open");
		FolderBrowserWnd placeWnd = (FolderBrowserWnd)newWindow(before, FolderBrowserWnd.class);
		before = new HashSet(Arrays.asList(Window.getWindows()));
		SwingUtilities.invokeAndWait(() -> places(1).expandRow(rows(places(1)).indexOf("Service")));
		assertTrue(answer(before, 0).contains("cannot be reached"));

		_server.stop();
		waitFor("down: no children, its window closed", () -> placeIs("down")
				&& place(places(1)).getChildCount() == 0 && !placeWnd.isDisplayable());
		Vector tries = new Vector();
		_core.registerForModuleEvt(_other, new GetPlaceInfoEvt(), tries, "add", 4);
		selectPlace(places(1));
		choose(_main, "File/Open");
		waitFor("tried again, still down", () -> tries.size() == 1 && placeIs("down"));
		PlaceManagerMod.getPlaceManager().updatePlaceInfoList(new Vector());
		waitFor("removed", () -> place(places(1)) == null);

		// a change handled before its ServerFoundEvt, held up on the event thread, waits for it
		ServerInfo other = new ServerInfo("cmapV3", "127.0.0.1:1", "Other", "127.0.0.1", 1, 80);
		ServerInfo down = new ServerInfo("cmapV3", "127.0.0.1:1", "Other", "127.0.0.1", 1, 80);
		down.setStatus("down");
		SwingUtilities.invokeLater(() -> sleep(300));
		_core.postModuleEvt(new ServerFoundEvt(_other, "cmapV3", other));
		_core.postModuleEvt(new ServerChangedEvt(_other, "cmapV3", other, down));
		waitFor("found, then down", () -> rows(places(1)).contains("Other")
				&& ((PlaceNode)places(1).getPathForRow(rows(places(1)).indexOf("Other")).getLastPathComponent())
						.getServerInfo().getStatus().equals("down"));
	}

	@Test
	public void myPlacesChangeThroughSetPreferred() throws Exception {
		startWithPlace();
		waitFor("a place outside My Places", () -> placeIs("havent_tried") && place(places(0)) == null);
		selectPlace(places(1));
		waitFor("Add to My Places", () -> enabled("Edit/AddToMyPlaces"));
		choose(_main, "Edit/AddToMyPlaces");
		waitFor("in My Places", () -> place(places(0)) != null && info().isPreferred());

		selectPlace(places(0));
		waitFor("Delete", () -> enabled("Edit/Delete"));
		Set before = new HashSet(Arrays.asList(Window.getWindows()));
		choose(_main, "Edit/Delete");
		answer(before, 0);
		waitFor("out of My Places", () -> place(places(0)) == null && !info().isPreferred());

		selectPlace(places(1));
		waitFor("Copy", () -> enabled("Edit/Copy"));
		choose(_main, "Edit/Copy");
		SwingUtilities.invokeAndWait(() -> places(0).requestFocus());
		waitFor("Paste into My Places", () -> _main.getComponentShowing() == places(0) && enabled("Edit/Paste"));
		choose(_main, "Edit/Paste");
		waitFor("pasted into My Places", () -> place(places(0)) != null && info().isPreferred());
	}
}
