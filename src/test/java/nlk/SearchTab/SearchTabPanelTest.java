/*
 * Tests the search tab on the program that SearchViewModTest starts: start creates that fixture's
 * temporary folder, starts the program and takes the tab's display component, and stop shuts it
 * down and deletes the folder. Searches run through the same helpers. On the event thread they put
 * the query text in the query panel's combo box and click Search. They then wait until the
 * progress bar is no longer indeterminate and no thread has a QueryRunner frame, and collect the
 * first line of each result row into a sorted set, so comparisons ignore row order. All tests
 * share one panel, and the options test unticks only what it ticks back.
 */
package nlk.SearchTab;

import static nlk.folderBrowser.FolderBrowserFixture.all;
import static nlk.folderBrowser.FolderBrowserFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nlk.folderBrowser.FolderBrowserWnd;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResultTable;
import nlk.searchView.SearchViewModTest;
import nlk.util.CMapSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The second search tab, which IndexerMod adds to the folder browser of the started program, and
 * the panel alone (SearchTabPanel.main), on the search view's fixture: My Cmaps holds the text
 * "notes" (purple giraffe) and the map "Zoo" (Giraffe eats); the index server the map "Cats"
 * (purple cats) and the image "Dogs" (purple dogs); a second index server is down.
 */
public class SearchTabPanelTest {
	/**
	 * The tab's display component, shared by all tests.
	 */
	static Container _panel;

	@BeforeClass
	public static void start() throws Exception {
		SearchViewModTest._tmp.create();
		SearchViewModTest.start();
		_panel = SearchViewModTest.tab(SearchTab.class).getDisplayComponent();
	}

	@AfterClass
	public static void stop() throws Exception {
		SearchViewModTest.stop();
		SearchViewModTest._tmp.delete();
	}

	static Component find(Container root, Class type, String text) {
		for (Component c : all(root, type)) {
			// A null text takes the first component of the type; otherwise the component is cast
			// to AbstractButton, so text matching is only for button classes.
			if (text == null || text.equals(((AbstractButton)c).getText()))
				return c;
		}
		return null;
	}

	static QueryPanel queryPanel(Container root) {
		return (QueryPanel)find(root, QueryPanel.class, null);
	}

