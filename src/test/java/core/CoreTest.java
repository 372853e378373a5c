/*
 * Exercises a Core that delivers events to module handlers named by method, on a thread chosen by
 * each registration's flag value. The tests also cover EventSynchronizer requests and replies,
 * window and popup menus with enable voting, and the module lifecycle with termination. Rec is the
 * module used throughout. It logs every lifecycle call into a Vector that can be shared, so the
 * order across modules is visible. Each handled event goes into a queue, and the delivering thread
 * is recorded first. Event handlers are passed in as method names, with flags: 4, 5, 6, 9, 16 and
 * 17.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CoreTest {
	/**
	 * The Module constructor passes the module to ModuleEvt; the no-argument form serves as a
	 * registration template and for posts that come from no module.
	 */
	public static class ParentEvt extends ModuleEvt {
		public ParentEvt() {
		}

		public ParentEvt(Module m) {
			super(m);
		}
	}

	/**
	 * A subclass, so the tests can check that ParentEvt registrations also receive it.
	 */
	public static class ChildEvt extends ParentEvt {
	}

	/**
	 * Unrelated to ParentEvt, so ParentEvt registrations never receive it.
	 */
	public static class ReplyEvt extends ModuleEvt {
		public ReplyEvt() {
		}

		public ReplyEvt(Module m) {
			super(m);
		}
	}

	/**
	 * A module that records its lifecycle calls and the events its handlers get.
	 */
	public static class Rec implements Module {
		String _name;
		/**
		 * Can be shared by several Recs, so the log shows the order of calls across modules.
		 */
		Vector _log;
		boolean _okToTerminate = true;
		boolean _failInAddMenus = false;
		/**
		 * Holds at most 10 events; handle's add throws if more arrive before they are taken.
		 */
		BlockingQueue _got = new ArrayBlockingQueue(10);
		Vector _threads = new Vector();

		Rec(String name, Vector log) {
			_name = name;
			_log = log;
		}

		/**
		 * Entries look like "a.initialize".
		 */
		void log(String s) {
			_log.add(_name + "." + s);
		}

		public void initialize(Core core) { log("initialize"); }
		public String getName() { return _name; }
		public String getVersion() { return "1"; }
		public String getDescription() { return _name; }
		public String getAuthorAddress() { return ""; }
		public void registerDSTypes() { log("registerDSTypes"); }
		public void registerPopupTypes() { log("registerPopupTypes"); }
		public void addMenus() throws Exception {
			log("addMenus");
			if (_failInAddMenus)
				throw new Exception("test failure");
		}
		public void addEvtHandlers() { log("addEvtHandlers"); }
		public void addDSInstances() { log("addDSInstances"); }
		public void getFromCore() { log("getFromCore"); }
		public void initCompleted() { log("initCompleted"); }
		public boolean okToTerminate() { log("okToTerminate"); return _okToTerminate; }
		public void preliminaryCleanup() { log("preliminaryCleanup"); }
		public void finalCleanup() { log("finalCleanup"); }

		/**
		 * The thread is recorded before the event is queued, so a test that has taken the event
		 * from _got can read the thread.
		 */
		public void handle(BaseEvt evt) {
			_threads.add(Thread.currentThread());
			_got.add(evt);
		}

		/**
		 * The 200 ms sleep lets the ordering test see whether other deliveries wait for this one.
		 */
		public void slow(ParentEvt evt) throws InterruptedException {
			Thread.sleep(200);
			handle(evt);
		}

		public void fail(ParentEvt evt) {
			throw new IllegalStateException("handler failure");
		}

		public void answer(ParentEvt request) {
			// a reply of the same class to a request the synchronizer never posted comes first
			ParentEvt other = new ParentEvt(this);
			other._core = request._core;
			other.reply(new ReplyEvt(this));
			ReplyEvt rep = new ReplyEvt(this);
			// Copies the request's "key" into the reply as "seen", so the requester can check it
			// got the answer to its own request.
			rep.putTrans("seen", request.getTrans("key"));
			request.reply(rep);
		}

		/**
		 * Never replies, so a synchronizer waiting on it times out.
		 */
		public void ignore(ParentEvt request) {
		}

		/**
		 * Waits up to 5 seconds and returns null on timeout, so a missing delivery fails an
		 * assertion instead of hanging.
		 */
		BaseEvt next() throws InterruptedException {
			return (BaseEvt)_got.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void handlersAreFoundByNameAndGetSubclassEvents() throws Exception {
		Core core = new Core(null);
		Rec m = new Rec("m", new Vector());
		core.registerForModuleEvt(m, new ParentEvt(), m, "handle", 4);
		assertEquals(1, core.postModuleEvt(new ChildEvt()));
		assertTrue(m._got.poll() instanceof ChildEvt);
		assertEquals(0, core.postModuleEvt(new ReplyEvt()));
		assertTrue(m._got.isEmpty());
		try {
			// A method name that does not exist is rejected when registering.
			core.registerForModuleEvt(m, new ParentEvt(), m, "noSuchHandler", 4);
			fail();
		}
		catch (InvalidParameterXcp expected) {
		}
		try {	// the handler must take the registered class or a superclass
			core.registerForModuleEvt(m, new ReplyEvt(), m, "fail", 4);
			fail();
		}
		catch (InvalidParameterXcp expected) {
		}
	}

	@Test
	public void flagsChooseTheThread() throws Exception {
		Core core = new Core(null);
		Rec sync = new Rec("sync", new Vector());
		Rec swing = new Rec("swing", new Vector());
		Rec worker = new Rec("worker", new Vector());
		// The three registrations differ only in their flag. The test expects 6 to run on the
		// posting thread, 9 on the Swing event thread, and 17 on some other thread.
		core.registerForModuleEvt(sync, new ParentEvt(), sync, "handle", 6);
		core.registerForModuleEvt(swing, new ParentEvt(), swing, "handle", 9);
		core.registerForModuleEvt(worker, new ParentEvt(), worker, "handle", 17);
		assertEquals(3, core.postModuleEvt(new ParentEvt()));
		// Read without waiting, so the delivery with 6 must already have run.
		assertSame(Thread.currentThread(), sync._threads.get(0));
		assertTrue(swing.next() != null && isEventDispatchThread((Thread)swing._threads.get(0)));
		assertTrue(worker.next() != null);
		Thread t = (Thread)worker._threads.get(0);
		assertNotSame(Thread.currentThread(), t);
		assertFalse(isEventDispatchThread(t));

		// Adds a second sync handler that throws; the failure comes back from postModuleEvt as
		// EvtHandlersFailedXcp with the handler's exception as its cause.
		core.registerForModuleEvt(sync, new ParentEvt(), sync, "fail", 4);
		try {
			core.postModuleEvt(new ParentEvt());
			fail();
		}
		catch (EvtHandlersFailedXcp expected) {
			assertTrue(expected.getCause() instanceof IllegalStateException);
		}

		// the posting thread's handlers end before the others start, even those registered first
		Core ordered = new Core(null);
		Rec slow = new Rec("slow", new Vector());
		Rec later = new Rec("later", new Vector());
		// Both modules share one thread list, so element 0 belongs to whichever handler recorded
		// first. The slow handler registered with 4 sleeps, yet still records the test thread
		// before later's handler records.
		slow._threads = later._threads = new Vector();
		ordered.registerForModuleEvt(later, new ParentEvt(), later, "handle", 16);
		ordered.registerForModuleEvt(slow, new ParentEvt(), slow, "slow", 4);
		ordered.postModuleEvt(new ParentEvt());
		assertTrue(later.next() != null);
		assertSame(Thread.currentThread(), later._threads.get(0));
	}

	/**
	 * Captures the event dispatch thread through invokeAndWait and compares; this must not be
	 * called on that thread itself, where invokeAndWait throws.
	 */
	private static boolean isEventDispatchThread(Thread t) throws Exception {
		final Thread[] edt = new Thread[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				edt[0] = Thread.currentThread();
			}
		});
		return edt[0] == t;
	}

	@Test
	public void aRegistrationsWorkerDeliveriesRunInPostedOrderAndMayWaitForReplies() throws Exception {
		final Core core = new Core(null);
		Rec replier = new Rec("replier", new Vector());
		// replier's ParentEvt registration also receives every posted ChildEvt and m's own
		// requests.
		core.registerForModuleEvt(replier, new ParentEvt(), replier, "answer", 16);
		Rec m = new Rec("m", new Vector()) {
			public void handle(BaseEvt evt) {
				ParentEvt request = new ParentEvt(this);
				request.putTrans("key", "value");
				// Only the first delivery blocks, waiting for a reply, while the other seven are
				// already posted. All eight must still come out in posted order, and the reply
				// must arrive while this delivery waits.
				try {	// the first waits for the reply to a request of its own
					if (_got.isEmpty())
						new EventSynchronizer(core, this, request, new ReplyEvt(), 5000, 1).go(0L, 16);
				}
				catch (Exception e) {
					throw new IllegalStateException(e);
				}
				super.handle(evt);
			}
		};
		core.registerForModuleEvt(m, new ChildEvt(), m, "handle", 16);
		Vector posted = new Vector();
		for (int i = 0; i < 8; i++) {
			posted.add(new ChildEvt());
			((ChildEvt)posted.lastElement()).putTrans("key", "value");
			core.postModuleEvt((ChildEvt)posted.lastElement());
		}
		for (int i = 0; i < 8; i++)
			assertSame(posted.get(i), m.next());
	}

	@Test
	public void synchronizerGetsTheReplyToItsOwnRequest() throws Exception {
		Core core = new Core(null);
		Rec requester = new Rec("requester", new Vector());
		Rec replier = new Rec("replier", new Vector());
		core.registerForModuleEvt(replier, new ParentEvt(), replier, "answer", 16);
		ParentEvt request = new ParentEvt(requester);
		request.putTrans("key", "value");
		EventSynchronizer es = new EventSynchronizer(core, requester, request, new ReplyEvt(), 5000, 1);
		es.go(0L, 4);
		ModuleEvt rep = es.getReplyEvent();
		// answer sends a reply to an unposted request first; the synchronizer must skip it and
		// return the reply whose originating event is this exact request.
		assertSame(request, rep.getOriginatingEvt());
		assertSame(requester, rep.getOriginatingModule());
		assertEquals("value", rep.getTrans("seen"));
	}

	@Test
	public void synchronizerTimesOutAndFailsWithoutHandler() throws Exception {
		Core core = new Core(null);
		Rec m = new Rec("m", new Vector());
		EventSynchronizer es = new EventSynchronizer(core, m, new ParentEvt(m), new ReplyEvt(), 200, 1);
		try {
			// With no handler registered for the request, go fails with a message starting "No
			// handler" before any wait.
			es.go(0L, 17);
			fail();
		}
		catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("No handler"));
		}
		// Now the request reaches a handler that never replies, so the same synchronizer times out
		// after at least 200 ms and holds no reply.
		core.registerForModuleEvt(m, new ParentEvt(), m, "ignore", 16);
		long start = System.currentTimeMillis();
		try {
			es.go(0L, 17);
			fail();
		}
		catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("Timed out"));
		}
		assertTrue(System.currentTimeMillis() - start >= 200);
		assertEquals(null, es.getReplyEvent());
	}

	public static class TestWnd extends CoreWnd {
	}

	/**
	 * Matches the menu by its text and the item by its label; getItem returns null for entries
	 * that are not menu items, such as separators, which are skipped.
	 */
	private static JMenuItem item(JMenuBar bar, String menu, String label) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && label.equals(m.getItem(j).getText()))
					return m.getItem(j);
			}
		}
		throw new AssertionError(menu + "/" + label + " not found");
	}

	@Test
	public void windowsMenusPopupsAndVoting() throws Exception {
		Core core = new Core(null);
		Rec a = new Rec("a", new Vector());
		Rec b = new Rec("b", new Vector());
		core.registerWndType("TestWnd", TestWnd.class);
		core.addWndMenuItem(a, "TestWnd", "File/Open", new MenuItemParams("Open", 100));
		core.addWndMenuItem(a, "TestWnd", "File/Close", new MenuItemParams("Close", 200));
		// a votes enabled and b disabled; the test expects the item enabled only while every voter
		// votes true.
		core.registerForWndMenuItemEnableVoting(a, "TestWnd", "File/Open", true);
		core.registerForWndMenuItemEnableVoting(b, "TestWnd", "File/Open", false);
		core.registerForWndMenuItemEvt(a, "TestWnd", "File/Open", new MenuItemChosenEvt(), a, "handle", 16);
		core.registerForWndEvt(b, "TestWnd", new WndClosedEvt(), b, "handle", 16);
		core.registerForWndEvt(b, "OtherWnd", new ParentEvt(), b, "handle", 4);

		CoreWnd wnd = core.createWnd("TestWnd", false);
		JMenuBar bar = wnd.getJMenuBar();
		JMenuItem open = item(bar, "File", "Open");
		assertFalse(open.isEnabled());
		wnd.setMenuItemEnableVote(b, "File/Open", true);
		assertTrue(open.isEnabled());
		wnd.setMenuItemEnableVote(a, "File/Open", false);
		assertFalse(open.isEnabled());
		// Close has no voters, so it stays enabled.
		assertTrue(item(bar, "File", "Close").isEnabled());
		// Exit is expected in the File menu although no module added it.
		item(bar, "File", "Exit");	// core-owned

		// The item is re-enabled first, since doClick on a disabled Swing item fires nothing.
		wnd.setMenuItemEnableVote(a, "File/Open", true);
		open.doClick();
		MenuItemChosenEvt chosen = (MenuItemChosenEvt)a.next();
		assertEquals("File/Open", chosen.menuSpec);
		assertSame(wnd, chosen.menuContainer);

		core.postWndEvt(wnd, new ParentEvt());	// only OtherWnd registrants take ParentEvt
		assertTrue(b._got.isEmpty());
		// Destroying the window is expected to deliver WndClosedEvt to b with the window in
		// _coreWnd.
		core.destroyWnd(wnd);
		assertSame(wnd, ((WndClosedEvt)b.next())._coreWnd);

		core.registerPopupType("TestPopup");
		core.addPopupMenuItem(a, "TestPopup", "New/Folder", new MenuItemParams("Folder", 100));
		core.registerForPopupMenuItemEnableVoting(a, "TestPopup", "New/Folder", false);
		Rec opener = new Rec("opener", new Vector()) {
			public void handle(BaseEvt evt) {
				((PopupOpeningEvt)evt)._corePopup.setMenuItemEnableVote(a, "New/Folder", true);
				super.handle(evt);
			}
		};
		core.registerForPopupEvt(opener, "TestPopup", new PopupOpeningEvt(), opener, "handle", 5);
		CorePopup popup = core.createPopup(null, null, "TestPopup", null);
		assertEquals("TestPopup", popup.getContainerType());
		assertTrue(((JMenu)popup.getComponent(0)).getItem(0).isEnabled());
	}

	@Test
	public void lifecycleRunsPhaseByPhaseAndTerminationCanBeVetoed() throws Exception {
		Vector log = new Vector();
		Core core = new Core(null);
		Rec a = new Rec("a", log);
		Rec b = new Rec("b", log);
		// a throws in addMenus, yet the expected log shows every phase still run for both modules.
		a._failInAddMenus = true;
		core.addModule(a);
		core.addModule(b);
		core.start();
		String[] phases = {"initialize", "registerDSTypes", "registerPopupTypes", "addMenus",
				"addEvtHandlers", "addDSInstances", "getFromCore", "initCompleted"};
		Vector expected = new Vector();
		// Phase by phase: every module, in the order added, finishes one phase before any module
		// starts the next.
		for (int i = 0; i < phases.length; i++) {
			expected.add("a." + phases[i]);
			expected.add("b." + phases[i]);
		}
		assertEquals(expected, log);

		log.clear();
		b._okToTerminate = false;
		// One veto makes terminate return false after asking every module, and no cleanup runs.
		assertFalse(core.terminate());
		assertEquals("[a.okToTerminate, b.okToTerminate]", log.toString());
		core.postModuleEvt(new ParentEvt());	// events still on

		log.clear();
		b._okToTerminate = true;
		// A full termination asks every module first, then runs the preliminary cleanup for all,
		// then the final cleanup for all.
		assertTrue(core.terminate());
		assertEquals("[a.okToTerminate, b.okToTerminate, a.preliminaryCleanup, b.preliminaryCleanup,"
				+ " a.finalCleanup, b.finalCleanup]", log.toString());
		try {
			// After termination, posting is refused with InvalidParameterXcp.
			core.postModuleEvt(new ParentEvt());
			fail();
		}
		catch (InvalidParameterXcp eventsOff) {
		}
	}
}
