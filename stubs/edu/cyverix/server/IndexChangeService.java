package edu.cyverix.server;

import edu.cyverix.utils.SharedInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for a map server's service, which is not part of this project: it receives the index
 * server's notices. Function "sendIndex" with "isdate", the date of the index it holds for this
 * server: the notice is only recorded in the log.
 */
public class IndexChangeService extends Service {
	public Serializable handleRequest(Serializable param) throws Exception {
		Hashtable function = (Hashtable)param;
		String name = (String)function.get("function.name");
		if (!"sendIndex".equals(name))
			throw new IllegalArgumentException("Unknown function: " + name);
		System.out.println("IndexChangeService: sendIndex from " + SharedInfo.getRequester() + ", index date " + function.get("isdate"));
		return null;
	}
}