	static boolean running() {
		// A query counts as running while any thread has a frame of a class whose name ends in
		// "QueryRunner".
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().endsWith("QueryRunner"))
					return true;
			}
		}
		return false;
	}

	static void waitForTheQuery(Container root) throws Exception {
		JProgressBar progress = (JProgressBar)find(root, JProgressBar.class, null);
		// The query counts as finished only when both the bar has stopped and no QueryRunner frame
		// is left.
		waitFor("the query", () -> !(progress.isIndeterminate() || running()));
	}

	/** Runs the query with the Search button and returns the first line of each row. */
	static TreeSet search(Container root, String query) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Setting the text and clicking in one event-thread task makes the click search for
			// this text.
			queryPanel(root)._tf.setSelectedItem(query);
			((AbstractButton)find(root, AbstractButton.class, "Search")).doClick();
		});
		waitForTheQuery(root);
		return rows(root);
	}

	static TreeSet rows(Container root) {
		TableModel model = ((ResultTable)find(root, ResultTable.class, null)).getModel();
		TreeSet rows = new TreeSet();
		for (int r = 0; r < model.getRowCount(); r++)
			rows.add(((String)model.getValueAt(r, 0)).split("\n")[0]);
		return rows;
	}

	static TreeSet names(String... names) {
		return new TreeSet(Arrays.asList(names));
	}

	@Test
	public void theProgramShowsTheTabAndAQueryListsLocalAndIndexServerResources() throws Exception {
		waitFor("the tab in the folder browser", () -> SwingUtilities.getWindowAncestor(_panel) instanceof FolderBrowserWnd);
		JTabbedPane tabs = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, _panel);
		// The tooltip belongs to the tab that holds the panel's parent.
		assertEquals("Search", tabs.getToolTipTextAt(tabs.indexOfComponent(_panel.getParent())));
		// "purple" finds the two index-server resources and the local text; "giraffe" finds the
		// local map and text only.
		assertEquals(names("Cats", "Dogs", "notes"), search(_panel, "purple"));
		assertEquals(names("Zoo", "notes"), search(_panel, "giraffe"));
	}

	@Test
	public void theStandAloneCommandOpensThePanelOnTheProgramsSettings() throws Exception {
		((CMapSettings)SearchViewModTest._core.getAppSettings()).save();
		String home = System.getProperty("user.home");
		System.setProperty("user.home", new File(SearchViewModTest._tmp.getRoot(), "home").getPath());
		try {
			SearchTabPanel.main(new String[0]);
		}
		finally {
			System.setProperty("user.home", home);
		}
		Container alone = null;
		for (Frame f : Frame.getFrames()) {
			// The stand-alone panel is the showing frame of plain class JFrame that contains a
			// QueryPanel.
			if (f.getClass() == JFrame.class && f.isShowing() && queryPanel(f) != null)
				alone = ((JFrame)f).getContentPane();
		}
		assertEquals(names("Cats", "Dogs", "notes"), search(alone, "purple"));
	}

	@Test
	public void theTickedOptionsDecideWhereAndWhatIsSearched() throws Exception {
		QueryPanel qp = queryPanel(_panel);
		// Without local search only the index-server hits remain; without places only the local
		// text remains.
		qp.setLocal(false);
		assertEquals(names("Cats", "Dogs"), search(_panel, "purple"));
		qp.setLocal(true);
		qp.setPlaces(false);
		assertEquals(names("notes"), search(_panel, "purple"));
		qp.setPlaces(true);
		// The Concept Map type keeps only maps, so "purple" yields Cats and "giraffe" yields Zoo.
		qp._typeMenuItems[1].setSelected(true);	// Concept Map
		assertEquals(names("Cats"), search(_panel, "purple"));
		assertEquals(names("Zoo"), search(_panel, "giraffe"));
		qp._typeMenuItems[0].setSelected(true);
		qp._fieldMenuItems[1].setSelected(true);	// Title
		// Searching titles only, "purple" appears in no title while "cats" matches the title Cats.
		assertEquals(names(), search(_panel, "purple"));
		assertEquals(names("Cats"), search(_panel, "cats"));
		qp._fieldMenuItems[0].setSelected(true);
	}

	@Test
	public void theStopControlEndsARunningQuery() throws Exception {
		QueryPanel qp = queryPanel(_panel);
		// A click event is dispatched to the stop control directly.
		stopARunningQuery(() -> qp._stop.dispatchEvent(
				new MouseEvent(qp._stop, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
	}

	@Test
	public void theStopButtonEndsARunningQuery() throws Exception {
		stopARunningQuery(((AbstractButton)find(_panel, AbstractButton.class, "Stop"))::doClick);
	}

	static void stopARunningQuery(Runnable stop) throws Exception {
		// Holding this monitor keeps the local source waiting, so the query is still running when
		// stop fires.
		synchronized (IndexerMod.getIndexerMod()) {	// the local source waits
			SwingUtilities.invokeAndWait(() -> {
				queryPanel(_panel)._tf.setSelectedItem("purple");
				((AbstractButton)find(_panel, AbstractButton.class, "Search")).doClick();
			});
			SwingUtilities.invokeAndWait(stop);
			waitForTheQuery(_panel);
			assertFalse(running());
		}
		// After the monitor is released, the pause shows that no rows arrive late from the stopped
		// query.
		Thread.sleep(500);
		assertTrue(rows(_panel).isEmpty());
	}

	@Test
	public void theTabsBusyIconTurnsWhileItsTimerRuns() throws Exception {
		SearchTab tab = (SearchTab)SearchViewModTest.tab(SearchTab.class);
		// The busy label is the first component of the tab's title bar; the running timer swaps
		// its icon.
		JLabel busy = (JLabel)tab.getTitlebarComponent().getComponent(0);
		Icon first = busy.getIcon();
		SwingUtilities.invokeAndWait(tab::startTimer);
		waitFor("the next icon", () -> busy.getIcon() != first);
		SwingUtilities.invokeAndWait(tab::stopTimer);
	}

	@Test
	public void anEmptyQueryGivesItsMessageOnce() throws Exception {
		// An empty query yields a row whose first line is the localized parse-error description.
		assertEquals(names(IndexerMod.getIndexerMod()._i18n.getString("generalParseErrorDesc")),
				search(_panel, ""));
	}
}
