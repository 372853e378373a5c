package nlk.IndexServer.updater;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searchable;

/**
 * Keeps the searcher over the stored indexes of all map servers. On its own thread, under the update
 * lock (so that no query runs meanwhile), it installs each full index received (the server's
 * directories are swapped, and the changes that came in meanwhile applied) and reopens the searcher
 * when an index changed.
 */
public class Updater extends Thread {
	private ISIndex _isi;
	/**
	 * Volatile because query threads read it through getCurrentSearcher without this monitor, and
	 * must see the searcher that run() last opened.
	 */
	private volatile MultiSearcher _searcher;
	/** The server ids whose full index waits to be installed, and the changes cached for them. */
	private Vector _pending = new Vector();
	private Hashtable _cached = new Hashtable();
	/**
	 * Several notifications before run() wakes collapse into one pass; one that comes during a
	 * pass sets this again and causes another pass.
	 */
	private boolean _changed;

	public Updater(ISIndex isi) {
		super("Updater");
		// A daemon thread does not keep the JVM running.
		setDaemon(true);
		_isi = isi;
	}

	/** Opens the searcher over the indexes loaded at start and starts the thread. */
	public void go() {
		_searcher = openSearcher();
		start();
	}

	/** @return the searcher, or null while no index is stored */
	public MultiSearcher getCurrentSearcher() {
		return _searcher;
	}

	/**
	 * A query uses the searcher while it holds the query lock; the update lock, under which the
	 * searcher is replaced, waits for it. So there is nothing more to count.
	 */
	public void useSearcher() {
	}

	public void releaseSearcher() {
	}

	public synchronized boolean hasPendingFullUpdate(String sid) {
		return _pending.contains(sid);
	}

	public synchronized void clearCacheChanges(String sid) {
		_cached.remove(sid);
	}

	public synchronized void cacheChangesUntilUpdate(String sid, Vector changes) {
		Vector cached = (Vector)_cached.get(sid);
		// The first vector given for a server is stored itself, so later changes are appended to
		// that caller's vector.
		if (cached == null)
			_cached.put(sid, changes);
		else
			cached.addAll(changes);
	}

	/** The full index of the server waits in its write directory. */
	public synchronized void notifyFullUpdate(String sid) {
		// A server is queued once, however many full indexes arrive before it is installed.
		if (!_pending.contains(sid))
			_pending.add(sid);
		notifyIndexChanged(sid);
	}

	public synchronized void notifyIndexChanged(String sid) {
		_changed = true;
		notify();
	}

	public void run() {
		while (true) {
			Vector pending;
			synchronized (this) {
				try {
					while (!_changed)
						wait();
				}
				catch (InterruptedException e) {
					return;
				}
				_changed = false;
				// A copy is taken so that install() can remove ids from _pending while this pass
				// walks its own list.
				pending = new Vector(_pending);
			}
			// The searcher is closed and reopened only under the update lock, so no query runs
			// against a closed searcher.
			_isi.getUpdateLock();
			try {
				// Closed before the swap, so no open searcher still reads the directories being
				// swapped.
				closeSearcher();
				for (int i = 0; i < pending.size(); i++)
					install((String)pending.elementAt(i));
				_searcher = openSearcher();
			}
			finally {
				_isi.releaseUpdateLock();
			}
		}
	}

	/** Makes the full index in the server's write directory the one searched. */
	private void install(String sid) {
		ISIndex.ISInfo info = _isi.getSInfo(sid);
		Vector changes = null;
		try {
			info.tmpDir.useDirs();
			try {
				info.tmpDir.swap();
				String readDir = info.tmpDir.getReadDir();
				info.path = readDir + File.separator + "cmindex.luc";
				info.time = info.lastWriteTime = new Date();
				_isi.writeTime(readDir, info.time);
				_isi.writeId(readDir, sid);
			}
			finally {
				synchronized (this) {
					_pending.remove(sid);
					changes = (Vector)_cached.remove(sid);
				}
				info.tmpDir.releaseDirs();
			}
		}
		catch (Exception e) {
			System.out.println("Updater: could not install the index of " + sid + ": " + e);
			return;
		}
		// Applied after the directories are released, still under the update lock that run()
		// holds.
		if (changes != null)
			_isi.processChanges(sid, changes, false);
	}

	private void closeSearcher() {
		try {
			if (_searcher != null)
				_searcher.close();
		}
		catch (IOException e) {
			System.out.println("Updater: could not close the searcher " + e);
		}
	}

	private MultiSearcher openSearcher() {
		Vector sids = new Vector();
		for (Iterator iter = _isi.getServers(); iter.hasNext(); )
			sids.add(iter.next());
		Vector searchers = new Vector();
		for (int i = 0; i < sids.size(); i++) {
			String sid = (String)sids.elementAt(i);
			// A server without a directory is skipped, as is one without a searcher.
			IndexSearcher searcher = (_isi.getDir(sid) == null) ? null : _isi.getSearcher(sid);
			if (searcher != null)
				searchers.add(searcher);
		}
		try {
			// Null when no server has a searcher. getCurrentSearcher then returns null too.
			return searchers.isEmpty() ? null : new MultiSearcher((Searchable[])searchers.toArray(new Searchable[0]));
		}
		catch (IOException e) {
			System.out.println("Updater: could not open the searcher " + e);
			return null;
		}
	}
}
