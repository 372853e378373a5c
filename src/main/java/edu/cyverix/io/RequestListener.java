package edu.cyverix.io;

import edu.cyverix.net.HostConnectionInfo;

/**
 * Told of each request that RequestSender sends (type 1 = a service request).
 */
public interface RequestListener {
	/**
	 * Called after the reply was read, before it is checked for an error.
	 */
	void requestSent(HostConnectionInfo info, int type);
}
