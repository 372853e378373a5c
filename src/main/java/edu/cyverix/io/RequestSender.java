package edu.cyverix.io;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client side of ConnManager: sends one service request on its own connection.
 */
public class RequestSender {
	public static void addRequestListener(RequestListener listener) {
		_listeners.addElement(listener);
	}

	/**
	 * Sends "ProcessServiceRequest:serviceName" and the request {"service.param": param}, and reads the reply.
	 * @return the service's reply; null when the service replied nothing.
	 * @throws GenericXcp the error the server replied, or a failure to reach it.
	 */
	public static Object sendServiceRequest(HostConnectionInfo info, String serviceName, Serializable param) throws GenericXcp {
		CommHelper commHelper = new CommHelper();
		Object reply;
		try {
			// A new connection for each request, always closed in the finally.
			commHelper.initSocket(new Socket(info.getIPAddress(), info.getPort()));
			commHelper.sendLine("ProcessServiceRequest:" + serviceName);
			Hashtable request = new Hashtable(1);
			request.put("service.param", param);
			commHelper.sendObject(request);
			reply = commHelper.receiveObject();
		}
		catch (Exception e) {
			// Any failure, an unreadable reply included, becomes a GenericXcp naming the service
			// and the host.
			throw new GenericXcp("Request to " + serviceName + " at " + info.getKey() + " failed", e);
		}
		finally {
			commHelper.closeConnection();
		}
		// Listeners hear only of requests that got a reply, even when that reply is an error.
		Enumeration listeners = _listeners.elements();
		while (listeners.hasMoreElements())
			((RequestListener)listeners.nextElement()).requestSent(info, 1); // 1 = service request
		if (reply instanceof GenericXcp)
			throw (GenericXcp)reply;
		// The server sends a NullObject for a null reply; it is turned back into null here.
		return reply instanceof NullObject ? null : reply;
	}

	private static Vector _listeners = new Vector();
}
