package edu.cyverix.exception;

/**
 * Base of the exceptions of the service connection code.
 */
public class GenericXcp extends Exception {
	public GenericXcp(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, for its stack trace.
	 */
	public GenericXcp(String message, Throwable cause) {
		super(message, cause);
	}
}
