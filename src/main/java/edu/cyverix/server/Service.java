package edu.cyverix.server;

import edu.cyverix.io.CommHelper;
import edu.cyverix.utils.NullObject;

import java.io.EOFException;
import java.io.Serializable;

/**
 * A named service of a ServiceManager.
 */
public abstract class Service {
	/**
	 * Serves one request.
	 * @param param the request's "service.param".
	 * @return the reply, or null.
	 */
	public abstract Serializable handleRequest(Serializable param) throws Exception;

	/**
	 * Serves a TalkToService session: answers each object the client sends until it closes the connection.
	 */
	public void handleRequest(CommHelper commHelper, boolean local) throws Exception {
		while (true) {
			Serializable param;
			try {
				param = (Serializable)commHelper.receiveObject();
			}
			catch (EOFException e) {
				// The client closing the connection ends the session normally.
				return;
			}
			Serializable reply = handleRequest(param);
			// Null is sent as a NullObject, which RequestSender turns back into null.
			commHelper.sendObject(reply == null ? new NullObject() : reply);
		}
	}
}
