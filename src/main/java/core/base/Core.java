package core.base;

import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.I18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * The application core: runs the modules' lifecycle, delivers events between modules, and
 * builds the windows, menus and popups the modules register.
 *
 * Handlers are public methods found by name; the method takes the registered event's class or a
 * superclass, and gets every event that is an instance of the registered class. The last int of
 * each register call holds flags: 4 = run the handler in the posting thread before the post
 * returns and before the event's other handlers start, 8 = run it on the Swing event thread, 16
 * (or none of these) = run it on a new worker thread. One registration's worker deliveries run one
 * after another, in the order posted.
 */
public class Core {
	/**
	 * This is checked before SWING_THREAD, so flags 12 run in the posting thread.
	 */
	private static final int SYNCHRONOUS = 4;
	private static final int SWING_THREAD = 8;
	/**
	 * Handlers for module events share this single key, whatever the posting module.
	 */
	private static final String MODULE_EVTS = "module";
	private static final String APP = "app";

	protected Object _appSettings;
	protected Vector _modules = new Vector();
	protected Hashtable _wndTypes = new Hashtable();	// wnd type -> CoreWnd subclass
	protected Vector _popupTypes = new Vector();
	// Handlers by key: "module", "wnd:<type>", "wnd:<type>:<spec>", "app:<spec>", "popup:<type>",
	// "popup:<type>:<spec>"
	protected Hashtable _handlers = new Hashtable();
	// Menu entries (Object[] {spec, MenuParams}) and voters (spec -> Hashtable(Module -> Boolean))
	// by container: "app", "wnd:<type>", "popup:<type>"
	protected Hashtable _menuEntries = new Hashtable();
	protected Hashtable _voters = new Hashtable();
	/**
	 * Read by posting threads while terminate() clears it from another thread.
	 */
	protected volatile boolean _eventsOn = true;

	/**
	 * One handler registration.
	 */
	protected static class Registration {
		Class _evtClass;
		Object _handler;
		Method _method;
		int _flags;
		Thread _last;	// the newest worker delivery; the next one waits for it to end
	}

	/**
	 * Makes the core with the application settings that modules read through getAppSettings(),
	 * the standard File, Edit and Window menus and the File/Exit item.
	 */
	public Core(Object appSettings) {
		_appSettings = appSettings;
		I18N i18n = new I18N("core.base.encodings.Core");
		// Orders leave gaps so module menus sort between these, e.g. an order of 500 lands between
		// Edit (200) and Window (800).
		addEntry(APP, "File", new MenuParams(i18n.getString("FileMenu"), 100, KeyEvent.VK_F));
		addEntry(APP, "Edit", new MenuParams(i18n.getString("EditMenu"), 200, KeyEvent.VK_E));
		addEntry(APP, "Window", new MenuParams(i18n.getString("WindowMenu"), 800, KeyEvent.VK_W));
		// Order 9900 keeps the separator just above Exit (10000) and below items added with lower
		// orders.
		addEntry(APP, "File/-Exit", new MenuSeparatorParams(9900));
		addEntry(APP, "File/Exit", new MenuItemParams(i18n.getString("fileExit"), 10000, KeyEvent.VK_X));
		try {
			// Flag 16 runs handleExit on a worker thread, so the modules' shutdown calls and
			// System.exit happen off the Swing thread.
			registerForApplicationMenuItemEvt(null, "File/Exit", new MenuItemChosenEvt(), this, "handleExit", 16);
		}
		catch (InvalidParameterXcp e) {
			// Fails only if handleExit cannot be found as a public method taking
			// MenuItemChosenEvt.
			throw new IllegalStateException(e);
		}
	}

	public Object getAppSettings() {
		return _appSettings;
	}

	public void addModule(Module module) {
		_modules.add(module);
	}

