/*
 * Tests drive the preferences dialog of the running program through the folder browser fixture.
 * They change the My View root folder: creating and filling a new one, refusing a blank path or a
 * file, and keeping the dialog when creation is declined. They also manage the user's own places,
 * which are checked against a service server on the loopback address, saved across a restart,
 * edited and removed. Fields of Swing components are set inside invokeAndWait, so they change on
 * the Swing thread.
 */
package nlk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.ServiceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.folderBrowser.FolderBrowserFixture;
import nlk.placeManager.PlaceManagerMod;
import nlk.placeManager.gui.PlacesTable;
import nlk.placeManager.gui.ServerDialog;
import nlk.placeManager.gui.SettingsProfilePanel;
import nlk.resourceManager.RootDirProfilePanel;

import org.junit.After;
import org.junit.Test;

/**
 * The preferences dialog as the started program opens it from Edit/Preferences...: the root
 * folder of My View and the user's own places, with a service server on 127.0.0.1.
 */
public class ProfileDialogTest extends FolderBrowserFixture {
	/**
	 * Started only by the place tests, hence the null check in stopServer.
	 */
	GenericTCPServer _server;

	/** Starts the program without default places, with quick pings. */
	protected void launch() throws Exception {
		// With no default places, the places table and the Places tree hold only what a test adds.
		// Both settings are put before super.launch starts the program.
		_settings.put("serverManager.defaultServers.cmapV3", "");
		_settings.put("serverManager.pingTimeouts", "1000");
		super.launch();
	}

	@After
	public void stopServer() throws Exception {
		if (_server != null)
			_server.stop();
	}

	ProfileDialog openPreferences() throws Exception {
		return (ProfileDialog)shows("Edit/Preferences...", ProfileDialog.class);
	}

	void enterRootAndPressOK(ProfileDialog dlg, String path) throws Exception {
		// The root field is set on the Swing thread before OK is pressed.
		SwingUtilities.invokeAndWait(() -> ((RootDirProfilePanel)all(dlg, RootDirProfilePanel.class).get(0))
				.setRootDir(path));
		click(dlg, "OK");
	}

