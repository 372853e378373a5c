package nlk.serverManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The servers known so far, kept in a file so that the lists survive a restart: per service type
 * and key, a copy of the entry with the time it was last seen. The file holds the format version (an int), then the
 * table of records (Java serialization).
 */
public class ServerCache {
	/**
	 * Written before the table; version() reports the value read back.
	 */
	private static final int VERSION = 1;

	/**
	 * What is kept of one server.
	 */
	static class Record implements Serializable {
		private static final long serialVersionUID = 1L;

		ServerEntry _entry;
		/**
		 * A record's time starts when it is made.
		 */
		long _timeStamp = System.currentTimeMillis();
	}

	private String _file;
	private long _lifetime;
	private CacheListener _listener;
	// service type -> Hashtable(key -> Record)
	private Hashtable _records = new Hashtable();
	/**
	 * Stays 0 until a file has been read.
	 */
	private int _version;
	/**
	 * Set by every change, and cleared only inside a write that did not throw.
	 */
	private boolean _changed;

	public ServerCache(String file, long lifetime, CacheListener listener) {
		_file = file;
		_lifetime = lifetime;
		_listener = listener;
	}

	/**
	 * Reads the file; a missing or unreadable one leaves the cache empty.
	 */
	public synchronized void loadFromFile() {
		File file = new File(_file);
		if (!file.exists()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				int version = in.readInt();
				_records = (Hashtable)in.readObject();
				// Set only after the table is read, so a failed read leaves the version at 0 and
				// the records as they were.
				_version = version;
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			System.err.println("ServerCache: " + _file + " cannot be read, starting empty: " + e);
		}
	}

	/**
	 * The format version of the file read, 0 when there was none.
	 */
	public int version() {
		return _version;
	}

	/**
	 * Copies of the cached entries of the type, marked as coming from the cache.
	 */
	public synchronized Enumeration getCachedServerEntries(String serviceType) {
		Vector v = new Vector();
		// Copies are returned, so marking or changing them leaves the cached entries as they are.
		for (Enumeration e = records(serviceType).elements(); e.hasMoreElements(); ) {
			ServerEntry se = ((Record)e.nextElement())._entry.getCopy();
			se.getSourceInfoRef().setFromCache(true);
			v.add(se);
		}
		return v.elements();
	}

	/**
	 * Tells the listener about each entry of the type not seen for longer than the lifetime.
	 */
	public void checkExpiredEntries(String serviceType) {
		Vector expired = new Vector();
		// Collects copies under the lock and calls the listener after releasing it. Expired
		// records are not removed here. With a lifetime of 600000, a record seen 600001 ms ago
		// expires; one seen exactly 600000 ms ago does not.
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Enumeration e = records(serviceType).elements(); e.hasMoreElements(); ) {
				Record r = (Record)e.nextElement();
				if (now - r._timeStamp > _lifetime) {
					expired.add(r._entry.getCopy());
				}
			}
		}
		for (Enumeration e = expired.elements(); e.hasMoreElements(); ) {
			_listener.entryHasExpired((ServerEntry)e.nextElement());
		}
	}

	/**
	 * Writes the file when something changed since it was last read or written.
	 */
	public synchronized void persistChange() {
		if (!_changed) {
			return;
		}
		File file = new File(_file);
		// Missing parent directories are made first. If that fails, it shows only as a failed
		// write.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			// The file is overwritten in place.
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeInt(VERSION);
				out.writeObject(_records);
				_changed = false;
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			System.err.println("ServerCache: " + _file + " cannot be written: " + e);
		}
	}

	/**
	 * Keeps a copy of the entry; a new record starts its time now.
	 */
	public synchronized void cacheServerEntry(ServerEntry se) {
		// An existing record keeps its timestamp, so caching again does not count as a sighting.
		Record r = record(se);
		if (r == null) {
			r = new Record();
			records(se.getServiceType()).put(se.getKey(), r);
		}
		r._entry = se.getCopy();
		_changed = true;
	}

	/**
	 * Only an actual removal marks the cache changed, so removing an unknown entry causes no
	 * write.
	 */
	public synchronized void unCacheServerEntry(ServerEntry se) {
		if (records(se.getServiceType()).remove(se.getKey()) != null) {
			_changed = true;
		}
	}

	/**
	 * The server was seen now.
	 */
	public synchronized void updateTimeStamp(ServerEntry se) {
		// An entry that is not cached is ignored, not added.
		Record r = record(se);
		if (r != null) {
			r._timeStamp = System.currentTimeMillis();
			_changed = true;
		}
	}

	/*
	 * The usage and location ranks, response times and statuses are not kept: nothing reads them.
	 */
	public void updateLastUsageRank(ServerEntry se) {
	}

	public void updateLastResponseTime(ServerEntry se, long responseTime) {
	}

	public void updateLastStatus(ServerEntry se, String status) {
	}

	public void updateLastLocationRank(ServerEntry se, boolean increase) {
	}

	private Hashtable records(String serviceType) {
		Hashtable h = (Hashtable)_records.get(serviceType);
		if (h == null) {
			_records.put(serviceType, h = new Hashtable());
		}
		return h;
	}

	private Record record(ServerEntry se) {
		return (Record)records(se.getServiceType()).get(se.getKey());
	}
}
