/*
 * Drives the search panel that the desktop start adds as a folder-browser tab, working through its
 * own Swing widgets against a core built from settings in a temporary folder and an index server
 * fed in-process. The class setup runs once. It writes the root folder, feeds the index, starts
 * the core, adds a concept map through the local place, and polls until the index server returns
 * both fed documents. It then takes the panel from the recorded AddFolderBrowserTabEvt. All tests
 * share that one panel and core, so picks and resources a test adds stay in place for the tests
 * that run after it.
 */
package nlk.searchView;

import static nlk.folderBrowser.FolderBrowserFixture.all;
import static nlk.folderBrowser.FolderBrowserFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.ModuleEvt;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import mapserver.IndexFeeder;
import nlk.DesktopStart;
import nlk.IndexServer.IndexServerTest;
import nlk.IndexServer.index.ISIndex;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.folderBrowser.FolderBrowserFixture;
import nlk.folderBrowser.FolderBrowserTab;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.indexer.IndexerMod;
import nlk.indexer.SearchSpec;
import nlk.indexer.search.Search;
import nlk.placeManager.PlaceManagerMod;
import nlk.resio.PrivServer;
import nlk.serverManager.ServerManagerTest;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.util.DragListener;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search tab as the desktop start joins it, on a temporary root folder (My Cmaps) holding a
 * text and a concept map, with the index server started in-process on a free port of 127.0.0.1
 * and listed as a place with a second index server that is down. The map-server stand-in pushes
 * "Cats" for the default place 127.0.0.1:4447 and "Dogs" for another server. The settings are kept in
 * home/.conceptmaps of the temporary folder.
 */
public class SearchViewModTest {
	/**
	 * As a static class rule, this gives one folder that exists before start runs and is deleted
	 * only after stop, so every test sees the same root, index and settings.
	 */
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();
	public static Core _core;
	/**
	 * Its port goes both into the indexer setting and to every feed call; stop closes it after the
	 * core has ended.
	 */
	static ServerSocket _indexServer;
	/**
	 * record appends every ModuleEvt the core delivers, while posted scans a toArray snapshot, so
	 * reading never trips over events still being added.
	 */
	static Vector _posted = new Vector();
	/**
	 * The helpers all act on whatever this holds, which lets the clip-art test swap in its own
	 * panel and put the tab's panel back afterwards.
	 */
	static SearchPanel _panel;

