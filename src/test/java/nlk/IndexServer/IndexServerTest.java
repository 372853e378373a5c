/*
 * Drives the index server through its socket protocol on a temporary index root.
 * startAndPushFullIndex starts ISIndex serving on a free loopback port in a background thread,
 * pushes a folder of .properties documents for server "S1" with IndexFeeder, and waits until
 * queries see them. Queries go through send, which writes a one-byte header length, the header and
 * serialized objects, then reads objects until the server closes the socket. All tests share one
 * index. restartReloadsTheStoredIndexes replaces both _isi and _server, so port() and getSInfo
 * then refer to the new ones. awaitHits polls because pushed indexes are not searchable at once.
 */
package nlk.IndexServer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mapserver.IndexFeeder;
import nlk.IndexServer.index.ISIndex;
import nlk.indexer.ResourceSearchResult;

import org.apache.lucene.search.BooleanQuery;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The index server as ISIndex.main starts it, on a temporary index root and a free port of 127.0.0.1.
 * The map-server stand-in pushes the index of a folder for server "S1" before the tests.
 */
public class IndexServerTest {
	/**
	 * Thumbnail text of the cat document; the query test compares the returned thumbnail bytes
	 * with this text Base64-decoded.
	 */
	private static final String GIF = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
	@ClassRule
	public static TemporaryFolder _tmp = new TemporaryFolder();
	private static File _root;
	private static File _docs;
	private static ISIndex _isi;
	private static ServerSocket _server;

	@BeforeClass
	public static void startAndPushFullIndex() throws Exception {
		_root = _tmp.newFolder("indexroot");
		start();
		_docs = _tmp.newFolder("S1docs");
		// "Cats" is public; "Secret cats" is hidden and, through the acl entry for p2, readable by
		// alice only; the 32 public birds feed the paging test.
		write(_docs, "cat.properties", "title=Cats\nconcepts=cats purr\nmimeType=x-cmap/x-cmap\nreadStatus=public\npid=p1\nthumbnail=" + GIF);
		write(_docs, "secret.properties", "title=Secret cats\nconcepts=cats hide\nmimeType=x-cmap/x-cmap\nreadStatus=hidden\npid=p2");
		write(_docs, "acl.properties", "p2=alice");
		for (int i = 0; i < 32; i++)
			write(_docs, "bird" + i + ".properties", "title=Bird " + i + "\nconcepts=birds bird" + i + "\nmimeType=image/gif\nreadStatus=public");
		assertEquals("success", IndexFeeder.pushFolder(port(), "S1", 'T', _docs));
		// Waits for alice's two hits, since the public and hidden cat both become visible only
		// once the push is installed.
		awaitHits("cats", "alice", 2);
	}

	private static void start() throws IOException {
		_isi = new ISIndex(_root.getPath());
		_server = serve(_isi);
	}

