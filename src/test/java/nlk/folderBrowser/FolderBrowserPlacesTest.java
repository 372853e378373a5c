/*
 * Drives the started program through its Swing windows, menus and dialogs to check the places
 * views, My Places, favorites, history, folder permissions and knowledge-model publishing. Each
 * test works on the fixture's running program (_main, _core, _settings, _root) and its helpers
 * such as waitFor, select, menu and answer, and polls with waitFor for changes that happen
 * asynchronously. restart stops the program, saves the settings, reads them back from the working
 * directory and launches again, so anything a test expects to persist is checked after it. Tests
 * that need a live place start a ServiceServer on a free loopback port and register it with the
 * place manager; stopServer stops it after each test.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.security.auth.UserPrincipal;

import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.ServiceServer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.acl.gui.ACLDialog;
import nlk.base.AccountPassword;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Test;

/**
 * Places, My Places, favorites, history, permissions and publishing in the started program.
 */
public class FolderBrowserPlacesTest extends FolderBrowserFixture {
	/**
	 * Service server started by startWithPlace; it stays null in tests that never call it, which
	 * is why stopServer checks for null.
	 */
	GenericTCPServer _server;
	String _id;

	@After
	public void stopServer() throws Exception {
		if (_server != null)
			_server.stop();
	}

	/** Ends the program and starts it again on its settings, saved and read back. */
	void restart() throws Exception {
		// The program is stopped before the settings are saved, and a new CMapSettings is built
		// from the same working directory, so the relaunch sees only what was actually written
		// out.
		stop();
		_settings.save();
		_settings = new CMapSettings(_settings.getWorkingDirectory());
		launch();
	}

	/** Restarts with quick pings and the service server added as a place, not preferred. */
	void startWithPlace() throws Exception {
		// Port 0 lets the server take any free port; _id is then built from the port it actually
		// got.
		_server = ServiceServer.start(0, "127.0.0.1");
		_id = "127.0.0.1:" + _server.getPort();
		// These settings are put before restart so the relaunched program reads them from the
		// saved settings.
		_settings.put("serverManager.statusPeriod", "300");
		_settings.put("serverManager.pingTimeouts", "2000");
		_settings.put("serverManager.defaultServers.cmapV3", "");
		restart();
		Vector places = new Vector();
		// Registered as not yet tried; the first test expects it to stay outside My Places until
		// setPreferred is called.
		places.add(new PlaceInfo("cmapV3", "Service", "127.0.0.1", _server.getPort(), 80, "havent_tried", false, true));
		PlaceManagerMod.getPlaceManager().updatePlaceInfoList(places);
		// View 1 is the places view whose two trees places(i) returns.
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
	}

