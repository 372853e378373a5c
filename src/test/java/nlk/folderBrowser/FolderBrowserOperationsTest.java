package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.security.auth.UserPrincipal;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.importResource.URLDialog;
import nlk.resio.PrivServer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.EditLinkDialog;

import org.junit.Test;

/**
 * The folder browser's work on resources, from its menus, on the local place of the started
 * program: each change is made on disk by the resource manager and shown in the trees.
 */
public class FolderBrowserOperationsTest extends FolderBrowserFixture {
	/**
	 * The place every test works on: the local root folder set up by the fixture.
	 */
	static final ObjectId LOCAL = PrivServer.LOCAL_SERVER_ID;
	/**
	 * A concept map with the concepts Sun and light joined through the linking phrase gives, so
	 * opening it shows two concepts and one proposition.
	 */
	static final String CXL = "<?xml version=\"1.0\"?><cmap xmlns=\"http://cmap.ihmc.us/xml/cmap/\"><map>"
			+ "<concept-list><concept id=\"c1\" label=\"Sun\"/><concept id=\"c2\" label=\"light\"/></concept-list>"
			+ "<linking-phrase-list><linking-phrase id=\"l1\" label=\"gives\"/></linking-phrase-list><connection-list>"
			+ "<connection id=\"k1\" from-id=\"c1\" to-id=\"l1\"/><connection id=\"k2\" from-id=\"l1\" to-id=\"c2\"/>"
			+ "</connection-list></map></cmap>";

	/**
	 * ResourceWndShownEvt events received by record, in the order they arrive.
	 */
	Vector _shown = new Vector();
	/**
	 * Reads resource information of the local place without going through the folder browser.
	 */
	FolderFetcher _fetcher = new FolderFetcher(null, null);

	/**
	 * The core delivers each ResourceWndShownEvt here by this method name, once the open test has
	 * registered it.
	 */
	public void record(ResourceWndShownEvt evt) {
		_shown.add(evt);
	}

	ResourceInfo rootInfo() throws Exception {
		return _fetcher.getLocalInfo();
	}

	/** Saves a resource into the root folder through the resource manager; waits for its row. */
	ResourceInfo save(String name, String type, byte[] content) throws Exception {
		// The content is written to a temporary file outside the root, and its URL is handed to
		// the resource manager, which stores it under the root folder.
		File file = _tmp.newFile();
		Files.write(file.toPath(), content);
		SaveResourceEvt evt = new SaveResourceEvt(_other);
		evt._serverId = LOCAL;
		evt._folderId = rootInfo().getResourceId();
		evt._resourceInfo = new ResourceInfo(name, "", null, null, new MIMEType(type));
		evt._url = file.toURI().toURL();
		// The save reply carries the stored resource's information, including the id the place
		// gave it.
		ResourceInfo info = ((SaveResourceRepEvt)ask(evt, new SaveResourceRepEvt()))._resourceInfo;
		waitFor(name + " listed", () -> rows(_main).contains(name));
		return info;
	}

	/**
	 * indexOf finds the first row with the label, so where a shortcut shares a name, the node
	 * returned is the one listed first.
	 */
	ViewNode node(String label) {
		return (ViewNode)tree().getPathForRow(rows(_main).indexOf(label)).getLastPathComponent();
	}

	/**
	 * The labels along the selected path, without the root: a selected Gamma inside Alpha gives
	 * [Alpha, Gamma].
	 */
	List selected() {
		return Arrays.asList(tree().getSelectionPath().getPath()).subList(1, tree().getSelectionPath().getPathCount())
				.stream().map(String::valueOf).collect(Collectors.toList());
	}