	/** Serves the index as ISIndex.main does, on a free port of 127.0.0.1, until the socket is closed. */
	public static ServerSocket serve(ISIndex isi) throws IOException {
		// Port 0 picks a free port; the socket accepts up to 50 waiting connections and listens on
		// loopback only.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				// Blocks accepting connections until the socket is closed, which ends the thread
				// through the ignored IOException.
				ISIndex.serve(isi, server);
			}
			catch (IOException e) {} // closed
		}).start();
		return server;
	}

	@Test
	public void queryThreadReturnsTheHitsTheAccountsMayRead() throws Exception {
		// bob is not in the acl, so only the public cat comes back; its rid is the file name
		// without ".properties".
		Vector hits = query("cats", "bob");
		assertEquals(1, hits.size());
		ResourceSearchResult cat = (ResourceSearchResult)hits.elementAt(0);
		assertEquals("Cats", cat.getName());
		assertEquals("S1", cat.getSid());
		assertEquals("cat", cat.getRid());
		assertEquals("p1", cat.getPid());
		assertEquals("x-cmap/x-cmap", cat.getMIMEType().toString());
		assertArrayEquals(Base64.getDecoder().decode(GIF), cat.getThumbnailBytes());
		// alice additionally sees the hidden cat that the acl grants her.
		assertEquals(2, query("cats", "alice").size());
	}

	@Test
	public void queryThread2ReturnsThePageInXmlBatchesOfThirty() throws Exception {
		Vector batches = send("queryThread2", "birds", new Vector(), new Vector(), 1, 40);
		assertEquals(2, batches.size());
		assertEquals(30, ((Vector)batches.elementAt(0)).size());
		assertEquals(1, ((Vector)batches.elementAt(1)).size());
		String first = (String)((Vector)batches.elementAt(0)).elementAt(0);
		// The XML of each hit carries its hit number, the total of 32 birds and a blocked count.
		assertTrue(first, first.startsWith("<result hit=\"1\" total=\"32\" blocked=\"0\"><title>Bird "));
		// A start of 33 lies past the 32 bird hits, so no batch comes back.
		assertEquals(0, send("queryThread2", "birds", new Vector(), new Vector(), 33, 40).size());
	}

	@Test
	public void changeFileUpdatesDeletesAndSetsTheAccessList() throws Exception {
		File docs = _tmp.newFolder("S2docs");
		write(docs, "owl.properties", "title=Owl\nconcepts=owls night\nmimeType=x-cmap/x-cmap\nreadStatus=hidden\npid=p3");
		write(docs, "bat.properties", "title=Bat\nconcepts=bats night\nmimeType=x-cmap/x-cmap\nreadStatus=public");
		assertEquals("success", IndexFeeder.pushFolder(port(), "S2", 'T', docs));
		// Only the public bat matches "night" for bob, because the owl is hidden and nothing
		// grants it to him yet.
		awaitHits("night", "bob", 1);

		File changes = _tmp.newFolder("S2changes");
		// The change set deletes the bat, adds the fox and grants the hidden owl's pid p3 to bob.
		// Each effect is checked below.
		write(changes, "bat.properties", "operation=delete");
		write(changes, "fox.properties", "title=Fox\nconcepts=foxes night\nmimeType=x-cmap/x-cmap\nreadStatus=public");
		write(changes, "acl.properties", "p3=bob");
		assertEquals("success", IndexFeeder.pushFolder(port(), "S2", 'C', changes));
		awaitHits("foxes", "bob", 1);
		assertEquals(0, query("bats", "bob").size());
		assertEquals("Owl", ((ResourceSearchResult)query("owls", "bob").elementAt(0)).getName());
	}

	@Test
	public void heartbeatSetsTheStatusFromTheReports() throws Exception {
		assertEquals("failure", IndexFeeder.pushFolder(port(), "S1", 'F', _docs)); // a heartbeat always answers so
		assertEquals("Good", _isi.getSInfo("S1").nextStatus);
		// A report passed with the push becomes the "SV:" part of nextStatus, followed by the
		// index server's own short report.
		IndexFeeder.push(port(), "S1", "docs=1;terms=1", 'F', new byte[0]);
		assertEquals("SV:docs=1;terms=1\nIS:" + _isi.getSInfo("S1").stats.shortReport(), _isi.getSInfo("S1").nextStatus);
		Socket socket = new Socket("127.0.0.1", port()); // server name S1 with the sid S1x
		try {
			// The report written here equals the server's current short report; afterwards the
			// status is "Good" again.
			socket.getOutputStream().write(("\002S1\003S1xN" + _isi.getSInfo("S1").stats.shortReport() + "XF").getBytes());
			// Half-closing the output ends the request, so the server reads it to its end and
			// answers.
			socket.shutdownOutput();
			assertEquals("failure", new ObjectInputStream(socket.getInputStream()).readObject());
		}
		finally {
			socket.close();
		}
		assertEquals("Good", _isi.getSInfo("S1").nextStatus);
	}

	@Test
	public void restartReloadsTheStoredIndexes() throws Exception {
		// Closing the socket ends the old serve thread; start then opens a new ISIndex on the same
		// root, which must load the indexes stored there.
		_server.close();
		start();
		assertEquals(2, query("cats", "alice").size());
		IndexFeeder.pushFolder(port(), "S1", 'F', _docs);
		assertEquals("Good", _isi.getSInfo("S1").nextStatus);
	}

	@Test
	public void badQueryAndTooManyClausesGiveErrorResults() throws Exception {
		assertError("generalParseError", query("cats AND (", "bob"));
		// The clause limit is static for all of Lucene, so it is put back to 1024 in finally to
		// keep other tests unaffected; "bird*" expands beyond two clauses.
		BooleanQuery.setMaxClauseCount(2);
		try {
			assertError("tooManyBoolean", query("bird*", "bob"));
		}
		finally {
			BooleanQuery.setMaxClauseCount(1024);
		}
	}

	@Test
	public void corruptJarFailsAndKeepsTheIndex() throws Exception {
		// Bytes that are no zip at all fail, as does the zip below; either way the earlier S1
		// index still answers the cat query.
		assertEquals("failure", IndexFeeder.push(port(), "S1", null, 'T', "no jar".getBytes()));
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(jar);
		zip.putNextEntry(new ZipEntry("notes.txt")); // a jar without cmindex.luc
		zip.close();
		assertEquals("failure", IndexFeeder.push(port(), "S1", null, 'T', jar.toByteArray()));
		assertEquals(1, query("cats", "bob").size());
	}

	@Test
	public void busyLimitGivesTooBusy() throws Exception {
		Vector waiting = new Vector();
		// Each of 15 connections sends only the header, 11 (octal 013) being the length of
		// "queryThread", and no objects, so its query stays open; the inner loop waits until the
		// server counts it.
		for (int i = 1; i <= 15; i++) {
			Socket socket = new Socket("127.0.0.1", port());
			socket.getOutputStream().write("\013queryThread".getBytes());
			waiting.add(socket);
			for (int t = 0; t < 100 && ThreadedAddIndex.getNumQueries() < i; t++)
				Thread.sleep(20);
		}
		try {
			// With 15 queries still waiting, this 16th is refused as too busy.
			assertError("tooBusy", query("cats", "bob"));
		}
		finally {
			for (int i = 0; i < waiting.size(); i++)
				((Socket)waiting.elementAt(i)).close();
			// Closing the sockets ends the waiting queries; waiting until none is counted keeps
			// later tests from being refused.
			for (int t = 0; t < 100 && ThreadedAddIndex.getNumQueries() > 0; t++)
				Thread.sleep(20);
		}
	}

	@Test
	public void objectsOutsideTheProtocolAreNotRead() throws Exception {
		try {
			// An account list holding a Date is closed unanswered, so creating the
			// ObjectInputStream in send throws.
			query("cats", new Date());
			fail("a query's Date was read");
		}
		catch (IOException e) {} // the server closes the connection unanswered
		// A change push whose body is a serialized Date is answered with "failure".
		ByteArrayOutputStream change = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(change);
		out.writeObject(new Date());
		out.close();
		assertEquals("failure", IndexFeeder.push(port(), "S1", null, 'C', change.toByteArray()));
	}

	private static void assertError(String key, Vector results) {
		// An error comes back as a single result whose name is the key and whose description is
		// the key plus "Desc".
		assertEquals(1, results.size());
		ResourceSearchResult error = (ResourceSearchResult)results.elementAt(0);
		assertEquals(key, error.getName());
		assertEquals(key + "Desc", error.getDesc());
	}

	private static Vector query(String query, Object account) throws Exception {
		return send("queryThread", query, new Vector(Arrays.asList(account)), new Vector());
	}

	/** Sends the header and objects of a query, then reads what comes back until the socket closes. */
	private static Vector send(String header, Object... objects) throws Exception {
		Socket socket = new Socket("127.0.0.1", port());
		try {
			OutputStream out = socket.getOutputStream();
			// The length goes out as a single byte, so only the low 8 bits are written and a
			// header must be shorter than 256 characters.
			out.write(header.length());
			out.write(header.getBytes());
			ObjectOutputStream oos = new ObjectOutputStream(out);
			for (int i = 0; i < objects.length; i++)
				oos.writeObject(objects[i]);
			oos.flush();
			// Created only after the flush, since its constructor reads the server's stream
			// header; EOFException then marks the server closing the socket.
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Vector results = new Vector();
			try {
				while (true)
					results.add(in.readObject());
			}
			catch (EOFException e) {
				return results;
			}
		}
		finally {
			socket.close();
		}
	}

	/** An update is searchable once the Updater installed it. */
	private static void awaitHits(String query, String account, int count) throws Exception {
		// Each of up to 100 polls, 50 ms apart, runs a full query.
		for (int i = 0; i < 100 && query(query, account).size() != count; i++)
			Thread.sleep(50);
		assertEquals(count, query(query, account).size());
	}

	private static int port() {
		return _server.getLocalPort();
	}

	private static void write(File folder, String name, String text) throws IOException {
		Files.write(new File(folder, name).toPath(), text.getBytes());
	}
}