	@Test
	public void aNewRootFolderIsCreatedFilledWithTheOldRootAndMyViewListsEachNewRoot() throws Exception {
		// The folder does not exist yet, and its name contains a space.
		File newRoot = new File(_tmp.getRoot(), "new root");
		ProfileDialog dlg = openPreferences();
		enterRootAndPressOK(dlg, newRoot.getPath());
		// Two questions follow: whether to create the missing folder, then whether to copy the old
		// root's files into it.
		answer("does not exist", "Yes");
		answer("Copy the files", "Yes");
		waitFor("the dialog closed", () -> !dlg.isShowing());
		// The setting stores the canonical form of the new path.
		assertEquals(newRoot.getCanonicalPath(), _settings.get("server.rootfolder"));
		// The old root still has b-notes.txt, so the files were copied rather than moved.
		assertTrue(new File(newRoot, "b-notes.txt").isFile() && new File(_root, "b-notes.txt").isFile());
		handled("handleRootDirectoryChangedEvt");
		// A file written to disk after the switch shows up only after Edit/Refresh; before that,
		// My View lists just the copied TOP rows.
		Files.write(new File(newRoot, "d-new.txt").toPath(), "d".getBytes());
		waitFor("My View on the new root", () -> rows(_main).equals(TOP));
		choose(_main, "Edit/Refresh");
		waitFor("its new file listed", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "a-page", "b-notes", "c-pic", "d-new")));

		// This root already exists, so no questions are asked and My View switches without a
		// refresh.
		File other = _tmp.newFolder("other root");
		Files.write(new File(other, "other.txt").toPath(), "o".getBytes());
		ProfileDialog again = openPreferences();
		enterRootAndPressOK(again, other.getPath());
		waitFor("My View on the other root, without a refresh", () -> !again.isShowing()
				&& rows(_main).equals(Arrays.asList("other")));
	}

	@Test
	public void anEmptyOrUnusableRootIsRefusedAndDecliningToCreateKeepsTheDialog() throws Exception {
		ProfileDialog dlg = openPreferences();
		// A blank path is refused with a prompt to enter the root folder.
		enterRootAndPressOK(dlg, " ");
		answer("Enter the root folder", "OK");
		File file = new File(_root, "b-notes.txt");
		// With an existing file as the root, agreeing to create it fails, and the message names
		// its canonical path.
		enterRootAndPressOK(dlg, file.getPath());
		answer("does not exist", "Yes");
		answer(file.getCanonicalPath() + " could not be created", "OK");
		File missing = new File(_tmp.getRoot(), "missing");
		enterRootAndPressOK(dlg, missing.getPath());
		// Declining to create leaves the dialog open, makes no folder and keeps the old root
		// setting.
		answer("does not exist", "No");
		assertTrue(dlg.isShowing());
		assertFalse(missing.exists());
		assertEquals(_root.getPath(), _settings.get("server.rootfolder"));
		click(dlg, "Cancel");
	}

	/** Fills the server dialog that shows next and presses OK. */
	static void enterServer(int port) throws Exception {
		ServerDialog server = (ServerDialog)newWindow(new HashSet(), ServerDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			server.setInetHostName("127.0.0.1");
			server.setPort(port);
		});
		click(server, "OK");
		waitFor("the server dialog closed", () -> !server.isShowing());
	}

	/**
	 * The names are collected in table row order, so the comparisons also check order.
	 */
	static List<String> names(PlacesTable table) {
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < table.getRowCount(); i++)
			names.add(table.getRowValue(i).getPlaceName());
		return names;
	}

	@Test
	public void ownPlacesAreCheckedSavedListedKeptEditedAndRemoved() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reports afterwards.
		_server = ServiceServer.start(0, "127.0.0.1");
		ProfileDialog added = openPreferences();
		PlacesTable places = (PlacesTable)all(added, PlacesTable.class).get(0);
		click(added, "Add...");
		// A server started and stopped at once leaves a port with no listener. Checking that place
		// fails with cannot be reached, and the next entry uses the live port.
		GenericTCPServer closed = ServiceServer.start(0, "127.0.0.1");
		closed.stop();
		enterServer(closed.getPort());
		answer("cannot be reached", "OK");
		enterServer(_server.getPort());
		waitFor("the place added", () -> names(places).equals(Arrays.asList("My Place")));
		click(added, "OK");
		waitFor("the dialog closed", () -> !added.isShowing());
		// After the main window switches view, the new place must appear in the Places tree.
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
		JTree all = (JTree)_main.getTrees(2).get(1);
		waitFor("listed in Places", () -> rows(all).contains("My Place"));

		// Restarting the program shows the place was saved, since the reopened table still lists
		// it.
		stop();
		launch();
		ProfileDialog dlg = openPreferences();
		PlacesTable kept = (PlacesTable)all(dlg, PlacesTable.class).get(0);
		assertEquals(Arrays.asList("My Place"), names(kept));
		SwingUtilities.invokeAndWait(() -> kept.setRowSelectionInterval(0, 0));
		click(dlg, "Edit...");
		enterServer(_server.getPort());
		// Editing with the loopback address renames the place to 127.0.0.1.
		waitFor("the place edited", () -> names(kept).equals(Arrays.asList("127.0.0.1")));
		click(dlg, "Remove");
		answer("Remove 127.0.0.1?", "Yes");
		waitFor("the place removed", () -> names(kept).isEmpty());
		click(dlg, "OK");
		waitFor("the dialog closed", () -> !dlg.isShowing());
		// A second restart shows the removal was saved too.
		stop();
		launch();
		assertTrue(names((PlacesTable)all(openPreferences(), PlacesTable.class).get(0)).isEmpty());
	}

	@Test
	public void editingAfterApplyingANewScopeKeepsTheUnsavedPlaces() throws Exception {
		_server = ServiceServer.start(0, "127.0.0.1");
		ProfileDialog dlg = openPreferences();
		PlacesTable places = (PlacesTable)all(dlg, PlacesTable.class).get(0);
		click(dlg, "Add...");
		enterServer(_server.getPort());
		waitFor("the place added", () -> names(places).equals(Arrays.asList("My Place")));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)all((SettingsProfilePanel)all(dlg, SettingsProfilePanel.class).get(0), JTextField.class).get(0)).setText("DEFAULT OTHER");
			places.setRowSelectionInterval(0, 0);
		});
		click(dlg, "Edit...");
		answer("Apply them first?", "Yes");
		enterServer(_server.getPort());
		waitFor("the place edited", () -> names(places).equals(Arrays.asList("127.0.0.1")));
		assertEquals("DEFAULT OTHER", PlaceManagerMod.getPlaceManager().getScope());
		click(dlg, "Cancel");
	}
}
