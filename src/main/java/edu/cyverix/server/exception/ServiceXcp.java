package edu.cyverix.server.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * A service failure. It is also sent to the client as the reply.
 * Codes: 0 no such service, 5 request to service failed, 7 TalkToService failed, 8 unknown protocol.
 */
public class ServiceXcp extends GenericXcp {
	public ServiceXcp(int code, String name) {
		super(message(code, name));
	}

	public ServiceXcp(int code, Throwable cause, String serviceName) {
		// The cause's text is put into the message, since that message is what the client
		// receives.
		super(message(code, serviceName) + ": " + cause, cause);
	}

	private static String message(int code, String name) {
		switch (code) {
			case 0: return "No such service: " + name;
			case 5: return "Request to service failed: " + name;
			case 7: return "TalkToService failed: " + name;
			case 8: return "Unknown protocol: " + name;
			// Other codes give a message with the number, e.g. "Service error 3: name".
			default: return "Service error " + code + ": " + name;
		}
	}
}
