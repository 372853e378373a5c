/*
 * Runs the service server end to end over loopback, checking replies through RequestSender and raw
 * CommHelper sockets. startServer first points System.out at a byte buffer and then starts the
 * server once for the class, so every line the server prints lands in _log. Tests then poll that
 * buffer with awaitLog, because server threads print after the client already has its reply.
 * Request parameters are Hashtables built by notice, and assertServed wraps one in the request
 * table that a ProcessServiceRequest line expects.
 */
package edu.cyverix.server;

import static org.junit.Assert.*;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.HostConnectionInfo;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The service server as ServiceServer.start wires it, on an ephemeral port of 127.0.0.1. */
public class ServiceServerTest {
	/**
	 * Shared by every test; port 0 lets the system choose the port, so hostInfo and connect read
	 * the real one from getPort.
	 */
	private static GenericTCPServer _server;
	/**
	 * Kept so restoreOut can put the console back once all tests have run.
	 */
	private static PrintStream _out = System.out;
	/**
	 * Grows for the whole run and is never cleared, so awaitLog can also match lines printed
	 * during earlier tests.
	 */
	private static ByteArrayOutputStream _log = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() throws Exception {
		// Autoflush makes each println reach _log at once, so awaitLog sees it without waiting for
		// a buffer to fill.
		System.setOut(new PrintStream(_log, true));
		_server = ServiceServer.start(0, "127.0.0.1");
	}

	@AfterClass
	public static void restoreOut() {
		System.setOut(_out);
	}

	@Test
	public void indexChangeNoticeGetsTheServiceReplyAndIsLogged() throws Exception {
		Date date = new Date(0);
		final Vector sent = new Vector();
		// The listener records each sent request as its host key and type, which the check below
		// matches against this server's port.
		RequestSender.addRequestListener((info, type) -> sent.add(info.getKey() + " " + type));
		// The service's reply for sendIndex is null, so sendServiceRequest returns null.
		assertNull(RequestSender.sendServiceRequest(hostInfo(), "IndexChangeService", notice("sendIndex", date)));
		assertTrue(sent.contains("127.0.0.1:" + _server.getPort() + " 1"));
		awaitLog("IndexChangeService: sendIndex from [Conn-");
		awaitLog("index date " + date);
		awaitLog("::IndexChangeService::sendIndex::Send reply::CLOSED: (");
	}

	@Test
	public void persistentConnectionServesTwoRequests() throws Exception {
		CommHelper client = connect();
		// Both requests are marked persistent, so the second one is sent over the same open
		// connection.
		for (int i = 0; i < 2; i++)
			assertServed(client, true);
		client.closeConnection();
		awaitLog("::Thread released:");
	}

	@Test
	public void stillThereIsAnsweredStillHere() throws Exception {
		CommHelper client = connect();
		// The probe is answered on the open connection before any request; the request that
		// follows is not persistent.
		client.sendLine("Still there?");
		assertEquals("Still here.", client.receiveLine());
		assertServed(client, false);
		awaitLog("::Reused::IndexChangeService::sendIndex::");
	}

	@Test
	public void talkToServiceSessionReachesItsService() throws Exception {
		CommHelper client = connect();
		client.sendLine("TalkToService");
		client.sendLine("IndexChangeService");
		// A TalkToService session is opened by sending the command line and then the service name,
		// and is acknowledged with the object "OK"; after that, parameters go over as plain
		// objects.
		assertEquals("OK", client.receiveObject());
		client.sendObject(notice("sendIndex", new Date(1000)));
		// A null result comes back as a NullObject rather than null.
		assertTrue(client.receiveObject() instanceof NullObject);
		awaitLog("index date " + new Date(1000));
		client.closeConnection();
	}

	@Test
	public void unknownServiceFunctionOrCommandGetsItsError() throws Exception {
		// Server-side failures reach RequestSender's caller as a GenericXcp whose message contains
		// the server's text.
		assertRequestFails("NoSuchService", notice("sendIndex", new Date()), "No such service: NoSuchService");
		assertRequestFails("IndexChangeService", notice("getIndex", new Date()), "Unknown function: getIndex");

		CommHelper client = connect();
		client.sendLine("TalkToService");
		client.sendLine("NoSuchService");
		// In a session, a bad service name is answered with a ServiceXcp object in place of "OK".
		Object reply = client.receiveObject();
		assertTrue(reply instanceof ServiceXcp);
		assertEquals("No such service: NoSuchService", ((ServiceXcp)reply).getMessage());

		client = connect();
		// A line that is no known command gets no answer; the server logs it and closes the
		// connection, so receiveLine throws.
		client.sendLine("GET / HTTP/1.0");
		try {
			client.receiveLine();
			fail("unknown command answered");
		}
		catch (IOException e) {} // the server closes the connection
		awaitLog("::ERROR: Unknown protocol: GET / HTTP/1.0::");
	}

	@Test
	public void requestWithoutParameterReachesItsService() throws Exception {
		// A separate manager and server keep this Echo service away from the shared server. The
		// table sent below has no "service.param" entry, so the service gets null and returns
		// "param null".
		ServiceManager services = new ServiceManager();
		services.addService("Echo", new Service() {
			public Serializable handleRequest(Serializable param) {
				return "param " + param;
			}
		});
		GenericTCPServer server = new GenericTCPServer(0, InetAddress.getByName("127.0.0.1"), new ConnManager(services));
		server.start();
		try {
			CommHelper client = new CommHelper();
			client.initSocket(new Socket("127.0.0.1", server.getPort()));
			client.sendLine("ProcessServiceRequest:Echo");
			client.sendObject(new Hashtable());
			assertEquals("param null", client.receiveObject());
			client.closeConnection();
			awaitLog("::Echo::Send reply::CLOSED:");
		}
		finally {
			// Stopped in finally so the extra server goes away even when an assertion fails.
			server.stop();
		}
	}

	/** Sends an IndexChangeService request on the connection and checks its empty reply. */
	private static void assertServed(CommHelper client, boolean persistent) throws Exception {
		client.sendLine("ProcessServiceRequest:IndexChangeService");
		Hashtable request = new Hashtable();
		request.put("service.param", notice("sendIndex", new Date()));
		// Only when this flag is set does the connection stay open for another request, which
		// persistentConnectionServesTwoRequests relies on.
		if (persistent)
			request.put(ServiceManager.PERSISTENT_CONNECTION, Boolean.TRUE);
		client.sendObject(request);
		assertTrue(client.receiveObject() instanceof NullObject);
	}

	private static void assertRequestFails(String service, Hashtable param, String error) {
		try {
			RequestSender.sendServiceRequest(hostInfo(), service, param);
			fail("no error for " + service);
		}
		catch (GenericXcp e) {
			assertTrue(e.getMessage(), e.getMessage().contains(error));
		}
	}

	private static HostConnectionInfo hostInfo() {
		return new HostConnectionInfo("127.0.0.1", _server.getPort(), 80);
	}

	private static CommHelper connect() throws IOException {
		CommHelper client = new CommHelper();
		client.initSocket(new Socket("127.0.0.1", _server.getPort()));
		return client;
	}

	private static Hashtable notice(String function, Date date) {
		Hashtable notice = new Hashtable(2);
		notice.put("function.name", function);
		notice.put("isdate", date);
		return notice;
	}

	private static void awaitLog(String text) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts with the whole log in
		// the message.
		for (int i = 0; i < 100 && !_log.toString().contains(text); i++)
			Thread.sleep(50);
		assertTrue(text + " not in the log:\n" + _log, _log.toString().contains(text));
	}
}
