package edu.cyverix.server;

import edu.cyverix.server.exception.ServiceXcp;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The services of a server, by name.
 */
public class ServiceManager {
	/** Request key: Boolean.TRUE keeps the connection open for further requests. */
	public static final String PERSISTENT_CONNECTION = "connection.persistent";

	public void addService(String name, Service service) {
		// A second service of the same name replaces the first.
		_services.put(name, service);
	}

	/** @return the service, or null if there is none of that name. */
	public Service getService(String name) {
		return (Service)_services.get(name);
	}

	public boolean isRepeatableRequest(String serviceName, Serializable request) {
		// A request that is not a Hashtable, or lacks Boolean.TRUE under this key, is one-shot.
		return request instanceof Hashtable && Boolean.TRUE.equals(((Hashtable)request).get(PERSISTENT_CONNECTION));
	}

	/**
	 * Hands the request's "service.param" to the named service.
	 * @return the service's reply, may be null.
	 */
	public Serializable requestToService(String serviceName, Serializable request, boolean local) throws Exception {
		Service service = getService(serviceName);
		// Code 0 means there is no such service.
		if (service == null)
			throw new ServiceXcp(0, serviceName);
		// The request has to be a Hashtable, as RequestSender builds it; the service sees only its
		// "service.param" entry.
		return service.handleRequest((Serializable)((Hashtable)request).get("service.param"));
	}

	private Hashtable _services = new Hashtable();
}