	/**
	 * Expanding loads the folder's children later, so this waits for the whole expected list of
	 * rows.
	 */
	void expand(String label, List rowsAfter) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree().expandRow(rows(_main).indexOf(label)));
		waitFor(label + " expanded", () -> rows(_main).equals(rowsAfter));
	}

	void selectAll(String... labels) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree().setSelectionRows(
				Arrays.stream(labels).mapToInt(l -> rows(_main).indexOf(l)).toArray()));
	}

	/**
	 * Checks the disk directly, relative to the root folder.
	 */
	boolean exists(String path) {
		return new File(_root, path).exists();
	}

	/**
	 * Chooses Edit/action and waits for its handler to end: its vote makes each window the current
	 * one in turn, and a selection meanwhile would be taken as one in another window.
	 */
	void edit(String action) throws Exception {
		menu("Edit/" + action);
		handled("handleEdit" + action);
	}

	/** Copies the node, and waits for Paste to be voted on. */
	void copy(String label) throws Exception {
		select(label);
		edit("Copy");
		// Paste is voted on only once the copy has been taken, so waiting for it keeps a later
		// Paste from being chosen while still disabled.
		waitFor("copied", () -> enabled("Edit/Paste"));
	}

	static String text(Window w) {
		// The first text area of the window, where a resource window shows its text.
		return ((JTextArea)all(w, JTextArea.class).get(0)).getText();
	}

	/**
	 * Open sends maps, text files and images to resource windows and folders to new folder-browser
	 * windows. A ShowContainingFolderEvt opens a window of the folder or selects the item in the
	 * main window.
	 */
	@Test
	public void openShowsAResourceInItsWindowAFolderInANewFolderBrowserAndAnswersOtherModules() throws Exception {
		// Registers record for every ResourceWndShownEvt, so the first opened map can be checked
		// afterwards.
		_core.registerForModuleEvt(null, new ResourceWndShownEvt(), this, "record", 4);
		Files.write(new File(_root, "Sun.cxl").toPath(), CXL.getBytes("UTF-8"));	// maps put in by hand
		Files.write(new File(_root, "Moon.cmap").toPath(), CXL.getBytes("UTF-8"));
		// The files were written past the resource manager, so Refresh is needed before they are
		// listed.
		choose(_main, "Edit/Refresh");
		waitFor("the maps listed", () -> rows(_main).containsAll(Arrays.asList("Sun", "Moon")));
		for (String map : new String[] {"Sun", "Moon"}) {
			Window wnd = chosen(map, "File/Open", ResourceWnd.class);
			// The concepts may come in either order, then a blank line, then the proposition "Sun
			// gives light".
			waitFor("concepts and propositions", () -> text(wnd).matches("(Sun\nlight|light\nSun)\n\nSun gives light"));
		}
		assertEquals("Sun", ((ResourceWndShownEvt)_shown.get(0)).resInfo.getResourceName());
		Window notes = chosen("b-notes", "File/Open", ResourceWnd.class);
		// The fixture's files hold their own path as text, so b-notes shows "b-notes.txt", and its
		// window is titled by the resource name.
		waitFor("b-notes shown", () -> text(notes).equals("b-notes.txt") && ((ResourceWnd)notes).getTitle().equals("b-notes"));
		// A 3 by 2 picture saved as a PNG resource; its window's second label must show an icon 3
		// pixels wide.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		save("Dot", "image/png", png.toByteArray());
		Window picture = chosen("Dot", "File/Open", ResourceWnd.class);
		assertEquals(3, ((JLabel)all(picture, JLabel.class).get(1)).getIcon().getIconWidth());
		FolderBrowserWnd alpha = (FolderBrowserWnd)chosen("Alpha", "File/Open", FolderBrowserWnd.class);
		waitFor("Alpha's window", () -> "Alpha".equals(alpha.getTitle()) && rows(alpha).equals(Arrays.asList("a")));

		ShowContainingFolderEvt show = new ShowContainingFolderEvt(_other);
		show._serverId = LOCAL;
		show._folderId = ((FolderNode)node("Beta")).getResourceInfo().getResourceId();
		// Beta's first child is the folder Inner, so its containing folder Beta opens with Inner
		// selected.
		show._resourceId = ((ResourceInfo)_fetcher.getChildResourceInfos(LOCAL, show._folderId).get(0)).getResourceId();
		Set before = windows();
		assertEquals(null, ((ShowContainingFolderRepEvt)ask(show, new ShowContainingFolderRepEvt()))._xcp);
		JTree inBeta = (JTree)((FolderBrowserWnd)newWindow(before, FolderBrowserWnd.class)).getComponentShowing();
		waitFor("Inner selected in a window of Beta", () -> String.valueOf(inBeta.getSelectionPath()).equals("[Beta, Inner]"));
		// Asking again with the root as the folder and Beta as the resource selects Beta in the
		// main window.
		show._resourceId = show._folderId;
		show._folderId = rootInfo().getResourceId();
		assertEquals(null, ((ShowContainingFolderRepEvt)ask(show, new ShowContainingFolderRepEvt()))._xcp);
		waitFor("Beta selected in the main window", () -> selected().equals(Arrays.asList("Beta")));
	}

	/**
	 * New Folder opens a dialog. Its name is trimmed, blank keywords are dropped, and the checkbox
	 * makes the folder a knowledge model. A name already used in the folder brings a message and
	 * the dialog back.
	 */
	@Test
	public void newFolderIsMadeFromItsDialogInEveryWindowAndADuplicateNameIsAskedAgain() throws Exception {
		// Alpha is also open in a window of its own, so the new folder must appear there as well.
		FolderBrowserWnd alpha = (FolderBrowserWnd)chosen("Alpha", "File/Open", FolderBrowserWnd.class);
		// Opening Alpha activated its window, so the main window is made current again before its
		// menus are used.
		activate(_main);
		expand("Alpha", Arrays.asList("Alpha", "a", "Beta", "a-page", "b-notes", "c-pic"));
		Window dlg = chosen("Alpha", "File/New Folder", EditLinkDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)all(dlg, JTextField.class).get(0)).setText(" Gamma ");
			((JTextField)all(dlg, JTextField.class).get(1)).setText("sea, , sun,");	// keywords
			((JCheckBox)all(dlg, JCheckBox.class).get(0)).setSelected(true);	// a knowledge model
		});
		click(dlg, "OK");
		// The new folder is made inside the selected Alpha and becomes the selection there.
		waitFor("Gamma made and selected", () -> exists("Alpha/Gamma") && selected().equals(Arrays.asList("Alpha", "Gamma"))
				&& rows(alpha).equals(Arrays.asList("Gamma", "a")));
		ResourceInfo gamma = SortableTreeModel.info(node("Gamma"));
		assertEquals(Arrays.asList("sea", "sun"), gamma.getKeywords());
		// A checked box gives the knowledge-model MIME type.
		assertEquals(EditLinkDialog.KNOWLEDGE_MODEL_TYPE, gamma.getResourceMIMETypeRef().toString());

		// With nothing selected, New Folder makes the folder in the root, where Beta already
		// exists.
		SwingUtilities.invokeAndWait(() -> tree().clearSelection());
		Window again = shows("File/New Folder", EditLinkDialog.class);
		SwingUtilities.invokeAndWait(() -> ((JTextField)all(again, JTextField.class).get(0)).setText("Beta"));
		click(again, "OK");
		answer("There is already a folder named Beta here.", "OK");
		waitFor("the dialog again", () -> again.isVisible());
		click(again, "Cancel");
		// Waits for the New Folder handler to end after Cancel, so the dialog's visibility is read
		// after it has closed.
		handled("handleNewFolder");
		assertFalse(again.isVisible());
	}

	/** Opens Alpha in a window of its own, in thumbnails, and expands it in the main window's tree. */
	FolderBrowserWnd openAlphaInThumbnails() throws Exception {
		// Alpha's window shows thumbnails, so changes are checked both in a tree and in a
		// thumbnail table.
		FolderBrowserWnd alpha = (FolderBrowserWnd)chosen("Alpha", "File/Open", FolderBrowserWnd.class);
		choose(alpha, "Window/View/Thumbnails");
		activate(_main);
		expand("Alpha", Arrays.asList("Alpha", "a", "Beta", "a-page", "b-notes", "c-pic"));
		return alpha;
	}

	/**
	 * Cut marks a node as faded until it is pasted; pasting moves the file and ends the cut, while
	 * a copy leaves the source in place. A folder cut and pasted with itself as the target is not
	 * copied into itself.
	 */
	@Test
	public void cutPasteMovesCopyPasteCopiesAndAFolderIsNotPastedIntoItself() throws Exception {
		FolderBrowserWnd alpha = openAlphaInThumbnails();
		select("b-notes");
		edit("Cut");
		// isValid is false while the node is cut and waiting to be pasted.
		waitFor("b-notes faded", () -> !node("b-notes").isValid());
		select("Alpha");
		edit("Paste");
		waitFor("b-notes moved", () -> exists("Alpha/b-notes.txt") && !exists("b-notes.txt")
				&& rows(_main).equals(Arrays.asList("Alpha", "a", "b-notes", "Beta", "a-page", "c-pic"))
				&& rows(alpha).equals(Arrays.asList("a", "b-notes")) && node("b-notes").isValid() && !enabled("Edit/Paste"));
		copy("c-pic");
		select("Alpha");
		edit("Paste");
		waitFor("c-pic copied", () -> exists("Alpha/c-pic.png") && exists("c-pic.png")
				&& rows(alpha).equals(Arrays.asList("a", "b-notes", "c-pic")));

		select("Beta");
		edit("Cut");
		waitFor("Beta faded", () -> !node("Beta").isValid());
		// Beta is still selected, so the target of this paste is Beta itself.
		edit("Paste");
		assertFalse(exists("Beta/Beta"));
	}

	/**
	 * A preferred server marked up but listening nowhere receives the paste. Its failure is
	 * answered with a message, and afterwards a paste into a local folder still goes through.
	 */
	@Test
	public void aPasteIntoAPlaceThatCannotBeReachedIsAnsweredSoTheNextPasteWorks() throws Exception {
		ServerInfo far = new ServerInfo("cmapV3", "127.0.0.1:1", "Far", "127.0.0.1", 1, 80);
		// Marking it up and preferred puts it in My Places and makes it a paste target.
		far.setStatus("up");
		far.setPreferred(true);
		_core.postModuleEvt(new ServerFoundEvt(_other, "cmapV3", far));
		copy("a-page");
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
		waitFor("Far listed", () -> rows(_main).contains("Far"));
		select("Far");
		menu("Edit/Paste");
		// Answering the message lets the paste handler end, so the next Edit/Paste is not held up
		// by it.
		answer("Far cannot be reached.", "OK");
		SwingUtilities.invokeAndWait(() -> _main.changeView(0));
		select("Alpha");
		menu("Edit/Paste");
		waitFor("pasted into Alpha", () -> exists("Alpha/a-page.xml"));
	}

	/**
	 * Copy To and Move To choose a target folder in their dialog. Copy To with its permissions box
	 * checked also copies the folder's access list. Nothing printed to standard error may mention
	 * an exception.
	 */
	@Test
	public void copyToAndMoveToGoToTheFolderChosenInTheirDialog() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is captured for the whole test and restored in finally, even when an
		// assertion fails first.
		System.setErr(new PrintStream(printed, true));
		try {
			ProjectAclInfo acl = new ProjectAclInfo();
			// An access list with one user allowed to read is set on Alpha, so a copy that keeps
			// permissions can be compared against it.
			acl.addEntry(new UserPrincipal("ann"), new Vector(Arrays.asList("read")));
			PrivServer.getPlace(LOCAL).setProjectAclInfo(((FolderNode)node("Alpha")).getResourceInfo().getResourceId(), acl);
			CopyToDialog copy = (CopyToDialog)chosen("Alpha", "Edit/CopyTo", CopyToDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				choose(copy, "Beta");
				copy._copyPerms.setSelected(true);
			});
			click(copy, "OK");
			waitFor("Alpha copied", () -> exists("Beta/Alpha/a.txt"));
			ResourceInfo copied = (ResourceInfo)_fetcher.getChildResourceInfos(LOCAL,
					((FolderNode)node("Beta")).getResourceInfo().getResourceId()).stream()
					.filter(ri -> ((ResourceInfo)ri).getResourceName().equals("Alpha")).findFirst().get();
			// The copied folder's access list must equal the one set on Alpha.
			assertEquals(acl, _fetcher.getProjectAclInfo(LOCAL, copied.getResourceId(), null));

			CopyToDialog move = (CopyToDialog)chosen("a-page", "Edit/MoveTo", CopyToDialog.class);
			SwingUtilities.invokeAndWait(() -> choose(move, "Alpha"));
			click(move, "OK");
			waitFor("a-page moved", () -> exists("Alpha/a-page.xml") && !exists("a-page.xml") && !rows(_main).contains("a-page"));
			// Waits for the move handler to end before standard error is read.
			handled("handleEditMoveTo");
		}
		finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
	}

	/**
	 * Create Shortcut makes an alias beside its target, and opening the alias opens the target.
	 * Paste Shortcut makes an alias of a copied folder, and opening it opens a window of that
	 * folder.
	 */
	@Test
	public void shortcutsAreMadeAndPastedAndOpenTheirTarget() throws Exception {
		// In a folder window with nothing selected, Create Shortcut and Add to Favorites make nothing.
		FolderBrowserWnd alpha = (FolderBrowserWnd)chosen("Alpha", "File/Open", FolderBrowserWnd.class);
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			for (String spec : new String[] {"Edit/CreateShortcut", "Edit/AddToFavorites"}) {
				waitFor(spec + " voted on", () -> item(alpha.getJMenuBar(), spec).isEnabled());
				choose(alpha, spec);
			}
			handled("");
		}
		finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
		// The window still lists only a, so nothing was made.
		assertEquals(Arrays.asList("a"), rows(alpha));
		activate(_main);
		select("b-notes");
		menu("Edit/CreateShortcut");
		// The shortcut is named like its target without the file extension, hence the file b-notes
		// beside b-notes.txt.
		waitFor("shortcut beside b-notes", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "a-page", "b-notes", "b-notes", "c-pic"))
				&& exists("b-notes"));
		// Row 4 is the second b-notes row: rows 0 to 4 are Alpha, Beta, a-page and the two
		// b-notes.
		SwingUtilities.invokeAndWait(() -> tree().setSelectionRow(4));
		Window target = shows("File/Open", ResourceWnd.class);
		waitFor("the target shown", () -> text(target).equals("b-notes.txt"));

		expand("Beta", Arrays.asList("Alpha", "Beta", "Inner", "a-page", "b-notes", "b-notes", "c-pic"));
		copy("Beta");
		select("Alpha");
		menu("Edit/PasteShortcut");
		// The pasted shortcut is the file Beta inside Alpha.
		waitFor("shortcut in Alpha", () -> exists("Alpha/Beta"));
		expand("Alpha", Arrays.asList("Alpha", "a", "Beta", "Beta", "Inner", "a-page", "b-notes", "b-notes", "c-pic"));
		// Row 2 is the shortcut Beta inside the expanded Alpha: Alpha, a, Beta.
		SwingUtilities.invokeAndWait(() -> tree().setSelectionRow(2));
		FolderBrowserWnd beta = (FolderBrowserWnd)shows("File/Open", FolderBrowserWnd.class);
		waitFor("Beta's window", () -> rows(beta).equals(Arrays.asList("Inner")));
	}

	/**
	 * Rename edits the name in place in a tree or in thumbnails, and every window follows.
	 * Renaming to a name already used brings a warning and leaves the old name on disk.
	 */
	@Test
	public void renameUsesTheCellEditorAndWarnsOfANameInUse() throws Exception {
		FolderBrowserWnd alpha = openAlphaInThumbnails();
		rename("a", "apple");
		// The file keeps its extension: renaming a to apple turns a.txt into apple.txt.
		waitFor("renamed in every window", () -> exists("Alpha/apple.txt") && !exists("Alpha/a.txt")
				&& rows(_main).equals(Arrays.asList("Alpha", "apple", "Beta", "a-page", "b-notes", "c-pic"))
				&& rows(alpha).equals(Arrays.asList("apple")));
		activate(alpha);
		FBThumbTable thumbs = (FBThumbTable)alpha.getComponentShowing();
		// Selects the first thumbnail cell, the only file in Alpha.
		SwingUtilities.invokeAndWait(() -> thumbs.changeSelection(0, 0, false, false));
		choose(alpha, "Edit/Rename");
		typeName(thumbs, "pear");
		waitFor("renamed in the thumbnails", () -> exists("Alpha/pear.txt") && rows(alpha).equals(Arrays.asList("pear"))
				&& rows(_main).contains("pear"));
		activate(_main);
		rename("Alpha", "Beta");
		answer("There is already a folder named Beta here.", "OK");
		assertTrue(exists("Alpha"));
	}

	/**
	 * Selects the row, chooses Rename once it is voted on, and types the name into the main tree's
	 * cell editor.
	 */
	void rename(String label, String name) throws Exception {
		select(label);
		menu("Edit/Rename");
		typeName(tree(), name);
	}

	/**
	 * Delete asks for each selected item in turn. Yes deletes it, No keeps it and goes on, Cancel
	 * keeps the rest, and Yes to All deletes the rest without asking again. A folder is asked
	 * about with everything in it.
	 */
	@Test
	public void deleteAsksYesYesToAllNoOrCancel() throws Exception {
		select("b-notes");
		menu("Edit/Delete");
		answer("Delete b-notes?", "Yes");
		waitFor("b-notes deleted", () -> !exists("b-notes.txt") && !rows(_main).contains("b-notes"));
		selectAll("Alpha", "a-page", "c-pic");
		menu("Edit/Delete");
		answer("Delete the folder Alpha and everything in it?", "No");
		answer("Delete a-page?", "Yes");
		answer("Delete c-pic?", "Cancel");
		// No kept Alpha, Yes deleted a-page, and Cancel left c-pic in place.
		waitFor("a-page deleted", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "c-pic")) && exists("c-pic.png"));
		selectAll("Alpha", "c-pic");
		menu("Edit/Delete");
		// Yes to All at the first question also deletes c-pic without asking.
		answer("Delete the folder Alpha and everything in it?", "Yes to All");
		waitFor("all deleted", () -> rows(_main).equals(Arrays.asList("Beta")) && !exists("Alpha"));
	}

	/**
	 * Properties dialogs differ by kind: a map's description, a folder's name and root map, a web
	 * link's address and a shortcut's name are each saved to the place.
	 */
	@Test
	public void propertiesOfAMapAFolderAWebLinkAndAShortcutAreSaved() throws Exception {
		save("Sun", "x-cmap/x-cmap", CXL.getBytes("UTF-8"));
		save("Site", "text/x-url", "[InternetShortcut]\nURL=http://a.example/\n".getBytes("UTF-8"));
		// The map's properties dialog has the description in its first text area.
		Window map = chosen("Sun", "Edit/Properties...", EditLinkDialog.class);
		SwingUtilities.invokeAndWait(() -> ((JTextArea)all(map, JTextArea.class).get(0)).setText("bright"));
		click(map, "OK");
		waitFor("map described", () -> "bright".equals(_fetcher.getResourceInfo(LOCAL, null,
				SortableTreeModel.info(node("Sun")).getResourceId(), null, null, null).getResourceDescription()));

		file("Alpha/Plan.cmap", 6);
		Window folder = chosen("Alpha", "Edit/Properties...", EditLinkDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)all(folder, JTextField.class).get(0)).setText("First");
			((JComboBox)all(folder, JComboBox.class).get(0)).setSelectedIndex(1);	// its root map: Plan
		});
		click(folder, "OK");
		waitFor("folder renamed", () -> exists("First") && rows(_main).contains("First"));
		ResourceInfo first = SortableTreeModel.info(node("First"));
		ResourceInfo plan = (ResourceInfo)_fetcher.getChildResourceInfos(LOCAL, first.getResourceId()).get(0);
		// The folder's stored rootMapRef must point at Plan's resource id.
		assertEquals(plan.getResourceId(), ((ResourceReference)_fetcher.getResourceInfo(LOCAL, null,
				first.getResourceId(), null, null, null).get("rootMapRef")).getResourceId());

		Window link = chosen("Site", "Edit/Properties...", URLDialog.class);
		// The web-link dialog's third text field holds the address, which is written into the .url
		// file.
		SwingUtilities.invokeAndWait(() -> ((JTextField)all(link, JTextField.class).get(2)).setText("http://b.example/"));
		click(link, "OK");
		waitFor("address saved", () -> new String(Files.readAllBytes(new File(_root, "Site.url").toPath())).contains("b.example"));

		select("a-page");
		menu("Edit/CreateShortcut");
		waitFor("shortcut", () -> exists("a-page"));
		// lastIndexOf picks the last of the two a-page rows.
		SwingUtilities.invokeAndWait(() -> tree().setSelectionRow(rows(_main).lastIndexOf("a-page")));
		Window shortcut = shows("Edit/Properties...", EditLinkDialog.class);
		SwingUtilities.invokeAndWait(() -> ((JTextField)all(shortcut, JTextField.class).get(0)).setText("To page"));
		click(shortcut, "OK");
		waitFor("shortcut renamed", () -> exists("To page") && rows(_main).contains("To page"));
	}

	/**
	 * FixAndCopyResourcesEvt copies a map and a shortcut to a folder, each into the subfolder
	 * named with it. The shortcut copy is pointed at the copied map, and old ids map to new ones
	 * in the event's _idMap.
	 */
	@Test
	public void fixAndCopyCopiesMapsAndShortcutsPointingToTheCopies() throws Exception {
		ResourceInfo map = save("Sun", "x-cmap/x-cmap", CXL.getBytes("UTF-8"));
		select("Sun");
		menu("Edit/CreateShortcut");
		waitFor("shortcut", () -> exists("Sun"));
		// The shortcut is the root's child whose MIME type is an alias.
		ResourceInfo shortcut = (ResourceInfo)_fetcher.getChildResourceInfos(LOCAL, rootInfo().getResourceId()).stream()
				.filter(ri -> ((ResourceInfo)ri).getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
				.findFirst().get();
		expand("Beta", Arrays.asList("Alpha", "Beta", "Inner", "a-page", "b-notes", "c-pic", "Sun", "Sun"));
		FixAndCopyResourcesEvt evt = new FixAndCopyResourcesEvt(_other);
		// The value is the subfolder under the destination: an empty name puts the map in Beta
		// itself, and Links is made for the shortcut.
		evt._cmapsToCopy.put(map, "");
		evt._shortcutsToCopy.put(shortcut, "Links");
		evt._dstServerId = LOCAL;
		evt._dstFolderId = ((FolderNode)node("Beta")).getResourceInfo().getResourceId();
		FixAndCopyResourcesRepEvt rep = (FixAndCopyResourcesRepEvt)ask(evt, new FixAndCopyResourcesRepEvt());
		assertEquals(Arrays.asList(), rep._errors);
		assertEquals(2, rep._resourceInfos.size());
		ObjectId copy = (ObjectId)evt._idMap.get(map.getResourceId());
		// The copied shortcut's target must be the copy of the map, not the original.
		assertEquals(copy, _fetcher.getAliasResource(LOCAL, null, (ObjectId)evt._idMap.get(shortcut.getResourceId()))
				.getTargetResourceIdRef());
		waitFor("copies shown", () -> exists("Beta/Sun.cmap") && exists("Beta/Links/Sun")
				&& rows(_main).equals(Arrays.asList("Alpha", "Beta", "Inner", "Links", "Sun", "a-page", "b-notes", "c-pic", "Sun", "Sun")));
	}

	@Test
	public void filesDroppedFromTheDesktopAreImportedAndSelected() throws Exception {
		File file = _tmp.newFile("dropped.txt");
		Files.write(file.toPath(), "hello".getBytes());
		expand("Beta", Arrays.asList("Alpha", "Beta", "Inner", "a-page", "b-notes", "c-pic"));
		((FBTree)tree())._helper.addResources(Arrays.asList(file), node("Beta"));
		waitFor("imported and selected", () -> exists("Beta/dropped.txt")
				&& selected().equals(Arrays.asList("Beta", "dropped")));
	}
}
