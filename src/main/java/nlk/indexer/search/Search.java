package nlk.indexer.search;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.IndexerMod;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchSpec;
import nlk.serverManager.ServerManager;

/**
 * Runs a SearchSpec on its sources, each on its own thread: the local index (IndexerMod), every
 * index server among the places (service type "indexer", asked over its query protocol) and the
 * web. The hits (SearchResults) are collected as they come; a query that does not parse gives
 * the error result "generalParseError", as the index server does.
 */
public class Search {
	protected SearchSpec _spec;
	protected Vector _hits = new Vector();
	protected Vector _threads = new Vector();
	protected Vector _sockets = new Vector();
	/**
	 * Volatile, so source threads see stop without taking the lock.
	 */
	protected volatile boolean _stopped = false;

	public Search(SearchSpec spec) {
		_spec = spec;
	}

	/**
	 * Starts the sources the spec selects and returns.
	 */
	public synchronized void start() {
		if (_spec.searchLocal)
			run(new Runnable() {
				public void run() {
					add(local());
				}
			});
		if (_spec.searchServer) {
			try {
				for (Enumeration e = ServerManager.getInstance().getCachedListOfServers(
						ServerManager.INDEXER_SERVICE_TYPE); e.hasMoreElements();) {
					final ServerInfo si = (ServerInfo)e.nextElement();
					run(new Runnable() {
						public void run() {
							server(si);
						}
					});
				}
			}
			catch (Exception notStarted) {
				System.out.println("Search: no places: " + notStarted);
			}
		}
		if (_spec.searchWeb)
			run(new Runnable() {
				public void run() {
					add(WebSearch.search(_spec.webQuery, _spec.wsSearchType));
				}
			});
	}

	/**
	 * Ends the search at once: no more hits are added, and the index servers' connections close.
	 */
	public synchronized void stop() {
		_stopped = true;
		for (int i = 0; i < _sockets.size(); i++) {
			try {
				((Socket)_sockets.get(i)).close();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * True once every source is done, or the search was stopped.
	 */
	public boolean isFinished() {
		// Once the search is stopped, threads still alive no longer count.
		for (int i = 0; !_stopped && i < _threads.size(); i++) {
			if (((Thread)_threads.get(i)).isAlive())
				return false;
		}
		return true;
	}

	/**
	 * The hits so far (SearchResults).
	 */
	public Vector getHits() {
		return _hits;
	}

	protected void run(Runnable source) {
		Thread t = new Thread(source, "search");
		// Daemon threads let the program exit while sources still wait.
		t.setDaemon(true);
		_threads.add(t);
		t.start();
	}

	protected synchronized void add(Collection hits) {
		// Hits arriving after stop are dropped.
		if (!_stopped)
			_hits.addAll(hits);
	}

	protected Collection local() {
		try {
			IndexerMod indexer = IndexerMod.getIndexerMod();
			Vector hits = (indexer == null) ? new Vector() : indexer.search(_spec.localQuery);
			// The local index returns null for a query that does not parse.
			if (hits != null)
				return hits;
			return Collections.singletonList(ResourceSearchResult.createErrorResult(
					"generalParseError", "generalParseErrorDesc"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Asks the index server (query protocol "queryThread", no accounts) and adds each hit as it
	 * arrives, until the server closes the connection.
	 */
	protected void server(ServerInfo si) {
		try {
			Socket socket = new Socket(si.getIPAddress(), si.getPortNumber());
			try {
				// Checked and added under the same lock as stop, so the socket is either closed by
				// stop or closed below before any query is sent.
				synchronized (this) {
					if (_stopped)
						return;
					_sockets.add(socket);
				}
				OutputStream out = socket.getOutputStream();
				// Order on the wire: this byte, the protocol name, the query, then two empty
				// Vectors.
				out.write(11);
				out.write("queryThread".getBytes());
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(_spec.serverQuery);
				oos.writeObject(new Vector());
				oos.writeObject(new Vector());
				oos.flush();
				// Made after the flush, since its constructor blocks until the peer's stream
				// header arrives.
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				// Each hit is added as it arrives. The server closing the connection ends the loop
				// with EOFException, and after stop the failed read is not printed.
				while (!_stopped)
					add(Collections.singletonList(in.readObject()));
			}
			finally {
				socket.close();
			}
		}
		catch (EOFException end) {
		}
		catch (Exception e) {
			if (!_stopped)
				System.out.println("Search: index server " + si.getKey() + ": " + e);
		}
	}
}
