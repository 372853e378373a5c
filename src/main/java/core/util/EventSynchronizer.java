package core.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Posts request events and blocks until the expected number of replies to them has arrived.
 * Only replies whose originating event is one of the posted requests count. Never call go() on
 * the Swing thread.
 */
public class EventSynchronizer {
	protected Core _core;
	protected Module _module;
	protected Vector _eventsToPost = new Vector();
	protected Vector _expectedReplies = new Vector();
	protected Vector _replies = new Vector();
	/**
	 * One reply by default; reset() keeps this count and the timeout.
	 */
	protected int _nrExpectedReplies = 1;
	protected long _timeout = -1;

	public EventSynchronizer(Core core, Module module) {
		_core = core;
		_module = module;
	}

	public EventSynchronizer(Core core, Module module, ModuleEvt evtToPost,
			ModuleEvt expectedReplyProto, long timeout, int nrExpectedReplies) {
		this(core, module);
		addEventToPost(evtToPost);
		addExpectedReplyEvent(expectedReplyProto);
		setTimeout(timeout);
		setNrExpectedReplies(nrExpectedReplies);
	}

	public void reset() {
		_eventsToPost.clear();
		_expectedReplies.clear();
		_replies.clear();
	}

	public void addEventToPost(ModuleEvt evt) {
		_eventsToPost.add(evt);
	}

	/**
	 * A prototype of the reply class to wait for.
	 */
	public void addExpectedReplyEvent(ModuleEvt proto) {
		_expectedReplies.add(proto);
	}

	public void setNrExpectedReplies(int n) {
		_nrExpectedReplies = n;
	}

	/**
	 * Milliseconds to wait for the replies; -1 waits for ever.
	 */
	public void setTimeout(long timeout) {
		_timeout = timeout;
	}

	/**
	 * After delay ms, listens for the expected replies (delivered with flags), posts the events and
	 * waits. Throws when a request has no handler, a handler in this thread failed, or the time
	 * ran out.
	 */
	public void go(long delay, int flags) throws Exception {
		if (delay > 0)
			Thread.sleep(delay);
		// Replies left from an earlier go() would otherwise count towards this one.
		_replies.clear();
		try {
			// Registers before posting, so a reply sent at once is not missed.
			for (Enumeration e = _expectedReplies.elements(); e.hasMoreElements();)
				_core.registerForModuleEvt(_module, (ModuleEvt)e.nextElement(), this, "hndlReply", flags);
			for (Enumeration e = _eventsToPost.elements(); e.hasMoreElements();) {
				ModuleEvt evt = (ModuleEvt)e.nextElement();
				// A result of 0 is taken as no handler; the finally still unregisters.
				if (_core.postModuleEvt(evt) == 0)
					throw new Exception("No handler for " + evt.getClass().getName());
			}
			// With a timeout of -1 this end time is not used, as the loop then waits without
			// limit.
			long end = System.currentTimeMillis() + _timeout;
			synchronized (this) {
				// Loops because wait() can return before enough replies have arrived.
				while (_replies.size() < _nrExpectedReplies) {
					long left = end - System.currentTimeMillis();
					if (_timeout < 0)
						wait();
					else if (left > 0)
						wait(left);
					else
						throw new Exception("Timed out waiting for the reply to "
								+ _eventsToPost.firstElement().getClass().getName());
				}
			}
		}
		finally {
			// Always unregisters, so no reply reaches this object after go() ends, also on a
			// timeout or failure.
			_core.unregisterForModuleEvt(this);
		}
	}

	/**
	 * Called by name by the core for each expected reply class.
	 */
	public synchronized void hndlReply(ModuleEvt rep) {
		// Matches by originating event, so replies of the same class to other posts are ignored.
		if (_eventsToPost.contains(rep.getOriginatingEvt())) {
			_replies.add(rep);
			notifyAll();
		}
	}

	/**
	 * The first reply received, or null.
	 */
	public ModuleEvt getReplyEvent() {
		return _replies.isEmpty() ? null : (ModuleEvt)_replies.firstElement();
	}
}