	@BeforeClass
	public static void start() throws Exception {
		_posted.clear();
		File root = _tmp.newFolder("root");
		// The text file is the only local resource holding "purple", so it is the one local hit in
		// every place search, next to what the index server returns.
		Files.write(new File(root, "notes.txt").toPath(), "purple giraffe".getBytes());
		// One map body is written under both names; its concept label makes "crater" return Moon
		// and Star but not Zoo, which is created through the place instead.
		byte[] map = "<cmap><map><concept-list><concept id='c' label='crater'/></concept-list></map></cmap>".getBytes();
		Files.write(new File(root, "Moon.cxl").toPath(), map);	// maps put in by hand
		Files.write(new File(root, "Star.cmap").toPath(), map);
		_indexServer = IndexServerTest.serve(new ISIndex(_tmp.newFolder("index").getPath()));
		// Both fed documents contain "purple", but only Cats has the concept-map type, so the maps
		// filter over all places keeps Cats and drops Dogs (image/gif).
		feed("127.0.0.1a4447", "title=Cats\nconcepts=purple cats\nmimeType=x-cmap/x-cmap\ncmap=x\nreadStatus=public");
		feed("S2", "title=Dogs\nconcepts=purple dogs\nmimeType=image/gif\nreadStatus=public");
		// Binding port 0 gets a free port, and closing the socket at once leaves a known port
		// where nothing listens, so the second listed index server is down.
		ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		down.close();

		CMapSettings settings = new CMapSettings(_tmp.newFolder("home", ".conceptmaps").getPath());
		settings.put("server.rootfolder", root.getPath());
		// This is a comma list of two index servers: the running one first, then the closed port.
		settings.put("serverManager.defaultServers.indexer",
				"127.0.0.1:" + _indexServer.getLocalPort() + ",127.0.0.1:" + down.getLocalPort());
		// ServerManager keeps itself in static fields, so it is cleared here to stop an earlier
		// test class in the same JVM from handing over its instance.
		ServerManagerTest.resetServerManager();
		_core = DesktopStart.createCore(settings);
		// Registering before start means events posted while the core starts are recorded too; the
		// method is looked up by the name "record", so renaming it breaks recording.
		_core.registerForModuleEvt(null, new ModuleEvt(), new SearchViewModTest(), "record", 4);
		_core.start();
		// Zoo is a map whose concept "Giraffe" and linking phrase "eats" are what the first My
		// Cmaps searches find it by.
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		place.createResource(place.getRootInfo().getResourceId(), new ResourceInfo("Zoo", null, null, null,
				CMapCreationHelper.CmapMIMEType), ("<cmap><map><concept-list><concept id='a' label='Giraffe'/>"
				+ "</concept-list><linking-phrase-list><linking-phrase id='l' label='eats'/>"
				+ "</linking-phrase-list></map></cmap>").getBytes());
		SearchSpec spec = new SearchSpec();	// wait for the places and the pushed indexes
		spec.searchServer = true;
		spec.serverQuery = "cats dogs";
		Search s = new Search(spec);
		// The first check reads the hits of a Search that was never started. Each round after that
		// runs a fresh search to completion, polling every 50 ms. The loop stops once there are at
		// least two hits and at least one place, or after 100 rounds; in the latter case setup
		// goes on and the tests meet the gap.
		for (int t = 0; t < 100 && (s.getHits().size() < 2 || ServerList.getServerList().getEntirePlacesList().isEmpty()); t++) {
			s = new Search(spec);
			s.start();
			while (!s.isFinished())
				Thread.sleep(50);
		}
		// tab returns the tab that is an instance of SearchViewMod, and its display component is
		// cast to the panel every helper uses.
		_panel = (SearchPanel)tab(SearchViewMod.class).getDisplayComponent();
	}

	@AfterClass
	public static void stop() throws Exception {
		FolderBrowserFixture.end(_core);
		// The index server is closed only after the core has been ended.
		_indexServer.close();
		// Clearing the manager again keeps this class's instance from reaching the next test
		// class.
		ServerManagerTest.resetServerManager();
	}

	/**
	 * This is the target the core calls for each ModuleEvt; it must stay a public instance method
	 * named record.
	 */
	public void record(ModuleEvt evt) {
		_posted.add(evt);
	}

	static ModuleEvt posted(Predicate which) throws InterruptedException {
		// This makes at most 100 scans 100 ms apart, about ten seconds, and returns the first
		// recorded event the predicate accepts. The scan looks at all events since setup, not just
		// new ones, and returns null if nothing matches.
		for (int t = 0; t < 100; t++, Thread.sleep(100)) {
			for (Object evt : _posted.toArray()) {
				if (which.test(evt))
					return (ModuleEvt)evt;
			}
		}
		return null;
	}

	/** The folder-browser tab of the type that a module added. */
	public static FolderBrowserTab tab(Class type) throws InterruptedException {
		// If no such event arrives, posted returns null and this fails with a NullPointerException
		// instead of a message.
		return ((AddFolderBrowserTabEvt)posted(evt -> evt instanceof AddFolderBrowserTabEvt
				&& type.isInstance(((AddFolderBrowserTabEvt)evt)._tab)))._tab;
	}