	/**
	 * Swallows the interruption so it can be called from a Runnable given to invokeLater, which
	 * cannot throw checked exceptions.
	 */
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
		// Same type, id, host and ports as the registered place, so a ServerChangedEvt carrying it
		// updates that place instead of adding one.
		ServerInfo si = new ServerInfo("cmapV3", _id, name, "127.0.0.1", _server.getPort(), 80);
		si.setStatus("up");
		si.setPreferred(true);
		return si;
	}

	JTree places(int i) {
		// Index 0 is the My Places tree and 1 the tree of all places; the tests expect a
		// non-preferred place only in tree 1.
		return (JTree)_main.getTrees(2).get(i);
	}

	PlaceNode place(JTree tree) {
		// Null when no row is labelled "Service", so waitFor conditions can test for the place
		// appearing or disappearing.
		int row = rows(tree).indexOf("Service");
		return row < 0 ? null : (PlaceNode)tree.getPathForRow(row).getLastPathComponent();
	}

	boolean placeIs(String status) {
		PlaceNode node = place(places(1));
		// Both the model status and the icon must agree; for "down" the icon's description must
		// contain "/down_place".
		return node != null && node.getServerInfo().getStatus().equals(status) && icon("Service").contains("/" + status + "_place");
	}

	String icon(String label) {
		int row = rows(places(1)).indexOf(label);
		// An absent label gives "", so the contains checks simply fail and waitFor keeps polling.
		return row < 0 ? "" : ((ViewNode)places(1).getPathForRow(row).getLastPathComponent()).getIcon(false).toString();
	}

	@Test
	public void placesFollowTheServerAndADownPlaceIsTriedAgain() throws Exception {
		startWithPlace();
		waitFor("a place not tried, outside My Places", () -> placeIs("havent_tried") && place(places(0)) == null);
		PlaceManagerMod.getPlaceManager().setPreferred(_id, true);	// pinged from now on
		waitFor("up, in My Places", () -> placeIs("up") && place(places(0)) != null);
		// The event carries the current info as old value and a renamed copy as new value; naming
		// it back restores the "Service" label that place() looks for.
		_core.postModuleEvt(new ServerChangedEvt(_other, "cmapV3", info(), renamed("Renamed")));
		waitFor("renamed", () -> rows(places(1)).contains("Renamed") && !rows(places(1)).contains("Service"));
		_core.postModuleEvt(new ServerChangedEvt(_other, "cmapV3", info(), renamed("Service")));
		waitFor("named back", () -> placeIs("up"));

		select(places(1), "Service");
		waitFor("an up place selected", () -> enabled("Edit/Properties..."));
		// Each of these items is expected to end in a "cannot be reached" message, which must be
		// dismissed before the next item is chosen.
		for (String spec : new String[] {"Edit/Permissions...", "Edit/Properties..."}) {
			choose(_main, spec);
			answer("cannot be reached", "OK");
		}
		FolderBrowserWnd placeWnd = (FolderBrowserWnd)shows("File/Open", FolderBrowserWnd.class);
		// Expanding the place row asks it for its children and raises another unreachable message.
		SwingUtilities.invokeAndWait(() -> places(1).expandRow(rows(places(1)).indexOf("Service")));
		answer("cannot be reached", "OK");

		// With the server stopped the pings fail; a down place loses its children and its open
		// window is disposed.
		_server.stop();
		waitFor("down: no children, its window closed", () -> placeIs("down")
				&& place(places(1)).getChildCount() == 0 && !placeWnd.isDisplayable());
		Vector tries = new Vector();
		// Every GetPlaceInfoEvt now also adds an entry to tries, so opening the down place must
		// produce exactly one retry.
		_core.registerForModuleEvt(_other, new GetPlaceInfoEvt(), tries, "add", 4);
		select(places(1), "Service");
		choose(_main, "File/Open");
		waitFor("tried again, still down", () -> tries.size() == 1 && placeIs("down"));
		Vector places = new Vector();
		// An empty list removes every place, which empties both trees before the next case.
		PlaceManagerMod.getPlaceManager().updatePlaceInfoList(places);
		waitFor("removed", () -> place(places(1)) == null);

		// a server that answers no ping: trying, with the blinking icons, then down
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The list emptied above now holds only this place.
		places.add(new PlaceInfo("cmapV3", "Silent", "127.0.0.1", silent.getLocalPort(), 80, "havent_tried", true, true));
		PlaceManagerMod.getPlaceManager().updatePlaceInfoList(places);
		waitFor("trying", () -> icon("Silent").contains("trying_place1"));
		waitFor("blinking", () -> icon("Silent").contains("trying_place2"));
		waitFor("down", () -> icon("Silent").contains("down_place"));
		silent.close();

		// a change handled before its ServerFoundEvt, held up on the event thread, waits for it
		ServerInfo other = new ServerInfo("cmapV3", "127.0.0.1:1", "Other", "127.0.0.1", 1, 80);
		ServerInfo down = new ServerInfo("cmapV3", "127.0.0.1:1", "Other", "127.0.0.1", 1, 80);
		down.setStatus("down");
		// Blocks the event thread for 300 ms so both events queue behind it; the place must still
		// end up listed and down, meaning the change was applied after the find.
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
		// Adding to My Places marks the server preferred in ServerManager, and deleting from My
		// Places after confirmation clears it.
		choose(places(1), "Service", "Edit/AddToMyPlaces");
		waitFor("in My Places", () -> place(places(0)) != null && info().isPreferred());

		choose(places(0), "Service", "Edit/Delete");
		answer("Remove Service from My Places?", "Yes");
		waitFor("out of My Places", () -> place(places(0)) == null && !info().isPreferred());

		choose(places(1), "Service", "Edit/Copy");
		handled("handleEditCopy");
		// Paste acts on the showing component, so focus must move to My Places, and be seen there,
		// before Paste is chosen.
		SwingUtilities.invokeAndWait(() -> places(0).requestFocus());
		waitFor("My Places showing", () -> _main.getComponentShowing() == places(0));
		menu("Edit/Paste");
		waitFor("pasted into My Places", () -> place(places(0)) != null && info().isPreferred());
	}

	FavoritesTree favorites() throws Exception {
		// View 3 is the favorites tree.
		SwingUtilities.invokeAndWait(() -> _main.changeView(3));
		return (FavoritesTree)_main.getComponentShowing();
	}

	/** Adds the My View rows to the favourites. */
	void addToFavorites(String... labels) throws Exception {
		// View 0 is My View, whose rows hold the labels; each one is waited for before the next is
		// selected.
		SwingUtilities.invokeAndWait(() -> _main.changeView(0));
		for (String label : labels) {
			select(label);
			menu("Edit/AddToFavorites");
			added(label);
		}
	}

	/** Waits for the favourite of the name, before the selection or the tab changes. */
	void added(String name) throws Exception {
		// Reads the model of tab 3 directly, since the favorites tree need not be the showing
		// view.
		waitFor(name + " a favourite", () -> names((FavoritesNode)((JTree)_main._tabViews.get(3)).getModel().getRoot())
				.contains(name));
	}

	/** Selects the row of the tree and chooses the menu item. */
	void choose(JTree tree, String label, String spec) throws Exception {
		select(tree, label);
		menu(spec);
	}

	static List names(FavoritesNode folder) {
		Vector names = new Vector();
		for (int i = 0; i < folder.getChildCount(); i++) {
			FavoritesNode child = (FavoritesNode)folder.getChildAt(i);
			// A folder's name is followed by its children's list, so folder Mine holding b-notes
			// gives "Mine[b-notes]" and an empty folder "Old[]".
			names.add(child.getName() + (child.getAllowsChildren() ? names(child) : ""));
		}
		return names;
	}

	@Test
	public void favoritesAreEditedInTheirTreeAndKeptInFavoritesIdx() throws Exception {
		addToFavorites("b-notes", "Alpha");
		FavoritesTree fav = favorites();
		waitFor("two favourites", () -> rows(fav).equals(Arrays.asList("Alpha", "b-notes")));
		// With nothing selected the new folder goes to the root, where it is listed before Alpha
		// and b-notes.
		SwingUtilities.invokeAndWait(() -> fav.clearSelection());
		choose(_main, "File/New Folder");
		waitFor("a new folder", () -> rows(fav).contains("New Folder"));
		typeName(fav, "Mine");
		waitFor("renamed", () -> rows(fav).equals(Arrays.asList("Mine", "Alpha", "b-notes")));

		choose(fav, "b-notes", "Edit/Cut");
		// A cut favourite stays in the tree at row 2, only marked invalid, until it is pasted.
		waitFor("cut", () -> !((FavoritesNode)fav.getPathForRow(2).getLastPathComponent()).isValid());
		choose(fav, "Mine", "Edit/Paste");
		waitFor("moved into Mine", () -> names((FavoritesNode)fav.getModel().getRoot()).toString().equals("[Mine[b-notes], Alpha]"));
		choose(fav, "Alpha", "Edit/Copy");
		handled("handleEditCopy");
		// Pasting with no selection puts the copy at the root; the name clash gives "Alpha (2)".
		SwingUtilities.invokeAndWait(() -> fav.clearSelection());
		menu("Edit/Paste");
		waitFor("a copy", () -> rows(fav).contains("Alpha (2)"));
		choose(fav, "Alpha", "Edit/Delete");
		waitFor("deleted", () -> names((FavoritesNode)fav.getModel().getRoot()).toString().equals("[Mine[b-notes], Alpha (2)]"));
		choose(fav, "Alpha (2)", "Edit/Rename");
		typeName(fav, "Link");
		waitFor("renamed", () -> names((FavoritesNode)fav.getModel().getRoot()).toString().equals("[Mine[b-notes], Link]"));

		restart();
		assertEquals("[Mine[b-notes], Link]", names((FavoritesNode)favorites().getModel().getRoot()).toString());

		// A favorites tree stored directly in the settings under "favorites" is taken over at
		// launch: it shows, the settings key is cleared, and it still shows after a further
		// restart.
		FavoritesFolderNode legacy = new FavoritesFolderNode("root");
		legacy.add(new FavoritesFolderNode("Old"));
		_settings.put("favorites", legacy);
		restart();
		assertEquals("[Old[]]", names((FavoritesNode)favorites().getModel().getRoot()).toString());
		assertEquals(null, _settings.get("favorites"));
		restart();
		assertEquals("[Old[]]", names((FavoritesNode)favorites().getModel().getRoot()).toString());
	}

	@Test
	public void aFavouriteOpensItsResourceFolderOrPlaceAndAGoneOneIsReported() throws Exception {
		// Port 1 on loopback has no server, so opening this place later reports that it cannot be
		// reached.
		_core.postModuleEvt(new ServerFoundEvt(_other, "cmapV3", new ServerInfo("cmapV3", "127.0.0.1:1", "Other", "127.0.0.1", 1, 80)));
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
		waitFor("a place", () -> rows(places(1)).contains("Other"));
		choose(places(1), "Other", "Edit/AddToFavorites");
		added("Other");
		addToFavorites("b-notes", "Alpha");
		FavoritesTree fav = favorites();
		waitFor("three favourites", () -> rows(fav).equals(Arrays.asList("Alpha", "b-notes", "Other")));

		select(fav, "b-notes");
		assertEquals("b-notes", ((ResourceWnd)shows("File/Open", ResourceWnd.class)).getResourceInfo().getResourceName());
		select(fav, "Alpha");
		FolderBrowserWnd alpha = (FolderBrowserWnd)shows("File/Open", FolderBrowserWnd.class);
		waitFor("Alpha's window", () -> "Alpha".equals(alpha.getTitle()) && rows(alpha).equals(Arrays.asList("a")));
		// Brings the main window forward so the next selection and menu act on its favorites tree.
		activate(_main);
		select(fav, "Other");
		assertEquals("Other", ((FolderBrowserWnd)shows("File/Open", FolderBrowserWnd.class)).getTitle());
		answer("cannot be reached", "OK");

		// With its file deleted, opening the b-notes favourite must report that it could not be
		// opened.
		new File(_root, "b-notes.txt").delete();
		activate(_main);
		choose(fav, "b-notes", "File/Open");
		answer("b-notes could not be opened", "OK");
	}

	JTable history() throws Exception {
		SwingUtilities.invokeAndWait(() -> _main.changeView(2));
		return (JTable)_main.getComponentShowing();
	}

	static List rows(JTable table) {
		Vector names = new Vector();
		for (int i = 0; i < table.getRowCount(); i++)
			names.add(((JLabel)table.getValueAt(i, 0)).getText());
		return names;
	}

	static void clickAt(Component c, int x, int y, int count) throws Exception {
		// Dispatches the click straight to the component on the event thread; a count of 2 is
		// taken as a double click.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
				0, 0, x, y, count, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void historyKeepsShownResourcesNewestFirstSortsOpensAndCopiesThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> tree().expandRow(0));
		waitFor("Alpha's children", () -> rows(_main).contains("a"));
		// b-notes is opened twice but must be listed once, at the top as the newest.
		for (String label : new String[] {"b-notes", "a", "a-page", "b-notes"})
			chosen(label, "File/Open", ResourceWnd.class);
		JTable history = history();
		List newestFirst = Arrays.asList("b-notes", "a-page", "a");
		waitFor("newest first, once each", () -> rows(history).equals(newestFirst));
		Rectangle name = history.getTableHeader().getHeaderRect(0);
		// The first click on the name header sorts ascending and the second reverses it.
		clickAt(history.getTableHeader(), name.x + 5, 5, 1);
		assertEquals(Arrays.asList("a", "a-page", "b-notes"), rows(history));
		clickAt(history.getTableHeader(), name.x + 5, 5, 1);
		assertEquals(Arrays.asList("b-notes", "a-page", "a"), rows(history));
		// Column 2 sorts by location: a lies in My Cmaps/Alpha, so it comes after the rows in My
		// Cmaps.
		Rectangle location = history.getTableHeader().getHeaderRect(2);
		clickAt(history.getTableHeader(), location.x + 5, 5, 1);
		assertEquals("a", rows(history).get(2));	// in My Cmaps/Alpha, after My Cmaps

		Set before = windows();
		SwingUtilities.invokeAndWait(() -> history.setRowSelectionInterval(2, 2));
		Rectangle row = history.getCellRect(2, 0, true);
		// Double-clicking opens the row's resource, which moves it to the top and clears the
		// selection, so a is looked up and selected again before copying.
		clickAt(history, row.x + 5, row.y + 5, 2);
		assertEquals("a", ((ResourceWnd)newWindow(before, ResourceWnd.class)).getResourceInfo().getResourceName());
		waitFor("the list changed", () -> rows(history).indexOf("a") >= 0 && history.getSelectedRowCount() == 0);
		SwingUtilities.invokeAndWait(() -> history.setRowSelectionInterval(rows(history).indexOf("a"), rows(history).indexOf("a")));
		menu("Edit/Copy");
		handled("handleEditCopy");
		FavoritesTree fav = favorites();
		menu("Edit/Paste");
		waitFor("a favourite link", () -> rows(fav).equals(Arrays.asList("a")));
		JTable shown = history();
		SwingUtilities.invokeAndWait(() -> shown.setRowSelectionInterval(rows(shown).indexOf("a-page"), rows(shown).indexOf("a-page")));
		menu("Edit/AddToFavorites");
		waitFor("a favourite from a history row", () -> rows(fav).equals(Arrays.asList("a", "a-page")));

		// History is saved in open order: a, reopened last by the double click, then b-notes, then
		// a-page.
		restart();
		assertEquals(Arrays.asList("a", "b-notes", "a-page"), rows(history()));
	}

	@Test
	public void permissionsOfALocalFolderAreShownAndSaved() throws Exception {
		select("Alpha");
		ObjectId alpha = ((FolderNode)tree().getSelectionPath().getLastPathComponent()).getResourceInfo().getResourceId();
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		ProjectAclInfo acl = new ProjectAclInfo();
		// Gives bob an account and password, then the read permission and one the dialog has no
		// column for.
		acl.replaceEntry("bob", "bob", "secret");
		acl.addEntry(new UserPrincipal("bob"), new Vector(Arrays.asList("read", "x-other")));
		place.setProjectAclInfo(alpha, acl);
		ACLDialog dlg = (ACLDialog)shows("Edit/Permissions...", ACLDialog.class);
		Set before = windows();
		click(dlg, "Add...");
		Window add = newWindow(before, JDialog.class);
		SwingUtilities.invokeAndWait(() -> ((JTextField)all(add, JTextField.class).get(0)).setText("ann"));
		click(add, "OK");
		JTable table = (JTable)all(dlg, JTable.class).get(0);
		// A new entry starts with read allowed in column 1.
		waitFor("ann may read", () -> table.getRowCount() == 2 && table.getValueAt(1, 1).equals(Boolean.TRUE));
		SwingUtilities.invokeAndWait(() -> {
			// Column 3 is write for ann; clearing column 1 takes read from bob.
			table.setValueAt(Boolean.TRUE, 1, 3);
			table.setValueAt(Boolean.FALSE, 0, 1);	// bob may no longer read
		});
		click(dlg, "OK");
		waitFor("saved", () -> Arrays.asList("read", "write").equals(place.getProjectAclInfo(alpha).getPermissionsForEntry("ann")));
		// bob keeps the permission the dialog does not show, and his password, through the save.
		assertEquals(Arrays.asList("x-other"), place.getProjectAclInfo(alpha).getPermissionsForEntry("bob"));
		assertEquals(new AccountPassword("bob", "secret"), place.getProjectAclInfo(alpha).getAccountPasswordForEntry("bob"));
	}

	@Test
	public void publishingAKnowledgeModelCopiesItAndKeepsItsDestinations() throws Exception {
		select("Beta");
		// A cloned info is changed into a knowledge model with one remote destination and stored,
		// then the restart makes the program load it.
		ResourceInfo beta = (ResourceInfo)((FolderNode)tree().getSelectionPath().getLastPathComponent()).getResourceInfo().clone();
		beta.setResourceMIMETypeRef(new MIMEType("x-nlk-project", "x-nlk-knowledgemodel"));
		PublishInfo remote = new PublishInfo("Remote", new ObjectId("127.0.0.1:1"), new ObjectId());
		ExtVector destinations = new ExtVector();
		destinations.add(remote);
		beta.put("knowledgeModelInfo", destinations);
		PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID).setResourceInfo(beta);
		restart();
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		PublishDlg dlg = (PublishDlg)chosen("Beta", "Tools/Publish...", PublishDlg.class);
		Set before = windows();
		click(dlg, "Add...");
		CopyToDialog to = (CopyToDialog)newWindow(before, CopyToDialog.class);
		waitFor("the local folders", () -> rows(to._tree).contains("Alpha"));
		// Runs on the event thread because choose works on the dialog's tree.
		SwingUtilities.invokeAndWait(() -> choose(to, "Alpha"));
		click(to, "OK");
		// The stored remote destination plus Alpha.
		waitFor("two destinations", () -> dlg.getSelectedPublishInfos().size() == 2);
		click(dlg, "OK");
		// Publishing to the unreachable remote place fails and is reported, yet the copy into
		// Alpha still goes ahead.
		answer("Publishing to Remote failed.\nThe place 127.0.0.1:1 cannot be reached", "OK");
		waitFor("Beta's maps in Alpha", () -> new File(_root, "Alpha/Inner/i.txt").exists());
		waitFor("the destinations kept", () -> ((Vector)place.getResourceInfo(beta.getResourceId()).get("knowledgeModelInfo")).size() == 2);
		Vector kept = (Vector)place.getResourceInfo(beta.getResourceId()).get("knowledgeModelInfo");
		assertEquals(null, ((PublishInfo)kept.get(0))._lastPublished);	// the remote place cannot be reached
		// The local destination was published, so it has a time of last publishing.
		assertTrue(((PublishInfo)kept.get(1))._lastPublished != null);
	}
}
