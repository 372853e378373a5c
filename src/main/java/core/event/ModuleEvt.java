package core.event;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;

import java.util.Hashtable;

/**
 * Base of the events modules post to each other: requests, replies and notifications. A reply
 * knows the request it answers and the module that sent that request.
 */
public class ModuleEvt extends BaseEvt {
	/**
	 * Set by the core when the event is posted; reply() posts through it.
	 */
	public Core _core;
	protected Module _originatingModule;
	protected ModuleEvt _originatingEvt;
	/**
	 * Per-event storage; as a Hashtable, it rejects null keys and values with
	 * NullPointerException.
	 */
	protected Hashtable _trans = new Hashtable();

	public ModuleEvt() {
	}

	public ModuleEvt(Module originatingModule) {
		_originatingModule = originatingModule;
	}

	/**
	 * For a request, the module that created it; for a reply, the module that sent the request.
	 */
	public Module getOriginatingModule() {
		return _originatingModule;
	}

	/**
	 * The request this reply answers, or null.
	 */
	public ModuleEvt getOriginatingEvt() {
		return _originatingEvt;
	}

	/**
	 * Links the reply to this request and to its originating module, then posts it to the reply's
	 * registrants and to any EventSynchronizer waiting for it. A request the core never posted (a
	 * handler called directly) has no one waiting, so its reply is not posted. Failures are printed.
	 */
	public void reply(ModuleEvt rep) {
		// Linked before posting, so handlers already see both links.
		rep._originatingEvt = this;
		// The original requester is copied along, so a reply to a reply still names the first
		// module.
		rep._originatingModule = _originatingModule;
		try {
			if (_core != null)
				_core.postModuleEvt(rep);
		}
		catch (Exception e) {
			// Printed rather than thrown, so reply never fails for the handler that calls it.
			e.printStackTrace();
		}
	}

	public void putTrans(String key, Object value) {
		_trans.put(key, value);
	}

	public Object getTrans(String key) {
		return _trans.get(key);
	}
}