	static void feed(String sid, String document) throws Exception {
		// TemporaryFolder refuses a folder name that already exists, so each sid can be fed only
		// once per class.
		File docs = _tmp.newFolder(sid);
		Files.write(new File(docs, sid + ".properties").toPath(), document.getBytes());
		// The folder holds a single properties file named after the sid; the push has to answer
		// "success" or setup fails.
		assertEquals("success", IndexFeeder.pushFolder(_indexServer.getLocalPort(), sid, 'T', docs));
	}

	/** Picks the location (0 My Cmaps, 1 My Places, 2 All Places) and type (0 any, 1 maps, 4 text). */
	static void pick(int where, int type) {
		((JMenuItem)_panel._scp._ipbWhereToSearch.getComponentPopupMenu().getComponent(where)).doClick();
		((JMenuItem)_panel._scp._ipbWhatToSearchFor.getComponentPopupMenu().getComponent(type)).doClick();
	}

	static void click() throws Exception {
		// This runs the click on the event thread and returns once its handler is done, which is
		// not when the search ends; the same button starts a search or cancels the running one
		// depending on its label.
		SwingUtilities.invokeAndWait(() -> _panel._scp._btnSearch.doClick());
	}

	/** Runs the query and returns the names of the hits shown once it is done. */
	static TreeSet search(String query) throws Exception {
		// For example, search("giraffe") after pick(0, 1) sets the text, clicks, waits, and
		// returns just {Zoo}.
		_panel._scp._jtfQuery.setText(query);
		click();
		// Besides the search reporting finished, this waits for the button label to return to
		// "Search", so the panel's own end-of-search update has also run before the cells are
		// read.
		waitFor("the search", () -> _panel._currentRunningSearch._currentSearch != null
				&& _panel._currentRunningSearch.isFinished() && _panel._scp._btnSearch.getText().equals("Search"));
		return shown();
	}

	static TreeSet shown() {
		// A TreeSet sorts the names and merges duplicates, so two hits with one name count once
		// and the order of cells does not matter.
		TreeSet names = new TreeSet();
		// Hits are laid out as a grid, so every row and column is visited and empty cells (null)
		// are skipped.
		for (int r = 0; r < _panel._src._model.getRowCount(); r++) {
			for (int c = 0; c < _panel._src._model.getColumnCount(); c++) {
				ViewEntry entry = (ViewEntry)_panel._src._model.getValueAt(r, c);
				if (entry != null)
					names.add(entry.getName());
			}
		}
		return names;
	}

	static String message() {
		// This gives the message text only while the text area is visible, so a null result means
		// no message is shown.
		return _panel._src._jta.isVisible() ? _panel._src._jta.getText() : null;
	}

	static TreeSet names(String... names) {
		return new TreeSet(Arrays.asList(names));
	}

