package core.exception;

/**
 * Thrown by Core.postModuleEvt when handlers that ran in the posting thread threw; the first
 * failure is the cause.
 */
public class EvtHandlersFailedXcp extends Exception {
	/**
	 * msg carries the failure count; the core sets the first failure as cause.
	 */
	public EvtHandlersFailedXcp(String msg) {
		super(msg);
	}
}