	/**
	 * Runs the start-up phases, each over all modules before the next. A module whose phase
	 * throws is reported and the others go on. Call it off the Swing thread.
	 */
	public void start() {
		// Phases 0 to 7; each runs over every module before the next, so all modules are
		// initialized before any registers types, menus or handlers.
		for (int phase = 0; phase < 8; phase++) {
			for (Enumeration e = _modules.elements(); e.hasMoreElements();) {
				Module m = (Module)e.nextElement();
				try {
					switch (phase) {
						case 0: m.initialize(this); break;
						case 1: m.registerDSTypes(); break;
						case 2: m.registerPopupTypes(); break;
						case 3: m.addMenus(); break;
						case 4: m.addEvtHandlers(); break;
						case 5: m.addDSInstances(); break;
						case 6: m.getFromCore(); break;
						default: m.initCompleted();
					}
				}
				catch (Throwable t) {
					System.err.println("Module " + m.getClass().getName() + " failed in start-up phase " + phase);
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shuts down: returns false, and changes nothing, if a module's okToTerminate() says no;
	 * otherwise runs preliminaryCleanup() on all modules, turns module events off and runs
	 * finalCleanup() on all modules.
	 */
	public boolean terminate() {
		// Every module is asked before any cleanup, so a veto leaves all of them untouched.
		for (Enumeration e = _modules.elements(); e.hasMoreElements();) {
			if (!((Module)e.nextElement()).okToTerminate())
				return false;
		}
		for (Enumeration e = _modules.elements(); e.hasMoreElements();) {
			try {
				((Module)e.nextElement()).preliminaryCleanup();
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
		// From here on postModuleEvt throws, so finalCleanup cannot post module events; window and
		// popup delivery is not affected.
		_eventsOn = false;
		for (Enumeration e = _modules.elements(); e.hasMoreElements();) {
			try {
				((Module)e.nextElement()).finalCleanup();
			}
			catch (RuntimeException x) {
				x.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * File/Exit: shuts down and ends the program, unless a module vetoes.
	 */
	public void handleExit(BaseEvt evt) {
		if (terminate())
			System.exit(0);
	}

	//-----------------------------------------------
	// Events
	//-----------------------------------------------

	public void registerForModuleEvt(Module module, BaseEvt proto, Object handler, String method,
			int flags) throws InvalidParameterXcp {
		register(MODULE_EVTS, proto, handler, method, flags);
	}

	/**
	 * Removes every module event registration of handler.
	 */
	public void unregisterForModuleEvt(Object handler) {
		Vector regs = (Vector)_handlers.get(MODULE_EVTS);
		if (regs == null)
			return;
		synchronized (regs) {
			// Walking backwards keeps the indexes of unvisited entries valid after a removal.
			for (int i = regs.size() - 1; i >= 0; i--) {
				if (((Registration)regs.get(i))._handler == handler)
					regs.remove(i);
			}
		}
	}

	/**
	 * Posts a module event to every registrant of its class or a superclass and returns how many
	 * there were. Handlers registered with flag 4 have run when it returns; if any of them threw,
	 * EvtHandlersFailedXcp is thrown with the first failure as cause.
	 */
	public int postModuleEvt(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp {
		if (evt == null)
			throw new InvalidParameterXcp("null event");
		if (!_eventsOn)
			throw new InvalidParameterXcp("events are off");
		// Lets handlers call reply() on this event.
		evt._core = this;
		Vector failures = new Vector();
		// Failures of handlers on the Swing thread or worker threads are printed, not collected,
		// so they never reach the exception below.
		int n = deliver(MODULE_EVTS, evt, failures);
		if (!failures.isEmpty()) {
			EvtHandlersFailedXcp xcp = new EvtHandlersFailedXcp(failures.size()
					+ " handler(s) failed on " + evt.getClass().getName());
			// Only the first failure becomes the cause; the message gives the total count.
			xcp.initCause((Throwable)failures.firstElement());
			throw xcp;
		}
		return n;
	}

	public void registerForWndEvt(Module module, String wndType, BaseEvt proto, Object handler,
			String method, int flags) throws InvalidParameterXcp {
		register("wnd:" + wndType, proto, handler, method, flags);
	}

	/**
	 * Delivers a window-scoped event to the registrants of wnd's type.
	 */
	public void postWndEvt(CoreWnd wnd, BaseEvt evt) {
		deliver("wnd:" + wnd._wndType, evt, null);
	}

	public void registerForWndMenuItemEvt(Module module, String wndType, String spec, BaseEvt proto,
			Object handler, String method, int flags) throws InvalidParameterXcp {
		register("wnd:" + wndType + ":" + spec, proto, handler, method, flags);
	}

	public void registerForApplicationMenuItemEvt(Module module, String spec, BaseEvt proto,
			Object handler, String method, int flags) throws InvalidParameterXcp {
		register("app:" + spec, proto, handler, method, flags);
	}

	public void registerForPopupEvt(Module module, String popupType, BaseEvt proto, Object handler,
			String method, int flags) throws InvalidParameterXcp {
		register("popup:" + popupType, proto, handler, method, flags);
	}

	public void registerForPopupMenuItemEvt(Module module, String popupType, String spec,
			BaseEvt proto, Object handler, String method, int flags) throws InvalidParameterXcp {
		register("popup:" + popupType + ":" + spec, proto, handler, method, flags);
	}

	protected void register(String key, BaseEvt proto, Object handler, String method, int flags)
			throws InvalidParameterXcp {
		if (proto == null || handler == null || method == null)
			throw new InvalidParameterXcp("null registration parameter for " + key);
		Registration r = new Registration();
		// getMethods returns public methods only, including inherited ones; if several overloads
		// accept the class, the first in the returned order is used.
		Method[] methods = handler.getClass().getMethods();
		// The parameter may be a superclass of the prototype, e.g. a BaseEvt handler registered
		// for MenuItemChosenEvt.
		for (int i = 0; i < methods.length && r._method == null; i++) {
			if (methods[i].getName().equals(method) && methods[i].getParameterCount() == 1
					&& methods[i].getParameterTypes()[0].isAssignableFrom(proto.getClass()))
				r._method = methods[i];
		}
		if (r._method == null)
			throw new InvalidParameterXcp("no public method " + method + "("
					+ proto.getClass().getName() + ") in " + handler.getClass().getName());
		// Lets invoke reach a public method declared in a class that is not public itself, such as
		// an anonymous class.
		r._method.setAccessible(true);
		r._evtClass = proto.getClass();
		r._handler = handler;
		r._flags = flags;
		// Without the lock, two first registrations under one key could each put a new Vector and
		// one registration would be lost.
		synchronized (_handlers) {
			Vector regs = (Vector)_handlers.get(key);
			if (regs == null)
				_handlers.put(key, regs = new Vector());
			regs.add(r);
		}
	}

	/**
	 * Delivers evt to the registrants under key whose class it is an instance of, each on the
	 * thread its flags ask for; returns their number. Failures of handlers run in this thread go
	 * into failures, or are printed when it is null.
	 */
	int deliver(String key, final BaseEvt evt, Vector failures) {
		Vector regs = (Vector)_handlers.get(key);
		if (regs == null)
			return 0;
		// A snapshot, so handlers may register or unregister during delivery without affecting
		// this one.
		Object[] all = regs.toArray();
		// Puts flag-4 registrations first; the sort is stable, so order within each group is
		// registration order. Example: flags 16, 4, 8, 4 deliver as 4, 4, 16, 8.
		Arrays.sort(all, new Comparator() {
			public int compare(Object a, Object b) {
				return (((Registration)b)._flags & SYNCHRONOUS) - (((Registration)a)._flags & SYNCHRONOUS);
			}
		});
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			final Registration r = (Registration)all[i];
			// Subclass events reach handlers registered for a superclass prototype.
			if (!r._evtClass.isInstance(evt))
				continue;
			// Counts asynchronous deliveries too, although they may not have run yet.
			n++;
			Runnable call = new Runnable() {
				public void run() {
					invoke(r, evt, null);
				}
			};
			if ((r._flags & SYNCHRONOUS) != 0)
				invoke(r, evt, failures);
			else if ((r._flags & SWING_THREAD) != 0)
				SwingUtilities.invokeLater(call);
			else synchronized (r) {
				final Thread previous = r._last;
				r._last = new Thread(new Runnable() {
					public void run() {
						try {
							// Waiting for the previous delivery keeps one registration's worker
							// calls in posting order; an interrupt ends the wait but the call
							// still runs.
							if (previous != null)
								previous.join();
						}
						catch (InterruptedException e) {
						}
						call.run();
					}
				}, "event " + r._method.getName());
				// Daemon threads, so pending deliveries do not keep the program alive.
				r._last.setDaemon(true);
				r._last.start();
			}
		}
		return n;
	}

	protected void invoke(Registration r, BaseEvt evt, Vector failures) {
		try {
			r._method.invoke(r._handler, new Object[] {evt});
		}
		catch (Exception e) {
			// Unwraps the handler's own throwable, Errors included; reflection failures are
			// reported as they are.
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			if (failures != null)
				failures.add(t);
			else
				t.printStackTrace();
		}
	}

	//-----------------------------------------------
	// Menus and voting
	//-----------------------------------------------

	protected void addEntry(String container, String spec, MenuParams params) {
		synchronized (_menuEntries) {
			Vector entries = (Vector)_menuEntries.get(container);
			if (entries == null)
				_menuEntries.put(container, entries = new Vector());
			// Entries keep registration order, which MenuItems uses to break ties in order.
			entries.add(new Object[] {spec, params});
		}
	}

	public void addWndMenu(Module module, String wndType, String spec, MenuParams params) {
		addEntry("wnd:" + wndType, spec, params);
	}

	public void addWndMenuItem(Module module, String wndType, String spec, MenuItemParams params) {
		addEntry("wnd:" + wndType, spec, params);
	}

	public void addApplicationMenuItem(Module module, String spec, MenuItemParams params) {
		addEntry(APP, spec, params);
	}

	public void addPopupMenu(Module module, String popupType, String spec, MenuParams params) {
		addEntry("popup:" + popupType, spec, params);
	}

	public void addPopupMenuItem(Module module, String popupType, String spec, MenuItemParams params) {
		addEntry("popup:" + popupType, spec, params);
	}

	/**
	 * Makes module a voter on the item in every window or popup made from now on, with the given
	 * first vote.
	 */
	protected void addVoter(String container, Module module, String spec, boolean initialVote) {
		// buildMenus copies these tables, so a voter added here applies only to windows and popups
		// built afterwards.
		synchronized (_voters) {
			Hashtable specs = (Hashtable)_voters.get(container);
			if (specs == null)
				_voters.put(container, specs = new Hashtable());
			Hashtable votes = (Hashtable)specs.get(spec);
			if (votes == null)
				specs.put(spec, votes = new Hashtable());
			// A second call for the same module and spec replaces its first vote.
			votes.put(module, Boolean.valueOf(initialVote));
		}
	}

	public void registerForWndMenuItemEnableVoting(Module module, String wndType, String spec,
			boolean initialVote) {
		addVoter("wnd:" + wndType, module, spec, initialVote);
	}

	public void registerForApplicationMenuItemEnableVoting(Module module, String spec,
			boolean initialVote) {
		addVoter(APP, module, spec, initialVote);
	}

	public void registerForPopupMenuItemEnableVoting(Module module, String popupType, String spec,
			boolean initialVote) {
		addVoter("popup:" + popupType, module, spec, initialVote);
	}

	/**
	 * Builds the menu items of the given containers into root.
	 */
	protected MenuItems buildMenus(JComponent root, String[] containers,
			ActionListener listener) {
		Vector entries = new Vector();
		Hashtable voters = new Hashtable();
		synchronized (_menuEntries) {
			// Entries of earlier containers come first, so on equal orders application items
			// precede window items.
			for (int i = 0; i < containers.length; i++) {
				Vector v = (Vector)_menuEntries.get(containers[i]);
				if (v != null)
					entries.addAll(v);
			}
		}
		synchronized (_voters) {
			for (int i = 0; i < containers.length; i++) {
				Hashtable specs = (Hashtable)_voters.get(containers[i]);
				// Votes from all containers merge per spec; for the same module and spec, a later
				// container's vote wins.
				for (Enumeration e = specs == null ? null : specs.keys(); e != null && e.hasMoreElements();) {
					Object spec = e.nextElement();
					if (!voters.containsKey(spec))
						voters.put(spec, new Hashtable());
					((Hashtable)voters.get(spec)).putAll((Hashtable)specs.get(spec));
				}
			}
		}
		return new MenuItems(root, entries, voters, listener);
	}

	//-----------------------------------------------
	// Windows and popups
	//-----------------------------------------------

	/**
	 * Names the CoreWnd subclass that createWnd makes for a window type.
	 */
	public void registerWndType(String wndType, Class wndClass) {
		// A second registration replaces the class for that type.
		_wndTypes.put(wndType, wndClass);
	}

	/**
	 * Makes a window of the type with its menubar; shows it when show is true.
	 */
	public CoreWnd createWnd(String wndType, boolean show) throws Exception {
		Class c = (Class)_wndTypes.get(wndType);
		if (c == null)
			throw new InvalidParameterXcp("unknown window type " + wndType);
		// The class needs an accessible no-arg constructor; otherwise reflection throws out of
		// createWnd.
		final CoreWnd wnd = (CoreWnd)c.getDeclaredConstructor().newInstance();
		// Must be set before buildMenus, whose listener and postWndEvt read the window's type.
		wnd._core = this;
		wnd._wndType = wndType;
		JMenuBar bar = new JMenuBar();
		wnd._menuItems = buildMenus(bar, new String[] {APP, "wnd:" + wndType}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemChosenEvt evt = new MenuItemChosenEvt(e.getActionCommand(), wnd);
				// Window-type registrants get the event first, then application registrants; both
				// get the same object. This lets File/Exit work from any window.
				deliver("wnd:" + wnd._wndType + ":" + evt.menuSpec, evt, null);
				deliver("app:" + evt.menuSpec, evt, null);
			}
		});
		wnd.setJMenuBar(bar);
		wnd.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				WndActivatedEvt evt = new WndActivatedEvt();
				evt._coreWnd = wnd;
				postWndEvt(wnd, evt);
			}

			// DISPOSE_ON_CLOSE leads here after a close-box close; destroyWnd also calls
			// wndClosed, and the _closed guard posts one event only.
			public void windowClosed(WindowEvent e) {
				wndClosed(wnd);
			}
		});
		if (show)
			wnd.setVisible(true);
		return wnd;
	}

	/**
	 * Disposes the window; its type's registrants get WndClosedEvt.
	 */
	public void destroyWnd(CoreWnd wnd) throws Exception {
		wnd.dispose();
		wndClosed(wnd);
	}

	protected void wndClosed(CoreWnd wnd) {
		// Test and set happen under the window's lock, so two threads cannot both post.
		synchronized (wnd) {
			if (wnd._closed)
				return;
			wnd._closed = true;
		}
		WndClosedEvt evt = new WndClosedEvt();
		evt._coreWnd = wnd;
		postWndEvt(wnd, evt);
	}

	public void registerPopupType(String popupType) {
		_popupTypes.add(popupType);
	}

	/**
	 * Makes a popup of the type and delivers PopupOpeningEvt to the type's registrants (those with
	 * flag 4 before it returns); the caller shows it.
	 */
	public CorePopup createPopup(CoreWnd parent, Object viewInFocus, String popupType,
			Component invoker) throws Exception {
		if (!_popupTypes.contains(popupType))
			throw new InvalidParameterXcp("unknown popup type " + popupType);
		final CorePopup popup = new CorePopup();
		popup._popupType = popupType;
		popup.setInvoker(invoker);
		// A popup holds only its own type's entries and voters, with no application menus.
		popup._menuItems = buildMenus(popup, new String[] {"popup:" + popupType}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemChosenEvt evt = new MenuItemChosenEvt(e.getActionCommand(), popup);
				// Only popup item registrants get this; there is no application delivery for
				// popups.
				deliver("popup:" + popup._popupType + ":" + evt.menuSpec, evt, null);
			}
		});
		PopupOpeningEvt evt = new PopupOpeningEvt();
		evt._corePopup = popup;
		// Flag-4 handlers set votes and states before the caller shows the popup.
		deliver("popup:" + popupType, evt, null);
		return popup;
	}
}