	@Test
	public void searchTabIsInTheFolderBrowserWindow() throws Exception {
		// The panel is put into the folder browser window later than setup may fetch it, so this
		// waits for that.
		waitFor("the tab in the folder browser", () -> SwingUtilities.getWindowAncestor(_panel) instanceof FolderBrowserWnd);
		JTabbedPane tabs = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, _panel);
		// The tabbed pane holds the panel's parent, not the panel, so the tab index is looked up
		// by the parent.
		assertEquals("Search", tabs.getToolTipTextAt(tabs.indexOfComponent(_panel.getParent())));
	}

	@Test
	public void myCmapsFindsResourcesByNameAndContentAndTypeFiltersNarrow() throws Exception {
		pick(0, 0);
		// "giraffe" matches Zoo through its concept label "Giraffe" and notes through its content,
		// so the match is not case-sensitive.
		assertEquals(names("Zoo", "notes"), search("giraffe"));
		assertEquals(names("Zoo"), search("eats"));
		assertEquals(names("Moon", "Star"), search("crater"));
		// Here notes is found by its file name, since its content does not contain the word.
		assertEquals(names("notes"), search("notes"));
		pick(0, 1);
		assertEquals(names("Zoo"), search("giraffe"));
		// The text type leaves only notes, and then also lion, which is created with the
		// text/plain type and "giraffe" as its content.
		pick(0, 4);
		assertEquals(names("notes"), search("giraffe"));
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		place.createResource(place.getRootInfo().getResourceId(), new ResourceInfo("lion", null, null, null,
				new MIMEType("text/plain")), "giraffe".getBytes());
		assertEquals(names("lion", "notes"), search("giraffe"));
		assertNull(message());
		// The hyphen gets a backslash while the plus sign is left as it is, so "must-have +x"
		// becomes must\-have +x.
		assertEquals("must\\-have +x", SearchPanel.escapeSpecialCharacters("must-have +x"));
	}

	@Test
	public void myPlacesAndAllPlacesFindWhatTheIndexServerIndexedWhileAnotherIsDown() throws Exception {
		PlaceManagerMod.getPlaceManager().setPreferred("127.0.0.1:4447", false);
		pick(1, 0);
		assertEquals(names("notes"), search("purple"));
		assertEquals(_panel._i18N.getString("NoPreferredPlacesMessage"), message());
		PlaceManagerMod.getPlaceManager().setPreferred("127.0.0.1:4447", true);
		assertEquals(names("Cats", "notes"), search("purple"));
		assertNull(message());
		pick(2, 0);
		// All Places adds Dogs from the other fed sid; the down index server in the list does not
		// keep the others' hits out.
		assertEquals(names("Cats", "Dogs", "notes"), search("purple"));
		pick(2, 1);
		assertEquals(names("Cats"), search("purple"));
	}

	@Test
	public void cancelStopsARunningSearch() throws Exception {
		pick(0, 0);
		_panel._scp._jtfQuery.setText("giraffe");
		// Holding the IndexerMod monitor keeps the search running long enough to see the button
		// turn to Cancel. The second click, made while the label reads Cancel, cancels the search.
		synchronized (IndexerMod.getIndexerMod()) {	// the local source waits
			click();
			waitFor("running", () -> _panel._currentRunningSearch._currentSearch != null
					&& !_panel._currentRunningSearch.isFinished());
			assertEquals("Cancel", _panel._scp._btnSearch.getText());
			click();
			waitFor("Search again", () -> _panel._scp._btnSearch.getText().equals("Search"));
		}
		// The monitor is released before this pause, so a cancelled search that still delivered
		// hits would show them by the time of the check.
		Thread.sleep(700);
		assertTrue(shown().isEmpty());
	}

	@Test
	public void theClipArtModeShowsEveryHitAndKeepsTheOtherInfoButTheTag() throws Exception {
		PrivServer place = PrivServer.getPlace(PrivServer.LOCAL_SERVER_ID);
		ResourceInfo pebble = new ResourceInfo("pebble", null, null, null, new MIMEType("text/plain"));
		// The other-type info carries the CLIP_ART tag followed by "stone"; rock gets no such
		// info.
		pebble.setResourceOtherTypeInfo("CLIP_ART|stone");
		place.createResource(place.getRootInfo().getResourceId(), pebble, "x".getBytes());
		place.createResource(place.getRootInfo().getResourceId(), new ResourceInfo("rock", null, null, null,
				new MIMEType("text/plain")), "x".getBytes());
		SearchPanel tab = _panel;
		// This is a separate panel in mode 1, swapped into the shared field so the helpers drive
		// it; finally restores the tab's panel even if an assertion fails.
		_panel = new SearchPanel(tab._i18N, null, _core, null, 1);
		try {
			pick(0, 0);
			assertEquals(names("pebble", "rock"), search("pebble rock"));
			assertEquals(names("pebble"), search("pebble"));
			// Only the tag is gone from the hit's info: "CLIP_ART|stone" reads back as "stone".
			assertEquals("stone", ((ViewEntry)_panel._src._model.getValueAt(0, 0)).getResourceInfo().getResourceOtherTypeInfo());
		}
		finally {
			_panel = tab;
		}
	}

	@Test
	public void emptyQueryAndParseErrorsShowTheirMessage() throws Exception {
		pick(2, 0);
		// A successful search comes first, so the empty query below has to clear real results.
		assertTrue(search("giraffe").contains("Zoo"));
		_panel._scp._jtfQuery.setText(" ");
		// No wait follows this click, so the cleared list and the message must already be in place
		// when the click handler returns.
		click();
		assertTrue(shown().isEmpty());
		assertEquals(_panel._i18N.getString("EmptyQueryMessage"), message());
		// An unclosed parenthesis gives no hits, and the message comes from IndexerMod's own
		// resource bundle rather than the panel's.
		assertTrue(search("giraffe AND (").isEmpty());
		assertEquals(IndexerMod.getIndexerMod()._i18n.getString("generalParseErrorDesc"), message());
	}

	@Test
	public void doubleClickOpensAHit() throws Exception {
		pick(0, 1);
		search("giraffe");
		_panel._src._table.changeSelection(0, 0, false, false);
		// The event has a click count of 2 and is passed straight to mouseClicked on the selected
		// first cell, with no real mouse involved.
		_panel._src.mouseClicked(new MouseEvent(_panel._src._table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		ResourceWndShownEvt shown = (ResourceWndShownEvt)posted(evt -> evt instanceof ResourceWndShownEvt);
		assertNull(shown._xcp);
		assertEquals("Zoo", shown.resWnd.getTitle());
		assertTrue(shown.resWnd.isVisible());
		// Disposing the window keeps it from lingering into later tests.
		shown.resWnd.dispose();
	}

	@Test
	public void dragGivesTheNodeOfTheHit() throws Exception {
		pick(0, 4);
		search("giraffe");
		_panel._src._table.changeSelection(0, 0, false, false);
		// MyDragListener is a private inner class, so it is found by its name string and built by
		// reflection. Its outer SearchResultsComp instance comes first among the constructor
		// arguments.
		Constructor c = Class.forName("nlk.searchView.SearchResultsComp$MyDragListener")
				.getDeclaredConstructor(SearchResultsComp.class, JComponent.class);
		c.setAccessible(true);
		DragListener drag = (DragListener)c.newInstance(_panel._src, new JPanel());
		// The transferable holds a Vector of ViewEntry under the folder-entries flavor, one per
		// selected hit.
		Vector entries = (Vector)drag.createTransferable().getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		ResourceInfo ri = ((ViewEntry)entries.get(0)).getResourceInfo();
		assertEquals("notes", ri.getResourceName());
		assertEquals(PrivServer.LOCAL_SERVER_ID, ri.getCachedServerId());
		// A hit dragged from the search pane carries the SEARCH_PANE_DND marker and the local
		// place as its cached server.
		assertEquals(Boolean.TRUE, ri.get("SEARCH_PANE_DND"));
	}

	@Test
	public void everyConceptMapSidePanelGetsAClipArtSearch() throws Exception {
		CMapSidePanel csp = new CMapSidePanel();
		// Posting the side-panel event is the only trigger here; the search panel shows up in the
		// side panel asynchronously, hence the wait.
		_core.postModuleEvt(new CMapSidePanelCreatedEvt(null, csp));
		waitFor("the clip-art search", () -> !all(csp, SearchPanel.class).isEmpty());
		SearchPanel found = (SearchPanel)all(csp, SearchPanel.class).get(0);
		// The side panel's search runs in mode 2, is preset to My Places and clip art, and is a
		// different object from the tab's panel.
		assertEquals(2, found._iMode);
		assertEquals(Integer.valueOf(SearchPanel.ST_MY_PLACES), found._scp._ipbWhereToSearch.getSelectedValue());
		assertEquals(Integer.valueOf(SearchPanel.RT_CLIP_ART), found._scp._ipbWhatToSearchFor.getSelectedValue());
		assertFalse(found == _panel);
	}
}
