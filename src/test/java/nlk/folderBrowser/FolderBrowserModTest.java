package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.resio.PrivServer;

import org.junit.Test;

/**
 * The folder browser as the desktop start joins it, on a temporary local root folder, driven
 * through its window's menus.
 */
public class FolderBrowserModTest extends FolderBrowserFixture {
	/**
	 * The start-up already waited for the five top rows; Beta's child folder appears only once its
	 * row is expanded.
	 */
	@Test
	public void myViewListsTheRootFolderAndExpandingLoadsChildren() throws Exception {
		assertEquals("Views", _main.getTitle());
		// The main window is already showing, so its own Show main window item is voted off.
		assertFalse("the main window's Show main window is voted off", enabled("Window/Show main window"));
		// Row 1 is Beta in the name order Alpha, Beta, a-page, b-notes, c-pic.
		SwingUtilities.invokeAndWait(() -> tree().expandRow(1));
		waitFor("Beta's children are loaded",
				() -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "Inner", "a-page", "b-notes", "c-pic")));
	}

	/**
	 * Menu items are enabled or disabled by votes on the current selection. The same selection is
	 * reported to other modules that ask for it.
	 */
	@Test
	public void selectionVotesTheMenusByNodeTypeAndOtherModulesAreAnswered() throws Exception {
		select("Alpha");
		// Votes arrive after the selection event is handled, so they are polled rather than
		// checked at once.
		waitFor("folder votes", () -> enabled("Edit/Permissions...") && enabled("Edit/Rename")
				&& enabled("Edit/MoveTo") && !enabled("Tools/Publish..."));
		select("b-notes");
		waitFor("resource votes", () -> !enabled("Edit/Permissions...") && enabled("Edit/Rename")
				&& enabled("Edit/Delete"));
		// The reply describes the selected node's resource and whether it lies on the local place.
		GetSelectedViewNodeRepEvt selected = (GetSelectedViewNodeRepEvt)ask(
				new GetSelectedViewNodeEvt(_other), new GetSelectedViewNodeRepEvt());
		assertEquals("b-notes", selected._resourceInfo.getResourceName());
		assertTrue(selected._isLocal);
		// The node is looked up by its id, and the reply must carry the very same object shown in
		// the tree.
		ViewNode node = (ViewNode)tree().getSelectionPath().getLastPathComponent();
		GetViewNodeEvt get = new GetViewNodeEvt(_other);
		get._viewNodeId = node.getId();
		assertSame(node, ((GetViewNodeRepEvt)ask(get, new GetViewNodeRepEvt()))._viewNode);
		SwingUtilities.invokeAndWait(() -> tree().clearSelection());
		// With nothing selected, the votes are those of the root folder: it can take a new folder
		// but cannot be renamed or deleted.
		waitFor("nothing selected: the root's votes", () -> !enabled("Edit/Delete") && !enabled("Edit/Rename")
				&& enabled("File/New Folder"));
	}

	/**
	 * Servers reported by ServerFoundEvt show in the places tree. Only the preferred one is added
	 * to My Places, and a selected place gets place votes rather than resource votes.
	 */
	@Test
	public void placesListFoundServersMyPlacesOnlyThePreferredAndVoteAsPlaces() throws Exception {
		// Host, port 1 and the key text are only identifiers here; nothing is reached over the
		// network.
		ServerInfo mine = new ServerInfo("cmapV3", "127.0.0.1:1", "Mine", "127.0.0.1", 1, 80);
		mine.setPreferred(true);
		_core.postModuleEvt(new ServerFoundEvt(_other, "cmapV3", mine));
		_core.postModuleEvt(new ServerFoundEvt(_other, "cmapV3",
				new ServerInfo("cmapV3", "127.0.0.1:2", "Other", "127.0.0.1", 2, 80)));
		// View 1 shows My Places in the main window.
		SwingUtilities.invokeAndWait(() -> _main.changeView(1));
		JTree myPlaces = (JTree)_main.getComponentShowing();
		// The second tree returned by getTrees(2) is the places tree.
		JTree places = (JTree)_main.getTrees(2).get(1);
		waitFor("both places listed", () -> rows(places).containsAll(Arrays.asList("Mine", "Other")));
		waitFor("My Places has the preferred only", () -> rows(myPlaces).contains("Mine")
				&& !rows(myPlaces).contains("Other"));
		// select requests focus for the places tree, so it becomes the component showing before
		// the votes are checked.
		select(places, "Other");
		waitFor("place votes", () -> _main.getComponentShowing() == places && enabled("Edit/AddToMyPlaces")
				&& enabled("Edit/Copy") && !enabled("Edit/Rename") && !enabled("Edit/Delete"));
	}

	/**
	 * Another module's tab is stood in for by a proxy that answers only the calls the window makes
	 * and records each call with its arguments. Adding it with view number 5 makes that number
	 * usable in a ChangeViewEvt.
	 */
	@Test
	public void anotherModulesTabIsAddedAndChosenByItsView() throws Exception {
		Vector calls = new Vector();
		JLabel body = new JLabel("found");
		FolderBrowserTab tab = (FolderBrowserTab)Proxy.newProxyInstance(FolderBrowserTab.class.getClassLoader(),
				new Class[] {FolderBrowserTab.class}, (proxy, method, args) -> {
					// Entries read as name plus argument list, so a call tabSelectionChanged(true)
					// is recorded as "tabSelectionChanged[true]".
					calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
					// All other methods return null from the proxy.
					return method.getName().equals("getIconLabel") ? "Search"
							: method.getName().equals("getDisplayComponent") ? body
							: method.getName().equals("getTitlebarComponentAnchor") ? Integer.valueOf(13) : null;
				});
		_core.postModuleEvt(new AddFolderBrowserTabEvt(_other, tab, 5));
		waitFor("the tab", () -> _main._tabs.getTabCount() == 7 && "Search".equals(_main._tabs.getTitleAt(6))); // after the two search tabs
		ChangeViewEvt change = new ChangeViewEvt(_other);
		change._view = 5;
		_core.postModuleEvt(change);
		// The tab's own component must be showing, and the tab must have been told it was
		// selected.
		waitFor("the tab is chosen", () -> _main.getComponentShowing() == body
				&& calls.contains("tabSelectionChanged[true]"));
	}

	/**
	 * A popup trigger on a tab offers Open, which opens that tab's view in a new folder-browser
	 * window.
	 */
	@Test
	public void aTabsPopupOpensItsViewInANewWindow() throws Exception {
		Set before = windows();
		SwingUtilities.invokeAndWait(() -> {
			Rectangle tab = _main._tabs.getBoundsAt(0);
			// This is a press of the third button with the popup-trigger flag set, five pixels
			// inside the first tab.
			_main._tabs.dispatchEvent(new MouseEvent(_main._tabs, MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON3_DOWN_MASK, tab.x + 5, tab.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// The popup is up once MenuSelectionManager has a selected path; the first element of that
		// path is searched for the Open item.
		waitFor("the popup", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
		SwingUtilities.invokeAndWait(() -> item(MenuSelectionManager.defaultManager().getSelectedPath()[0], "Open").doClick());
		FolderBrowserWnd view = (FolderBrowserWnd)newWindow(before, FolderBrowserWnd.class);
		waitFor("My View in it", () -> rows(view).equals(TOP));
	}

	/**
	 * The view setting is saved under WINDOW_VIEW_KEY. Thumbnails replace both trees, so
	 * getTrees(2) is empty until the tree view returns.
	 */
	@Test
	public void windowViewSwitchesBetweenTreeAndThumbnails() throws Exception {
		choose(_main, "Window/View/Thumbnails");
		waitFor("thumbnails of My View", () -> _main.getComponentShowing() instanceof FBThumbTable
				&& rows(_main).equals(TOP) && _main.getTrees(2).isEmpty());
		assertEquals("thumbnailView", _settings.get(FolderBrowserMod.WINDOW_VIEW_KEY));
		choose(_main, "Window/View/Tree");
		waitFor("the tree again", () -> _main.getComponentShowing() instanceof FBTree && rows(_main).equals(TOP)
				&& _main.getTrees(2).size() == 2);
		assertEquals("treeView", _settings.get(FolderBrowserMod.WINDOW_VIEW_KEY));
	}

	/**
	 * A second choice of the same sort key reverses the order. Folders stay above files in every
	 * order shown, and the sort order itself reverses within each group.
	 */
	@Test
	public void arrangeIconsBySortsByNameTypeAndDateAndTogglesDirection() throws Exception {
		choose(_main, "Window/ArrangeIconsBy/Type");
		// Expected order by type: the folders, then the .xml, .png and .txt files.
		waitFor("by type", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "a-page", "c-pic", "b-notes")));
		choose(_main, "Window/ArrangeIconsBy/Type");
		waitFor("by type, descending",
				() -> rows(_main).equals(Arrays.asList("Beta", "Alpha", "b-notes", "c-pic", "a-page")));
		// Modified times come from the fixture: Alpha 1000000 and Beta 2000000 ms, b-notes
		// 3000000, c-pic 4000000 and a-page 5000000 ms, so ascending date gives this order.
		choose(_main, "Window/ArrangeIconsBy/Modified");
		waitFor("by date", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "b-notes", "c-pic", "a-page")));
		choose(_main, "Window/ArrangeIconsBy/Name");
		waitFor("by name", () -> rows(_main).equals(TOP));
	}

	/**
	 * A file added and another deleted directly on disk show up after Edit/Refresh re-reads the
	 * root folder.
	 */
	@Test
	public void refreshReadsTheFolderAgain() throws Exception {
		file("d-new.txt", 6);
		new File(_root, "c-pic.png").delete();
		choose(_main, "Edit/Refresh");
		waitFor("refreshed", () -> rows(_main).equals(Arrays.asList("Alpha", "Beta", "a-page", "b-notes", "d-new")));
	}

	/**
	 * With no printer, Print ends in a dialog and the window goes on. The tree's printable is then
	 * driven directly onto an image to check what a page holds.
	 */
	@Test
	public void printWithoutAPrinterEndsInTheSystemMessageAndAPageShowsTheTreesRows() throws Exception {
		Window message = shows("File/Print...", Dialog.class);
		SwingUtilities.invokeAndWait(() -> message.dispose());
		waitFor("the window goes on", () -> _main.isShowing() && rows(_main).equals(TOP));

		// The printable is a private inner class, so it is built by reflection; its constructor
		// takes the enclosing FolderBrowserMod as its first argument.
		Constructor printable = Class.forName(FolderBrowserMod.class.getName() + "$PrintableJTree")
				.getDeclaredConstructor(FolderBrowserMod.class, JTree.class);
		printable.setAccessible(true);
		// The module is reached through the tree's helper.
		Printable pages = (Printable)printable.newInstance(((FBTree)tree())._helper._mod, tree());
		BufferedImage page = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
		// The bottom-right pixel, below every row, is taken as the background colour.
		assertEquals(Printable.PAGE_EXISTS, print(pages, page, 600, 0));
		for (int row = 0; row < TOP.size(); row++) {
			Rectangle r = tree().getRowBounds(row);
			boolean drawn = false;
			for (int x = r.x; x < r.x + r.width; x++)
				for (int y = r.y; y < r.y + r.height; y++)
					drawn |= page.getRGB(x, y) != page.getRGB(399, 599);
			// Each of the five rows must have at least one pixel inside its bounds that differs
			// from the background.
			assertTrue("row " + row + " printed", drawn);
		}

		// A window too low for the rows, on pages two and a half rows high: two rows a page, so
		// the fifth row is on a third page.
		SwingUtilities.invokeAndWait(() -> {
			_main.setSize(_main.getWidth(), 100);
			_main.validate();
		});
		int rowHeight = tree().getRowHeight();
		// Although the window is short, the tree keeps its full height of five rows, so it is
		// printed across several pages.
		assertEquals(TOP.size() * rowHeight, tree().getHeight());
		// With a row height of 16, for example, the page is 16 * 5 / 2 = 40 pixels and holds two
		// whole rows. Pages 0 and 1 take rows 0 to 3, so page index 2 must exist for row 4.
		assertEquals(Printable.PAGE_EXISTS, print(pages, page, rowHeight * 5 / 2, 2));
	}

	/** Prints the page of the index on the image, with a printable area of the height. */
	static int print(Printable pages, BufferedImage image, int height, int index) throws Exception {
		// The clip stands in for the printable area: the image's full width and the given height.
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, image.getWidth(), height);
		int[] printed = {0};
		// Printing touches Swing components, so it runs on the event thread. A PrinterException is
		// wrapped so it can leave the Runnable and fail the test through invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				printed[0] = pages.print(g, new PageFormat(), index);
			}
			catch (PrinterException x) {
				throw new RuntimeException(x);
			}
		});
		return printed[0];
	}

	/**
	 * File/Close only hides the main window, and it stays displayable. Any other folder-browser
	 * window can show it again, and ending the program is not refused.
	 */
	@Test
	public void closeHidesTheMainWindowAnotherWindowShowsItAndExitIsNotVetoed() throws Exception {
		choose(_main, "File/Close");
		waitFor("hidden", () -> !_main.isVisible() && _main.isDisplayable());
		Set before = windows();
		// Row 0 is Alpha; its resource id is what the request opens.
		ObjectId alpha = ((FolderNode)tree().getPathForRow(0).getLastPathComponent()).getResourceInfo()
				.getResourceId();
		// The request is answered with no exception, and the new window opens on Alpha in the
		// local place.
		NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt)ask(new NewFolderBrowserWndEvt(_other,
				PrivServer.LOCAL_SERVER_ID, null, alpha), new NewFolderBrowserWndRepEvt());
		assertEquals(null, rep._xcp);
		FolderBrowserWnd alphaWnd = (FolderBrowserWnd)newWindow(before, FolderBrowserWnd.class);
		waitFor("Alpha's window", () -> "Alpha".equals(alphaWnd.getTitle()) && rows(alphaWnd).equals(Arrays.asList("a")));
		choose(alphaWnd, "Window/Show main window");
		waitFor("shown again", () -> _main.isVisible());
		// terminate returning true shows that the program agreed to end.
		assertTrue("File/Exit ends the program", _core.terminate());
	}
}
