package edu.cyverix.utils;

/**
 * Facts about the request the current thread serves, for the log messages of other modules.
 */
public class SharedInfo {
	/** @param requester "[ThreadName] (ip:port)" of the client. */
	public static void setRequester(String requester) {
		// Per thread, so each connection thread sees its own requester; a value stays until the
		// same thread replaces it.
		_requester.set(requester);
	}

	public static String getRequester() {
		return (String)_requester.get();
	}

	/** @param ms time taken to read the request. */
	public static void setWriteTime(long ms) {
		_writeTime.set(ms);
	}

	private static ThreadLocal _requester = new ThreadLocal();
	private static ThreadLocal _writeTime = new ThreadLocal();
}
