package edu.cyverix.utils;

/**
 * Facts about the request the current thread serves, for the log messages of other modules.
 */
public class SharedInfo {
	/** @param requester "[ThreadName] (ip:port)" of the client. */
	public static void setRequester(String requester) {
		_requester.set(requester);
	}

	public static String getRequester() {
		return _requester.get();
	}

	/** @param ms time taken to read the request. */
	public static void setWriteTime(long ms) {
		_writeTime.set(ms);
	}

	private static ThreadLocal<String> _requester = new ThreadLocal<String>();
	private static ThreadLocal<Long> _writeTime = new ThreadLocal<Long>();
}
