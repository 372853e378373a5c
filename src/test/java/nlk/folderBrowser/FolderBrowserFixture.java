package nlk.folderBrowser;

import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import nlk.DesktopStart;
import nlk.serverManager.ServerManagerTest;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ViewEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The program as the desktop start joins it, on a temporary local root folder with folders and
 * files, its main folder-browser window shown; and the helpers that drive its windows.
 */
public abstract class FolderBrowserFixture {
	/**
	 * The root folder's rows sorted by name: the folders first, then resources shown without their
	 * extension.
	 */
	protected static final List TOP = Arrays.asList("Alpha", "Beta", "a-page", "b-notes", "c-pic");

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();
	protected File _root;
	protected CMapSettings _settings;
	protected Core _core;
	protected FolderBrowserWnd _main;
	/**
	 * A module that answers every call with null, used as the sender of the events the tests post.
	 */
	Module _other = (Module)Proxy.newProxyInstance(Module.class.getClassLoader(),
			new Class[] {Module.class}, (proxy, method, args) -> null);

	@Before
	public void start() throws Exception {
		_root = _tmp.newFolder("root");
		// Times are given in thousands of seconds, so by date the order is Alpha (1000 s), Beta
		// (2000 s), b-notes, c-pic, a-page.
		file("Alpha/a.txt", 1);
		file("Beta/Inner/i.txt", 1);
		// Set after their files are written, since writing a file into a folder changes its time.
		new File(_root, "Alpha").setLastModified(1000000);
		new File(_root, "Beta").setLastModified(2000000);
		file("b-notes.txt", 3);
		file("c-pic.png", 4);
		file("a-page.xml", 5);
		// The settings are kept in a work folder beside root, not inside it.
		_settings = new CMapSettings(_tmp.newFolder("work").getPath());
		_settings.put("server.rootfolder", _root.getPath());
		launch();
	}

	/** Starts the program on _settings, with a new ServerManager, and waits for its main window. */
	protected void launch() throws Exception {
		ServerManagerTest.resetServerManager();
		// Taken before the start so that only the window the start opens counts as new.
		Set before = windows();
		_core = DesktopStart.createCore(_settings);
		_core.start();
		_main = (FolderBrowserWnd)newWindow(before, FolderBrowserWnd.class);
		// The window can show before its tree is filled.
		waitFor("My View is filled", () -> rows(_main).equals(TOP));
	}

	@After
	public void stop() throws Exception {
		end(_core);
	}

	/** Ends the program once its start-up and all handlers have ended, and disposes its windows. */
	public static void end(Core core) throws Exception {
		// Handlers first, then the start-up thread; terminating while either runs would leave work
		// going on with the core ended.
		handled("");
		waitFor("the start-up", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FolderBrowser-StartupManager")));
		core.terminate();
		SwingUtilities.invokeAndWait(() -> {
			// Every window, dialogs too, so none is left visible for the next test.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	void file(String path, long time) throws Exception {
		File file = new File(_root, path);
		file.getParentFile().mkdirs();
		// The file holds its own path, which the open tests read back as its text.
		Files.write(file.toPath(), path.getBytes());
		// Time 3 gives 3,000,000 ms, that is 3000 seconds.
		file.setLastModified(time * 1000000);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// An array, so that the check run on the Swing thread can set it.
		Boolean[] met = {false};
		// Polls every 50 ms and fails after 10 seconds; each check runs on the Swing thread, where
		// the windows change.
		for (long end = System.currentTimeMillis() + 10000; !met[0]; Thread.sleep(50)) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			SwingUtilities.invokeAndWait(() -> {
				try {
					met[0] = condition.call();
				}
				catch (Exception x) {
					// A check that throws, say on a row not there yet, counts as not met.
					met[0] = false;
				}
			});
		}
	}

	/** Waits for the core's deliveries to the handlers whose names begin with method ("" for all) to end. */
	public static void handled(String method) throws Exception {
		// The core's delivery threads are named "event " and then the handler's name, so ""
		// matches every one.
		waitFor("handled " + method, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("event " + method)));
	}

	public static Window newWindow(Set before, Class type) throws Exception {
		Window[] found = {null};
		waitFor("a new window", () -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && !before.contains(w) && type.isInstance(w))
					found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	/** The labels of the tree rows or of the thumbnails showing in the window. */
	public static List rows(FolderBrowserWnd wnd) {
		Vector labels = new Vector();
		JComponent showing = wnd.getComponentShowing();
		if (showing instanceof JTree)
			return rows((JTree)showing);
		if (showing instanceof FBThumbTable) {
			FBThumbTable table = (FBThumbTable)showing;
			// Cells are read row by row; the empty cells at the end of the last row are skipped.
			for (int i = 0; i < table.getRowCount() * table.getColumnCount(); i++) {
				Object entry = table.getValueAt(i / table.getColumnCount(), i % table.getColumnCount());
				if (entry != null)
					labels.add(((ViewEntry)entry).getName());
			}
		}
		return labels;
	}

	public static JMenuItem item(MenuElement menu, String spec) {
		for (MenuElement e : menu.getSubElements()) {
			// Menus are passed over so a menu is never returned for an item's spec; the search
			// goes on into their items.
			if (e instanceof JMenuItem && spec.equals(((JMenuItem)e).getActionCommand())
					&& !(e instanceof javax.swing.JMenu))
				return (JMenuItem)e;
			JMenuItem found = item(e, spec);
			if (found != null)
				return found;
		}
		// null when no item has the spec; choose and enabled then throw.
		return null;
	}

	public static void choose(FolderBrowserWnd wnd, String spec) throws Exception {
		SwingUtilities.invokeAndWait(() -> item(wnd.getJMenuBar(), spec).doClick());
	}

	boolean enabled(String spec) {
		return item(_main.getJMenuBar(), spec).isEnabled();
	}

	static void select(JTree tree, String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			tree.requestFocus();
			tree.setSelectionRow(rows(tree).indexOf(label));
		});
	}

