package core.base;

/**
 * Root of all events the core delivers: module, window, menu and popup events.
 */
public class BaseEvt {
	/**
	 * Carries no state; a no-arg instance also serves as a registration prototype, since
	 * registration uses only its class.
	 */
	public BaseEvt() {
	}
}