	/** Types the name into the cell editor of the tree or thumbnails and presses Enter where the focus is. */
	static void typeName(Container view, String name) throws Exception {
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		JComponent[] focus = {null};
		waitFor("editing", () -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			focus[0] = owner instanceof JComponent && SwingUtilities.isDescendingFrom(owner, view) ? (JComponent)owner : null;
			// The editor starts later on the Swing thread: wait for its text field and for a focus
			// owner in the view that handles Enter.
			return !all(view, JTextField.class).isEmpty() && focus[0] != null && focus[0].getActionForKeyStroke(enter) != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)all(view, JTextField.class).get(0)).setText(name);
			// Enter goes through the focus owner's key binding, as a key press would, to end the
			// edit.
			focus[0].getActionForKeyStroke(enter).actionPerformed(new ActionEvent(focus[0], ActionEvent.ACTION_PERFORMED, null));
		});
	}

	static void choose(CopyToDialog dlg, String folder) {
		dlg._tree.setSelectionRow(rows(dlg._tree).indexOf(folder));
	}

	JTree tree() {
		return (JTree)_main.getComponentShowing();
	}

	void select(String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree().setSelectionRow(rows(_main).indexOf(label)));
	}

	ModuleEvt ask(ModuleEvt request, ModuleEvt replyPrototype) throws Exception {
		EventSynchronizer sync = new EventSynchronizer(_core, _other, request, replyPrototype, 10000, 1);
		sync.go(0L, 4);
		return sync.getReplyEvent();
	}


	/**
	 * Activates the window, as a click in it does, once the last one opened is active (a message it
	 * showed before it was mapped keeps the window system from focusing it, so it is focused first).
	 */
	void activate(FolderBrowserWnd wnd) throws Exception {
		// The module is reached through the first of the main window's trees.
		FolderBrowserMod mod = ((FBTree)_main.getTrees(2).get(0))._helper._mod;
		FolderBrowserWnd last = (FolderBrowserWnd)mod._folderBrowserWnds.lastElement();
		// The last opened window is focused first, then wnd.
		for (FolderBrowserWnd w : new FolderBrowserWnd[] {last, wnd}) {
			SwingUtilities.invokeAndWait(() -> w.getComponentShowing().requestFocus());
			// Active for the window system and the module's current window.
			waitFor(w.getTitle() + " active", () -> w.isActive() && mod._folderBrowserWnd == w);
		}
	}

	static Set windows() {
		return new HashSet(Arrays.asList(Window.getWindows()));
	}

	/** Chooses the item of the main window's menus once the selection has voted it on. */
	void menu(String spec) throws Exception {
		// A disabled item ignores doClick, so the click waits for the vote.
		waitFor(spec + " voted on", () -> enabled(spec));
		choose(_main, spec);
	}

	/** Chooses the menu item; the new window (or dialog) of the type it shows. */
	protected Window shows(String spec, Class type) throws Exception {
		// Taken before the menu is chosen so the window it opens is the new one.
		Set before = windows();
		menu(spec);
		return newWindow(before, type);
	}

	Window chosen(String label, String spec, Class type) throws Exception {
		select(label);
		return shows(spec, type);
	}

	public static List rows(JTree tree) {
		Vector labels = new Vector();
		for (int i = 0; i < tree.getRowCount(); i++)
			labels.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return labels;
	}

	public static List<Component> all(Container c, Class type) {
		Vector<Component> found = new Vector<Component>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}

	/** Presses the button with the text, later on the Swing thread: it may open a modal dialog. */
	public static void click(Container c, String text) {
		for (Component b : all(c, AbstractButton.class)) {
			// Every button with the text is pressed.
			if (text.equals(((AbstractButton)b).getText()))
				SwingUtilities.invokeLater(() -> ((AbstractButton)b).doClick());
		}
	}

	/** Waits for the message that contains text and answers it with the button. */
	public static void answer(String text, String button) throws Exception {
		JOptionPane[] pane = {null};
		waitFor("the message " + text, () -> {
			for (Window w : Window.getWindows())
				for (Component p : w.isShowing() ? all(w, JOptionPane.class) : new Vector<Component>())
					if (((JOptionPane)p).getMessage().toString().contains(text))
						pane[0] = (JOptionPane)p;
			return pane[0] != null;
		});
		click(pane[0], button);
		// Waits for the message to close so a later answer does not find it.
		waitFor("the message closed", () -> !pane[0].isShowing());
	}
}
